/*
 * Remote-control screen for video playback on a renderer selected through the "uuid" intent extra,
 * driven by static CtrlPt calls. onCreate picks the item to play. It uses the playback service's
 * playlist at the "position" extra or, when that list is null, the file stored on the chosen
 * DataList.DMRS entry. It then queues an open request (type 105) and, for network items, a
 * name/size request (type 103) on the shared SendTrhead, and mHandler receives both replies. A
 * successful 105 starts a PlayControlThread; mHandler treats what 1 as progress (arg1 position,
 * arg2 duration), which drives the labels and seek bar. Seeks from keys or dragging go through the
 * single seekRun instance, and paging defers each open by one second through what 299.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ipush2.R;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.JavaFile;
import com.actions.ipush2.library.model.NetFile;
import com.actions.ipush2.library.model.SearchFile;
import com.actions.ipush2.library.model.SendModle;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.PlayControlThread;
import com.actions.ipush2.library.thread.SendTrhead;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.library.tools.SearchFileMethod;
import com.ixlavik.dlna.CtrlPt;

import java.util.HashMap;
import java.util.List;

/**
 * 描述：视频播放
 */
public class PlayVideoControlActivity extends Activity {

	private Button back_but;
	private Button page_up;
	private Button play_pause;
	private Button page_down;
	private TextView timeTextView;
	private TextView timetotal;
	private TextView titleTxt;
	private SeekBar videoSeekBar;// 进度条

	/**
	 * Number of what-1 progress messages skipped after a drag ends; onStopTrackingTouch loads it
	 * into mSeekIgnoreCount, and case 1 decrements it and breaks before touching any view.
	 */
	final int MAX_IGNORE_TIMES = 2;
	private int mSeekIgnoreCount = 0;
	private String TAG = "PlayVideoControlActivity";
	/**
	 * Static, so it survives across instances; matched against DMRS entry UUIDs in
	 * destroyfilelist, the -999 case and the back button.
	 */
	static private String uuid = "";
	/**
	 * Stays null in single-item mode, when the service had no playlist; page_up, page_down and
	 * destroyfilelist then do nothing with it.
	 */
	private List<ICommFile> fileList = null;
	private int position = 0;

	private Toast mVolumeToast;
	private String mStrVolume;
	private SharedPreferences sp;
	/**
	 * Message type for the name/size lookup; the reply's obj is read as a HashMap with "Title" and
	 * "Size" keys.
	 */
	private final int GET_NAME_SIZE = 103;
	private HashMap<String, String> detailMap = null;
	/**
	 * Seek bar range, set to 100 in initShow, so progress is a percentage of mDuration.
	 */
	private int seekBarMax = 0;
	/**
	 * False after a failed open or a STOPPED (-6) report; the play/pause button then re-sends the
	 * open request instead of toggling.
	 */
	private boolean isSended = true;

	private String path = "";
	private PlayControlThread tmpThread;
	/**
	 * Selects network or local handling in the queued requests; NetFile and SearchFile set it
	 * true, JavaFile false.
	 */
	private boolean isNet = true;

	/**
	 * Set true by DPAD up and false by DPAD down; only when true do DPAD left/right move the seek
	 * bar instead of being passed on.
	 */
	private boolean isSeekBarHasFource = true;
	private String title = "";
	/**
	 * Duration last accepted from a progress message; it stays 0 until then, and key seeks are
	 * skipped while it is not positive.
	 */
	private int mDuration = 0;
	/**
	 * Mirrors the icon drawable currently on play_pause; the click handler compares it with isPlay
	 * before toggling.
	 */
	private int play_pause_id = -1; // 判断播放和暂停
	/**
	 * One Toast is created lazily and reused, so repeated volume presses replace its text rather
	 * than queuing new toasts.
	 */
	private void showCurVolume(int volume) {
		if (null == mVolumeToast) {
			mVolumeToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}

		String strVolume = String.valueOf(volume);
		strVolume = mStrVolume + strVolume;
		mVolumeToast.setText(strVolume);
		mVolumeToast.show();
	}

	/**
	 * Static, so it is shared by every instance and keeps its value after the activity finishes.
	 */
	private static boolean isPlay = false;

