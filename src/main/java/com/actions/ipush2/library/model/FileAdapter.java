/*
 * Singleton adapter that shows a browsed file list, picking each row's icon from whether the entry
 * is a directory and from the prefix of its type. Images get thumbnails from a shared memory
 * LruCache or a thumbnail folder on external storage. When neither has one, the path is queued to
 * a background thread. Mounted storage uses CacheThumbnailThread; otherwise ImageThread works
 * together with the caches kept by MediaPlaybackService. setFileType and setHandler must be called
 * before rows are bound, since getView reads the mode and passes the handler to the threads.
 * stopThumbnailThread and startThumbnailThread pause and resume thumbnail loading around list
 * scrolling.
 */
package com.actions.ipush2.library.model;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.actions.ipush2.R;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.CacheThumbnailThread;
import com.actions.ipush2.library.thread.ImageThread;
import com.actions.ipush2.library.thread.ThumbImageThread;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.library.tools.Utils;

import java.io.File;
import java.util.List;

public class FileAdapter extends BaseAdapter {

	private String TAG = "FileAdapter";
	private static int mLayout = -1;
	private static Bitmap videoBitmap;
	private static Bitmap audioBitmap;
	private static Bitmap photoBitmap;
	private static Bitmap folderBitmap;
	private static Bitmap fileBitmap;

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes; image files larger than this never get a thumbnail and
	 * keep the generic photo icon.
	 */
	private final int LIMIT_SIZE = 10 * 1024 * 1024;

	private static FileAdapter fileAdapter = null;
	private static int layout_id = R.layout.list_show_file;
	LayoutInflater inflater;
	private boolean isScrolling = false; // 标志位,用于记录当前listView是否滚动
	private boolean allChoice = false;
	private List<ICommFile> list;
	private FileUtil.FileMode mMode;
	private static Context mContext;
	private Handler mHandler = null;
	/**
	 * Created once in getInstance and handed to CacheThumbnailThread, which fills it; keys are the
	 * MD5 of a file's path or URL plus ".png".
	 */
	private static LruCache<String, Bitmap> mMemoryCache = null;

	private static class ViewHolder {
		private TextView nameTxt;
		private ImageView typeImv;
		private CheckBox checkbox;

		public void clear() {
			if (nameTxt != null) {
				nameTxt.setText(null);
			}
			if (typeImv != null)
				typeImv.setImageBitmap(null);
			if (checkbox != null)
				checkbox.setVisibility(View.GONE);

		}
	}

	ViewHolder holder;

	public static FileAdapter getInstance(Context context) {
		if (fileAdapter == null) {
			fileAdapter = new FileAdapter();
			// The cache is sized only on the first call. With a memory class of 48 the limit is
			// 1024*1024*48/24 = 2,097,152 bytes. sizeOf charges row bytes times height, so a
			// 100x100 ARGB_8888 bitmap costs 400*100 = 40,000 bytes.
			final int memClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();

			// Use 1/24th of the memory class for this memory cache.
			final int cacheSize = 1024 * 1024 * memClass / 24;
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in bytes rather than
					// number
					// of items.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};

		}
		mContext = context;
		return fileAdapter;
	}

	/**
	 * An existing entry is never replaced; the lookup itself also marks that key as recently used.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void setLayout(int layout) {
		Log.e(TAG, "setLayout layout = " + layout);
		if (mLayout != layout) {
			mLayout = layout;
			switch (layout) {
			case 0:
				layout_id = R.layout.list_show_file;
				break;
			case 1:
				layout_id = R.layout.thum_show_file;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Passed to every thumbnail thread started from getView, so it should be set first; until then
	 * the threads receive null.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public synchronized void setFileList(List<ICommFile> list) {
		this.list = list;
	}

	public synchronized List<ICommFile> getFileList() {
		return list;
	}

	public void setChoice(boolean allChoice) {
		this.allChoice = allChoice;
	}

	@Override
	public int getCount() {
		return (list != null && list.size() > 0 ? list.size() : 0);
	}

	/**
	 * Read by getView when inflating each row and passed on to ImageThread, so a mode must be set
	 * before the first row is bound.
	 */
	public void setFileType(FileUtil.FileMode mode) {
		mMode = mode;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(layout_id, null);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
			holder.typeImv = (ImageView) convertView.findViewById(R.id.typeImv);
			Log.d(TAG, "SearchActivity.isSearchFile:" + mMode.isSearch());
			// Only search-mode rows look up the checkbox; other holders keep it null, and clear
			// then skips it.
			if (mMode.isSearch()) {
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.check);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.clear();
		}

