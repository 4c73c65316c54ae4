/*
 * Lists the audio files known to the device's media store, sorted by name, and lets the user play
 * one locally or send it to a network renderer. onCreate queries the media store's DATA column,
 * wraps each path in a JavaFile tagged with its MIME type and hands the sorted list to the shared
 * AudeoAdapter. A tap or long press on a file records its position in index and its path in
 * sent_to_dmr, then opens a small dialog. The dialog's Open button plays the file locally, while
 * its send button builds a same-type playlist for MediaPlaybackService and starts DNRActivity when
 * a renderer is present. Handler messages close the progress dialog, show toasts or finish the
 * activity, and a broadcast receiver reloads the list on storage events or finishes when the
 * browsed server goes offline.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ipush2.R;
import com.actions.ipush2.device.WifiUtil;
import com.actions.ipush2.library.model.AudeoAdapter;
import com.actions.ipush2.library.model.DMSModel;
import com.actions.ipush2.library.model.FileCompare;
import com.actions.ipush2.library.model.FileUtil;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.ImageButHasText;
import com.actions.ipush2.library.model.JavaFile;
import com.actions.ipush2.library.model.NetFile;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.tools.Common;
import com.ixlavik.dlna.CtrlPt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicBrowseActivity extends Activity {
	private static final String TAG = "MusicBrowseActivity";
	/**
	 * Position of the focused or last clicked row, or -1 for none; set by click, long click and
	 * selection, reset on focus loss and when nothing is selected.
	 */
	private int currentFocusPos = -1;
	/**
	 * Negative message codes handled by the handler, which shows a timeout or connection-refused
	 * toast.
	 */
	private static final int CONNECT_TIMEOUT = -20014;
	private static final int CONNECT_REFUSE = -20402;
	/**
	 * Compared by uuid in the receiver: a "remove" broadcast carrying this server's uuid finishes
	 * the activity. devicePosition is only logged here.
	 */
	public static DMSModel device = null;
	public static int devicePosition = -1;
	/**
	 * Reset to false whenever showProgress opens a dialog and set to true when the user cancels
	 * it.
	 */
	public static boolean interupt = false;
	/**
	 * Also reused as a handler message code, which shows a "no shared file" toast.
	 */
	private static final int ADD_SHARE = -1;
	private static final int DISPLAY_MODE_MAX = 1;
	/**
	 * Menu ids run consecutively from 0 to 5, each an offset from MENU_OPERATION.
	 */
	public static final int MENU_OPERATION = 0;
	public static final int MENU_CREATE = MENU_OPERATION + 1;
	public static final int MENU_ADD = MENU_OPERATION + 2;
	public static final int MENU_CLEAR = MENU_OPERATION + 3;
	public static final int MENU_CANCELSHARE = MENU_OPERATION + 4;
	public static final int MENU_EXIT = MENU_OPERATION + 5;
	private ImageButHasText displayIBut = null;
	private ImageButHasText choiceIBut = null;
	private Button contextOpenBut;
	private Button contextSendAndPlayBut;
	private Dialog contextDialog;
	/**
	 * Title of the action dialog, set from the clicked file's name just before showContextMenu.
	 */
	private String contextItmeName;
	public static boolean isAllChoice = false;
	private ProgressDialog progressDialog;
	private ListView showFileByList = null;
	public List<ICommFile> showFileList;
	/**
	 * Passed to FileUtil.getShowFileList by notifyData.
	 */
	public int filterIndex = 0;
	/**
	 * 0 attaches the adapter to the list view in onCreate; any other value leaves the list view
	 * without an adapter.
	 */
	private int displayIndex = 0;
	/**
	 * Row chosen by the last tap or long press; the dialog buttons and message 110 read this
	 * rather than currentFocusPos.
	 */
	private int index;
	/**
	 * Path of the last chosen file, sent to DNRActivity as the "url" extra.
	 */
	public String sent_to_dmr = "";

	List<DMSModel> list = null;
	Map<Integer, File> equipmentMap_local = null;
	List<String> showName = new ArrayList<String>();

	// 文件过滤种类（图片）
	int[] filterImg = new int[] { R.drawable.filter_by_file,
			R.drawable.filter_by_picture, R.drawable.filter_by_audio,
			R.drawable.filter_by_video, };

	// 文件过滤种类（文本）
	int[] filterTxt = new int[] { R.string.but_file, R.string.but_picture,
			R.string.but_audio, R.string.but_video, };

	// 显示图片[列表，缩略图]
	int[] displayImg = new int[] { R.drawable.display_by_list,
			R.drawable.display_by_thum, };

	// 显示文本
	int[] displayTxt = new int[] { R.string.but_list, R.string.but_thum, };

	private AudeoAdapter adapter = null;

	/**
	 * Dialog id handled in onCreateDialog; its list has one row per entry in names.
	 */
	final int LIST_DIALOG = 0x113;

	private String[] names = new String[] { "详细信息" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music);
		// While the DMC is stopping, nothing is built here; onResume then posts -999 so the
		// handler finishes the activity.
		if (CtrlPt.getDMCStop()) {
			Log.v(TAG, "ready to stop dmc");
		} else {

			// 读取遍历方式
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				FileUtil.FileMode.valueOf(bundle.getString("mode"));
			}
			// init wires the list listeners first. notifyData then opens the progress dialog,
			// which stays up until message 4 is handled.
			init();
			notifyData(false);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			adapter = AudeoAdapter.getInstance(this);
			adapter.setLayout(displayIndex);
			if (displayIndex == 0) {
				showFileByList.setAdapter(adapter);
				showFileByList.setSelection(currentFocusPos);
			} else {
				showFileByList.setAdapter(null);
			}
			adapter.notifyDataSetChanged();

			String[] proj = { MediaStore.Audio.Media.DATA };
			long starttime = System.currentTimeMillis();
			// Runs on the main thread and projects only the file path column; the query time is
			// logged.
			Cursor cursor = getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null,
					null, null);
			long endtime = System.currentTimeMillis();
			Log.d(TAG, "create cursor used time:" + (endtime - starttime));
			starttime = System.currentTimeMillis();
			showFileList = new ArrayList<ICommFile>();
			// moveToFirst is false on an empty result, so the adapter receives an empty list.
			if (cursor != null && cursor.moveToFirst()) {

				do {
					int dataColumn = cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
					String filePath = cursor.getString(dataColumn);
					// The MIME type set here later decides, by prefix, whether the send button
					// accepts the file and which files join its playlist.
					ICommFile file = new JavaFile(filePath);
					file.setType(FileUtil.getMimeType(file));
					showFileList.add(file);
					Log.d(TAG, "current file :" + filePath);
				} while (cursor.moveToNext());
			} else {
				Log.d(TAG, "create cursor fail or not exist");
			}
			if (cursor != null) {
				cursor.close();
			}
			// The handler runs on this same thread, so message 4 is handled only after onCreate
			// returns. By then the list is sorted and in the adapter, and notifyDataSetChanged
			// sees the final order.
			handler.sendEmptyMessage(4);
			endtime = System.currentTimeMillis();
			Log.d(TAG, "fetch cursor showFileList=========" + showFileList.size());
			Comparator comp = new FileCompare(FileUtil.SORT_BY_NAME);
			Collections.sort(showFileList, comp);
			adapter.setFileList(showFileList);
		}
	}

	@Override
	protected void onResume() {
		// The same receiver is registered under two filters: the DLNA server update action, and
		// storage events with the file scheme, which storage broadcasts carry as data.
		registReceiver();
		registReceiver_Local();
		super.onResume();
		Log.v(TAG, "in OnResume, ready to stop dmc");
		// Posts -999 instead of finishing directly, so the finish runs after onResume completes.
		if (CtrlPt.getDMCStop()) {
			Message msg = handler.obtainMessage();
			msg.what = -999;
			msg.arg1 = 0;
			handler.sendMessage(msg); // 发送消息
		}

	}

	private void init() {
		showFileByList = (ListView) findViewById(R.id.show_file_by_list);
		showFileByList.setOnItemClickListener(itemClickListener);
		showFileByList.setOnItemSelectedListener(itemSelectedListener);
		showFileByList.setOnItemLongClickListener(longClickListener);
		// One dialog is reused for every file; its content view is replaced each time the menu
		// listener fires.
		contextDialog = new Dialog(this, R.style.selectorDialog);
		showFileByList.setOnCreateContextMenuListener(onCreateContextMenuListener);
		showFileByList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					currentFocusPos = -1;
				}
			}
		});
	}

	/**
	 * Builds a list dialog with one row per entry in names. A click dismisses it and passes the
	 * row index to dialogShow.
	 */
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		switch (id) {
		case LIST_DIALOG:
			// 创建AlertDialog.Builder对象
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			// Each name becomes a map under "element", which SimpleAdapter binds to R.id.name in
			// R.layout.row.
			for (int i = 0; i < names.length; i++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("element", names[i]);
				listItems.add(listItem);
			}
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
					R.layout.row, new String[] { "element" },
					new int[] { R.id.name });
			builder.setAdapter(simpleAdapter,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(LIST_DIALOG); // 关闭对话框
							dialogShow(which);
						}
					});
			return builder.create();
		default:
			break;
		}
		return super.onCreateDialog(id, bundle);
	}

	/**
	 * Adds no menu items and shows the custom dialog instead. It reads currentFocusPos, which the
	 * click handlers set just before calling showContextMenu.
	 */
	View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			Log.d(TAG, "OnCreateContextMenuListener onCreateContextMenu()");
			ICommFile file = showFileList.get(currentFocusPos);
			if (file.isFile()) {
				LayoutInflater mInflater = LayoutInflater
						.from(MusicBrowseActivity.this);
				try {
					View view = mInflater.inflate(R.layout.dialog, null);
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
	};

	/**
	 * Directories are ignored. For a file, the path and name are recorded before showContextMenu
	 * so the dialog title and the send button's url are ready.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			currentFocusPos = position;
			index = position;
			ICommFile file = showFileList.get(position);
			if (!file.isDirectory()) {
				sent_to_dmr = ((JavaFile) file).getPath();
				contextItmeName = file.getName();
				showFileByList.showContextMenu();
			}
		}
	};
	
	/**
	 * Tracks keyboard or trackball selection so currentFocusPos follows the highlighted row.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parentView, View childView,
				int position, long id) {
			currentFocusPos = position;
		}

		public void onNothingSelected(AdapterView<?> parentView) {
			currentFocusPos = -1;
		}
	};
	
	/**
	 * Both buttons act on the row stored in index. Open hands the file to FileUtil.openAudio; the
	 * other button prepares playback and sends the file to a renderer.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.equals(contextOpenBut)) {
				ICommFile file = showFileList.get(index);
				FileUtil.getInstance(MusicBrowseActivity.this).openAudio(file);
				contextDialog.dismiss();
			} else if (view.equals(contextSendAndPlayBut)) {
				try {
					// Bounds check on index, since a reload may have shrunk the list after the
					// dialog opened.
					if (null != showFileList && index < showFileList.size()) {
						ICommFile file = showFileList.get(index);
						String type = file.getType();
						if (type.startsWith("image")
								|| type.startsWith("video")
								|| type.startsWith("audio")) {
							// Keeps the files in the adapter's list whose type starts with the
							// chosen file's top-level type. Example: [a.mp3 audio/mpeg, a folder,
							// b.ogg audio/ogg, c.mp3 audio/mpeg] with c chosen gives [a, b, c],
							// and the reference match sets position to 2.
							List<ICommFile> fileList = Collections
									.synchronizedList(new ArrayList<ICommFile>());
							int position = 0;
							for (int i = 0; i < AudeoAdapter
									.getInstance(MusicBrowseActivity.this)
									.getFileList().size(); i++) {
								ICommFile tmpFile = AudeoAdapter
										.getInstance(MusicBrowseActivity.this)
										.getFileList().get(i);
								String[] mType = tmpFile.getType().split("/");
								if (tmpFile.isFile()
										&& type.startsWith(mType[0])) {
									fileList.add(tmpFile);

									if (tmpFile == file) {
										position = fileList.size() - 1;
									}
								}
							}
							// Audio only: the service receives the playlist, index and path;
							// network files use their URL and local files their path.
							if (type.startsWith("audio")) {
								MediaPlaybackService.getInstance().setPlayList(
										fileList);
								
								String path = "";
								if (file instanceof NetFile) {
									NetFile netFile = (NetFile) file;
									path = netFile.getmUrl();
								} else {
									JavaFile javaFile = (JavaFile) file;
									path = javaFile.getPath();
								}
								// Pause state is first set to 0 and changed to 2 only if the
								// service was playing and is paused here.
								PlayMusicActivity.setIsPause(0);
								MediaPlaybackService.getInstance()
										.setCurrentPosition(position);
								Log.i(TAG, "pwh fileshow set position = "
										+ position);
								MediaPlaybackService.getInstance()
										.setCurrentPath(path);
								if (MediaPlaybackService.getInstance()
										.isPlaying()) {
									PlayMusicActivity
											.setIsPause(2);
									MediaPlaybackService.getInstance().pause();
								}

							}

							// 检查DMR是否存在
							int ret = WifiUtil.getInstance(
									MusicBrowseActivity.this, handler)
									.IsDmrInDevicelist();

							if (ret == 1) // 存在才执行，跳到DNR页面
							{
								 Intent it=new Intent();
								 it.setClass(MusicBrowseActivity.this,
								 DNRActivity.class);
								 it.putExtra("filetype", type);
								 it.putExtra("url", sent_to_dmr);
								 it.putExtra("position", position);
								 MusicBrowseActivity.this.startActivity(it);
							} else if (ret == 0) // 没有选择DMR，提示选择
							{
								//请选择一个DMR设备
								WifiUtil.showDmrMessage(MusicBrowseActivity.this, false);
							}
							contextDialog.dismiss();

						} else {
							Toast.makeText(MusicBrowseActivity.this,
									R.string.uknown, Toast.LENGTH_SHORT).show();
							contextDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};
	
	
	 /**
	  * Same as a tap, but returns true only for files, so a long press on a directory is not
	  * consumed.
	  */
	 AdapterView.OnItemLongClickListener longClickListener = new
	 AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			boolean ret = false;
			Log.d(TAG, "longClickListener");
			currentFocusPos = position;
			index = position;
			ICommFile file = showFileList.get(position);
			if (!file.isDirectory()) {
				sent_to_dmr = ((JavaFile) file).getPath();
				contextItmeName = file.getName();
				showFileByList.showContextMenu();
				ret = true;
			}
			return ret;
		}
	 };
	 
	/**
	 * Opens the progress dialog and asks FileUtil to load the list for filterIndex; onCreate
	 * passes false for isNet.
	 */
	public void notifyData(boolean isNet) {
		showProgress(getResources().getString(R.string.d_updating));
		FileUtil.getInstance(this).getShowFileList(filterIndex, handler, isNet);
	}

	/**
	 * Reloads the list from the media store in place: the same list object is cleared and
	 * refilled, then re-sorted and set on the adapter.
	 */
	public void notifyData_MediaStore() {
		String[] proj = { MediaStore.Audio.Media.DATA };
		long starttime = System.currentTimeMillis();
		long endtime = System.currentTimeMillis();
		Cursor cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				null);
		Log.d(TAG, "create cursor used time:" + (endtime - starttime));
		starttime = System.currentTimeMillis();
		if (showFileList == null) {
			showFileList = new ArrayList<ICommFile>();
		}
		// Cleared even when the query returns null, so removed storage leaves an empty list.
		showFileList.clear();
		if (cursor != null && cursor.moveToFirst()) {
			int dataColumn = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			do {
				String filePath = cursor
						.getString(dataColumn);
				ICommFile file = new JavaFile(filePath);
				file.setType(FileUtil.getMimeType(file));
				showFileList.add(file);
				Log.d(TAG, "current file :" + filePath);

			} while (cursor.moveToNext());

		}
		Comparator comp = new FileCompare(FileUtil.SORT_BY_NAME);
		Collections.sort(showFileList, comp);
		adapter.setFileList(showFileList);
		adapter.notifyDataSetChanged();
		// Message 4 closes the progress dialog that the receiver opened before calling here.
		handler.sendEmptyMessage(4);
		endtime = System.currentTimeMillis();
		Log.d(TAG, "fetch cursor showFileList=========" + showFileList.size());
		if (cursor != null) {
			cursor.close();
		}
	}

	private void dialogShow(int which) {

	}

	/**
	 * Replaces any dialog already showing, so only one progress dialog is up. Cancelling it sets
	 * interupt and asks CtrlPt to go up a level and list content again.
	 */
	public void showProgress(String str) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(str);
		interupt = false;
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				Log.w(TAG, "OnCancelListener");
				interupt = true;
				CtrlPt.cdup();
				CtrlPt.ContentList();
			}
		});
		progressDialog.show();
	}

	/**
	 * The field is nulled only when the dialog was showing; exceptions from dismiss are ignored.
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
	 * Codes: -20014 and -20402 give connection toasts, 110 shows details for the row in index, -1
	 * reports no shared file, -999 finishes, 4 refreshes the list and closes the progress dialog,
	 * 88 refreshes the adapter.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECT_TIMEOUT:
				Toast.makeText(MusicBrowseActivity.this, R.string.timeout, Toast.LENGTH_SHORT)
						.show();
				break;
			case CONNECT_REFUSE:
				Toast.makeText(MusicBrowseActivity.this, R.string.refuse_connect, Toast.LENGTH_SHORT)
						.show();
				break;
			case 110:
				// Message 110 always dismisses Common's progress dialog, even when the details
				// cannot be shown.
				detailMap = (HashMap<String, String>) msg.obj;
				if (detailMap != null && showFileList != null
						&& index < showFileList.size()) {
					Common.getInstance(MusicBrowseActivity.this)
							.showDetailDialog(detailMap,
									showFileList.get(index));
				}
				Common.getInstance(MusicBrowseActivity.this)
						.dismissProgressDialog();
				break;
			case ADD_SHARE:
				Toast.makeText(MusicBrowseActivity.this,
						R.string.no_shared_file, Toast.LENGTH_SHORT).show();
				break;
			case -999:
				Log.e(TAG, "exit from MusicBrowserActivity");
				finish();
				break;
			case 4:
				Log.d(TAG, "MusicBrowseActivity msg.what=Common.HandlerMsg.LOAD_FILELIST_MEDIASTORE");
				adapter.notifyDataSetChanged();
				cancelProgress();
				break;
			case 88:
				AudeoAdapter.getInstance(MusicBrowseActivity.this)
						.notifyDataSetChanged();
				break;
			}
		}
	};
	/**
	 * Last detail map received through message 110.
	 */
	private HashMap<String, String> detailMap = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering once removes the receiver under both filters registered in onResume.
		unregisterReceiver(receiver);
		if (null != showFileByList) {
			// Detaching unlinks the list view from the shared adapter instance.
			showFileByList.setAdapter(null);
		}
	}

	private void registReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixlavik.dlna.update_dms");
		try {
			registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
			Log.e(TAG, "registReceiver error = " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void registReceiver_Local() {
		IntentFilter intentFilter = new IntentFilter();
		// 在挂接sdcard后会收到Intent.ACTION_MEDIA_MOUNTED的广播
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// SD卡已移除信息
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addDataScheme("file");
		try {
			registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
			Log.e(TAG, "registReceiver error = " + e.getMessage());
			e.printStackTrace();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "intent:" + intent.getAction());
			// For a "remove" action, the activity finishes only when the removed uuid is the one
			// of the server being browsed; other actions are only logged.
			if (intent.getAction().equals("com.ixlavik.dlna.update_dms")) {
				Bundle extras = intent.getExtras();

				if (extras != null) {
					String action = extras.getString("action");

					if (!Common.stringIsEmpty(action)) {
						Log.e(TAG, "onReceive action = " + action);

						if ("remove".equals(action)) {
							String uuid = extras.getString("uuid");
							Log.e(TAG, "onReceive uuid = " + uuid);

							Log.e(TAG, "getEquipmentMap devicePosition = "
									+ devicePosition);

							if (device != null && !Common.stringIsEmpty(uuid)) {
								if (uuid.equals(device.getDMS_uuid())) {
									// 当前设备已经下线,不可继续浏览
									Toast.makeText(MusicBrowseActivity.this,
											R.string.service_removed, Toast.LENGTH_SHORT).show();
									finish();
								}
							}
						}
					}
				}
			} else if (intent.getAction()
					.equals(Intent.ACTION_MEDIA_MOUNTED)
					|| intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
					|| intent.getAction().equals(
							Intent.ACTION_MEDIA_BAD_REMOVAL)
					|| intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)
					|| intent.getAction().equals(
							Intent.ACTION_MEDIA_SCANNER_STARTED)) {
				Log.i(TAG, "insert external store");
				// Mount and scan-start only show the progress dialog. It stays up until
				// MEDIA_SCANNER_FINISHED reloads the list and posts message 4. No scan follows
				// unmount, bad removal or eject, so these reload at once. MEDIA_REMOVED is in the
				// filter but matches no branch, so it is only logged.
				showProgress(getResources().getString(R.string.d_updating));
				if (!intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)
						&& !intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
					notifyData_MediaStore();
				}
			}else if (intent.getAction().equals(
					Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				Log.i(TAG, "media scan finished");
				
				notifyData_MediaStore();
			}
		}
	};

}
