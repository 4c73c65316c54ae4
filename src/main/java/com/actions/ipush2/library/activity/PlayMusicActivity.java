/*
 * Shows and controls the track held by the MediaPlaybackService singleton: title, cover art,
 * elapsed and total time, and a 0–100 seek bar, plus previous, play/pause, next and a button that
 * hands the track to DNRActivity. onResume links the service to mHandler, starts the current URL
 * when no position has been recorded yet, and starts a self-reposting message 93 that refreshes
 * progress every 800 ms until onStop or a pause removes it. setMusic fills in the title and cover:
 * local files are read directly, while network streams queue a request on the SendTrhead worker,
 * whose reply comes back to mHandler as message 102. The "jump_model" preference chooses how the
 * user reaches DNRActivity (button, shake, or a leftward fling), and a receiver registered in
 * onResume and unregistered in onStop enables the jump button only while DataList.DMRS is
 * non-empty.
 */
package com.actions.ipush2.library.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ipush2.R;
import com.actions.ipush2.device.WifiUtil;
import com.actions.ipush2.library.controller.MusicController;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.BitmapModle;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.JavaFile;
import com.actions.ipush2.library.model.NetFile;
import com.actions.ipush2.library.model.SearchFile;
import com.actions.ipush2.library.model.SendModle;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.settings.ShakeListener;
import com.actions.ipush2.library.thread.SendTrhead;
import com.actions.ipush2.library.tools.Common;

import java.util.HashMap;

public class PlayMusicActivity extends Activity {
	/**
	 * Track index last read from the service; written in onResume and by previous/next, and only
	 * logged in this class.
	 */
	private static int position = -1;

	/**
	 * Pause state shared across instances and read through the synchronized accessors. This class
	 * writes 2 when pausing or leaving (onResume, the pause button, the DMR jump, onDestroy) and 1
	 * when play is pressed; onStop turns a value of 2 into flag = true.
	 */
	private static int isPause = 0;
	
	public static PlayMusicActivity intance = null;

	/**
	 * Set to true by onStop when isPause is 2; this class only sets it.
	 */
	public static boolean flag = false;
	private SeekBar musicSeekBar;
	private TextView timeTextView, timetotal;

	private ImageButton page_up;
	private ImageButton play_pause;
	private ImageButton page_down;
	private Button jump_But;

	private ImageView albumeImg;

	private TextView songTxt;
	private String songInfo;
	private GestureDetector gestureDetector;
	/**
	 * Last playback position read by message 93. It stays 0 until the first refresh while playing,
	 * and onResume treats 0 as "start the current URL from the beginning"; the jump button resets
	 * it to 0.
	 */
	private float progress_position;

	private String TAG = "PlayMusicActivity";

	/**
	 * Duration read by each refresh and used as the divisor when mapping the position onto the
	 * seek bar.
	 */
	private float total = 100;

	private boolean chooseDMR_flag;

	/**
	 * Static guard so one shake opens the DMR screen only once; onStop clears it so shaking works
	 * again after the screen comes back.
	 */
	private static boolean isShaked = false;

	private int seekBarMax = 100;

	/**
	 * True while D-pad left/right should seek. DPAD_DOWN moves focus to the buttons and clears it;
	 * DPAD_UP sets it again.
	 */
	private boolean isSeekBarHasFource = true;

	// 摇一摇相关参数
	private SharedPreferences sp;
	private String jump_model;
	private ShakeListener shakeListener;
	private Bitmap coverBitmap = null;

	/**
	 * Display size, read on resume and on configuration change; message 102 scales network cover
	 * art from it.
	 */
	private int width = 0;
	private int height = 0;

	public static synchronized int getIsPause() {
		return isPause;
	}

