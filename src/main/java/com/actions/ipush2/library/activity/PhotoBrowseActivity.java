/*
 * Lists images found on the device, or files from a remote media server when started in net mode,
 * and lets the user open them, send them to a renderer, download them, view their details or share
 * folders. onCreate reads the mode from the launching intent, wires views and listeners in init
 * and creates the lists in initData. It then shows a progress dialog and calls
 * notifyData_MediaStore, whose posted PhotoNameLoadThread queries MediaStore and feeds rows back
 * through handler, which appends them to showFileList and refreshes the shared PhotoAdapter
 * singleton. Selection lives in per-file flags plus the static hasChoice and isAllChoice, which
 * the choice button cycles through none, multi-choice and all. A click or long press on a file
 * opens a custom popup whose buttons route into clickListener, with index naming the item they act
 * on.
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
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ipush2.R;
import com.actions.ipush2.StartupActivity;
import com.actions.ipush2.device.WifiUtil;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.DMSModel;
import com.actions.ipush2.library.model.DownLoadModle;
import com.actions.ipush2.library.model.FileUtil;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.ImageButHasText;
import com.actions.ipush2.library.model.JavaFile;
import com.actions.ipush2.library.model.NetFile;
import com.actions.ipush2.library.model.PhotoAdapter;
import com.actions.ipush2.library.model.SendModle;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.CacheThumbnailThread;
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

/**
 * Several fields are static, so they outlive the instance and are visible to other classes;
 * onDestroy resets only currentPath among them.
 */
public class PhotoBrowseActivity extends Activity
{
	private final static String TAG = "PhotoBrowseActivity";
	
	/* context menu id*/
	public static final int MENU_OPERATION = 0;
	public static final int MENU_CREATE = 1;
	public static final int MENU_ADD = 2;
	public static final int MENU_CLEAR = 3;
	public static final int MENU_CANCELSHARE = 4;
	public static final int MENU_EXIT = 5;

	/** Is server local **/
	private Boolean isLocalServer;
	/** Have choice file and folder **/
	public static boolean hasChoice = false;
	/**
	 * Set by select-all; together with hasChoice being false it marks the third state of the
	 * choice button's cycle.
	 */
	public static boolean isAllChoice;
	/** The nav path **/
	public static String currentPath = "";
	/** Current device name **/
	public static String devicePath = "";

	/**
	 * Server chosen in net mode, taken from the "Dev" extra; getEquipmentMap sets devicePosition
	 * to its index in DataList.DMSS, and devicePosition keeps its old value (initially -1) when no
	 * uuid matches.
	 */
	public static DMSModel device = null;
	public static int devicePosition = -1;

	/**
	 * Message codes that handler only maps to toasts.
	 */
	private static final int ADD_SHARE = -1;
	private static final int CONNECT_TIMEOUT = -20014;
	private static final int CONNECT_REFUSE = -20402;

	/** The files choiced */
	public List<ICommFile> choicedFileList = null;
	/** The files not choiced **/
	public List<ICommFile> unchoicedFileList = null;
	/** The position of choiced folder **/
	private List<Integer> choicedFolderPosList = null;
	
	/** Show the files by list */
	public List<ICommFile> showFileList = null;
	
	/**
	 * Position of the focused or last clicked item, -1 after focus loss or when nothing is
	 * selected; the popup builders index showFileList with it, and the local download button
	 * shares the directory at it.
	 */
	private int currentFocusPos = -1;
	
	/* Button */
	/** Download button */
	private ImageButHasText downloadIBut = null;
	/* Display button */
	private ImageButHasText displayIBut = null;
	/* Select button */
	private ImageButHasText choiceIBut = null;
	/* Choice equipment button */
	private Button equipmentBtn = null;
	/* Equipment view */
	private Dialog equipment_list_dialog = null;
	ListView equipment_list = null;
	/* Show the nav path */
	private TextView showPathTxt = null;
	/* Show by list */
	private ListView showFileByList = null;
	/* Show by thumbialls*/
	private GridView showFileByThum = null;
	
	/**
	 * Filter index that notifyData passes to FileUtil.getShowFileList.
	 */
	public int filterIndex = 0;
	private final static int FILTER_MODE_MAX = 3;
	private final static int DISPLAY_MODE_MAX = 1;
	/**
	 * 0 shows the ListView and 1 the GridView; it indexes displayImg and displayTxt and is handed
	 * to the adapter as its layout.
	 */
	private int displayIndex = 0;
	/**
	 * Path of the file last chosen by click or long press, passed to DNRActivity as the "url"
	 * extra.
	 */
	public String sent_to_dmr = "";

	List<DMSModel> list = null;
	Map<Integer, File> equipmentMap_local = null;
	/**
	 * getEquipmentMap and getEquipmentMap_local refill this same list object, which arrayAdapter
	 * wraps, so the adapter sees new names without being rebuilt.
	 */
	List<String> showName = new ArrayList<String>();
	private ArrayAdapter<String> arrayAdapter;

	int[] filterImg =
	{ R.drawable.filter_by_file, R.drawable.filter_by_picture, R.drawable.filter_by_audio, R.drawable.filter_by_video };

