/*
 * Browses media either on a remote media server through CtrlPt or on local storage mounted under
 * /mnt, and shows the entries in a list or a grid that share one FileAdapter. Opening a folder
 * updates the static currentPath and calls notifyData, which shows a progress dialog and asks
 * FileUtil for the entries; the result returns to handler as message 89, which replaces
 * showFileList and rebinds the adapter. Tapping a file stores its position in index and opens a
 * dialog with open, download, details and send-to-renderer actions; downloads report back through
 * mHandler and details through handler message 110. The back key walks up a level, and a broadcast
 * receiver reacts to server removal and to storage being mounted or removed.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ipush2.R;
import com.actions.ipush2.device.WifiUtil;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.DMSModel;
import com.actions.ipush2.library.model.DownLoadModle;
import com.actions.ipush2.library.model.FileAdapter;
import com.actions.ipush2.library.model.FileUtil;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.JavaFile;
import com.actions.ipush2.library.model.NetFile;
import com.actions.ipush2.library.model.SendModle;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.GetDMS_DMRThread;
import com.actions.ipush2.library.thread.ImageThread;
import com.actions.ipush2.library.thread.SendTrhead;
import com.actions.ipush2.library.thread.ThumbImageThread;
import com.actions.ipush2.library.tools.Common;
import com.ixlavik.dlna.CtrlPt;
import com.ixlavik.server.DMS;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileShowActivity extends Activity {
	private static final String TAG = "FileShowActivity";

	/**
	 * Error code from message.what that handler turns into a connection-refused toast;
	 * CONNECT_TIMEOUT and ADD_SHARE are handled the same way with their own toasts.
	 */
	private static final int CONNECT_REFUSE = -20402;

	private static final int CONNECT_TIMEOUT = -20014;

	private static final int ADD_SHARE = -1;

	/**
	 * Server being browsed in net mode, taken from the "Dev" extra or from a pick in
	 * equipment_list; the receiver compares its uuid with "remove" broadcasts. Static, so other
	 * classes and later instances see the same value.
	 */
	public static DMSModel device = null;

	private FileUtil.FileMode mFileMode;

	/**
	 * Root of the browsed device: a mount path such as "/mnt" or "/mnt/sdcard" in local mode, the
	 * server's name in net mode. In local mode, back finishes the activity once currentPath equals
	 * it.
	 */
	public static String devicePath = "";

	/**
	 * In local mode this is a filesystem path; in net mode it is a folder id from
	 * NetFile.getFileId, or "" for the top level. It is handed to FileUtil by notifyData and reset
	 * to "" in onDestroy because it is static.
	 */
	public static String currentPath = "";

	/**
	 * While hasChoice or isAllChoice is set, the context dialog grays out its open, details and
	 * send buttons.
	 */
	public static boolean hasChoice = false;

	public static int devicePosition = -1;

	private Boolean isLocalServer;

	List<DMSModel> list = null;

	/**
	 * Position restored by setAdapter and read by the context-menu listeners; set to -1 when
	 * either view loses focus or the grid has nothing selected.
	 */
	private int currentFocusPos = -1;

	public List<ICommFile> choicedFileList = null;

	public List<ICommFile> unchoicedFileList = null;

	/**
	 * Stack of folder positions entered in local mode; onKeyDown pops the last one so focus goes
	 * back to the folder that was just left.
	 */
	private List<Integer> choicedFolderPosList = null;

	/**
	 * List shown by the adapter; handler case 89 replaces the reference with the list carried by
	 * msg.obj.
	 */
	public List<ICommFile> showFileList = null;

	ListView equipment_list = null;

	private ListView showFileByList = null;

	private GridView showFileByThum = null;

	private Button contextOpenBut;

	private Button contextDownloadBut;

	private Button contextDetailsBut;

	private Button contextSendAndPlayBut;

	/**
	 * Filter passed to FileUtil.getShowFileList; filterImg and filterTxt hold four entries, so the
	 * valid range is 0 to FILTER_MODE_MAX (3).
	 */
	public int filterIndex = 0;

	private static final int FILTER_MODE_MAX = 3;

	private static final int DISPLAY_MODE_MAX = 1;

	/**
	 * 0 binds the adapter to the ListView, 1 binds it to the GridView (see setAdapter);
	 * DISPLAY_MODE_MAX is the upper bound.
	 */
	private int displayIndex = 0;

	/**
	 * Name of the file the context dialog refers to, used as its title.
	 */
	private String contextItmeName;

	public static boolean isAllChoice = false;

	/**
	 * Local path or network URL of the last file picked, sent as the "url" extra to DNRActivity.
	 */
	public String sent_to_dmr = "";

	/**
	 * Maps 0-based indices to the mount directories found under /mnt; rebuilt on every call to
	 * getEquipmentMap_local.
	 */
	Map<Integer, File> equipmentMap_local = null;

	List<String> showName = new ArrayList<String>();

	/**
	 * Position in showFileList that the context dialog buttons and the details reply (handler case
	 * 110) act on.
	 */
	private int index;

	int[] filterImg = { R.drawable.filter_by_file, R.drawable.filter_by_picture, R.drawable.filter_by_audio,
			R.drawable.filter_by_video };

	int[] filterTxt = { R.string.but_file, R.string.but_picture, R.string.but_audio, R.string.but_video };

	int[] displayImg = { R.drawable.display_by_list, R.drawable.display_by_thum };

	int[] displayTxt = { R.string.but_list, R.string.but_thum };

	private FileAdapter adapter = null;

	final int LIST_DIALOG = 0x113;

	private String[] names = { "详细信息" };

	private Dialog contextDialog;

	private HashMap<String, String> detailMap = null;

	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fileshow_main);
		// Both methods register the same receiver object with different filters; the single
		// unregisterReceiver call in onDestroy removes both registrations.
		registReceiver();
		registReceiver_Local();

		// When the control point is stopping, setup is skipped and onResume posts -999 to close
		// the activity.
		if (CtrlPt.getDMCStop()) {
			Log.v(TAG, "ready to stop dmc");
		} else {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {

				Log.e(TAG, "bundle != null");
				// The "mode" extra must be the name of a FileUtil.FileMode constant; valueOf
				// throws for any other string and for null.
				mFileMode = FileUtil.FileMode.valueOf(bundle.getString("mode"));
				isLocalServer = bundle.getBoolean("local_server");// 是否是本地服务设置下的的本地数据
				Log.d(TAG, " mFileMode:" + mFileMode);
				if (mFileMode.isNet()) {
					list = (List<DMSModel>) bundle.getSerializable("DMS");
					device = (DMSModel) bundle.getSerializable("Dev");
					if (device != null) {
						devicePath = device.getDevName();
					}
					currentPath = "";
				} else {
					devicePath = "/mnt";
					currentPath = "/mnt";
				}
			}

			// init must run before notifyData because setAdapter, reached through handler case 89,
			// uses the views that init binds.
			init();
			initData();

			notifyData(mFileMode.isNet());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns image loading back on after onStop called clearData.
		ImageThread.getInstance().setIsClear(false);

		Log.e(TAG, "currentPath = " + currentPath);
		if (CtrlPt.getDMCStop()) {
			Log.v(TAG, "in OnResume, ready to stop dmc");

			// Message -999 makes mHandler finish the activity.
			Message msg = mHandler.obtainMessage();
			msg.what = -999;
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		ImageThread.getInstance().clearData();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentPath = "";
		unregisterReceiver(receiver);
		if (showFileByList != null) {
			showFileByList.setAdapter(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// In net mode, back asks CtrlPt to move up one container: a result of 0 means it moved, so
		// the list is reloaded with an empty path; any other result leaves the activity.
		if (mFileMode.isNet()) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				int res = CtrlPt.cdup();
				Log.e(TAG, "KEYCODE_BACK result = " + res);
				if (res == 0) {
					Log.i("result", res + "");
					currentPath = "";
					notifyData(mFileMode.isNet());
				} else {
					ImageThread.getInstance().clearData();
					Log.i("result", res + "");
					FileShowActivity.this.finish();
				}
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {

			// In local mode, back finishes the activity at "" or at the device root; otherwise it
			// moves to the parent folder.
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				Log.e(TAG + " KEYCODE_BACK", "currentPath = " + currentPath);
				Log.e(TAG + " KEYCODE_BACK", "devicePath = " + devicePath);

				if (currentPath.equals("")) {
					Log.e(TAG, "currentPath.equals()");
					FileShowActivity.this.finish();
					result = true;
				} else if (currentPath.equals(devicePath)) {
					FileShowActivity.this.finish();
					result = true;
				} else {
					if (!currentPath.equals("")) {
						Log.e(TAG + " KEYCODE_BACK", "!currentPath.equals()");
						if (currentPath.equals("")) {
							return true;
						}

						// Example: devicePath "/mnt/sdcard", currentPath "/mnt/sdcard/Music/Pop"
						// gives parent "/mnt/sdcard/Music", remainder "/Music", split ["",
						// "Music"] of length 2. After entering Music and Pop the stack also holds
						// 2 entries, so the last one (Pop's position) is popped and focused.
						File tmpParent = new File(currentPath).getParentFile();
						currentPath = tmpParent.getPath();
						String curTmpPath = currentPath.substring(devicePath.length());
						String curTmpArray[] = curTmpPath.split("/");

						// When depth and stack size differ, for example after switching device,
						// focus falls back to the first entry and the stack is left unchanged.
						if (curTmpArray.length == choicedFolderPosList.size()) {
							int size = choicedFolderPosList.size();
							size = size - 1;
							if (size >= 0) {

								Log.e(TAG + " KEYCODE_BACK", "---------------2-------------");
								currentFocusPos = choicedFolderPosList.get(size);
								choicedFolderPosList.remove(size);
							}

						} else {
							Log.e(TAG + " KEYCODE_BACK", "---------------3-------------");
							currentFocusPos = 0;
							Log.e(TAG + " KEYCODE_BACK",
									"currentFocusPos~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

						}
						Log.e(TAG + " KEYCODE_BACK", "currentFocusPos = " + currentFocusPos);
						notifyData(mFileMode.isNet());
					}
					result = true;
				}
			} else {
				Log.e(TAG + " KEYCODE_BACK", currentPath);
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;

	}

	/**
	 * Handles three broadcasts: server updates from the DLNA layer, and storage mount and removal
	 * in local mode.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "intent:" + intent.getAction());
			if (intent.getAction().equals("com.ixlavik.dlna.update_dms")) {
				Bundle b = intent.getExtras();
				if (b != null) {
					String action = b.getString("action");
					// An update without an "action" extra is ignored.
					if (!Common.stringIsEmpty(action)) {
						if (mFileMode.isNet()) {
						}
					}
					else
					{
						return;
					}

					Log.e(TAG, "onReceive action = " + action);
					if ("remove".equals(action)) {
						String uuid = b.getString("uuid");
						Log.e(TAG, "onReceive uuid = " + uuid);

						Log.e(TAG, "getEquipmentMap devicePosition = " + devicePosition);
						// Leave the page only if the removed server is the one being browsed;
						// removals of other servers are ignored.
						if ((device != null)
								&& (!Common.stringIsEmpty(uuid))
								&& uuid.equals(device.getDMS_uuid())) {
							// 共享服务已删除，退出浏览页
							Toast.makeText(FileShowActivity.this, R.string.service_removed, Toast.LENGTH_SHORT).show();
							FileShowActivity.this.finish();
						}
					}
				}
			} else if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")) {
				String path = intent.getData().getPath().toString();
				Log.d(TAG, "path:" + path);
				// Reload only when the current folder lies on the storage that was just mounted.
				if (currentPath.startsWith(path)) {
					notifyData(false);
				}
			} else if (intent.getAction().equals("android.intent.action.MEDIA_REMOVED")) {
				String path = intent.getData().getPath().toString();
				Log.d(TAG, "path:" + path);
				Log.d(TAG, "USB Removed");
				// Rebuild the mount map first, since the pruning below and the device switch in
				// local mode both read it.
				getEquipmentMap_local();
				// 将目录路径中不存在的设备目录删除
				String[] dirs = DMS.getSharedDirEntries();
				if (dirs != null) {
					for (int i = 0; i < dirs.length; i++) {
						// Shared entries under /data/local are always kept.
						if (dirs[i].startsWith("/data/local")) {
							continue;
						}
						boolean toDelete = true;
						for (int k = 0; k < equipmentMap_local.size(); k++) {
							// An entry is kept when it lies under a mount that is still present
							// and the removed path is not /mnt/sdcard, or, when /mnt/sdcard was
							// removed, when it lies outside /mnt/sdcard. Example: "/mnt/usbDisk1"
							// removed and only sdcard left, so "/mnt/usbDisk1/Movies" is deleted
							// and "/mnt/sdcard/DCIM" is kept. With no mounts left the loop does
							// not run and the entry is deleted.
							if ((dirs[i].startsWith(equipmentMap_local.get(k).getPath()) && !"/mnt/sdcard"
									.equals(path))
									|| ("/mnt/sdcard".equals(path) && !dirs[i].startsWith("/mnt/sdcard"))) {
								Log.d(TAG, "sharedDirEntries:" + dirs[i]);
								toDelete = false;
								break;
							}
						}
						if (toDelete) {
							Log.d(TAG, "delSharedDirEntry" + dirs[i]);
							DMS.delSharedDirEntry(dirs[i]);
						}
					}
				}

				if (mFileMode.isLocal()) {
					// 如果当前设备不存在，则切换一个已经存在的设备进行浏览
					for (int i = 0; i < equipmentMap_local.size(); i++) {
						// 当前设备存在，则不切换
						if ((equipmentMap_local.get(i).getPath().equals(devicePath) && !"/mnt/sdcard".equals(path))
								|| ("/mnt/sdcard".equals(path) && !"/mnt/sdcard".equals(devicePath))) {
							return;
						}
					}
					devicePath = equipmentMap_local.get(0).getPath();
					currentPath = equipmentMap_local.get(0).getPath();
					notifyData(false);
				}
			}
		}
	};

	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixlavik.dlna.update_dms");
		try {
			registerReceiver(this.receiver, filter);
		} catch (Exception e) {
			Log.e(TAG, "registReceiver error = " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void registReceiver_Local() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MEDIA_MOUNTED");
		filter.addAction("android.intent.action.MEDIA_REMOVED");
		// Media broadcasts carry a file: URI, and a filter without a data scheme would not match
		// intents that have data.
		filter.addDataScheme("file");
		try {
			registerReceiver(this.receiver, filter);
		} catch (Exception e) {
			Log.e(TAG, "registReceiver error = " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void init() {
		// Title icon and text depend on whether a server or local storage is being browsed.
		if (mFileMode.isNet()) {
			findViewById(R.id.fl_library_icon).setBackgroundResource(R.drawable.bg_title_servers);
			TextView name = (TextView) findViewById(R.id.lib_item_name);
			name.setText(R.string.other_server);
		} else {
			findViewById(R.id.fl_library_icon).setBackgroundResource(R.drawable.bg_title_morefiles);
			TextView name = (TextView) findViewById(R.id.lib_item_name);
			name.setText(R.string.more_files);
		}

		showFileByList = (ListView) findViewById(R.id.show_file_by_list);
		showFileByThum = (GridView) findViewById(R.id.show_file_by_thumbnails);
		showFileByList.setOnItemClickListener(itemClickListener);
		showFileByList.setOnItemLongClickListener(longClickListener);
		contextDialog = new Dialog(FileShowActivity.this, R.style.selectorDialog);
		// A dialog is shown in place of the ContextMenu, and only when the focused entry is a
		// file. Its buttons are rebound on every opening because the layout is inflated again.
		showFileByList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				if (showFileList.get(currentFocusPos).isFile()) {
					LayoutInflater factory = LayoutInflater.from(FileShowActivity.this);
					try {
						View contextMenu_pop = factory.inflate(R.layout.dialog, null);// 获取布局文件
						TextView title = (TextView) contextMenu_pop.findViewById(R.id.title);
						title.setText(contextItmeName);
						contextOpenBut = (Button) contextMenu_pop.findViewById(R.id.open);
						contextDownloadBut = (Button) contextMenu_pop.findViewById(R.id.download);
						contextDetailsBut = (Button) contextMenu_pop.findViewById(R.id.detial);
						contextSendAndPlayBut = (Button) contextMenu_pop.findViewById(R.id.and);
						contextOpenBut.setOnClickListener(clickListener);
						contextDownloadBut.setOnClickListener(clickListener);
						contextDetailsBut.setOnClickListener(clickListener);
						contextSendAndPlayBut.setOnClickListener(clickListener);
						contextDialog.setContentView(contextMenu_pop);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					contextDialog.show();
					// Download and details act on NetFile, so they are grayed out for local files.
					if (mFileMode.isLocal()) {
						contextDownloadBut.setClickable(false);
						contextDownloadBut.setFocusable(false);
						contextDownloadBut.setTextColor(Color.GRAY);
						contextDetailsBut.setClickable(false);
						contextDetailsBut.setFocusable(false);
						contextDetailsBut.setTextColor(Color.GRAY);
					}
					if (hasChoice || isAllChoice) {
						contextOpenBut.setClickable(false);
						contextOpenBut.setFocusable(false);
						contextOpenBut.setTextColor(Color.GRAY);
						contextDetailsBut.setClickable(false);
						contextDetailsBut.setFocusable(false);
						contextDetailsBut.setTextColor(Color.GRAY);
						contextSendAndPlayBut.setClickable(false);
						contextSendAndPlayBut.setFocusable(false);
						contextSendAndPlayBut.setTextColor(Color.GRAY);
					}

				}

			}
		});
		showFileByList.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1) {
					currentFocusPos = -1;
				}
			}
		});

		// Thumbnail loading runs only while the list is idle and is stopped during touch scrolling
		// and flings.
		showFileByList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					FileAdapter.getInstance(FileShowActivity.this).startThumbnailThread();
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 2 惯性fling状态 用户在手指离开屏幕之后，视图由于惯性正在continue to滑动.   
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 1 触摸滚动状态 手指正放在屏幕上，当前视图正处于滚动状态.
					FileAdapter.getInstance(FileShowActivity.this).stopThumbnailThread();
					break;

				default:
					break;
				}

			}
		});

		// The grid also tracks keyboard selection in currentFocusPos; the list updates it only
		// through clicks and focus loss.
		showFileByThum.setOnItemClickListener(itemClickListener);
		showFileByThum.setOnItemSelectedListener(itemSelectedListener);
		showFileByThum.setOnItemLongClickListener(longClickListener);
		showFileByThum.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				if (showFileList.get(currentFocusPos).isFile()) {
					View contextMenu_pop = LayoutInflater.from(FileShowActivity.this).inflate(
							R.layout.dialog, null);
					TextView title = (TextView) contextMenu_pop.findViewById(R.id.title);
					title.setText(contextItmeName);
					contextOpenBut = (Button) contextMenu_pop.findViewById(R.id.open);
					contextDownloadBut = (Button) contextMenu_pop.findViewById(R.id.download);
					contextDetailsBut = (Button) contextMenu_pop.findViewById(R.id.detial);
					contextSendAndPlayBut = (Button) contextMenu_pop.findViewById(R.id.and);
					contextOpenBut.setOnClickListener(clickListener);
					contextDownloadBut.setOnClickListener(clickListener);
					contextDetailsBut.setOnClickListener(clickListener);
					contextSendAndPlayBut.setOnClickListener(clickListener);
					contextDialog.setContentView(contextMenu_pop);
					contextDialog.show();
					if (mFileMode.isLocal()) {
						contextDownloadBut.setClickable(false);
						contextDownloadBut.setFocusable(false);
						contextDownloadBut.setTextColor(Color.GRAY);
						contextDetailsBut.setClickable(false);
						contextDetailsBut.setFocusable(false);
						contextDetailsBut.setTextColor(Color.GRAY);
					}
					if (hasChoice || isAllChoice) {
						contextOpenBut.setClickable(false);
						contextOpenBut.setFocusable(false);
						contextOpenBut.setTextColor(Color.GRAY);
						contextDetailsBut.setClickable(false);
						contextDetailsBut.setFocusable(false);
						contextDetailsBut.setTextColor(Color.GRAY);
						contextSendAndPlayBut.setClickable(false);
						contextSendAndPlayBut.setFocusable(false);
						contextSendAndPlayBut.setTextColor(Color.GRAY);
					}

				}
			}
		});
		showFileByThum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1) {
					currentFocusPos = -1;
				}
			}
		});

		equipment_list = (ListView) LayoutInflater.from(FileShowActivity.this).inflate(
				R.layout.equipment_listview_dialog, null).findViewById(R.id.equipmentList);

		// Picking a server stores it in device and calls chooseDMS with its uuid; a false result
		// skips the reload. In local mode the pick becomes both the device root and the current
		// path.
		equipment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				isAllChoice = false;
				hasChoice = false;
				if (mFileMode.isNet()) {
					if (position < list.size()) {
						device = list.get(position);
						if (!CtrlPt.chooseDMS(list.get(position).getDMS_uuid())) {
							return;
						}
						currentPath = "";
						devicePosition = position;
					}

				} else {
					devicePath = equipmentMap_local.get(position).getPath();
					currentPath = equipmentMap_local.get(position).getPath();
				}
				notifyData(mFileMode.isNet());
			}
		});
	}

	private void initData() {

		showFileList = new ArrayList<ICommFile>();
		choicedFileList = new ArrayList<ICommFile>();
		unchoicedFileList = new ArrayList<ICommFile>();

		choicedFolderPosList = new ArrayList<Integer>();
		Log.d("showName.size()", "showName.size()=0");
	}

	/**
	 * The FileAdapter instance is shared, so it is reconfigured with mode, layout, handler and the
	 * current list before use. The adapter is bound to only one view and the other is set to null,
	 * so the two views never show at the same time.
	 */
	public void setAdapter() {
		adapter = FileAdapter.getInstance(this);
		adapter.setFileType(mFileMode);
		adapter.setLayout(displayIndex);
		adapter.setHandler(handler);
		adapter.setFileList(showFileList);
		if (displayIndex == 0) {
			showFileByThum.setAdapter(null);
			showFileByList.setAdapter(adapter);
			showFileByList.setSelection(currentFocusPos);
		} else {
			showFileByList.setAdapter(null);
			showFileByThum.setAdapter(adapter);
			showFileByThum.setSelection(currentFocusPos);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Dismisses the dialog created by showProgress; dismiss errors, such as a window that is
	 * already gone, are swallowed.
	 */
	public void cancelProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Net mode selects only files and local mode selects only directories; isAllChoice is set
	 * either way and the views are rebound.
	 */
	private void setSelAll() {
		if (mFileMode.isNet()) {
			for (int i = 0; showFileList != null && i < showFileList.size(); i++) {
				if (showFileList.get(i).isFile()) {
					showFileList.get(i).setSelected(true);
				}
			}
		} else {
			for (int i = 0; showFileList != null && i < showFileList.size(); i++) {
				if (showFileList.get(i).isDirectory()) {
					showFileList.get(i).setSelected(true);
				}
			}
		}

		isAllChoice = true;
		setAdapter();
	}

	public void setDeSelAll() {
		for (int i = 0; showFileList != null && i < showFileList.size(); i++) {
			showFileList.get(i).setSelected(false);
		}
		isAllChoice = false;
		setAdapter();
	}

	/**
	 * Each call builds a new list from the selected flags in showFileList.
	 */
	private List<ICommFile> getSelectedList() {
		List<ICommFile> list = new ArrayList<ICommFile>();
		for (int i = 0; showFileList != null && i < showFileList.size(); i++) {
			if (showFileList.get(i).getSelected()) {
				list.add(showFileList.get(i));
			}
		}

		return list;
	}

	/**
	 * Loading is asynchronous: the progress dialog stays up until handler case 89 delivers the
	 * list and calls cancelProgress. Thumbnail work is stopped first so it does not run against
	 * the old list.
	 */
	public void notifyData(boolean isRemoteDev) {
		ThumbImageThread.stopThread();

		Log.d("a", "showFileList!=null");
		showProgress(getResources().getString(R.string.d_updating));
		Log.v(TAG, "currentPath:" + currentPath);
		FileUtil.getInstance(this).setCurrentPath(currentPath);
		Log.w(TAG, "filterIndex = " + filterIndex);

		Log.w(TAG, "notifyData currentPath = " + currentPath);
		try {
			FileUtil.getInstance(this).getShowFileList(filterIndex, handler, isRemoteDev);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set to true when the progress dialog is cancelled and reset to false each time a new one is
	 * shown.
	 */
	public static boolean interupt = false;

	private ProgressDialog progressDialog;

	public void showProgress(String msg) {
		// Any earlier dialog is dismissed so that only one is on screen.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		progressDialog = new ProgressDialog(FileShowActivity.this);
		progressDialog.setMessage(msg);
		interupt = false;
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the load moves the control point back up one level and requests its
				// content list again.
				Log.w(TAG, "OnCancelListener");
				interupt = true;
				CtrlPt.cdup();
				CtrlPt.ContentList();
			}
		});
		progressDialog.show();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECT_REFUSE:
				Toast.makeText(FileShowActivity.this, R.string.refuse_connect, Toast.LENGTH_SHORT).show();
				break;
			case CONNECT_TIMEOUT:
				Toast.makeText(FileShowActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
				break;
			case ADD_SHARE:
				Toast.makeText(FileShowActivity.this, R.string.no_shared_file, Toast.LENGTH_SHORT).show();
				break;
			// 88 only redraws the current rows; 89 replaces the whole list.
			case 88:
				FileAdapter.getInstance(FileShowActivity.this).notifyDataSetChanged();
				break;
			case 89:
				showFileList = (List<ICommFile>) msg.obj;
				for (int i = 0; i < showFileList.size(); i++) {
					Log.d(TAG, "Common.LOAD_FILELIST:" + showFileList.get(i).getName());
				}
				setAdapter();
				cancelProgress();
				break;
			case 110:
				// The details reply is shown only when index still falls within the current list;
				// the loading dialog is dismissed in every case.
				detailMap = (HashMap<String, String>) msg.obj;
				if (detailMap != null && showFileList != null && index < showFileList.size()) {
					// 实现详细信息显示框
					Common.getInstance(FileShowActivity.this).showDetailDialog(detailMap,
							showFileList.get(index));
				}
				Common.getInstance(FileShowActivity.this).dismissProgressDialog();
				break;
			// Any other code, including unknown error codes, is reported as a failed connection.
			default:
				Toast.makeText(FileShowActivity.this, R.string.connect_failed, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// No SD card: the toast is shown and control falls through to -999, which closes the
			// activity.
			case -95:
				Toast.makeText(FileShowActivity.this, R.string.SDnotfind, Toast.LENGTH_SHORT).show();
				// no SD card: fall through and leave the activity
			case -999:
				Log.e(TAG, "exit from FileShowActivity");
				FileShowActivity.this.finish();
				break;
			// 99, -99 and -96 report download results through the handler set on each
			// DownLoadModle.
			case 99:
				Toast.makeText(FileShowActivity.this, R.string.down_succ, Toast.LENGTH_SHORT).show();
				break;
			case -99:
				Toast.makeText(FileShowActivity.this, R.string.down_fail, Toast.LENGTH_SHORT).show();
				break;
			case -96:
				Toast.makeText(FileShowActivity.this, R.string.down_fail_Insufficient_space, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Queues every selected entry as a download; entries are cast to NetFile, so this applies to
	 * network listings only. The target folder depends on the MIME type prefix, and types other
	 * than audio, video and image get no path.
	 */
	private void downLoad() {
		if (getSelectedList().size() > 0) {
			Toast.makeText(FileShowActivity.this, R.string.start_down, Toast.LENGTH_LONG).show();
			GetDMS_DMRThread downThread = GetDMS_DMRThread.getInStance(this);
			for (int i = 0; i < getSelectedList().size(); i++) {
				Log.d("getSelectedList", "" + getSelectedList().size());
				Log.d("position", "" + i);
				DownLoadModle downLoad = new DownLoadModle();
				downLoad.setUrl(((NetFile) getSelectedList().get(i)).getmUrl());
				downLoad.setFileId(((NetFile) getSelectedList().get(i)).getFileId());
				String ft = getSelectedList().get(i).getType();
				if (ft.startsWith("audio")) {
					downLoad.setDownPath(Common.MusicDownloadPath);
				} else if (ft.startsWith("video")) {
					downLoad.setDownPath(Common.VideoDownloadPath);
				} else if (ft.startsWith("image")) {
					downLoad.setDownPath(Common.PhotoDownloadPath);
				}
				downLoad.setFileName(((NetFile) getSelectedList().get(i)).getName());
				downLoad.setHandler(mHandler);
				downLoad.setFileType(ft);
				downThread.setDownloadQueue(downLoad);
			}

			String path = Environment.getExternalStorageDirectory().getPath();
			Log.e(TAG, "-----path--" + path);

			// The download thread is started only when it is not both flagged as started and
			// alive.
			if (downThread.isGetDMS_DMRThreadStart() && downThread.isAlive()) {

			} else {
				downThread.setGetDMS_DMRThreadStart(true);
				downThread.start();
			}

			getSelectedList().clear();
			hasChoice = false;
			return;
		}

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(contextOpenBut)) {
				Log.i("zhouchenglong", "openfile");
				// Opens the entry at index, which the item click or long click set just before the
				// dialog appeared.
				ICommFile f = showFileList.get(index);
				FileUtil.getInstance(FileShowActivity.this).openFile(f);
				contextDialog.dismiss();
			}

			else if (v.equals(contextDownloadBut)) {
				Toast.makeText(FileShowActivity.this, R.string.start_down, Toast.LENGTH_LONG)
						.show();
				GetDMS_DMRThread downThread = GetDMS_DMRThread.getInStance(FileShowActivity.this);
				DownLoadModle downLoad = new DownLoadModle();
				try {
					ICommFile model = showFileList.get(index);
					downLoad.setUrl(((NetFile) model).getmUrl());
					downLoad.setFileId(((NetFile) model).getFileId());
					String ftype = model.getType();
					if (ftype.startsWith("audio")) {
						downLoad.setDownPath(Common.MusicDownloadPath);
					} else if (ftype.startsWith("video")) {
						downLoad.setDownPath(Common.VideoDownloadPath);
					} else if (ftype.startsWith("image")) {
						downLoad.setDownPath(Common.PhotoDownloadPath);
					}
					downLoad.setHandler(mHandler);
					downLoad.setFileName(((NetFile) model).getName());
					downLoad.setFileType(ftype);
					downThread.setDownloadQueue(downLoad);
					// Same start check as in downLoad, so repeated downloads share one running
					// thread.
					if (downThread.isGetDMS_DMRThreadStart() && downThread.isAlive()) {

					} else {
						downThread.setGetDMS_DMRThreadStart(true);
						downThread.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				contextDialog.dismiss();
			}

			else if (v.equals(contextDetailsBut)) {
				contextDialog.dismiss();
				try {
					if (showFileList == null || index >= showFileList.size()) {
						return;
					}
					ICommFile fl = showFileList.get(index);
					String ftype = fl.getType();
					// Details are requested by content id through SendTrhead with type 110; the
					// reply comes back on handler case 110.
					String contID = ((NetFile) fl).getFileId();
					Common.getInstance(FileShowActivity.this).showProgressDialog(
							getResources().getString(R.string.notice),
							getResources().getString(R.string.loading));
					SendTrhead s = SendTrhead.getInstance();
					SendModle sm = new SendModle();
					sm.setContent(contID);
					sm.setHandler(handler);
					sm.setType(110);
					sm.setIsNet(false);
					s.setSendQueue(sm);
					// The static flag keeps the send thread from being started twice.
					if (!SendTrhead.isSendThreadStart()) {
						SendTrhead.setSendThreadStart(true);
						s.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if (v.equals(contextSendAndPlayBut)) {
				try {
					if (showFileList == null) {
						return;
					}
					if (index >= showFileList.size()) {
						return;
					}
					ICommFile file = showFileList.get(index);
					String type = file.getType();
					// Only image, video and audio files can be sent; anything else shows an
					// unknown-type toast.
					if (type.startsWith("image") || type.startsWith("video")
							|| type.startsWith("audio")) {
						List<ICommFile> fileList = Collections.synchronizedList(new ArrayList<ICommFile>());
						int pos = 0;
						// Builds a playlist of the files in the adapter's list whose top-level
						// MIME type matches. pos is where the picked file lands in it, found by
						// identity. Example: [folder, a.jpg, b.mp3, c.jpg] with c.jpg picked gives
						// [a.jpg, c.jpg] and pos 1.
						for (int i = 0; i < FileAdapter.getInstance(FileShowActivity.this)
								.getFileList().size(); i++) {
							ICommFile fl = FileAdapter.getInstance(FileShowActivity.this)
									.getFileList().get(i);
							String ftype = fl.getType();
							String[] types = ftype.split("/");

							if (!fl.isFile() || !type.startsWith(types[0])) {

							} else {
								fileList.add(fl);
								if (fl == file) {
									pos = fileList.size() - 1;
								}
							}
						}
						if (type.startsWith("image")) {
							MediaPlaybackService.getInstance().setPhotoPlayList(fileList);
						}
						if (type.startsWith("video")) {
							MediaPlaybackService.getInstance().setPlayList(fileList);
						}
						// For audio the service also gets the start position and path, and pauses
						// playback that is already running.
						if (type.startsWith("audio")) {
							MediaPlaybackService.getInstance().setPlayList(fileList);
							String path = "";
							if (file instanceof NetFile) {
								path = ((NetFile) file).getmUrl();
							} else {
								path = ((JavaFile) file).getPath();
							}
							PlayMusicActivity.setIsPause(0);
							MediaPlaybackService.getInstance().setCurrentPosition(pos);
							Log.i(TAG, "pwh fileshow set position = " + pos);
							MediaPlaybackService.getInstance().setCurrentPath(path);
							if (MediaPlaybackService.getInstance().isPlaying()) {
								PlayMusicActivity.setIsPause(2);
								MediaPlaybackService.getInstance().pause();
							}
						}
						// A result of 1 opens the renderer screen with type, URL and position; 0
						// shows the renderer message; any other value only closes the dialog.
						int open = WifiUtil.getInstance(FileShowActivity.this, handler)
								.IsDmrInDevicelist();
						if (open == 1) {
							Intent startIntent = new Intent(FileShowActivity.this,
									DNRActivity.class);
							startIntent.putExtra("filetype", type);
							startIntent.putExtra("url", sent_to_dmr);
							startIntent.putExtra("position", pos);
							startActivity(startIntent);
						} else if (open == 0) {
							WifiUtil.showDmrMessage(FileShowActivity.this, false);
						}
						contextDialog.dismiss();
					} else {
						Toast.makeText(FileShowActivity.this, R.string.uknown, Toast.LENGTH_SHORT).show();
						contextDialog.dismiss();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			if (showFileList != null && position >= 0 && showFileList.size() > position) {
				// Opening a folder starts the new listing with focus at the top; for files the
				// value is replaced just below.
				currentFocusPos = 0;
				ICommFile fl = showFileList.get(position);
				if (fl.isDirectory()) {
					// A net folder is identified by its id, while a local folder is given a full
					// path and its position is pushed for the back key.
					if (mFileMode.isNet()) {
						currentPath = ((NetFile) fl).getFileId();

					} else {
						choicedFolderPosList.add(position);
						currentPath = new StringBuilder().append(fl.getParent())
								.append(File.separator).append(fl.getName()).toString();
					}
					Log.e("FileShowActivity", "currentPath = " + currentPath);
					notifyData(mFileMode.isNet());
				} else {
					currentFocusPos = position;
					index = position;
					ICommFile file = showFileList.get(index);
					if (file.isDirectory()) {
						return;
					}
					if (mFileMode.isLocal()) {
						sent_to_dmr = ((JavaFile) file).getPath();
					} else {
						sent_to_dmr = ((NetFile) file).getmUrl();
					}

					contextItmeName = file.getName();
					// The context menu is requested from the ListView even when the grid is in
					// use.
					showFileByList.showContextMenu();
				}
			}
		}
	};

	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
			currentFocusPos = position;
			index = position;
			ICommFile file = showFileList.get(index);
			if (file.isDirectory()) {
				// Returning false for folders leaves the long press unconsumed.
				return false;
			}
			if (mFileMode.isLocal()) {
				sent_to_dmr = ((JavaFile) file).getPath();
			} else {
				sent_to_dmr = ((NetFile) file).getmUrl();
			}

			contextItmeName = file.getName();
			showFileByList.showContextMenu();
			return true;
		}
	};

	/**
	 * Fills showName with the names of the servers in DataList.DMSS and records the position whose
	 * uuid matches device.
	 */
	private void getEquipmentMap() {
		Log.e(TAG, "getEquipmentMap");
		if (showName != null) {
			showName.clear();
		}
		list = DataList.DMSS;
		Log.e(TAG, "getEquipmentMap DMSModel list.size() = " + list.size());
		for (int i = 0; i < list.size(); i++) {
			showName.add(list.get(i).getDevName());
			if (device != null && device.getDMS_uuid().equals(list.get(i).getDMS_uuid())) {
				devicePosition = i;
			}
		}
	}

	private Map<Integer, File> getEquipmentMap_local() {
		Log.e(TAG, "getEquipmentMap_lcoal");
		if (showName != null) {
			showName.clear();
		}
		equipmentMap_local = new HashMap<Integer, File>();
		// Entries are kept by name only: usbDisk*, sdcard, innerDisk and ext_sd; the isDirectory
		// check is made on /mnt, not on the entry.
		File[] equipments = new File("/mnt/").listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {

				return dir.isDirectory()
						&& (filename.startsWith("usbDisk") || filename.equals("sdcard")
								|| filename.equals("innerDisk") || filename.equals("ext_sd"));
			}
		});

		List<File> eList = new ArrayList<File>();
		for (int i = 0; i < equipments.length; i++) {
			eList.add(equipments[i]);
		}
		// Keys run 0 to n-1 in listFiles order, and showName is filled in the same order.
		for (int i = 0; i < eList.size(); i++) {
			File equipment = eList.get(i);
			String name = equipment.getName();
			showName.add(name);
			equipmentMap_local.put(i, equipment);
		}
		return equipmentMap_local;
	}

	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int location, long id) {
			// Keeps currentFocusPos in step with the grid's keyboard selection so the context
			// dialog and setAdapter use it.
			currentFocusPos = location;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			currentFocusPos = -1;
		}
	};
}
