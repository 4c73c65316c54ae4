/*
 * Lists the device's videos from the MediaStore, sorted with VideoCompare(0), in a ListView backed
 * by the shared VideoAdapter, and lets a tapped or long-pressed file be opened locally or sent to
 * a renderer. onCreate registers the broadcast receiver, starts FileUtil's list load behind a
 * progress dialog, then queries the MediaStore itself and posts REFRESH_ADAPTER, whose handler
 * case refreshes the adapter and dismisses that dialog. A click stores the row in index and the
 * path in sent_to_dmr before the context dialog appears, and the dialog's buttons read both back.
 * Storage broadcasts rebuild the list through notifyData_MediaStore, and CtrlPt's stop flag ends
 * the screen through message -999.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ipush2.R;
import com.actions.ipush2.device.WifiUtil;
import com.actions.ipush2.library.model.DMSModel;
import com.actions.ipush2.library.model.FileUtil;
import com.actions.ipush2.library.model.FileUtil.FileMode;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.JavaFile;
import com.actions.ipush2.library.model.NetFile;
import com.actions.ipush2.library.model.VideoAdapter;
import com.actions.ipush2.library.model.VideoCompare;
import com.actions.ipush2.library.model.VideoFile;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.ImageThread;
import com.actions.ipush2.library.tools.Common;
import com.ixlavik.dlna.CtrlPt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoBrowseActivity extends Activity {

	private static final String TAG = "VideoBrowseActivity";
	/**
	 * Message codes the handler turns into toasts: ADD_SHARE for no shared file, CONNECT_TIMEOUT
	 * and CONNECT_REFUSE for connection errors.
	 */
	private static final int ADD_SHARE = -1;
	private static final int CONNECT_TIMEOUT = -20014;
	private static final int CONNECT_REFUSE = -20402;

	/**
	 * Replaced by a new list on each MediaStore reload, with the adapter repointed at it; click
	 * handlers index it with ListView positions, so it must stay in adapter order.
	 */
	public List<VideoFile> showVideoList = null;
	/**
	 * -1 means no row is focused; clicks, long clicks and selection set it, and losing focus
	 * resets it.
	 */
	private int currentFocusPos = -1;
	private TextView showDurationText = null;

	private ListView showFileByList = null;

	/**
	 * Passed to FileUtil.getShowFileList as the filter; nothing here changes it from 0.
	 */
	public int filterIndex = 0;
	/**
	 * 0 makes onCreate attach the list adapter; nothing here changes it.
	 */
	private int displayIndex = 0;

	/**
	 * Path of the last clicked local file, handed to DNRActivity as the "url" extra.
	 */
	public String sent_to_dmr = "";

	int[] filterImg = { R.drawable.filter_by_file,
			R.drawable.filter_by_picture, R.drawable.filter_by_audio,
			R.drawable.filter_by_video };
	int[] filterTxt = { R.string.but_file, R.string.but_picture,
			R.string.but_audio, R.string.but_video };
	int[] displayImg = { R.drawable.display_by_list, R.drawable.display_by_thum };
	private VideoAdapter adapter = null;
	private FileUtil.FileMode mFileMode;
	private ProgressDialog progressDialog;
	private Dialog contextDialog;
	private Button contextOpenBut;
	private Button contextSendAndPlayBut;

	/**
	 * Title shown at the top of the context dialog.
	 */
	private String contextItmeName;

	/**
	 * Row of the last click or long click; the dialog buttons and REFRESH_USER_FINISH read it
	 * back.
	 */
	private int index;

	/**
	 * Id handled by onCreateDialog.
	 */
	final int LIST_DIALOG = 275;

	/**
	 * Rows shown in the LIST_DIALOG list.
	 */
	private String[] names = { "详细信息" };
	public static final int MENU_OPERATION = 0;
	private static final int REFRESH_ADAPTER = 4;
	public static boolean hasChoice = false;
	private HashMap<String, String> detailMap = null;

	/**
	 * Static server whose uuid a "remove" broadcast is matched against.
	 */
	public static DMSModel device = null;

	public static int devicePosition = -1;

	private static final int IMAGE_FINISH = 88;

	public static final int MENU_CREATE = 1;
	public static final int MENU_ADD = 2;
	public static final int MENU_CLEAR = 3;
	public static final int MENU_CANCELSHARE = 4;
	public static final int MENU_EXIT = 5;
	/**
	 * Cleared whenever a progress dialog is shown and set when the user cancels it.
	 */
	public static boolean interupt = false;

	/**
	 * Its message carries the detail map in msg.obj.
	 */
	private static final int REFRESH_USER_FINISH = 110;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video);
		// Both registrations happen before the stop check, so the receiver is live even when
		// onCreate returns early.
		registReceiver();
		registReceiver_Local();
		// When CtrlPt reports a stop, setup is skipped; onResume then posts -999, which finishes
		// the activity.
		if (CtrlPt.getDMCStop()) {
			Log.v(TAG, "ready to stop dmc");
			return;
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Log.e(TAG, "bundle != null");
			// The extra must name a FileMode constant, or valueOf throws; without extras mFileMode
			// stays null, and the click listeners call isLocal() on it.
			mFileMode = FileUtil.FileMode.valueOf(bundle.getString("mode"));
		}

		init();
		showVideoList = new ArrayList<VideoFile>();
		Log.d("showName.size()", "showName.size()=0");
		// Shows the progress dialog that the REFRESH_ADAPTER message posted below dismisses.
		notifyData(false);

		ImageThread.getInstance().setIsClear(false);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The adapter gets the empty list first so the ListView has an adapter before the query
		// runs; displayIndex is still 0, so the list branch is taken.
		adapter = VideoAdapter.getInstance(this);
		adapter.setList(showVideoList);
		if (displayIndex == 0) {
			showFileByList.setAdapter(adapter);
			showFileByList.setSelection(currentFocusPos);
		} else {
			showFileByList.setAdapter(null);
		}
		adapter.notifyDataSetChanged();
		Cursor cursor;
		// Only the path and duration columns are read; no selection or sort order is given, since
		// sorting happens after loading.
		String[] videoColumns = {
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DURATION
				};
		long curtime = System.currentTimeMillis();
		cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				videoColumns, null, null, null);
		long curtime2 = System.currentTimeMillis();
		Log.d(TAG, "create cursor used time:" + String.valueOf(curtime2 - curtime));

		curtime = System.currentTimeMillis();
		// A fresh list replaces the one handed to the adapter above, which is why setList is
		// called again below.
		showVideoList = new ArrayList<VideoFile>();
		// moveToFirst is false on an empty table, leaving the list empty.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				int path_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				String filePath = cursor.getString(path_index);
				
				VideoFile file = new VideoFile(filePath);
				file.setType(FileUtil.getMimeType(file));
				// MediaStore stores video duration in milliseconds.
				long duration =cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				file.setDuration(duration);
				showVideoList.add(file);
				Log.d(TAG, "current file :" + filePath + ";duration="+duration);
			} while (cursor.moveToNext());
		} else {
			Log.d(TAG, "create cursor fail or not exist");
		}
		// Closed in both branches, so an empty result also releases the cursor.
		if (cursor != null) {
			cursor.close();
		}
		Comparator comp = new VideoCompare(0);
		Collections.sort(showVideoList, comp);
		adapter.setList(showVideoList);
		// Posted rather than handled inline, so the refresh and the dialog dismissal run on a
		// later pass of the main loop, after onCreate returns.
		handler.sendEmptyMessage(REFRESH_ADAPTER);
		curtime2 = System.currentTimeMillis();
		Log.d(TAG, "fetch cursor used time:" + String.valueOf(curtime2 - curtime));
	}

	private void init() {
		showDurationText = (TextView) findViewById(R.id.durationText);
		
		showFileByList = (ListView) findViewById(R.id.show_file_by_list);
		showFileByList.setOnItemClickListener(itemClickListener);
		showFileByList.setOnItemLongClickListener(longClickListener);
		// One dialog is reused; each context-menu request replaces its content view.
		contextDialog = new Dialog(this, R.style.selectorDialog);
		showFileByList
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						// Relies on the click listener having set currentFocusPos just before
						// calling showContextMenu; directories get no dialog.
						if (showVideoList.get(currentFocusPos).isFile()) {

							LayoutInflater inflater = LayoutInflater.from(VideoBrowseActivity.this);
							try {
								View view = inflater.inflate(R.layout.dialog, null);
								TextView title = (TextView) view.findViewById(R.id.title);
								title.setText(contextItmeName);

								contextOpenBut = (Button) view.findViewById(R.id.open);
								contextSendAndPlayBut = (Button) view.findViewById(R.id.and);
								contextOpenBut.setOnClickListener(clickListener);
								contextSendAndPlayBut.setOnClickListener(clickListener);

								contextDialog.setContentView(view);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}

							contextDialog.show();
						}
					}
				});
		showFileByList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					currentFocusPos = -1;
				}
			}
		});
	}

	/**
	 * For a non-directory in local mode, records the row, path and name, then triggers the
	 * context-menu listener that shows the custom dialog; other taps do nothing.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
			currentFocusPos = position;
			index = position;
			ICommFile file = showVideoList.get(position);

			if (!file.isDirectory()) {
				if (mFileMode.isLocal()) {
					if (mFileMode.isLocal()) {
						sent_to_dmr = ((JavaFile) file).getPath();
					} else {
						sent_to_dmr = ((NetFile) file).getmUrl();
					}

					sent_to_dmr = ((JavaFile) file).getPath();
					contextItmeName = file.getName();
					showFileByList.showContextMenu();
				}
			}
		}
	};

	OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
			currentFocusPos = position;
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			currentFocusPos = -1;
		}

	};

	OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {

			// Open hands the row at index to FileUtil.openVideo and closes the dialog.
			if (v.equals(contextOpenBut)) {
				ICommFile file = showVideoList.get(index);
				FileUtil.getInstance(VideoBrowseActivity.this).openVideo(file);
				contextDialog.dismiss();
			} else if (v.equals(contextSendAndPlayBut)) {
				try {
					// Guards against an index left over from a list that has since been reloaded
					// with fewer rows.
					if (showVideoList != null && index < showVideoList.size()) {
						ICommFile file = showVideoList.get(index);
						String type = file.getType();
						if (type.startsWith("image") || type.startsWith("video")
								|| type.startsWith("audio")) {
							// Builds the play list from adapter rows whose major type matches the
							// clicked file's; with rows [a.mp4, b.mp3, c.mp4] and c.mp4 clicked,
							// the list is [a, c] and position is 1.
							List<ICommFile> fileList = Collections
									.synchronizedList(new ArrayList<ICommFile>());
							int position = 0;
							for (int i = 0; i < VideoAdapter.getInstance(VideoBrowseActivity.this)
									.getList().size(); i++) {
								ICommFile tmpFile = VideoAdapter
										.getInstance(VideoBrowseActivity.this).getList().get(i);
								String[] mType = tmpFile.getType().split("/");
								if (tmpFile.isFile() && type.startsWith(mType[0])) {
									fileList.add(tmpFile);
									// Compared by reference, so the clicked object itself must be
									// in the adapter's list for position to move from 0.
									if (tmpFile == file) {
										position = fileList.size() - 1;
									}
								}
							}

							MediaPlaybackService.getInstance().setPlayList(fileList);
							// For audio, the service receives the position and path; the pause
							// state is set to 0, or to 2 after pausing a track that was playing.
							if (type.startsWith("audio")) {
								String path;
								if (file instanceof NetFile)
									path = ((NetFile) file).getmUrl();
								else
									path = ((JavaFile) file).getPath();

								PlayMusicActivity.setIsPause(0);
								MediaPlaybackService.getInstance().setCurrentPosition(position);
								Log.i(TAG, "pwh fileshow set position = " + position);

								MediaPlaybackService.getInstance().setCurrentPath(path);
								if (MediaPlaybackService.getInstance().isPlaying()) {
									PlayMusicActivity.setIsPause(2);
									MediaPlaybackService.getInstance().pause();
								}
							}

							int ret = WifiUtil.getInstance(VideoBrowseActivity.this, handler)
									.IsDmrInDevicelist();
							// 1 opens DNRActivity with type, path and play-list position; 0 shows
							// the renderer message; any other result only closes the dialog.
							if (ret == 1) {
								Intent intent = new Intent(VideoBrowseActivity.this,
										DNRActivity.class);
								intent.putExtra("filetype", type);
								intent.putExtra("url", sent_to_dmr);
								intent.putExtra("position", position);
								VideoBrowseActivity.this.startActivity(intent);
							} else if (ret == 0) {
								WifiUtil.showDmrMessage(VideoBrowseActivity.this, false);
							}
							contextDialog.dismiss();
						} else {
							// Types other than image, video and audio are refused with a toast.
							Toast.makeText(VideoBrowseActivity.this, R.string.uknown,
									Toast.LENGTH_SHORT).show();
							contextDialog.dismiss();
						}
					}

				} catch (Exception e) {
					// Any exception is only logged; if it happens before dismiss, the dialog stays
					// open.
					e.printStackTrace();
				}
			}
		}

	};
	/**
	 * Same path as a tap, but a directory returns false so the long press is not consumed; every
	 * other row returns true, even when nothing is shown.
	 */
	OnItemLongClickListener longClickListener = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			boolean result = true;

			currentFocusPos = position;
			index = position;
			ICommFile file = showVideoList.get(position);
			if (!file.isDirectory()) {
				if (mFileMode.isLocal()) {
					if (mFileMode.isLocal()) {
						sent_to_dmr = ((JavaFile) file).getPath();
					} else {
						sent_to_dmr = ((NetFile) file).getmUrl();
					}
					sent_to_dmr = ((JavaFile) file).getPath();
					contextItmeName = file.getName();
					showFileByList.showContextMenu();
				}
			} else {
				result = false;
			}
			return result;
		}
	};
	/**
	 * Created on the main thread, so every case runs there; it is public so WifiUtil and FileUtil
	 * can post to it.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			Log.d("handler_recievefile", "msg.what===" + msg.what);
			switch (msg.what) {
			case REFRESH_ADAPTER:
				// Ends both load paths; cancelProgress also covers the dialog shown by notifyData
				// or a storage broadcast.
				adapter.notifyDataSetChanged();
				cancelProgress();
				break;

			case IMAGE_FINISH:
				// Redraws the shared adapter instance.
				VideoAdapter.getInstance(VideoBrowseActivity.this).notifyDataSetChanged();
				break;


			case CONNECT_TIMEOUT:
				Toast.makeText(VideoBrowseActivity.this, R.string.timeout, Toast.LENGTH_SHORT)
						.show();
				break;
			case CONNECT_REFUSE:
				Toast.makeText(VideoBrowseActivity.this, R.string.refuse_connect,
						Toast.LENGTH_SHORT).show();

				break;

			case REFRESH_USER_FINISH:
				// The detail dialog opens for the row at index, and the progress dialog is
				// dismissed only when that dialog is shown.
				detailMap = (HashMap<String, String>) msg.obj;
				if (detailMap != null && showVideoList != null
						&& index < showVideoList.size()) {

					Common.getInstance(VideoBrowseActivity.this).showDetailDialog(detailMap,
							showVideoList.get(index));
					Common.getInstance(VideoBrowseActivity.this).dismissProgressDialog();
				}
				break;

			// Posted by onResume when CtrlPt reports a stop.
			case -999:
				Log.e(TAG, "exit from VideoBrowserActivity");
				finish();
				break;

			case ADD_SHARE:
				Toast.makeText(VideoBrowseActivity.this, R.string.no_shared_file,
						Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;

			}

		};
	};

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		// The list dialog maps each entry of names to R.id.name in the row layout; choosing any
		// entry just dismisses it. Other ids go to the superclass.
		switch (id) {
		case LIST_DIALOG:
			android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(this);
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < names.length; i++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("element", names[i]);
				listItems.add(listItem);
			}

			SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems, R.layout.row,
					new String[] { "element" }, new int[] { R.id.name });

			b.setAdapter(simpleAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(LIST_DIALOG);
				}
			});

			return b.create();
		}
		return super.onCreateDialog(id, bundle);
	}

	protected void onResume() {
		super.onResume();
		Log.v(TAG, "in OnResume, ready to stop dmc");

		// Finishing goes through the handler as message -999; arg1 is not read there.
		if (CtrlPt.getDMCStop()) {
			Message msg = handler.obtainMessage();
			msg.what = -999;
			msg.arg1 = 0;

			handler.sendMessage(msg);
		}

	}

	public void notifyData(boolean isNet) {
		// FileUtil fills the list and reports back through handler; isNet is passed through
		// unchanged.
		showProgress(getResources().getString(R.string.d_updating));
		FileUtil.getInstance(this).getShowFileList(filterIndex, handler, isNet);
	}

    /**
     * Repeats the query from onCreate, runs from the receiver on the main thread and ends with
     * REFRESH_ADAPTER to dismiss the dialog that the broadcast showed.
     */
    public void notifyData_MediaStore() {
        Cursor cursor;
        String[] videoColumns = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION
                };
        long curtime = System.currentTimeMillis();
        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoColumns, null, null, null);
        long curtime2 = System.currentTimeMillis();
        Log.d(TAG, "create cursor used time:" + String.valueOf(curtime2 - curtime));

        curtime = System.currentTimeMillis();
        showVideoList = new ArrayList<VideoFile>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int path_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                String filePath = cursor.getString(path_index);
                
                VideoFile file = new VideoFile(filePath);
                file.setType(FileUtil.getMimeType(file));
                long duration =cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                file.setDuration(duration);
                showVideoList.add(file);
                Log.d(TAG, "current file :" + filePath + ";duration="+duration);
            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "create cursor fail or not exist");
        }
        if (cursor != null) {
            cursor.close();
        }
        Comparator comp = new VideoCompare(0);
        Collections.sort(showVideoList, comp);
        adapter.setList(showVideoList);
        // Refreshes at once; the posted message then repeats the refresh and closes the progress
        // dialog.
        adapter.notifyDataSetChanged();
        handler.sendEmptyMessage(REFRESH_ADAPTER);
        curtime2 = System.currentTimeMillis();
        Log.d(TAG, "fetch cursor used time:" + String.valueOf(curtime2 - curtime));
    }
	public void showProgress(String str) {

		// Any dialog still showing is dismissed first, so at most one progress dialog is tracked.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(str);
		interupt = false;
		// Cancelling, for example with the back key, sets interupt and then calls CtrlPt.cdup
		// followed by ContentList.
		progressDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Log.w(TAG, "OnCancelListener");
				interupt = true;

				CtrlPt.cdup();
				CtrlPt.ContentList();

			}
		});
		progressDialog.show();
	}

	public void cancelProgress() {
		// The reference is cleared only when the dialog was showing; errors from dismiss are
		// ignored.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;

			} catch (Exception e) {
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered by both register methods.
		this.unregisterReceiver(this.receiver);
		if (showFileByList != null) {
			// Detaching lets the ListView drop the shared adapter.
			showFileByList.setAdapter(null);
		}
	}

	/**
	 * update_dms with action "remove" finishes the activity when its uuid matches the static
	 * device. Mount-state changes show the progress dialog. Scanner-finished reloads the list, and
	 * that reload dismisses the dialog through REFRESH_ADAPTER; no scan follows an unmount or a
	 * removal, so those reload at once.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "intent:" + intent.getAction());

			// Custom broadcast from the DLNA layer; only its "remove" action is handled.
			if (intent.getAction().equals("com.ixlavik.dlna.update_dms")) {

				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String action = bundle.getString("action");
					// An empty or missing action is ignored.
					if (Common.stringIsEmpty(action))
						return;

					if ("remove".equals(action)) {
						String uuid = bundle.getString("uuid");
						Log.e(TAG, "onReceive uuid = " + uuid);
						Log.e(TAG, "getEquipmentMap devicePosition = " + devicePosition);

						// Removal finishes the screen only when the uuid matches the static
						// device.
						if (device != null && (!Common.stringIsEmpty(uuid))
								&& uuid.equals(device.getDMS_uuid())) {
							Toast.makeText(VideoBrowseActivity.this, R.string.service_removed,
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				}
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)
					|| intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
					|| intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
					|| intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
					|| intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)
					|| intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
				Log.i(TAG, "insert external store");
				showProgress(getResources().getString(R.string.d_updating));
				if (!intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)
						&& !intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
					notifyData_MediaStore();
				}
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				Log.i(TAG, "media scan finished");
				notifyData_MediaStore();
			}
		}
	};

	private void registReceiver() {
		IntentFilter intentFilter = new IntentFilter();

		// Kept apart from the storage filter because a filter with a data scheme would not match
		// this broadcast, which carries no data.
		intentFilter.addAction("com.ixlavik.dlna.update_dms");

		try {
			// A registration failure is logged and the activity runs on without these updates.
			registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
			Log.e(TAG, "registReceiver error = " + e.getMessage());
			e.printStackTrace();
		}
	}
	private void registReceiver_Local() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Storage broadcasts carry a file: URI, and a filter without this scheme would not match
		// them.
		intentFilter.addDataScheme("file");
		
		try {
			// Same error handling as registReceiver.
			registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
			Log.e(TAG, "registReceiver error = " + e.getMessage());
			e.printStackTrace();
		}
	}

}