	public static synchronized void setIsPause(int pause) {
		isPause = pause;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since the window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_play);
		initShow();
	}

	/**
	 * Looks up the views and attaches the listeners. onConfigurationChanged calls it again after
	 * inflating the layout anew, because the old view references belong to the discarded layout.
	 */
	private void initShow() {
		musicSeekBar = (SeekBar) findViewById(R.id.musicSeekBar); // 歌曲播放进度条
		timeTextView = (TextView) findViewById(R.id.timeText); // 歌曲播放时间
		timetotal = (TextView) findViewById(R.id.timetotal); // 歌曲总时间

		page_up = (ImageButton) findViewById(R.id.page_up); // 上一首
		play_pause = (ImageButton) findViewById(R.id.play_pause); // 暂停或播放
		page_down = (ImageButton) findViewById(R.id.page_down); // 下一首
		jump_But = (Button) findViewById(R.id.jump_but); // 跳转至DMR选择界面

		albumeImg = (ImageView) findViewById(R.id.albumeImg); // 歌曲图片
		songTxt = (TextView) findViewById(R.id.songTxt); // 歌曲名称

		// A range of 0–100 makes progress a percentage, which matches the buffer percentage that
		// message 93 stores as secondary progress.
		seekBarMax = 100;

		musicSeekBar.setMax(seekBarMax);

		ButtonClickListener listener = new ButtonClickListener();

		page_up.setOnClickListener(listener);
		play_pause.setOnClickListener(listener);
		page_down.setOnClickListener(listener);
		jump_But.setOnClickListener(listener);

		musicSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

		// The detector is fed from dispatchTouchEvent, so flings are seen even when they start
		// over child views.
		gestureDetector = new GestureDetector(new threeFingersFling());
		OnTouchListener listener1 = new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("liyang", "three fingers");
				return gestureDetector.onTouchEvent(event);
			}
		};
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the event as handled, it is turned into ACTION_CANCEL before
		// normal dispatch, so child views drop the gesture instead of acting on it.
		if (gestureDetector.onTouchEvent(ev)) {

			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);

	}

	/** 摇一摇跳转 */
	private void shake() {
		/** 选择跳转方式， 摇一摇， 按钮跳转或者信号监控方式跳转 */
		sp = getSharedPreferences("jump_model", MODE_PRIVATE);
		// The mode is re-read on every call, so a changed preference takes effect on the next
		// resume or rotation. "key_jump" leaves the button visible and adds nothing.
		jump_model = sp.getString("jump_model", "key_jump");
		if (jump_model.equals("key_jump")) {
		} else if (jump_model.equals("shake_jump")) {
			// A listener started by an earlier resume is stopped before it is replaced.
			if (shakeListener != null) {
				shakeListener.stop();
			}
			shakeListener = new ShakeListener(this);
			shakeListener.start();
			// Devices that report a phone type hide the jump button, which leaves shaking as the
			// way to jump; devices with PHONE_TYPE_NONE keep the button.
			TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			int type = telephony.getPhoneType();
			if (type == TelephonyManager.PHONE_TYPE_NONE) {
			} else {
				jump_But.setVisibility(View.GONE);
			}
			shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					// Shakes are ignored once the activity is finishing. jump_model is checked
					// again because a later shake() call may have changed the field.
					if (isFinishing()) {
					} else {
						if (jump_model.equals("shake_jump")) {
							if (!isShaked) {
								startDNRActivity();
								isShaked = true;
							}
						}
					}
				}
			});
		} else if (jump_model.equals("signal_jump")) {
			jump_But.setVisibility(View.GONE);

		}
	}
	
	/**
	 * Inflates the layout again and repeats the set-up from onCreate and onResume, except receiver
	 * registration and starting playback. It then sets the play/pause icon from the service's
	 * state, since the new views start with the layout's default.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.setContentView(R.layout.music_play);
		Log.i("liyang", "-----------------------------------");
		Display disPlay = getWindowManager().getDefaultDisplay();
		width = disPlay.getWidth();
		height = disPlay.getHeight();
		initShow();
		shake();
		setMusic();
		try {
			if (MediaPlaybackService.getInstance().isPlaying()) {
				play_pause.setBackgroundResource(R.drawable.pause_focus_change);
			} else {
				play_pause.setBackgroundResource(R.drawable.play_focus_change);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean isNetStream = MediaPlaybackService.getInstance().getCurMusicPath().startsWith("http://");
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		Log.i(TAG, "onResume");
		Display disPlay = getWindowManager().getDefaultDisplay();
		width = disPlay.getWidth();
		height = disPlay.getHeight();
		
		shake();
		registReceiver();
		try {
			// Marks the screen as paused before the current state is read; the pause button later
			// switches this to 1 or 2.
			setIsPause(2);
			position = MediaPlaybackService.getInstance().playCurrentPosition();
			Log.i(TAG, "tmk playmusic position = " + position);
			// Gives the service this screen's handler so the message codes handled in mHandler can
			// be posted to it.
			MediaPlaybackService.getInstance().setHandler(mHandler);
			String url = MediaPlaybackService.getInstance().getCurMusicPath();
			Log.i(TAG, "tmk url = " + url);
			boolean isNetStream = false;
			// With an empty URL nothing is started and the refresh loop is not kicked off.
			if (!Common.stringIsEmpty(url)) {
				isNetStream = url.startsWith("http://");

				Log.i(TAG, "music ready to play");
				// A position of 0 means no refresh has recorded one yet (first entry, or after the
				// jump button reset it), so the URL is started again. Otherwise the service keeps
				// its state and only the icon is matched to it.
				if (progress_position == 0) {
					MediaPlaybackService.getInstance().start(url);
					play_pause.setBackgroundResource(R.drawable.pause_focus_change);
				} else if (MediaPlaybackService.getInstance().isPlaying()) {
					play_pause.setBackgroundResource(R.drawable.pause_focus_change);
				} else {
					play_pause.setBackgroundResource(R.drawable.play_focus_change);
				}
				Log.i(TAG, "tmk url1 = " + url);
				Log.i(TAG, "music is playing");
				// Starts the refresh loop; each message 93 reposts itself.
				mHandler.sendEmptyMessage(93);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setMusic();
		
		// 无DMR时跳转按钮不可点击
		if (DataList.DMRS.size() <= 0) {
			jump_But.setClickable(false);
			jump_But.setBackgroundResource(R.drawable.bt_push_un);
		} else {
			jump_But.setClickable(true);
			jump_But.setBackgroundResource(R.drawable.photo_push_media);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e(TAG, "onNewIntent");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "onStop");
		// Re-arms the shake jump for the next time this screen is shown.
		isShaked = false;

		// Stops the sensor listener and drops its callback so no shake reaches a stopped screen.
		if (shakeListener != null) {
			shakeListener.stop();
			shakeListener.setOnShakeListener(null);
		}

		// Paired with registReceiver in onResume.
		unregisterReceiver(receiver);
		if (isPause == 2) {
			flag = true;
		}
		// Stops the refresh loop while the screen is not visible; onResume restarts it.
		mHandler.removeMessages(93);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");

		if(MediaPlaybackService.getInstance().isPlaying()){
			MediaPlaybackService.getInstance().stop();
		}
		setIsPause(2);
		// The image view is reset before the cover bitmap's memory is released.
		if (coverBitmap != null) {
			albumeImg.setScaleType(ScaleType.CENTER_INSIDE);
			coverBitmap.recycle();
			coverBitmap = null;
		}

	}

	/**
	 * Reacts only to user-driven changes. The setProgress calls from message 93 pass fromUser
	 * false, so they don't seek back into the service.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			if (fromUser) {
				Log.i(TAG, "1------in the OnSeekBarChangeListener------progress =" + progress);
				Log.i(TAG, "1------in the OnSeekBarChangeListener------BufferPercentage =" + MediaPlaybackService.getInstance().getBufferPercentage());
				Log.i(TAG, "1------in the OnSeekBarChangeListener------getSecondaryProgress =" + seekBar.getSecondaryProgress());
			
				try {
					// 不允许拖动超过已缓冲的位置
					if (seekBar.getSecondaryProgress() > 0 && progress > seekBar.getSecondaryProgress()) {
						progress = seekBar.getSecondaryProgress();
						seekBar.setProgress(progress);
					}
					// Maps the bar fraction onto the track duration. For example, progress 40 of
					// max 100 with a duration of 200000 gives a seek target of 80000 in the
					// service's units.
					int playposition = (int) ((double) progress / seekBar.getMax() * MediaPlaybackService.getInstance().playDuration());
					MediaPlaybackService.getInstance().seekTo(playposition);
					timeTextView.setText(Common.getTimeFormatValue(playposition));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The seek step is a percentage of the bar, stored as a string with "5" as the default.
		sp = getSharedPreferences("com.ixlavik.dlna_preferences", MODE_PRIVATE);
		String seek_extent = sp.getString("seek_extent", "5");

		// Returning true consumes left/right, so default focus movement does not happen while the
		// seek bar has the D-pad.
		boolean flag = true;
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
			} else if (jump_But.hasFocus()) {
				jump_But.clearFocus();
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (isSeekBarHasFource) {
				try {
					// For example, progress 30 with step "5" and max 100 gives 30 + 0.05 × 100 =
					// 35. A step that does not parse as a float throws NumberFormatException,
					// which is caught, and no seek is done.
					musicSeekBar.setProgress((int) (musicSeekBar.getProgress() + (Float.parseFloat(seek_extent) / 100)
							* musicSeekBar.getMax()));

					int playposition = (int) ((double) musicSeekBar.getProgress() / musicSeekBar.getMax() * MediaPlaybackService.getInstance()
							.playDuration());
					MediaPlaybackService.getInstance().seekTo(playposition);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only reached in seek mode; otherwise the key falls through to super so the
				// buttons get normal focus navigation.
				return flag;
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (isSeekBarHasFource) {
				try {
					musicSeekBar.setProgress((int) (musicSeekBar.getProgress() - (Float.parseFloat(seek_extent) / 100)
							* musicSeekBar.getMax()));

					int playposition = (int) ((double) musicSeekBar.getProgress() / musicSeekBar.getMax() * MediaPlaybackService.getInstance()
							.playDuration());
					MediaPlaybackService.getInstance().seekTo(playposition);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return flag;
			}

		}
		// Back closes the screen, and the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Handles messages posted from this class, the service and the send thread. Codes with no case
	 * are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Closes the screen with a "last song" notice.
				case 90 :
					play_pause.setBackgroundResource(R.drawable.play_focus_change);
					Toast.makeText(PlayMusicActivity.this, R.string.lastSong, Toast.LENGTH_SHORT).show();
					finish();
					break;
					case 92 : {
						Log.e(TAG, "handleMessage");
						setMusic();
						break;
					}
				// The refresh step. For example, position 45000 of total 180000 gives progress
				// 45000 / 180000 × 100 = 25. It reposts every 800 ms whether or not the service is
				// playing, so polling continues while paused until removed; an exception before
				// the repost ends the loop.
				case 93 :
					try {
						if (MediaPlaybackService.getInstance().isPlaying() && !isFinishing()) {
							progress_position = MediaPlaybackService.getInstance().getCurPlayPositon();
							total = MediaPlaybackService.getInstance().playDuration();
							timetotal.setText(Common.getTimeFormatValue((int) total));
							timeTextView.setText(Common.getTimeFormatValue((int) progress_position));
							musicSeekBar.setProgress((int) (progress_position / total * (seekBarMax)));
							if (progress_position < total && MediaPlaybackService.getInstance().isPlaying() && !isFinishing()
									&&  MediaPlaybackService.getInstance().getBufferPercentage()>0 ) {
	
								// The buffer mark is never drawn behind the played point. If the
								// secondary progress lags the progress it is raised to match;
								// otherwise it takes the buffer percentage.
								if (musicSeekBar.getSecondaryProgress() < musicSeekBar.getProgress()) {
									musicSeekBar.setSecondaryProgress(musicSeekBar.getProgress());
								} else {
									musicSeekBar.setSecondaryProgress(MediaPlaybackService.getInstance().getBufferPercentage());
								}
							}
						}
						sendEmptyMessageDelayed(93, 800);
						
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;

				case 99 :

					Toast.makeText(PlayMusicActivity.this, R.string.down_succ, Toast.LENGTH_SHORT).show();
					break;

				case -99 :

					Toast.makeText(PlayMusicActivity.this, R.string.down_fail, Toast.LENGTH_SHORT).show();
					break;

				case -95 :
					Toast.makeText(PlayMusicActivity.this, R.string.SDnotfind, Toast.LENGTH_SHORT).show();
					break;
				// Reply to the request that setMusic queues for network streams; msg.obj is a map
				// whose "AlbumArtURI" entry gives the cover. Any missing piece or Exception shows
				// the cd drawable, and an OutOfMemoryError leaves the view as it is.
				case 102 : {
					Log.e(TAG, "getDetail");
					try {
						HashMap<String, String> detailMap = (HashMap<String, String>) msg.obj;
						String AlbumArtURI = "";
						if (detailMap != null) {
							Log.i(TAG, "detailMap != null");
							String url = detailMap.get("AlbumArtURI");
							if (!Common.stringIsEmpty(url)) {
								Log.i(TAG, "url != null");
								AlbumArtURI = url.trim();
								// The previous cover bitmap is released before a new one is
								// loaded, so only one is held at a time.
								if (coverBitmap != null) {
									Log.i(TAG, "map != null");
		
									albumeImg.setScaleType(ScaleType.CENTER_INSIDE);
									coverBitmap.recycle();
									coverBitmap = null;
									Log.i(TAG, "map === " + coverBitmap);
								}

								if (!Common.stringIsEmpty(AlbumArtURI)) {
									Log.i(TAG, "AlbumArtURI != null");
									// The target size scales with the display. For example, a
									// 1920×1080 display gives 1920 × 373 / 1280 = 559 and 1080 ×
									// 434 / 720 = 651.
									BitmapModle bmpModle = Common.getImage(AlbumArtURI, width * 373 / 1280, height * 434 / 720,
											211);
									Log.i(TAG, "bmpModle ===== " + bmpModle);
									if (bmpModle != null) {
										Log.i(TAG, "bmpModle != null");
										coverBitmap = bmpModle.getBitmap();
									}
	
									if (coverBitmap != null) {
										Log.i(TAG, "get map");
										albumeImg.setImageBitmap(coverBitmap);
									} else {
										Log.i(TAG, "map is null");
										albumeImg.setImageResource(R.drawable.cd);
									}
								} else {
									Log.i(TAG, "AlbumArtURI is null");
									albumeImg.setImageResource(R.drawable.cd);
								}
							} else {
								Log.i(TAG, "url is null");
								albumeImg.setImageResource(R.drawable.cd);
							}
						} else {
							Log.i(TAG, "detailMap is null");
							albumeImg.setImageResource(R.drawable.cd);
						}
					} catch (Exception e) {
						Log.i(TAG, "Exception get map");
						albumeImg.setImageResource(R.drawable.cd);
					} catch (OutOfMemoryError e) {
						Log.i(TAG, "OutOfMemoryError get map");
					}
	
					break;
	
				}

				// arg1 carries a MediaPlayer error code. Codes without their own case show the
				// same text as MEDIA_ERROR_SERVER_DIED.
				case -91 : {
					switch (msg.arg1) {
						case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK :
							Toast.makeText(PlayMusicActivity.this, R.string.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK,
									Toast.LENGTH_LONG).show();
							break;
						case MediaPlayer.MEDIA_ERROR_SERVER_DIED :
							Toast.makeText(PlayMusicActivity.this, R.string.media_server_died, Toast.LENGTH_LONG).show();
							break;
						case MediaPlayer.MEDIA_ERROR_UNKNOWN :
							Toast.makeText(PlayMusicActivity.this, R.string.media_unknow, Toast.LENGTH_LONG).show();
							break;
						default :
							Toast.makeText(PlayMusicActivity.this, R.string.media_server_died, Toast.LENGTH_LONG).show();
							break;
					}
					break;
				}

				case -96 :
					Toast.makeText(PlayMusicActivity.this, R.string.down_fail_Insufficient_space, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	public void setMusic() {

		Log.i(TAG, "setMusic");
		songTxt.setText(MediaPlaybackService.getInstance().getTitle());
		songInfo = MediaPlaybackService.getInstance().getTitle();
		boolean isNetStream = MediaPlaybackService.getInstance().getCurMusicPath().startsWith("http://");

		if (isNetStream) {
			SendTrhead sendThread = SendTrhead.getInstance();
			SendModle modle = new SendModle();
			// The string returned for the current index becomes the request content of a type-102
			// job, whose reply returns to mHandler.
			String fileId = MediaPlaybackService.getInstance().playMusicOnIndex(MediaPlaybackService.getInstance().playCurrentPosition());
			
			modle.setContent(fileId);
			modle.setHandler(mHandler);
			modle.setType(102);
			modle.setIsNet(true);
			sendThread.setSendQueue(modle);
			// The worker starts lazily. The static start flag is set before start(), so later
			// calls only add to the queue.
			if (!SendTrhead.isSendThreadStart()) {
				SendTrhead.setSendThreadStart(true);
				sendThread.start();
			}
		} else {

			Log.i(TAG, "music is local");
			// A local cover is loaded directly; null or OutOfMemoryError leaves the cd drawable or
			// the old image.
			coverBitmap = MusicController.getLocalMusicPic(MediaPlaybackService.getInstance().getCurMusicPath());
			Log.d(TAG, "has got map");

			try {
				if (coverBitmap != null) {
					Log.d(TAG, "map != null");
					albumeImg.setImageBitmap(coverBitmap);
				} else {
					Log.d(TAG, "set default cd icon");
					albumeImg.setImageResource(R.drawable.cd);
				}
			} catch (OutOfMemoryError e) {
				Log.i(TAG, "OutOfMemoryError get map");
			}
		}
	}

	/**
	 * Matches clicks by view identity. initShow creates a fresh listener after each layout
	 * inflation, so the compared fields always match the views in use.
	 */
	class ButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == page_up) // 上一首
			{

				try {
					// playPre returns false when there is no earlier track. The icon is set to
					// pause only when a track starts.
					boolean hasPrevious = MediaPlaybackService.getInstance().playPre();
					if (!hasPrevious) {
						Toast.makeText(PlayMusicActivity.this, R.string.firstSong, Toast.LENGTH_SHORT).show();
					} else {
						position = MediaPlaybackService.getInstance().playCurrentPosition();
						// After the service moves its index, the new path is started, the title
						// and art are refreshed and the refresh loop is restarted.
						MediaPlaybackService.getInstance().start(MediaPlaybackService.getInstance().getCurMusicPath());
						setMusic();
						mHandler.sendEmptyMessage(93);
						play_pause.setBackgroundResource(R.drawable.pause_focus_change);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v == play_pause) // 暂停或播放
			{

				try {
					// Pausing removes the refresh loop and sets isPause to 2; playing sets it to 1
					// and starts the loop again.
					if (MediaPlaybackService.getInstance().isPlaying()) {
						MediaPlaybackService.getInstance().pause();
						setIsPause(2);
						mHandler.removeMessages(93);
						play_pause.setBackgroundResource(R.drawable.play_focus_change);
					} else {
						setIsPause(1);
						MediaPlaybackService.getInstance().play();
						mHandler.sendEmptyMessage(93);
						play_pause.setBackgroundResource(R.drawable.pause_focus_change);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v == page_down) // 下一首
			{
				try {
					boolean hasNext = MediaPlaybackService.getInstance().playNext();
					if (!hasNext) {
						Toast.makeText(PlayMusicActivity.this, R.string.lastSong, Toast.LENGTH_SHORT).show();
					} else {
						position = MediaPlaybackService.getInstance().playCurrentPosition();
						Log.i(TAG, "tmk position = " + position);
						MediaPlaybackService.getInstance().start(MediaPlaybackService.getInstance().getCurMusicPath());
						Log.i(TAG, "tmk path = " + MediaPlaybackService.getInstance().getCurMusicPath());
						setMusic();
						mHandler.sendEmptyMessage(93);
						play_pause.setBackgroundResource(R.drawable.pause_focus_change);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v == jump_But) {
				// Resetting the position makes the next onResume start the track from the
				// beginning.
				progress_position = 0;
				startDNRActivity();
			}

		}
	}

	// 跳转至DMR选择界面
	private void startDNRActivity() {
		// Pauses playback and shows the play icon first. Only a check result of 1 opens
		// DNRActivity, 0 shows a message from WifiUtil, and any other value does nothing.
		try {
			if (MediaPlaybackService.getInstance().isPlaying()) {
				MediaPlaybackService.getInstance().pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setIsPause(2);
		play_pause.setBackgroundResource(R.drawable.play_focus_change);
		Intent intent = null;
		int ret = WifiUtil.getInstance(this, mHandler).IsDmrInDevicelist();
		if (ret == 1) {
			intent = new Intent(PlayMusicActivity.this, DNRActivity.class);
		} else if (ret == 0) {

			WifiUtil.showDmrMessage(this, false);
		}
		if (intent != null) {
			try {
				intent.putExtra("filetype", "audio/*");
				ICommFile file = MediaPlaybackService.getInstance().getPlayList()
				.get(MediaPlaybackService.getInstance().playCurrentPosition());
				// NetFile and SearchFile entries pass their file id; any other entry is cast to
				// JavaFile and passes its path. An exception here is caught and the activity is
				// not started.
				if (file instanceof NetFile) {
					intent.putExtra("url", ((NetFile) file).getFileId());
				} else if (file instanceof SearchFile) {
					intent.putExtra("url", ((SearchFile) file).getFileId());
				} else {
					intent.putExtra("url", ((JavaFile) file).getPath());
				}
				intent.putExtra("songTxt", songInfo);
				startActivity(intent);
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	// DMR列表更新的广播接收器
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Repeats the button enable check from onResume whenever the DMR list changes, so the
			// button follows the list while the screen is visible.
			if (intent.getAction().equals("com.ixlavik.dlna.update_dmr")) {
				if (DataList.DMRS.size() <= 0) {
					jump_But.setClickable(false);
					jump_But.setBackgroundResource(R.drawable.bt_push_un);
				} else {
					jump_But.setClickable(true);
					jump_But.setBackgroundResource(R.drawable.photo_push_media);
				}
			}
		}
	};

	private void registReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixlavik.dlna.update_dmr");
		// Exceptions from registration are caught and dropped.
		try {
			registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
		}
	}

	/**
	 * Acts only in "signal_jump" mode. A right-to-left fling of at least ON_TOUCH_DISTANCE pixels
	 * pauses playback, opens DNRActivity and finishes this screen.
	 */
	private class threeFingersFling extends SimpleOnGestureListener {

		private static final int ON_TOUCH_DISTANCE = 50;

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			if (jump_model.equals("signal_jump")) {
				// For example, a press at x 400 released at x 340 gives 60 ≥ 50 and triggers the
				// jump; left-to-right flings give a negative value and are ignored.
				if ((e1.getX() - e2.getX()) >= ON_TOUCH_DISTANCE) {
					Log.i("liyang", "右->左");
					try {
						if (MediaPlaybackService.getInstance().isPlaying()) {
							MediaPlaybackService.getInstance().pause();
							play_pause.setBackgroundResource(R.drawable.play_focus_change);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					Intent intent = new Intent(PlayMusicActivity.this, DNRActivity.class);

					intent.putExtra("filetype", "audio/*");
					try {
						// NetFile entries pass their file id; any other entry is cast to
						// SearchFile. On an exception the "url" extra is left out, but the
						// activity is still started.
						if (MediaPlaybackService.getInstance().getPlayList()
								.get(MediaPlaybackService.getInstance().playCurrentPosition()) instanceof NetFile) {
							
							intent.putExtra(
									"url",
									((NetFile) MediaPlaybackService
											.getInstance()
											.getPlayList()
											.get(MediaPlaybackService
													.getInstance()
													.playCurrentPosition()))
											.getFileId());
						} else {
							intent.putExtra(
									"url",
									((SearchFile) MediaPlaybackService
											.getInstance()
											.getPlayList()
											.get(MediaPlaybackService
													.getInstance()
													.playCurrentPosition()))
											.getFileId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					startActivity(intent);
					finish();
				}

			}

			// Always returns false, so dispatchTouchEvent never cancels the event on account of a
			// fling.
			return false;

		}
	}

	

}