	/**
	 * Changed locally on each volume key down and sent to the renderer only on key up; onDestroy
	 * writes it back through CtrlPt.setCurVolume.
	 */
	int mCurVolume;
	/**
	 * Seek target in the same time units as mDuration. While it is non-zero, progress messages do
	 * not move the bar or the time label, so a pending seek is not overwritten.
	 */
	private int seekToPosition = 0;
	boolean isStopTrackingTouch = true;
	private int duration = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.video_cotrol_play);

		mStrVolume = getString(R.string.current_set_volume);

		initShow();

		mCurVolume = CtrlPt.getCurVolume();
		seekToPosition = 0;
		fileList = null;
		// When the DMC stop flag is already set, setup is skipped entirely; onResume then posts
		// -999 to tear the screen down.
		if (CtrlPt.getDMCStop()) {
			Log.e(TAG, "onCreate, should stop dmc ");
			return;
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			uuid = bundle.getString("uuid");
			List<ICommFile> tmpList = MediaPlaybackService.getInstance()
					.getPlayList();
			// No playlist, so paging is disabled and the item comes from the chosen DMRS entry
			// whose UUID matches; if several match, the last one wins.
			if (tmpList == null) {
				page_up.setBackgroundResource(R.drawable.music_pre);
				page_down.setBackgroundResource(R.drawable.music_next);
				page_up.setEnabled(false);
				page_down.setEnabled(false);
				ICommFile file = null;
				for (int i = 0; i < DataList.DMRS.size(); i++) {
					if (DataList.DMRS.get(i) != null
							&& (DataList.DMRS.get(i).isChoose() == true)
							&& (DataList.DMRS.get(i).getDMR_uuid()
									.equals(uuid))) {
						file = DataList.DMRS.get(i).getFile();
					}
				}
				if (file != null) {
					if (file instanceof NetFile) {
						path = ((NetFile) file).getFileId();
						isNet = true;
						setTitleTxt(path);
					} else if (file instanceof SearchFile) {
						SearchFileMethod.getInstance().cdPath(
								((SearchFile) file).getmUUID(),
								((SearchFile) file).getmParentPath());
						path = ((SearchFile) file).getFileId();
						isNet = true;
						setTitleTxt(path);
					} else {
						JavaFile javaFile = ((JavaFile) file);
						path = javaFile.getPath();
						isNet = false;
						title = javaFile.getFile().getName();
						if (Common.stringIsEmpty(title)) {
							title = getString(R.string.title)
									+ getString(R.string.unknown);
						}
						titleTxt.setText(title);
					}
				}
				// Posting 105 with arg1 0 takes the success branch without sending an open
				// request: the renderer is assumed to already hold this file, and only the
				// progress poller starts.
				Message msg = mHandler.obtainMessage();
				msg.what = 105;
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
				return;
			}

			position = bundle.getInt("position");
			fileList = tmpList;

			// An out-of-range or null entry leaves the screen idle, with no open request sent.
			if (position < fileList.size() && fileList.get(position) != null) {

				if (fileList.get(position) instanceof NetFile) {
					path = ((NetFile) fileList.get(position)).getFileId();
					isNet = true;
				} else if (fileList.get(position) instanceof SearchFile) {
					SearchFileMethod.getInstance().cdPath(
							((SearchFile) fileList.get(position)).getmUUID(),
							((SearchFile) fileList.get(position))
									.getmParentPath());
					path = ((SearchFile) fileList.get(position)).getFileId();
					isNet = true;
				} else {
					JavaFile file = (JavaFile) fileList.get(position);
					path = file.getPath();
					isNet = false;
					title = file.getFile().getName();
					if (Common.stringIsEmpty(title)) {
						title = getString(R.string.title)
								+ getString(R.string.unknown);
					}
					titleTxt.setText(title);
				}
				// Network items get their title from the asynchronous name/size lookup; local
				// files have already shown their file name.
				if (isNet) {
					setTitleTxt(path);
				}

				Log.e(TAG, "onCreate path = " + path);

				startThreadOpenFile();
			}
		}

	}

	/**
	 * Binds the views, fixes the bar range at 100 and routes all four buttons through one
	 * ButtonClickListener.
	 */
	private void initShow() {
		videoSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		timeTextView = (TextView) findViewById(R.id.timeText);
		timetotal = (TextView) findViewById(R.id.timetotal);
		page_up = (Button) findViewById(R.id.page_up);
		play_pause = (Button) findViewById(R.id.play_pause);
		page_down = (Button) findViewById(R.id.page_down);
		back_but = (Button) findViewById(R.id.back_but);
		// 设置seekBar的进度最大值
		seekBarMax = 100;
		videoSeekBar.setMax(seekBarMax);
		ButtonClickListener listener = new ButtonClickListener();

		page_up.setOnClickListener(listener);
		play_pause.setOnClickListener(listener);
		page_down.setOnClickListener(listener);
		back_but.setOnClickListener(listener);

		videoSeekBar
				.setOnSeekBarChangeListener(onSeekBarChangeListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists the locally tracked volume before the playlist item is written back.
		CtrlPt.setCurVolume(mCurVolume);
		destroyfilelist();
		Log.i(TAG, "onDestroy");
	}

	/**
	 * Stores the item currently paged to on each chosen DMRS entry with this UUID, so that entry
	 * reflects the last item. It then stops the poller; the loop does nothing while fileList is
	 * null.
	 */
	private void destroyfilelist() {
		for (int i = 0; fileList != null && i < DataList.DMRS.size(); i++) {
			if (DataList.DMRS.get(i) != null
					&& (DataList.DMRS.get(i).isChoose() == true)
					&& (DataList.DMRS.get(i).getDMR_uuid().equals(uuid))
					&& position < fileList.size()) {
				DataList.DMRS.get(i).setFile(fileList.get(position));
			}
		}
		if (tmpThread != null) {
			tmpThread.setStart(false);
			tmpThread = null;
		}
		Log.i(TAG, "destroyfilelist");
	}

	@Override
	protected void onResume() {
		super.onResume();
		back_but.requestFocus();
		// Focus goes to the back button first; if the DMC has been stopped meanwhile, -999 shuts
		// this screen down.
		if (CtrlPt.getDMCStop()) {
			Log.i(TAG, "onResume, ready to stop PlayVideoControlActivity");
			Message msg = mHandler.obtainMessage();
			msg.what = -999;
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Queues an open request for the current path, which SendTrhead answers with what 105 and a
	 * result in arg1. The singleton thread is started only once, guarded by its static started
	 * flag.
	 */
	private void startThreadOpenFile() {
		SendTrhead sendThread = SendTrhead.getInstance();
		SendModle modle = new SendModle();
		modle.setContent(path);
		modle.setHandler(mHandler);
		modle.setType(105);
		modle.setIsNet(isNet);
		sendThread.setSendQueue(modle);
		if (!SendTrhead.isSendThreadStart()) {
			SendTrhead.setSendThreadStart(true);
			sendThread.start();
		}
	}

	/**
	 * Steps back one item; on failure the index is restored and a toast is shown. Example: at
	 * position 0 the index becomes -1, fails the range check, returns to 0 and shows first_video.
	 */
	private void page_up() {
		seekToPosition = 0;
		if (fileList != null) {
			position--;
			if (0 <= position && position < fileList.size()) {
				if (fileList.get(position) instanceof NetFile) {
					path = ((NetFile) fileList.get(position)).getFileId();
					isNet = true;
				} else if (fileList.get(position) instanceof SearchFile) {
					SearchFileMethod.getInstance().cdPath(
							((SearchFile) fileList.get(position)).getmUUID(),
							((SearchFile) fileList.get(position))
									.getmParentPath());
					path = ((SearchFile) fileList.get(position)).getFileId();
					isNet = true;
				} else if (fileList.get(position) != null) {
					JavaFile file = (JavaFile) fileList.get(position);
					path = file.getPath();
					isNet = false;
					String title = file.getFile().getName();
					if (!Common.stringIsEmpty(title)) {
						titleTxt.setText(title);
					} else {
						titleTxt.setText(-32505779);
					}
				}
				if (isNet) {
					setTitleTxt(path);
				}

				// Removing any pending 299 before re-posting it debounces rapid presses, so only
				// the item reached last is opened, one second after the final press.
				Message message = Message.obtain();
				message.what = 299;
				mHandler.removeMessages(message.what);
				mHandler.sendMessageDelayed(message, 1000);
			} else {
				position++;
				Toast.makeText(this, R.string.first_video, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Mirror of page_up moving forward; at the last item the index is stepped back and last_video
	 * is shown.
	 */
	private void page_down() {
		seekToPosition = 0;
		if (fileList != null) {
			position++;
			if (position < fileList.size()) {
				if (fileList.get(position) instanceof NetFile) {
					path = ((NetFile) fileList.get(position)).getFileId();
					isNet = true;
				} else if (fileList.get(position) instanceof SearchFile) {
					SearchFileMethod.getInstance().cdPath(
							((SearchFile) fileList.get(position)).getmUUID(),
							((SearchFile) fileList.get(position))
									.getmParentPath());
					path = ((SearchFile) fileList.get(position)).getFileId();
					isNet = true;
				} else if (fileList.get(position) != null) {
					JavaFile file = (JavaFile) fileList.get(position);
					path = file.getPath();
					isNet = false;
					String title = file.getFile().getName();
					if (!Common.stringIsEmpty(title)) {
						titleTxt.setText(title);
					} else {
						titleTxt.setText(-32505779);
					}
				}
				if (isNet) {
					setTitleTxt(path);
				}

				Message message = Message.obtain();
				message.what = 299;
				mHandler.removeMessages(message.what);
				mHandler.sendMessageDelayed(message, 1000);
			} else {
				position--;
				Toast.makeText(this, R.string.last_video, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Volume changes reach the renderer only here, clamped to 0..100; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rs = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (mCurVolume > 100) {
				mCurVolume = 100;
			}
			CtrlPt.setVolume(mCurVolume);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (mCurVolume < 0) {
				mCurVolume = 0;
			}
			CtrlPt.setVolume(mCurVolume);
		} else {
			rs = super.onKeyUp(keyCode, event);
		}
		return rs;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rs = true;
		//用来控制视频进度
		sp = getSharedPreferences("com.ixlavik.dlna_preferences",
				MODE_PRIVATE);
		// Seek step as a percentage string, "5" by default; it is re-read from preferences on
		// every key press.
		String seek_extent = sp.getString("seek_extent", "5");
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			play_pause.requestFocus();
			isSeekBarHasFource = false;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			isSeekBarHasFource = true;
			if (page_up.hasFocus()) {
				page_up.clearFocus();
			} else if (play_pause.hasFocus()) {
				play_pause.clearFocus();
			} else if (page_down.hasFocus()) {
				page_down.clearFocus();
			} else if (back_but.hasFocus()) {
				back_but.clearFocus();
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mCurVolume++;
			if (mCurVolume > 100) {
				mCurVolume = 100;
			}

			showCurVolume(mCurVolume);
			return rs;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mCurVolume--;
			if (mCurVolume < 0) {
				mCurVolume = 0;
			}

			showCurVolume(mCurVolume);
			return rs;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (isSeekBarHasFource) {
				// Example: with max 100, step "5" and progress 40, progress becomes 45; with
				// mDuration 600 the target is 45 / 100 * 600 = 270. The seek is sent after one
				// second, and each further press cancels and reschedules it.
				videoSeekBar
						.setProgress((int) (videoSeekBar.getProgress() + (Float
								.parseFloat(seek_extent) / 100)
								* videoSeekBar.getMax()));
				if (mDuration > 0) {
					seekToPosition = (int) (videoSeekBar.getProgress() * 1.0
							/ videoSeekBar.getMax() * mDuration);
					mHandler.removeCallbacks(seekRun);
					seekRun.setSeek(seekToPosition);
					mHandler.postDelayed(seekRun, 1000);
				}
				return rs;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (isSeekBarHasFource) {
				videoSeekBar
						.setProgress((int) (videoSeekBar.getProgress() - ((Float
								.parseFloat(seek_extent) / 100) * videoSeekBar
								.getMax())));
				if (mDuration > 0) {
					seekToPosition = (int) (videoSeekBar.getProgress() * 1.0
							/ videoSeekBar.getMax() * mDuration);
					mHandler.removeCallbacks(seekRun);
					seekRun.setSeek(seekToPosition);
					mHandler.postDelayed(seekRun, 1000);
				}
				return rs;
			}
		}
		// The back key stops the poller before finishing, but unlike the on-screen back button it
		// does not stop the renderer or unselect its entry.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tmpThread != null) {
				tmpThread.setStart(false);
				tmpThread = null;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Queues a name/size lookup for a network item, answered as GET_NAME_SIZE; any exception is
	 * only printed.
	 */
	private void setTitleTxt(String FileId) {
		try {
			SendTrhead sendThread = SendTrhead.getInstance();
			SendModle modle = new SendModle();
			modle.setContent(FileId);
			modle.setHandler(mHandler);
			modle.setType(GET_NAME_SIZE);
			modle.setIsNet(isNet);
			sendThread.setSendQueue(modle);
			if (!SendTrhead.isSendThreadStart()) {
				SendTrhead.setSendThreadStart(true);
				sendThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds a seek target, formats it with Common.getTimeFormatValue and passes it to CtrlPt.seek.
	 * A single reused instance lets removeCallbacks cancel a pending seek.
	 */
	class SeekRunable implements Runnable {
		private long position;
		public void setSeek(long pos){
			this.position = pos;
		}
		public void run() {
			String seekPositionStr = Common.getTimeFormatValue(position);
			Log.e(TAG, "seekPositionStr =" + seekPositionStr);
			CtrlPt.seek(seekPositionStr);
		}
	}

	// 拖动事件
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Sends the dragged position at once, then ignores the next MAX_IGNORE_TIMES progress
		// reports.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isStopTrackingTouch = true;
			mHandler.removeCallbacks(seekRun);
			seekRun.setSeek(seekToPosition);
			mHandler.post(seekRun);
			
			mSeekIgnoreCount = MAX_IGNORE_TIMES;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isStopTrackingTouch = false;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				// Example: progress 30 of 100 with mDuration 600 gives 180, shown in the time
				// label. With mDuration 0 the target is 0 and the bar is pushed back to 0.
				seekToPosition = (int) (progress * 1.0
						/ videoSeekBar.getMax() * mDuration);
				if (mDuration <= 0) {
					seekBar.setProgress(seekToPosition);
				} else {
					timeTextView.setText(Common.getTimeFormatValue(seekToPosition));
				}
			}
		}

	};

	private SeekRunable seekRun = new SeekRunable();

	int handleMessage1Times = 0;
	/**
	 * Receives results from SendTrhead and progress reports; every view update in this screen runs
	 * through it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int result = 0;
			int what = msg.what, arg1 = msg.arg1, arg2 = msg.arg2;
			switch (what) {

			case 1:
				Log.d(TAG, "mHandler-->Common.PLAYING:isSended = true");
				isSended = true;
				play_pause.setBackgroundResource(R.drawable.pause_focus_change);
				//记录当前播放状态id
				play_pause_id = R.drawable.pause_focus_change;

				int position = arg1;// msg.arg1 当前进度
				duration = arg2;// msg.arg2 总进度
				// During the ignore window the duration is still recorded in the field, but
				// neither the labels nor the bar change.
				if (mSeekIgnoreCount > 0) {
					mSeekIgnoreCount--;
					break;
				}
				if (mDuration != duration){
					mDuration = duration;
					timetotal.setText(Common.getTimeFormatValue(duration));
				}
				
				// 拖动结束后先保留seek的值，收到3次进度后再重置为0
				if (seekToPosition > 0 && isStopTrackingTouch == true) {
					handleMessage1Times++;
					if (handleMessage1Times == 3){
						seekToPosition = 0;
						handleMessage1Times = 0;
					}
				} 
				if (seekToPosition == 0) {
					timeTextView.setText(Common.getTimeFormatValue(position));
					if (duration > 0) {
						// Multiplication comes first in integer arithmetic. Example: position 150,
						// duration 600 gives 100 * 150 / 600 = 25.
						videoSeekBar.setProgress(seekBarMax * position
								/ duration);
					}
				}
				break;

			// STOPPED marks the open as no longer active, so the next play/pause click re-opens
			// the file.
			case -6:
				Log.d(TAG, "mHandler-->Common.STOPPED:isSended = false");
				isSended = false;
				play_pause.setBackgroundResource(R.drawable.play_focus_change);
				//记录当前播放状态id
				play_pause_id = R.drawable.play_focus_change;
				break;

			case -4:
				play_pause.setBackgroundResource(R.drawable.play_focus_change);
				//记录当前播放状态id
				play_pause_id = R.drawable.play_focus_change;
				break;

			// Redisplays the last duration received from a progress message.
			case 93:
				timetotal.setText(Common.getTimeFormatValue(duration));
				break;

			case 99:
				Toast.makeText(PlayVideoControlActivity.this, R.string.down_succ,
						Toast.LENGTH_SHORT).show();
				break;
			case -96:
				Toast.makeText(PlayVideoControlActivity.this,
						R.string.down_fail_Insufficient_space,
						Toast.LENGTH_SHORT).show();
				break;
			case -99:
				Toast.makeText(PlayVideoControlActivity.this, R.string.down_fail,
						Toast.LENGTH_SHORT).show();
				break;

			// Builds "title  size", using the localised title or unknown string when a key is
			// missing or empty; a null map leaves the title unchanged.
			case GET_NAME_SIZE:

				detailMap = (HashMap<String, String>) msg.obj;
				if (detailMap != null) {
					String titleStr = detailMap.get("Title");

					if (Common.stringIsEmpty(titleStr)) {
						title = getString(R.string.title);
					} else {
						title = titleStr;
					}

					title += "  ";

					String SizeStr = detailMap.get("Size");
					if (Common.stringIsEmpty(SizeStr)) {
						title += getString(R.string.unknown);
					} else {
						title += Common.getInstance(PlayVideoControlActivity.this)
								.getFileSize(SizeStr);
					}

					titleTxt.setText(title);
				}

				break;

			// Deferred open scheduled by page_up and page_down.
			case 299:
				startThreadOpenFile();
				break;

			// Stops the poller and, for each DMRS entry with this UUID, unselects it, clears its
			// file and calls CtrlPt.stop. It then resets the send thread's flag and queue and
			// finishes.
			case -999:
				Log.v(TAG, "On Handler, Stop, dmr size = "+ DataList.DMRS.size());
				if (tmpThread != null) {
					tmpThread.setStart(false);
					tmpThread = null;
				}
				for (int i = 0; i < DataList.DMRS.size(); i++) {
					if (DataList.DMRS.get(i).getDMR_uuid()
							.equals(uuid)) {
						DataList.DMRS.get(i).setChoose(false);
						DataList.DMRS.get(i).setFile(null);
						CtrlPt.stop();
					}
				}
				isPlay = false;
				SendTrhead.setSendThreadStart(false);
				SendTrhead.clear();
				finish();
				break;

			// arg1 is the open result; 0 means success.
			case 105:
				result = msg.arg1;
				if (result == 0) {
					play_pause.setBackgroundResource(R.drawable.pause_focus_change);
					//记录当前播放状态id
					play_pause_id = R.drawable.pause_focus_change;
					isPlay = true;
					isSended = true;
					// The poller of the item paged away from stops; the new one follows this item.
					if (tmpThread != null) {
						tmpThread.setStart(false);
					}
					tmpThread = new PlayControlThread(PlayVideoControlActivity.this,
							mHandler);
					if (!tmpThread.isAlive() && !tmpThread.isStart()) {
						tmpThread.setStart(true);
						tmpThread.start();
					}
				} else {
					Toast.makeText(PlayVideoControlActivity.this,
							R.string.send_fail, Toast.LENGTH_LONG).show();
					Log.d(TAG,
							"mHandler-->Common.OPEN_FILE-->result!=0:isSended = false");
					isSended = false;
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Dispatches the four buttons by identity.
	 */
	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == page_up) {
				page_up();
			} else if (v == play_pause) {
				Log.d(TAG, "click play_pause");
				if (!isSended) {
					Log.d(TAG,
							"click play_pause isSended=false , so startThreadOpenFile");
					startThreadOpenFile();
				} else {
					// Toggles only when the static isPlay agrees with the icon state, and isPlay
					// changes only when the CtrlPt call returns 0.
					if(isPlay == true && play_pause_id ==R.drawable.pause_focus_change){
						int pause = CtrlPt.pause();
						Log.i("devtag", "pause ="+pause);
						if(pause==0){
							isPlay = false;
						}
					}else if(isPlay ==false && play_pause_id == R.drawable.play_focus_change){
						int play = CtrlPt.play();
						Log.i("devtag", "play="+play);
						if(play==0){
							isPlay = true;
						}
					}
				}
			} else if (v == page_down) {
				 page_down();
			} else if (v == back_but) {
				// Unlike the back key, this stops the renderer and clears its DMRS entry before
				// finishing.
				if (tmpThread != null) {
					tmpThread.setStart(false);
					tmpThread = null;
				}
				CtrlPt.stop();
				for (int i = 0; i < DataList.DMRS.size(); i++) {
					if (DataList.DMRS.get(i).getDMR_uuid()
							.equals(uuid)) {
						DataList.DMRS.get(i).setChoose(false);
						DataList.DMRS.get(i).setFile(null);
					}
				}
				isPlay = false;
				finish();
			}
		}

	}
}
