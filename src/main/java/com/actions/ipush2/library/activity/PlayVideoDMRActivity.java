/*
 * Full-screen video player that plays a URL taken from intent extras or from in-app broadcasts,
 * and reports its playback status through PlayerDNRControl. The start, next and previous actions
 * go to playNextVideo, and play, pause and seek act on the VideoView directly. A stop action
 * finishes the activity after one second, unless avtransport or a new video cancels it first. Once
 * the video is prepared, a handler message that reposts itself refreshes the time labels, the seek
 * bar, and the formatted position and duration strings that getdate writes out. Touches and key
 * presses show the control bar, and a delayed runnable hides it again after eight seconds.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actions.ipush2.R;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.tools.Common;
import com.ixlavik.renderer.PlayerDNRControl;

public class PlayVideoDMRActivity extends Activity {
	private String TAG = "PlayVideoDMRActivity";
	
	private RelativeLayout relativeLayout;
	private TextView titleTxt;
	private ImageView albumeImg;
	private VideoView videoView = null;
	private String url = null;
	private ProgressBar loading_progressBar;
	private LinearLayout loading_layout;

	/* ----------- 进度条 --------------*/
	private SeekBar videoSeekBar;
	private TextView timeTextView;
	private TextView timetotal;
	private float seekBarPosition = 0;
	private String positionStr = "";
	private String durationStr = "";

	/**
	 * Returning true marks the error as handled, so VideoView does not go on to call
	 * onCompletionListener. The handler hides the loading views, picks one toast by error code and
	 * reports the stop status, but leaves the activity open.
	 */
	private OnErrorListener onErrorListener = new OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			loading_progressBar.clearAnimation();
			loading_progressBar.setVisibility(View.GONE);
			loading_layout.setVisibility(View.GONE);
			if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
				Toast.makeText(PlayVideoDMRActivity.this, R.string.media_unknow,
						Toast.LENGTH_LONG).show();
			} else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
				Toast.makeText(
						PlayVideoDMRActivity.this,
						R.string.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(PlayVideoDMRActivity.this,
						R.string.media_server_died, Toast.LENGTH_LONG).show();
			}
			PlayerDNRControl.SetStopStatus();
			return true;
		}
	};

	private OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags cause a seek. The programmatic setProgress calls from the refresh
			// handler and the clamp below arrive here with fromUser false and are ignored.
			if (fromUser) {
				Log.i(TAG,
						"1------in the OnSeekBarChangeListener------progress ="
								+ progress);
				try {

					// Do not seek beyond the buffered part
					if (seekBar.getSecondaryProgress() > 0
							&& progress > seekBar.getSecondaryProgress()) {
						progress = seekBar.getSecondaryProgress();
						seekBar.setProgress(progress);
					}
					// Progress is a fraction of the max of 100, scaled to the duration in ms:
					// progress 25 on a 120000 ms video gives 30000.
					int nowTime = (int) (progress * 1.0 / seekBar.getMax() * videoView.getDuration());
					timeTextView.setText(Common.getTimeFormatValue(nowTime));
					videoView.seekTo((int) (progress * 1.0 / seekBar.getMax() * videoView
							.getDuration()));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

	private OnCompletionListener onCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.i(TAG, "onCompletionListener");
			// Completion reports the stop status and closes the activity rather than rewinding.
			PlayerDNRControl.SetStopStatus();
			finish();
		}
	};
	/**
	 * initShow sets this to 100, so progress reads as a percentage. That is the same 0 to 100
	 * scale that getBufferPercentage gives for the secondary progress.
	 */
	private int seekBarMax = 0;
	private OnPreparedListener onPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Playback starts here, so setVideoPath in playNextVideo only prepares the video.
			// hideBar begins the 8 s countdown for the bar shown while loading, and the first
			// refresh tick comes 500 ms later.
			videoView.start();
			videoView.setBackgroundDrawable(null);
			seekBarPosition = 0;
			albumeImg.setVisibility(View.GONE);
			hideBar();
			PlayerDNRControl.setPlayStatus();
			int position = videoView.getCurrentPosition();
			int total = videoView.getDuration();
			positionStr = Common.getTimeFormatValue(position);
			durationStr = Common.getTimeFormatValue(total);
			mHandler.sendEmptyMessageDelayed(93, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, and setContentView must run before
		// initShow, because the findViewById calls need the inflated layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_dmr_play);
		registerBroad();
		initShow();

		Bundle bundle = getIntent().getExtras();
		// Without extras, nothing plays until a start broadcast supplies the URL.
		if (bundle != null) {
			// 开始播放视频
			playNextVideo(getIntent());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
		int position = videoView.getCurrentPosition();
		if (position != 0) {
			seekBarPosition = position;
		}
		// Unregistering stops broadcasts from reaching the views of a destroyed activity. The
		// service is then told the activity is no longer started.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		PlayerDNRControl.SetStopStatus();
		MediaPlaybackService.setActivity_is_start(false);
	}

	@SuppressWarnings("deprecation")
	private void initShow() {
		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		videoView = (VideoView) findViewById(R.id.videoView);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		albumeImg = (ImageView) findViewById(R.id.albumeImg);
		videoSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);
		timeTextView = (TextView) findViewById(R.id.timeText);
		timetotal = (TextView) findViewById(R.id.timetotal);
		relativeLayout = (RelativeLayout) findViewById(R.id.mediaControllerLayout);
		relativeLayout.setVisibility(View.GONE);
		videoView.setFocusable(false);
		videoView.setFocusableInTouchMode(false);
		seekBarMax = 100;
		videoSeekBar.setMax(seekBarMax);
		TouchListener touchListener = new TouchListener();
		videoView.setOnTouchListener(touchListener);
		videoSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh loop ends whenever playback is not running, and onStop drops any pending
		// tick. So resuming restarts the loop only if the video is still playing.
		if (videoView.isPlaying()) {
			mHandler.sendEmptyMessage(93);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mHandler != null) {
			mHandler.removeMessages(93);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Message 93 refreshes the time labels and seek bar while playing
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 93:
				// Nothing is rescheduled while paused, so the loop stops until the play broadcast
				// or onResume posts a new tick.
				if (videoView.isPlaying()) {
					loading_progressBar.clearAnimation();
					loading_progressBar.setVisibility(View.GONE);
					loading_layout.setVisibility(View.GONE);
					int position = videoView.getCurrentPosition();
					// A zero position is not stored, so seekBarPosition keeps the last nonzero
					// position.
					if (position != 0) {
						seekBarPosition = position;
					}
					int total = videoView.getDuration();
					positionStr = Common.getTimeFormatValue(position);
					durationStr = Common.getTimeFormatValue(total);

					Log.e(TAG, "positionStr = " + positionStr);
					Log.e(TAG, "durationStr = " + durationStr);

					timeTextView.setText(positionStr);
					timetotal.setText(durationStr);
					if (total > 0) {
						// Integer math: 100 * 30000 / 120000 gives 25. The product 100 * position
						// stays in int range only while position is below about 21474836 ms.
						videoSeekBar.setProgress(seekBarMax * position / total);
					}

					if (videoView.getBufferPercentage() > 0) {
						Log.e(TAG, "handleMessage videoView.getBufferPercentage() = "+videoView.getBufferPercentage());
						// Secondary progress is never left behind the played position. Progress 30
						// with secondary 20 raises secondary to 30, and later ticks show the
						// buffer percentage.
						if (videoSeekBar.getSecondaryProgress() < videoSeekBar
								.getProgress()) {
							videoSeekBar.setSecondaryProgress(videoSeekBar
									.getProgress());
						} else {
							videoSeekBar.setSecondaryProgress(videoView
									.getBufferPercentage());
						}
					}
					// The tick reposts every 800 ms while the duration is still 0, or while the
					// position is short of the duration, the activity is not finishing and a
					// formatted position exists.
					if (total == 0 || (position < total && !isFinishing() && !Common
							.stringIsEmpty(positionStr))) {
						sendEmptyMessageDelayed(93, 800);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public void hideBar() {
		// Removing before posting restarts the countdown, so the bar stays up for 8 s after the
		// last touch or key, not the first.
		mHandler.removeCallbacks(goneRunnable);
		mHandler.postDelayed(goneRunnable, 8 * 1000);
	}

	public void showBar() {
		if (relativeLayout.getVisibility() == View.GONE) {
			relativeLayout.setVisibility(View.VISIBLE);
		}
		titleTxt.setVisibility(View.VISIBLE);
	}

	class TouchListener implements OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			showBar();
			hideBar();
			// Returning true consumes the touch, so the VideoView does no further handling of it.
			return true;
		}
	}

	private Runnable goneRunnable = new Runnable() {
		@Override
		public void run() {
			// 隐藏播放和标题
			relativeLayout.setVisibility(View.GONE);
			titleTxt.setVisibility(View.GONE);
		}
	};

	/**
	 * The stop broadcast posts this with a one-second delay. playNextVideo and the avtransport
	 * broadcast remove it, so a new video or transport message within that second keeps the
	 * activity open.
	 */
	private Runnable stopRun = new Runnable() {
		@Override
		public void run() {
			MediaPlaybackService.setActivity_is_start(false);
			if (videoView != null) {
				finish();
			}
		}
	};

	/**
	 * The action strings must match the sender's exactly; each one maps to a branch in receiver.
	 */
	private void registerBroad() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("start");
		myIntentFilter.addAction("play");
		myIntentFilter.addAction("pause");
		myIntentFilter.addAction("stop");
		myIntentFilter.addAction("next");
		myIntentFilter.addAction("previous");
		myIntentFilter.addAction("seek");
		myIntentFilter.addAction("getdate");
		myIntentFilter.addAction("avtransport");
		try {
			// In-app only: MediaPlaybackService sends these through the same LocalBroadcastManager,
			// so other apps cannot reach this receiver.
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, myIntentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "BroadcastReceiver");
			Log.e(TAG, "intent.getAction() = " + intent.getAction());
			if ("start".equals(intent.getAction())) {
				playNextVideo(intent);
			}else if ("play".equals(intent.getAction())) {
				if(videoView != null){
					PlayerDNRControl.setPlayStatus();
					// Resuming playback also restarts the refresh loop, which stopped rescheduling
					// while paused.
					videoView.start();
					mHandler.sendEmptyMessage(93);
				}
			}
			else if ("pause".equals(intent.getAction())) {
				if(videoView != null){
					videoView.pause();
					// After a pause, the refresh loop ends on its next tick, because handleMessage
					// only reschedules while playing.
					PlayerDNRControl.SetStatus("PAUSED");
				}
			}
			else if ("stop".equals(intent.getAction())) {
				mHandler.postDelayed(stopRun, 1000);
			}
			else if ("next".equals(intent.getAction())) {
				playNextVideo(intent);
			}
			else if ("previous".equals(intent
					.getAction())) {
				playNextVideo(intent);
			}
			else if ("avtransport".equals(intent
					.getAction())) {
				mHandler.removeCallbacks(stopRun);
			}
			else if ("seek".equals(intent.getAction())) {
				Bundle bundle = intent.getExtras();
				if (bundle != null && videoView != null) {
					String position = bundle.getString("position");
					if (!Common.stringIsEmpty(position)) {
						// Common.getTimeFormString converts the position string into the value
						// that VideoView.seekTo takes as milliseconds.
						int seekPosition = Common.getTimeFormString(position);
						Log.e(TAG, "seekPosition = "+seekPosition);
						videoView.seekTo(seekPosition);
						// If nothing is playing and a URL is known, the same URL is loaded again,
						// the listeners are reattached and the seek is repeated. onPrepared then
						// starts playback.
						if (!videoView.isPlaying()
								&& !Common.stringIsEmpty(url)) {
							videoView.setVideoPath(url);
							videoView.setOnPreparedListener(onPreparedListener);
							videoView.setOnCompletionListener(onCompletionListener);
							videoView.setOnErrorListener(onErrorListener);
							videoView.seekTo(seekPosition);
							mHandler.sendEmptyMessage(93);
						}
					}
				}
			}
			else if ("getdate".equals(intent.getAction())) {
				if(videoView != null){
					if(!Common.stringIsEmpty(positionStr) && !Common.stringIsEmpty(durationStr)){
						// playNextVideo clears both strings, so nothing is written for a new video
						// until onPrepared or a refresh tick has formatted its times.
						PlayerDNRControl.writeData(positionStr, durationStr);
					}
				}
			}
		}
	};

	private void playNextVideo(Intent intent) {
		if (intent == null) {
			return;
		}
		mHandler.removeCallbacks(stopRun);
		Bundle bundle = intent.getExtras();
		if (bundle != null && videoView != null) {
			// url keeps its previous value when the intent has no extras, so a next or previous
			// broadcast without extras reloads the current URL.
			url = (String) bundle.getSerializable("url");
		}
		try {
			mHandler.removeMessages(1);// 去除消息
			positionStr = "";
			durationStr = "";
			Log.e(TAG, "url = "+url);
			loading_progressBar.clearAnimation();
			loading_layout.setVisibility(View.VISIBLE);
			loading_progressBar.setVisibility(View.VISIBLE);
			// An empty URL only hides the loading views and loads nothing.
			if (Common.stringIsEmpty(url)) {
				loading_progressBar.clearAnimation();
				loading_progressBar.setVisibility(View.GONE);
				loading_layout.setVisibility(View.GONE);
			} else {
				titleTxt.setVisibility(View.VISIBLE);
				relativeLayout.setVisibility(View.VISIBLE);
				if (bundle != null) {
					titleTxt.setText((String) bundle.getSerializable("title"));
				}
				videoView.setVideoPath(url);
				Log.i("VideoDebug", "titleTxt=="+titleTxt.getText().toString());
				videoView.setOnPreparedListener(onPreparedListener);
				videoView.setOnCompletionListener(onCompletionListener);
				videoView.setOnErrorListener(onErrorListener);
				// This tick refreshes only if a video is already playing. For the new video, the
				// tick posted by onPrepared keeps the loop going.
				mHandler.sendEmptyMessage(93);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press shows the bar and restarts its hide timer, and the key still gets the
		// default handling.
		showBar();
		hideBar();
		return super.onKeyDown(keyCode, event);
	}

}