		if (list != null && list.size() > position) {
			ICommFile file = list.get(position);
			String path_url = "";
			if (file != null) {
				try {
					holder.nameTxt.setText(file.getName());

					// SearchFile entries skip the selection coloring, so their text color stays as
					// the layout or recycled row left it.
					if (!(file instanceof SearchFile)) {
						if (file.getSelected()) {
							holder.nameTxt.setTextColor(mContext.getResources()
									.getColor(R.color.text_color));
							Log.d("zzzz", "file:" + file.getName());
						} else {
							holder.nameTxt.setTextColor(Color.WHITE);
						}
					}
					if (file.isDirectory()) {
						if (folderBitmap == null) {
							folderBitmap = BitmapFactory.decodeResource(
									mContext.getResources(),
									R.drawable.icon_app);
						}
						holder.typeImv.setImageBitmap(folderBitmap);

					} else {
						String fileType = file.getType();
						// An empty type is replaced by "" so the prefix checks below fall through
						// to the generic file icon.
						if (Common.stringIsEmpty(fileType)) {
							fileType = "";
						}
						// The type is matched by prefix, so for example "audio/mpeg" counts as
						// audio.
						if (fileType.startsWith("audio")) {
							if (audioBitmap == null) {
								audioBitmap = BitmapFactory.decodeResource(
										mContext.getResources(),
										R.drawable.music_list);
							}
							holder.typeImv.setImageBitmap(audioBitmap);
						} else if (fileType.startsWith("video")) {
							if (videoBitmap == null) {
								videoBitmap = BitmapFactory.decodeResource(
										mContext.getResources(),
										R.drawable.video_list);
							}
							holder.typeImv.setImageBitmap(videoBitmap);
						} else if (fileType.startsWith("image")) {
							if (photoBitmap == null) {
								photoBitmap = BitmapFactory.decodeResource(
										mContext.getResources(),
										R.drawable.photo_list);
							}
							// The generic photo icon is set first and stays shown whenever no
							// thumbnail is found here or one is still loading in the background.
							holder.typeImv.setImageBitmap(photoBitmap);
							// For example, a 12 MiB image exceeds 10,485,760 bytes and returns at
							// once with the placeholder.
							if (file.length() > LIMIT_SIZE) {
								return convertView;
							}

							// NetFile and SearchFile entries are loaded by URL and JavaFile
							// entries by path; any other type leaves path_url as "".
							if (file instanceof NetFile) {
								NetFile netfile = (NetFile) file;
								path_url = netfile.getmUrl();

							} else if (file instanceof SearchFile) {
								SearchFile searchFile = (SearchFile) file;
								path_url = searchFile.getmUrl();

							} else if (file instanceof JavaFile) {
								path_url = file.getPath();
							}

							// With external storage mounted, thumbnails go through the memory
							// cache and the on-disk folder; otherwise they go through the caches
							// of MediaPlaybackService.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {// 判断SD卡是否准备好
								String thumbnailSuffix = ".png";
								// The same name serves as the memory-cache key and the disk file
								// name, so both lookups refer to the same thumbnail.
								String fileName = Utils.getMD5(path_url)
										+ thumbnailSuffix;

								Bitmap bitmap = getBitmapFromMemCache(fileName);
								if (bitmap != null) {
									if (!(bitmap.isRecycled())) {
										holder.typeImv.setImageBitmap(bitmap);
									}
								} else {
									String localThumPath = "/mnt/sdcard/DCIM/.thumbnail/"
											+ fileName;
									File thumbFile = new File(localThumPath);
									// With no thumbnail on disk, the path is queued to the shared
									// CacheThumbnailThread. The thread is started only when the
									// list is not scrolling and it is not already running;
									// otherwise the request just waits in the queue.
									if (!thumbFile.exists()) {
										ImageModle image = new ImageModle();
										image.setPath(path_url);

										CacheThumbnailThread thread = CacheThumbnailThread
												.getInstance(mMemoryCache);

										thread.setImageQueue(image);
										thread.setHandler(mHandler);
										if (!isScrolling && !thread.isAlive()) {
											thread.start();
										}

									} else {
										// The thumbnail exists on disk but not in memory, so it is
										// decoded here on the calling thread and put into the
										// cache, letting the next bind find it in memory.
										Log.e(TAG, "thumbnail of "
												+ file.getName()
												+ "  exists in disk but not cache");
										bitmap = BitmapFactory
												.decodeFile(
														"/mnt/sdcard/DCIM/.thumbnail/"
																+ fileName,
														null);
										if (bitmap != null
												&& !bitmap.isRecycled()) {
											holder.typeImv
													.setImageBitmap(bitmap);
											mMemoryCache.put(fileName, bitmap);
										}
									}
								}
							} else {

								// 判断加载图片的线程是否执行
								// 提交到媒体播放后台线程进行缩略图加载
								Bitmap bitmap = null;
								// Each service entry whose path matches gets its time refreshed,
								// and only then is the service's cache consulted. path_url is
								// trimmed inside the loop only, so it stays as given when the list
								// is empty.
								boolean notInThumbList = true;
								for (int i = 0; i < MediaPlaybackService
										.getInstance().getThumbImage().size(); i++) {
									path_url = path_url.trim();
									if (path_url
											.equals(MediaPlaybackService
													.getInstance()
													.getThumbImage().get(i)
													.getPath())) {
										MediaPlaybackService
												.getInstance()
												.getThumbImage()
												.get(i)
												.setTime(
														System.currentTimeMillis());
										notInThumbList = false;
									}
								}
								if (!notInThumbList) {
									bitmap = MediaPlaybackService
											.getInstance()
											.getThumbCache()
											.get(path_url.trim());
								}
								if (!notInThumbList && bitmap != null) {
									holder.typeImv.setImageBitmap(bitmap);
									return convertView;
								} else {
									holder.typeImv.setImageBitmap(photoBitmap);
									Log.d("111", fileType);
									// Recomputed with the same rules as path_url, but without
									// trimming.
									String pathname = "";
									if (file instanceof NetFile) {
										NetFile netfile = (NetFile) file;
										pathname = netfile.getmUrl();

									} else if (file instanceof SearchFile) {
										SearchFile searchFile = (SearchFile) file;
										pathname = searchFile.getmUrl();

									} else if (file instanceof JavaFile) {
										pathname = file.getPath();
									}
									ImageThread thread = ImageThread
											.getInstance();
									ImageModle modle = new ImageModle();
									modle.setPath(pathname);
									modle.setPosition(0);
									modle.setTime(System.currentTimeMillis());
									thread.setImageQueue(modle);
									thread.setHandler(mHandler);
									thread.setFileType(mMode);
									// When the image thread is flagged as started and alive, the
									// queued model is left for it to process. Otherwise the flag
									// is set and the shared thread is started.
									if (ThumbImageThread.isImageThreadStart()
											&& thread.isAlive()) {
										return convertView;
									} else {
										thread.setImageThreadStart(true);
										thread.setHandler(mHandler);
										thread.start();
									}
								}
							}
						} else {
							if (fileBitmap == null) {
								fileBitmap = BitmapFactory.decodeResource(
										mContext.getResources(),
										R.drawable.file_list);
							}
							holder.typeImv.setImageBitmap(fileBitmap);
						}
					}
				} catch (Exception e) {
					// An exception or OutOfMemoryError while binding is printed, and the row is
					// returned as far as it was bound, so one failing file or decode does not stop
					// the list.
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

			}
		}
		return convertView;
	}

	/**
	 * For the start of scrolling: the flag stops getView from starting the cache thread, and a
	 * running thread is paused. Repeated calls do nothing until startThumbnailThread runs.
	 */
	public void stopThumbnailThread() {
		if (!isScrolling) {
			isScrolling = true;
			CacheThumbnailThread thread = CacheThumbnailThread
					.getInstance(mMemoryCache);
			if (thread.isAlive()) {
				thread.pauseThread();
			}
		}
	}

	/**
	 * For the end of scrolling: the flag is cleared and the cache thread is woken, but only if
	 * stopThumbnailThread ran before.
	 */
	public void startThumbnailThread() {
		if (isScrolling) {
			isScrolling = false;
			CacheThumbnailThread thread = CacheThumbnailThread
					.getInstance(mMemoryCache);
			thread.wakeUp();
		}
	}
}