	int[] filterTxt =
	{ R.string.but_file, R.string.but_picture, R.string.but_audio, R.string.but_video };

	int[] displayImg =
	{ R.drawable.display_by_list, R.drawable.display_by_thum };

	int[] displayTxt =
	{ R.string.but_list, R.string.but_thum };
	/* Adapter used to show the file list */
	private PhotoAdapter adapter = null;
	/** The type of file(contains local file, net file and audio)*/
	private FileUtil.FileMode mFileMode;
	/** Index of clicked item **/
	private int index;
	/**
	 * Id handled in onCreateDialog.
	 */
	final int LIST_DIALOG = 0x113;
	private String[] names = new String[] { "详细信息" };
	/**
	 * One Dialog reused for each file popup; every popup replaces its content view and the four
	 * button fields below with fresh views.
	 */
	private Dialog contextDialog;
	private Button contextOpenBut;
	private Button contextDownloadBut;
	private Button contextDetailsBut;
	private Button contextSendAndPlayBut;
	private String contextItmeName;
	/**
	 * The single progress dialog that showProgress replaces and cancelProgress closes and nulls.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Latest detail map received with message 110.
	 */
	private HashMap<String, String> detailMap = null;

	private ProgressDialog mProgressDialog = null;
	/**
	 * Receives results of queued DownLoadModle jobs; going by the strings shown, 99 is success,
	 * -95 no SD card, -96 not enough space and -99 failure. Other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 99:
				Toast.makeText(PhotoBrowseActivity.this, R.string.down_succ, Toast.LENGTH_SHORT).show();
				break;
			case -95:
				Toast.makeText(PhotoBrowseActivity.this, R.string.SDnotfind, Toast.LENGTH_SHORT).show();
				break;
			case -96:
				Toast.makeText(PhotoBrowseActivity.this, R.string.down_fail_Insufficient_space, Toast.LENGTH_SHORT).show();
				break;
			case -99:
				Toast.makeText(PhotoBrowseActivity.this, R.string.down_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Registered twice, once for the DLNA update action and once for storage events; only the
	 * storage actions have a branch, so other actions are just logged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d(TAG, "intent action:" + intent.getAction());

			final String action = intent.getAction();
			// A storage change shows the progress dialog. A mount then waits for the
			// scanner-finished broadcast, whose handler clears and refills the list and then
			// dismisses the dialog; no scan follows a removal, so that reloads at once.
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_REMOVED)) 
			{
				Log.i(TAG, "insert external store");
				
				showProgress(getResources().getString(R.string.d_updating));
				if (!action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
					notifyData_MediaStore(false);
				}
			}
			else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
			{
				Log.i(TAG, "media scan finished");
				
				notifyData_MediaStore(false);
			}
		}
	};
	/**
	 * Set listener for ListView item click event
	 * */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// Clicking a file, not a directory, opens the action popup when the condition holds; since
		// && binds tighter than ||, it reads as (local mode with a local server) or net mode.
		// index is set before showContextMenu so the popup buttons act on this item.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			currentFocusPos = position;
			index = position;
			ICommFile file = showFileList.get(position);
			if (!file.isDirectory() && (mFileMode.isLocal() && isLocalServer || mFileMode.isNet())) {
				sent_to_dmr = ((JavaFile) file).getPath();
				contextItmeName = file.getName();
				showFileByList.showContextMenu();
			}
		}
	};

	/**
	 * Keeps currentFocusPos following keyboard or D-pad selection; -1 means nothing is selected.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			currentFocusPos = position;
		}

		public void onNothingSelected(AdapterView<?> parent) {
			currentFocusPos = -1;
		}
	};

	/**
	 * Dispatches on the identity of the clicked view. The four popup buttons act on showFileList
	 * at index, and the three toolbar buttons change selection, change layout or start download or
	 * sharing. The popup button fields are replaced each time a popup is built, so only the
	 * current popup's buttons match.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.equals(contextOpenBut)) {
				Log.i("dev_alpha", "openfile");
				ICommFile file = showFileList.get(index);
				FileUtil.getInstance(PhotoBrowseActivity.this).openPhoto(file);
				contextDialog.dismiss();
			} else if (v.equals(contextDownloadBut)) {
				// Single-item download: queues one job on the shared download thread and starts
				// the thread if its start flag is off or it is not alive.
				GetDMS_DMRThread downLoadThread = GetDMS_DMRThread.getInStance(PhotoBrowseActivity.this);
				DownLoadModle modle = new DownLoadModle();
				try {
					int position = index;
					ICommFile file = showFileList.get(position);
					modle.setUrl(((NetFile) file).getmUrl());
					modle.setFileId(((NetFile) file).getFileId());
					// The target folder is chosen by MIME major type; any other type leaves the
					// download path unset.
					String type = file.getType();
					if (type.startsWith("audio")) {
						modle.setDownPath(Common.MusicDownloadPath);
					} else if (type.startsWith("video")) {
						modle.setDownPath(Common.VideoDownloadPath);
					} else if (type.startsWith("image")) {
						modle.setDownPath(Common.PhotoDownloadPath);
					}

					modle.setHandler(mHandler);
					modle.setFileName(((NetFile) file).getName());
					modle.setFileType(type);
					downLoadThread.setDownloadQueue(modle);
					// A Thread object can be started only once, so an exception from start lands
					// in the catch below and shows the failure toast.
					if (!downLoadThread.isGetDMS_DMRThreadStart() || !downLoadThread.isAlive()) {
						downLoadThread.setGetDMS_DMRThreadStart(true);
						downLoadThread.start();
					}
					Toast.makeText(PhotoBrowseActivity.this, R.string.start_down, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(PhotoBrowseActivity.this, R.string.down_fail, Toast.LENGTH_SHORT).show();
				}
				contextDialog.dismiss();
			} else if (v.equals(contextDetailsBut)) {
				// The popup closes first and a progress dialog covers the wait; handler's case 110
				// shows the details and dismisses that progress dialog.
				contextDialog.dismiss();
				try {
					if (showFileList != null && index < showFileList.size()) {
						ICommFile file = showFileList.get(index);
						String type = file.getType();
						String id = ((NetFile) file).getFileId();
						Common.getInstance(PhotoBrowseActivity.this).showProgressDialog(
								getResources().getString(R.string.notice),
								getResources().getString(R.string.loading));
						SendTrhead sendThread = SendTrhead.getInstance();
						SendModle modle = new SendModle();
						modle.setContent(id);
						modle.setHandler(handler);
						// The request carries the file id in setContent; handler's case 110
						// expects the resulting detail map.
						modle.setType(110);
						modle.setIsNet(false);
						sendThread.setSendQueue(modle);
						if (!SendTrhead.isSendThreadStart()) {
							SendTrhead.setSendThreadStart(true);
							sendThread.start();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v.equals(contextSendAndPlayBut)) 
			{
				try 
				{
					if (showFileList != null && index < showFileList.size()) 
					{
						ICommFile file = showFileList.get(index);
						String type = file.getType();
						if (type.startsWith("image") || type.startsWith("video") || type.startsWith("audio")) 
						{
							// Builds the playlist from the adapter's list. Example: for [folder,
							// a.jpg, b.mp3, c.png] with c.png chosen, the playlist is [a.jpg,
							// c.png] and position is 1.
							List<ICommFile> fileList = Collections.synchronizedList(new ArrayList<ICommFile>());
							int position = 0;
							for (int i = 0; i < PhotoAdapter.getInstance(PhotoBrowseActivity.this).getFileList()
									.size(); i++) {
								ICommFile tmpFile = PhotoAdapter.getInstance(PhotoBrowseActivity.this).getFileList()
										.get(i);
								String tmpFileType = tmpFile.getType();
								String[] mType = tmpFileType.split("/");
								// The candidate's MIME major part must be a prefix of the chosen
								// type, so "image/png" accepts both "image/jpeg" and "image/png";
								// isFile skips directories.
								if (tmpFile.isFile() && type.startsWith(mType[0])) {
									fileList.add(tmpFile);
									// The comparison is by object identity, so position points at
									// the chosen entry even if another entry has the same name.
									if (tmpFile == file) {
										position = fileList.size() - 1;
									}
								}
							}
							MediaPlaybackService.getInstance().setPhotoPlayList(fileList);
							// For audio, the playback service is pointed at the chosen track, by
							// URL for a NetFile or by path for a JavaFile, and is paused if it is
							// playing.
							if (type.startsWith("audio")) {
								String path;
								if (file instanceof NetFile) {
									path = ((NetFile) file).getmUrl();
								} else {
									path = ((JavaFile) file).getPath();
								}
								MediaPlaybackService.getInstance().setCurrentPosition(position);
								Log.i("PhotoBrowseActivity", "pwh fileshow set position = " + position);
								MediaPlaybackService.getInstance().setCurrentPath(path);
								if (MediaPlaybackService.getInstance().isPlaying()) {
									MediaPlaybackService.getInstance().pause();
								}

							}
							// 1 opens DNRActivity with the type, path and playlist position, and 0
							// shows the renderer message; any other value just closes the popup.
							int ret = WifiUtil.getInstance(PhotoBrowseActivity.this, handler).IsDmrInDevicelist();
							if (ret == 1) {
								Intent intent = new Intent(PhotoBrowseActivity.this, DNRActivity.class);
								intent.putExtra("filetype", type);
								intent.putExtra("url", sent_to_dmr);
								intent.putExtra("position", position);
								startActivity(intent);

							} else if (ret == 0) {
								WifiUtil.showDmrMessage(PhotoBrowseActivity.this, false);
							}
							contextDialog.dismiss();
							// The return skips the second dismiss below.
							return;
						} else {
							Toast.makeText(PhotoBrowseActivity.this, R.string.uknown, Toast.LENGTH_SHORT).show();
						}
						contextDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (v.equals(choiceIBut.getImageButton())) {
				if (hasChoice) {
					// setSelAll rebinds the adapter; download is enabled only if that pass
					// selected something.
					setSelAll();
					hasChoice = false;
					isAllChoice = true;
					choiceIBut.setBackgroundResource(R.drawable.select_all_);
					choiceIBut.setText(R.string.selectAll);
					if (getSelectedList() != null && getSelectedList().size() > 0) {
						downloadIBut.setEnabled(true);
					}
				} else if (isAllChoice) {
					setDeSelAll();
					hasChoice = false;
					isAllChoice = false;
					if (adapter != null) {
						adapter.notifyDataSetInvalidated();
					}
					choiceIBut.setBackgroundResource(R.drawable.nochoice);
					choiceIBut.setText(R.string.but_singlechoice);
					downloadIBut.setEnabled(false);
					// Local mode then reloads the directory listing through notifyData.
					if (mFileMode.isLocal())
					{
						notifyData(false);
					}
					
				} else if (!hasChoice && !isAllChoice) {
					// The loop keeps scanning after a match; every match sets the same state.
					if (showFileList != null) {
						for (int i = 0; i < showFileList.size(); i++) {
							if (mFileMode.isNet()) {
								if (showFileList.get(i).isFile()) {
									hasChoice = true;
									isAllChoice = false;
									choiceIBut.setBackgroundResource(R.drawable.choice);
									choiceIBut.setText(R.string.but_manychoice);
								}
							} else {
								if (showFileList.get(i).isDirectory()) {
									hasChoice = true;
									isAllChoice = false;
									choiceIBut.setBackgroundResource(R.drawable.choice);
									choiceIBut.setText(R.string.but_manychoice);
								}
							}
						}
						if (mFileMode.isLocal())
						{
							notifyData(false);
						}
					}
				}

			} else if (v.equals(displayIBut.getImageButton())) {
				// Select-all is reapplied before the switch, and setAdapter below binds the
				// adapter to whichever view becomes visible.
				if (isAllChoice) {
					setSelAll();
				}

				// Cycles 0, 1, 0: at displayIndex 1, which is DISPLAY_MODE_MAX, it wraps to 0.
				if (DISPLAY_MODE_MAX == displayIndex) {
					displayIndex = 0;
				} else {
					displayIndex++;
				}
				if (displayIndex == 0) {
					showFileByList.setVisibility(View.VISIBLE);
					showFileByThum.setVisibility(View.GONE);
				} else {
					showFileByList.setVisibility(View.GONE);
					showFileByThum.setVisibility(View.VISIBLE);
				}
				displayIBut.setBackgroundResource(displayImg[displayIndex]);
				displayIBut.setText(displayTxt[displayIndex]);
				setAdapter();

			} else if (v.equals(downloadIBut.getImageButton())) {
				choiceIBut.requestFocus();
				downloadIBut.setEnabled(false);
				// Net mode downloads the selected files. Local mode adds folders to the DMS share
				// list, the focused directory when nothing is selected or else each selected item,
				// and then closes the activity.
				if (mFileMode.isNet()) {
					downLoad();
				} else {
					if (showFileList != null && getSelectedList().size() <= 0 && currentFocusPos >= 0
							&& currentFocusPos < showFileList.size() && showFileList.get(currentFocusPos) != null
							&& showFileList.get(currentFocusPos).isDirectory()) {
						Log.i("dev_beta", "path=" + showFileList.get(currentFocusPos).getPath());
						DMS.addSharedDirEntry(showFileList.get(currentFocusPos).getPath());
						finish();
					} else if (getSelectedList().size() > 0) {
						for (int i = 0; i < getSelectedList().size(); i++) {
							DMS.addSharedDirEntry(getSelectedList().get(i).getPath());
						}
						finish();
					} else {
						Toast.makeText(PhotoBrowseActivity.this, R.string.no_file, Toast.LENGTH_SHORT).show();
					}
					getSelectedList().clear();
					// setHasChoice(false) is what clears the selection flags and resets the choice
					// button.
					setHasChoice(false);
					hasChoice = false;
				}

			}
		}
	};

	/**
	 * A directory returns false, leaving the press unconsumed; the popup builders then do nothing
	 * for it because they check isFile. A file opens the same popup as a click, under the same
	 * mode rule.
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			currentFocusPos = position;
			boolean returnBool = true;
			index = position;
			ICommFile file = showFileList.get(position);
			if (file.isDirectory()) {
				returnBool = false;
			} else {
				if (mFileMode.isLocal() && isLocalServer || mFileMode.isNet()) {
					sent_to_dmr = ((JavaFile) file).getPath();
					contextItmeName = file.getName();
					showFileByList.showContextMenu();
				}
			}
			return returnBool;
		}
	};

	/** Handler receive the message from upThread to update the UI */
	public Handler handler = new Handler() {
		// Messages from the loaders and the adapter. 5 appends one file (directories are dropped),
		// 4 refreshes the view and closes the progress dialog, 89 replaces the list with
		// notifyData's listing (folders included) and closes the dialog, 88 refreshes the shared
		// adapter, and 110 carries the detail map. The default label's position does not affect
		// matching of the later cases.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4: {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				cancelProgress();
				break;
			}
			case 5: {
				// Only files are kept, so directory rows never reach the list through this case.
				if(((ICommFile) msg.obj).isFile())
				{
					showFileList.add((ICommFile) msg.obj);
				}
				break;
			}
			case 89:
				// Swaps in a new list object, so setAdapter must follow to hand it to the adapter;
				// selection flags set on the old objects are not carried over.
				showFileList = (List<ICommFile>) msg.obj;
				setAdapter();
				cancelProgress();
				break;
			case 88:

				PhotoAdapter.getInstance(PhotoBrowseActivity.this).notifyDataSetChanged();

				break;
			case 110:
				detailMap = (HashMap<String, String>) msg.obj;
				// The bounds are checked again because the list may have been reloaded while the
				// detail request was pending.
				if (detailMap != null && showFileList != null && index < showFileList.size()) {
					Common.getInstance(PhotoBrowseActivity.this).showDetailDialog(detailMap, showFileList.get(index));
				}
				Common.getInstance(PhotoBrowseActivity.this).dismissProgressDialog();
				break;
			default:
				Toast.makeText(PhotoBrowseActivity.this, R.string.connect_failed, Toast.LENGTH_SHORT).show();
				break;
			case CONNECT_TIMEOUT:
				Toast.makeText(PhotoBrowseActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
				break;
			case CONNECT_REFUSE:
				Toast.makeText(PhotoBrowseActivity.this, R.string.refuse_connect, Toast.LENGTH_SHORT).show();
				break;
			case ADD_SHARE:
				Toast.makeText(PhotoBrowseActivity.this, R.string.no_shared_file, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Order matters here. The receivers are live before data loads, init must create arrayAdapter
	 * before initData notifies it, and initData must create showFileList before
	 * notifyData_MediaStore clears it. The "mode" extra must name a FileUtil.FileMode constant or
	 * valueOf throws; without extras, mFileMode and isLocalServer stay null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photobrowse);

		registReceiver();
		registReceiver_Local();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Log.e(TAG, "bundle != null");
			mFileMode = FileUtil.FileMode.valueOf(bundle.getString("mode"));
			isLocalServer = true;
			Log.d("zz", " mFileMode:" + mFileMode);
			if (mFileMode.isNet()) {
				list = (List<DMSModel>) bundle.getSerializable("DMS");
				device = (DMSModel) bundle.getSerializable("Dev");
				if (device != null) {
					devicePath = device.getDevName();
				}
				currentPath = "";
			} else {
				// The local root is /mnt when the platform check passes, otherwise the primary
				// external storage path; devicePath and currentPath both start there.
				if (StartupActivity.checkPlatformLegal()) {
					devicePath = "/mnt";
					currentPath = "/mnt";
				} else {
					devicePath = Environment.getExternalStorageDirectory().getPath();
					currentPath = Environment.getExternalStorageDirectory().getPath();
				}
			}
		}
		init();
		initData();
		
		showProgress(getResources().getString(R.string.d_updating));
		notifyData_MediaStore(false);
	}

	/**
	 * Gives the list and the grid the same click, selection and long-click listeners and
	 * near-identical popup builders, so actions do not depend on the display mode. It also sets up
	 * the toolbar buttons and builds the device-choice dialog with its adapter over showName.
	 */
	private void init() {

		showFileByList = (ListView) findViewById(R.id.show_file_by_list);
		showFileByThum = (GridView) findViewById(R.id.show_file_by_thumbnails);
		showFileByList.setOnItemClickListener(itemClickListener);
		showFileByList.setOnItemSelectedListener(itemSelectedListener);
		showFileByList.setOnItemLongClickListener(longClickListener);
		contextDialog = new Dialog(this, R.style.selectorDialog);
		showFileByList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

				// Runs when showContextMenu is called or a long press goes unconsumed;
				// currentFocusPos must be a valid index, and the click and long-click listeners
				// set it just before.
				if (showFileList.get(currentFocusPos).isFile()) {
					LayoutInflater inflater = LayoutInflater.from(PhotoBrowseActivity.this);
					try {
						View view = inflater.inflate(R.layout.dialog, null);
						TextView title = (TextView) view.findViewById(R.id.title);
						title.setText(contextItmeName);
						contextOpenBut = (Button) view.findViewById(R.id.open);
						contextDownloadBut = (Button) view.findViewById(R.id.download);
						contextDetailsBut = (Button) view.findViewById(R.id.detial);
						contextSendAndPlayBut = (Button) view.findViewById(R.id.and);
						contextOpenBut.setOnClickListener(clickListener);
						contextDownloadBut.setOnClickListener(clickListener);
						contextDetailsBut.setOnClickListener(clickListener);
						contextSendAndPlayBut.setOnClickListener(clickListener);
						contextDialog.setContentView(view);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					contextDialog.show();
					// Greying comes after setOnClickListener because setting a listener makes a
					// view clickable again. Local mode disables download and details, and
					// selection mode disables open, details and send-and-play, so in net mode with
					// a selection only download stays active.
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

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					currentFocusPos = -1;
				}
			}
		});
		// Thumbnail loading pauses while the list is flung or dragged and resumes once it settles;
		// the grid has no such listener.
		showFileByList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					PhotoAdapter.getInstance(PhotoBrowseActivity.this).stopThumbnailThread();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					PhotoAdapter.getInstance(PhotoBrowseActivity.this).startThumbnailThread();
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		showFileByThum.setOnItemClickListener(itemClickListener);
		showFileByThum.setOnItemSelectedListener(itemSelectedListener);
		showFileByThum.setOnItemLongClickListener(longClickListener);
		showFileByThum.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

				// Builds the same popup as the list's builder, without the OutOfMemoryError guard.
				if (showFileList.get(currentFocusPos).isFile()) {
					LayoutInflater inflater = LayoutInflater.from(PhotoBrowseActivity.this);
					View view = inflater.inflate(R.layout.dialog, null);
					TextView title = (TextView) view.findViewById(R.id.title);
					title.setText(contextItmeName);
					contextOpenBut = (Button) view.findViewById(R.id.open);
					contextDownloadBut = (Button) view.findViewById(R.id.download);
					contextDetailsBut = (Button) view.findViewById(R.id.detial);
					contextSendAndPlayBut = (Button) view.findViewById(R.id.and);
					contextOpenBut.setOnClickListener(clickListener);
					contextDownloadBut.setOnClickListener(clickListener);
					contextDetailsBut.setOnClickListener(clickListener);
					contextSendAndPlayBut.setOnClickListener(clickListener);
					contextDialog.setContentView(view);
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

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					currentFocusPos = -1;
				}
			}
		});

		choiceIBut = (ImageButHasText) findViewById(R.id.choiceIBut);
		displayIBut = (ImageButHasText) findViewById(R.id.displayIBut);
		downloadIBut = (ImageButHasText) findViewById(R.id.downloadIBut);
		choiceIBut.setOnClickListener(clickListener);
		displayIBut.setOnClickListener(clickListener);
		downloadIBut.setOnClickListener(clickListener);
		// This runs before initData, so setDeSelAll and setAdapter see a null showFileList; their
		// loops check for null, and the adapter holds null until a later setAdapter.
		setHasChoice(false);
		displayIBut.setBackgroundResource(displayImg[displayIndex]);
		displayIBut.setText(displayTxt[displayIndex]);
		downloadIBut.setText(R.string.but_download);
		equipmentBtn = (Button) findViewById(R.id.equipmentBtn);
		equipment_list_dialog = new Dialog(this, R.style.select_equipment_Dialog);
		LayoutInflater li_choice_equipment = LayoutInflater.from(this);
		View equipment_list_view = li_choice_equipment.inflate(R.layout.equipment_listview_dialog, null);
		equipment_list = (ListView) equipment_list_view.findViewById(R.id.equipmentList);
		equipment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		arrayAdapter = new ArrayAdapter<String>(this, R.drawable.drop_list_hover, showName);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		equipment_list.setAdapter(arrayAdapter);
	}

	/**
	 * Must run after init, which creates arrayAdapter.
	 */
	private void initData() {
		showFileList = new ArrayList<ICommFile>();
		choicedFileList = new ArrayList<ICommFile>();
		unchoicedFileList = new ArrayList<ICommFile>();
		choicedFolderPosList = new ArrayList<Integer>();
		arrayAdapter.notifyDataSetChanged();
		Log.d("showName.size()", "showName.size()=0");
	}

	/**
	 * Builds the LIST_DIALOG picker from names, one row per entry bound to R.id.name; choosing a
	 * row dismisses the picker and passes the row index to dialogShow.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle state) {
		switch (id) {
		case LIST_DIALOG:
			AlertDialog.Builder b = new AlertDialog.Builder(this);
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
					dialogShow(which);
				}
			});
			return b.create();
		}
		return super.onCreateDialog(id, state);
	}

	private void dialogShow(int i) {
	}

	/**
	 * Configures the shared PhotoAdapter singleton with this screen's mode, layout, handler and
	 * list, then binds it to the visible view and unbinds the other, so one adapter never drives
	 * both views at once. Call it after showFileList is replaced, displayIndex changes or
	 * selection flags change.
	 */
	public void setAdapter() {
		adapter = PhotoAdapter.getInstance(this);
		adapter.setFileType(mFileMode);
		adapter.setLayout(displayIndex);
		adapter.setHandler(handler);
		adapter.setFileList(showFileList);
		if (displayIndex == 0) {
			showFileByThum.setAdapter(null);
			showFileByList.setAdapter(adapter);
			showFileByList.setSelection(currentFocusPos);

		} else 
		{
			showFileByList.setAdapter(null);
			showFileByThum.setAdapter(adapter);
			showFileByThum.setSelection(currentFocusPos);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebinds the shared adapter each time the screen returns, so the singleton again holds this
	 * screen's list and handler.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ImageThread.getInstance().setIsClear(false);
		Log.e(TAG, "currentPath = " + currentPath);
		setAdapter();
	}

	/**
	 * Asks FileUtil for the listing of currentPath under filterIndex; the reply arrives on
	 * handler, which also closes the progress dialog shown here.
	 */
	public void notifyData(boolean isNet) {
		ThumbImageThread.stopThread();
		Log.d("a", "showFileList!=null");
		showProgress(getResources().getString(R.string.d_updating));
		FileUtil.getInstance(PhotoBrowseActivity.this).setCurrentPath(currentPath);
		Log.w(TAG, "filterIndex = " + filterIndex);
		Log.w(TAG, "currentPath = " + currentPath);
		try {
			FileUtil.getInstance(PhotoBrowseActivity.this).getShowFileList(filterIndex, handler,isNet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the list at once and posts the MediaStore query to handler with a 200 ms delay, so
	 * the query runs on the handler's looper, the thread that created the activity, and not on a
	 * background thread.
	 */
	public void notifyData_MediaStore(boolean isNet)
	{
		ThumbImageThread.stopThread();
		
		showFileList.clear();
		PhotoNameLoadThread t = new PhotoNameLoadThread(null,handler);
		handler.postDelayed(t, 200);
	}

	/**
	 * Passing false also clears every selection flag through setDeSelAll and rebinds the adapter;
	 * passing true changes only the button.
	 */
	public void setHasChoice(boolean hasChoiceField) {
		hasChoice = hasChoiceField;
		if (hasChoice) {
			choiceIBut.setBackgroundResource(R.drawable.choice);
			choiceIBut.setText(R.string.but_manychoice);
		} else {
			Log.d("1", "----------------------------------------------------------->");
			setDeSelAll();
			choiceIBut.setBackgroundResource(R.drawable.nochoice);
			choiceIBut.setText(R.string.but_singlechoice);
			if (adapter != null) {
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Refills showName from DataList.DMSS in list order and records the index whose uuid equals
	 * device's.
	 */
	private void getEquipmentMap() {
		Log.e(TAG, "getEquipmentMap");
		if(showName != null)
		{
			showName.clear();
		}
		list = DataList.DMSS;
		Log.e(TAG, "getEquipmentMap DMSModel list.size() = "+list.size());
		for (int i = 0; i < list.size(); i++) 
		{
			showName.add(list.get(i).getDevName());
			if (device != null && device.getDMS_uuid().equals(list.get(i).getDMS_uuid())) 
			{
				devicePosition = i;
			}
		}
	}

	/**
	 * Collects /mnt entries whose names start with usbDisk or equal sdcard, innerDisk or ext_sd,
	 * adds their names to showName, and maps each to its position in listFiles order, starting at
	 * 0.
	 */
	private Map<Integer, File> getEquipmentMap_local() 
	{
		Log.e(TAG, "getEquipmentMap_lcoal");
		if(showName != null)
		{
			showName.clear();
		}
		equipmentMap_local = new HashMap<Integer, File>();
		File[] file = new File("/mnt/").listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return dir.isDirectory() && (filename.startsWith("usbDisk") || "sdcard".equals(filename) || "innerDisk".equals(filename) || "ext_sd".equals(filename));
			}
		});
		List<File> list = new ArrayList<File>();
		for (int i = 0; i < file.length; i++) {
			list.add(file[i]);
		}
		for (int i = 0; i < list.size(); i++) {
			File equipment = list.get(i);
			showName.add(equipment.getName());
			equipmentMap_local.put(i, equipment);// start with 0
		}
		return equipmentMap_local;
	}

	/**
	 * Dismisses any dialog still showing before creating a new one, so the field holds the newest.
	 * Cancelling it, for example with Back, sets the static interupt flag and calls CtrlPt.cdup
	 * and then CtrlPt.ContentList.
	 */
	public void showProgress(String str) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(str);
		interupt = false;
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				Log.w(TAG, "OnCancelListener");

				interupt = true;
				CtrlPt.cdup();
				CtrlPt.ContentList();

			}
		});

		progressDialog.show();
	}

	/**
	 * Nulls the field after dismissing; a failing dismiss is swallowed and leaves the field set.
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
	 * Set when the user cancels the progress dialog and reset by each showProgress; it is static,
	 * so other classes can read it.
	 */
	public static boolean interupt = false;

	/**
	 * unregisterReceiver removes both registrations of receiver made in onCreate. Clearing
	 * currentPath resets the static path for the next instance, and unbinding the list detaches it
	 * from the shared adapter.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Log.d("zz", "onDestroy");
		currentPath = "";
		this.unregisterReceiver(receiver);
		if (showFileByList != null) {
			showFileByList.setAdapter(null);
		}
	}

	/**
	 * Clears the image thread's data and stops thumbnail caching whenever the screen is hidden;
	 * onResume switches ImageThread's clear flag back off.
	 */
	protected void onStop() {
		ImageThread.getInstance().clearData();
		CacheThumbnailThread.getInstance().stopThread();
		super.onStop();
	}

	/**
	 * Eligible items follow the choice button's rule: files in net mode, directories in local
	 * mode. Other items keep their flags, and the adapter is rebound afterwards.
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

	/**
	 * Clears every flag regardless of type, then rebinds the adapter.
	 */
	public void setDeSelAll() {
		for (int i = 0; showFileList != null && i < showFileList.size(); i++) {
			showFileList.get(i).setSelected(false);
		}
		isAllChoice = false;
		setAdapter();
	}

	/**
	 * Builds a new list of the selected items, in showFileList order, on each call; changing the
	 * returned list changes no file's flag.
	 */
	private List<ICommFile> getSelectedList() {
		List<ICommFile> choicedList = new ArrayList<ICommFile>();
		for (int i = 0; showFileList != null && i < showFileList.size(); i++) {
			if (showFileList.get(i).getSelected()) {
				choicedList.add(showFileList.get(i));
			}
		}
		return choicedList;
	}

	/**
	 * Queues one job per selected item, each cast to NetFile, using the same folder-by-type rule
	 * as the single download. It starts the worker once after queueing, then clears the selection
	 * through setHasChoice(false). Nothing happens when no item is selected.
	 */
	private void downLoad() {
		if (getSelectedList().size() > 0) {
			Toast.makeText(PhotoBrowseActivity.this, R.string.start_down, Toast.LENGTH_LONG).show();
			GetDMS_DMRThread downLoadThread = GetDMS_DMRThread.getInStance(PhotoBrowseActivity.this);
			for (int position = 0; position < getSelectedList().size(); position++) {
				Log.d("getSelectedList", getSelectedList().size() + "");
				Log.d("position", position + "");
				DownLoadModle modle = new DownLoadModle();
				modle.setUrl(((NetFile) getSelectedList().get(position)).getmUrl());
				modle.setFileId(((NetFile) getSelectedList().get(position)).getFileId());
				String type = getSelectedList().get(position).getType();
				if (type.startsWith("audio")) {
					modle.setDownPath(Common.MusicDownloadPath);
				} 
				else if (type.startsWith("video")) 
				{
					modle.setDownPath(Common.VideoDownloadPath);
				} 
				else if (type.startsWith("image"))
				{
					modle.setDownPath(Common.PhotoDownloadPath);
				}

				modle.setFileName(((NetFile) getSelectedList().get(position)).getName());

				modle.setHandler(mHandler);
				modle.setFileType(type);
				downLoadThread.setDownloadQueue(modle);
			}
			Log.e(TAG, "-----path--" + Environment.getExternalStorageDirectory().getPath());
			if (!downLoadThread.isGetDMS_DMRThreadStart() || !downLoadThread.isAlive()) {
				downLoadThread.setGetDMS_DMRThreadStart(true);
				downLoadThread.start();
			}

			getSelectedList().clear();
			setHasChoice(false);
			hasChoice = false;
		}

	}

	/**
	 * Registers for the DLNA server update action.
	 */
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixlavik.dlna.update_dms");
		try {
			registerReceiver(receiver, filter);
		} catch (Exception e) {
			Log.e(TAG, "registReceiver error = " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void registReceiver_Local()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: data URI, and a filter without a data scheme does not
		// match intents that have data, so without this line none of these actions would arrive.
		filter.addDataScheme("file");
		try
		{
			registerReceiver(receiver, filter);
		}
		catch (Exception e)
		{
			Log.e(TAG, "registReceiver error = " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * A Runnable, not a Thread: notifyData_MediaStore posts it to handler, so it runs on that
	 * handler's thread. It reads each image row's path and MIME type from MediaStore, wraps them
	 * in a JavaFile, and sends message 5 per row plus message 4 for refreshes.
	 */
	class PhotoNameLoadThread implements Runnable
	{
		List<ICommFile> list = null;
		/**
		 * Shadows the activity's handler; notifyData_MediaStore passes that same handler in.
		 */
		Handler handler = null;
		Message msg = null;

		public PhotoNameLoadThread(List<ICommFile> list, Handler handler) {
			this.list = list;
			this.handler = handler;
		}

		@Override
		public void run() {
			String imageColumns[] = {
					MediaStore.Images.ImageColumns.MIME_TYPE,
					MediaStore.Images.Media.DATA 
					};
			// With no selection and no sort order, rows come in the provider's default order.
			Cursor cursor = PhotoBrowseActivity.this.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					imageColumns, null, null, null);
			
			if (null == cursor) {
				Log.e(TAG,"the query for image  to content resolver received null ");
				return;
			}
			int cnt = 0;
			// getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the
			// projection; both columns are requested above.
			int path_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int mimetype_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
			if (cursor.moveToFirst())
			{
				String filePath = null;
				do
				{
					filePath = cursor.getString(path_index);
					ICommFile file = new JavaFile(filePath);
					file.setType(cursor.getString(mimetype_index));
					msg = new Message();
					msg.what = 5;
					msg.obj = file;
					// Because run executes on the handler's own thread, these messages queue and
					// are handled only after run returns, in the order sent.
					handler.sendMessage(msg);
					
					// refresh the list every few rows while loading
					if (cnt++ > 20)
					{
						// cnt++ compares the old value: rows 1 to 21 see 0 to 20, and row 22 sees
						// 21 and fires. cnt then restarts at 0, giving one refresh per 22 rows.
						handler.sendEmptyMessage(4);
						cnt = 0;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			
			// The final refresh shows rows after the last batch and, through case 4, closes the
			// progress dialog even when there are fewer than 22 rows or none.
			handler.sendEmptyMessage(4);
		}
	}

}
