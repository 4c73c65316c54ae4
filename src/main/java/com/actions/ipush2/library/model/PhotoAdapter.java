/*
 * Binds a list of ICommFile photos to rows showing a name and an icon, loading thumbnails lazily.
 * Each row first shows a shared placeholder. If external storage is mounted, the thumbnail is
 * looked up in an LRU memory cache keyed by the MD5 of the path, then in a disk folder; if it is
 * in neither, the path is queued on CacheThumbnailThread. Without storage, the row checks
 * MediaPlaybackService's thumbnail list and cache, then falls back to queueing on ImageThread.
 * stopThumbnailThread and startThumbnailThread pause and resume the cache thread while the list
 * scrolls.
 */
package com.actions.ipush2.library.model;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.actions.ipush2.library.tools.Utils;

import java.io.File;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

	private static Context mContext;
	private List<ICommFile> list;
	private static String TAG = "PhotoAdapter";
	/**
	 * Static, and read only when a row is inflated, so a layout change affects new rows only;
	 * recycled views keep the layout they were built with.
	 */
	private static int layout_id = R.layout.list_show_file;
	private static int mLayout = -1;
	private static PhotoAdapter fileAdapter = null;
	private Handler mHandler = null;
	private String thumbnailSuffix = ".png";
	private FileUtil.FileMode mMode;
	/**
	 * 10 MiB, or 10,485,760 bytes. Files larger than this keep the placeholder icon and get no
	 * thumbnail work.
	 */
	private final int LIMIT_SIZE = 10 * 1024 * 1024;
	/**
	 * Static and created once, on the first getInstance call. The same cache object is passed to
	 * CacheThumbnailThread.getInstance, so both sides share one cache.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;

	/**
	 * True while paused for scrolling. getView will not start the cache thread while this is set.
	 */
	private boolean isScrolling = false;

	ViewHolder holder;
	LayoutInflater inflater;

	/**
	 * Only the first call creates the adapter and cache; every call replaces the static context
	 * used to inflate rows and decode resources.
	 */
	public static PhotoAdapter getInstance(Context context) {
		if (fileAdapter == null) {
			fileAdapter = new PhotoAdapter();
		
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// The budget is in bytes: a memory class of 48 MB gives 48 × 1,048,576 / 24 =
			// 2,097,152 bytes, which is one twenty-fourth of the app's heap class.
			int cacheSize = 1024*1024*am.getMemoryClass()/24;
			Log.i(TAG,"lrucache's size(m): "+String.valueOf(cacheSize));
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Counts each bitmap by its pixel bytes, so eviction follows the byte budget
					// rather than an entry count.
					return value.getRowBytes()*value.getHeight();
				}
			};
		}
		mContext = context;
		return fileAdapter;
	}

	/**
	 * An existing entry under the key is kept and the new bitmap is dropped.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap){
		if(getBitmapFromMemCache(key) == null){
			mMemoryCache.put(key, bitmap);
		}
	}
	
	public Bitmap getBitmapFromMemCache(String key){
		return mMemoryCache.get(key);
	}
	
	/**
	 * The isScrolling guard makes repeated calls harmless. The thread is paused only if it is
	 * already running.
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
	 * Only acts after a stop, so the wake-up is paired with an earlier pause.
	 */
	public void startThumbnailThread() {
		if (isScrolling) {
			isScrolling = false;
			CacheThumbnailThread thread = CacheThumbnailThread
					.getInstance(mMemoryCache);

			thread.wakeUp();
		}
	}

	/**
	 * Repeating the current value returns at once. Values other than 0 and 1 record mLayout but
	 * leave layout_id unchanged.
	 */
	public void setLayout(int layout) {
		Log.i(TAG, "setLayout layout = " + layout);
		if (mLayout == layout)
			return;
		mLayout = layout;
		switch (layout) {
		case 0:
			layout_id = R.layout.list_show_file;
			break;
		case 1:
			layout_id = R.layout.thum_show_file;
			break;

		}
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public synchronized void setFileList(List<ICommFile> list) {
		this.list = list;
	}

	public synchronized List<ICommFile> getFileList() {
		return list;
	}

	@Override
	public int getCount() {
		if (list != null && list.size() > 0) {
			return list.size();
		} else
			return 0;
	}

	public void setFileType(FileUtil.FileMode mode) {
		mMode = mode;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the file; callers must index getFileList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A single placeholder bitmap shared by all rows. It is decoded again if it was never loaded
	 * or has since been recycled.
	 */
	private static Bitmap photoBitmap = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();

			inflater = LayoutInflater.from(mContext);

			convertView = inflater.inflate(layout_id, null);

			holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);

			holder.typeImv = (ImageView) convertView.findViewById(R.id.typeImv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Recycled views are blanked first, so a row never keeps the previous item's name or
			// thumbnail.
			holder.clear();
		}

		if (list != null && list.size() > position) {
			ICommFile file = list.get(position);
			if (file == null)
				return convertView;
			try {
				holder.nameTxt.setText(file.getName());

				if (photoBitmap == null || photoBitmap.isRecycled()) {
					Log.e(TAG, "photoBitmap is null");
					photoBitmap = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.photo_list);
				}
				if (photoBitmap != null && !photoBitmap.isRecycled())
					holder.typeImv.setImageBitmap(photoBitmap);

				// cache thumbnail
				if (file.length() <= LIMIT_SIZE) { // file size <= LIMIT_SIZE bytes

					// The file's path is both the load request and the source of the cache key.
					String path_url = file.getPath();
					/*
					 * cache thumbnails on disk when external storage is
					 * mounted, otherwise decode them through ImageThread
					 */
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// For example, a path hashing to H is looked up as "H.png" in memory and
						// under the same name on disk.
						String path_url_md5 = Utils.getMD5(path_url);

						path_url_md5 += thumbnailSuffix;
						Bitmap bitmap = getBitmapFromMemCache(path_url_md5);
						if (bitmap != null) {
							if (bitmap.isRecycled()) {
								return convertView;
							} else
								holder.typeImv.setImageBitmap(bitmap);
						} else {
							// Memory miss: the disk folder is checked next.
							File f = new File("/mnt/sdcard/DCIM/.thumbnail/" + path_url_md5);
							// Neither cache has the thumbnail, so the path is queued for
							// CacheThumbnailThread, which reports through mHandler.
							if (!f.exists()) {
								ImageModle mModle = new ImageModle();
								mModle.setPath(path_url);
								CacheThumbnailThread mCacheThread = CacheThumbnailThread
										.getInstance(mMemoryCache);
								mCacheThread.setImageQueue(mModle);
								mCacheThread.setHandler(mHandler);
								if (!isScrolling && !mCacheThread.isAlive())
									mCacheThread.start();
							} else {
								Log.e(TAG, "thumbnail of " + file.getName()
										+ "  exists in disk but not cache");
								// A thumbnail found on disk is decoded once and put in memory, so
								// later rows hit the memory cache.
								bitmap = BitmapFactory.decodeFile(
										"/mnt/sdcard/DCIM/.thumbnail/" + path_url_md5, null);
								if (bitmap == null || bitmap.isRecycled())
									return convertView;
								holder.typeImv.setImageBitmap(bitmap);
								mMemoryCache.put(path_url_md5, bitmap);
							}
						}
					} else {
						// Without mounted storage, the service's in-memory thumbnail list is used
						// instead of the disk folder.
						Bitmap bitmap = null;
						boolean notInThumbList = true;
						/* find modle in thumbnailimage */
						for (int i = 0; i < MediaPlaybackService.getInstance()
								.getThumbImage().size(); i++) {
							// Compares the trimmed path with each entry and refreshes the time on
							// every match.
							if (path_url
									.trim()
									.equals(MediaPlaybackService
											.getInstance().getThumbImage()
											.get(i).getPath())) {
								MediaPlaybackService.getInstance()
										.getThumbImage().get(i)
										.setTime(System.currentTimeMillis());
								notInThumbList = false;
							}
						}
						if (!notInThumbList)
							bitmap = MediaPlaybackService.getInstance()
									.getThumbCache().get(path_url.trim());

						if (!notInThumbList && bitmap != null) {
							holder.typeImv.setImageBitmap(bitmap);
							return convertView;
						}

						// The path is not in the service's list or cache, so it is queued on
						// ImageThread at position 0 with the current time.
						ImageThread thread = ImageThread.getInstance();
						ImageModle mModle = new ImageModle();
						mModle.setPath(path_url);
						mModle.setPosition(0);
						mModle.setTime(System.currentTimeMillis());
						thread.setImageQueue(mModle);
						thread.setHandler(mHandler);
						thread.setFileType(mMode);
						// The thread is started only when it is not both flagged as started and
						// alive.
						if (ThumbImageThread.isImageThreadStart()
								&& thread.isAlive()) {

						} else {
							thread.setImageThreadStart(true);
							thread.setHandler(mHandler);
							thread.start();
						}
						return convertView;
					}

				}
			} catch (Exception e) {
				// An error in one row, including running out of memory while decoding, is logged
				// and the row is still returned with whatever was set.
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		private TextView nameTxt;
		private ImageView typeImv;
		private CheckBox checkbox;

		/**
		 * The checkbox is never assigned in this adapter, so only the text and image are reset
		 * here.
		 */
		public void clear() {
			if (nameTxt != null) {
				nameTxt.setText(null);
			}
			if (typeImv != null) {
				typeImv.setImageBitmap(null);
			}
			if (checkbox != null) {
				checkbox.setVisibility(View.GONE);
			}
		}
	}
}
