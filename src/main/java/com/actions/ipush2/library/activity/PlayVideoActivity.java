/*
 * Plays a list of videos in a VideoView and lets the user page through them, seek, and cast the
 * current one to another device. onCreate takes the playlist from MediaPlaybackService and the
 * index from the intent extras, then resolves that entry's path or URL and title; onResume loads
 * the path and starts a repeating handler tick (message 93) that drives the time labels, seek bar
 * and play button. The previous and next buttons, and playback completion, all change the shared
 * `position`, resolve the new entry by its type, and reload the view. Casting always goes through
 * startDNRActivity, reached by the cast button, a shake or a leftward fling depending on a stored
 * preference. The `isback` flag, set in onStop, makes the next resume and prepare keep the saved
 * playback position instead of reloading.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actions.ipush2.R;
import com.actions.ipush2.device.WifiUtil;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.JavaFile;
import com.actions.ipush2.library.model.NetFile;
import com.actions.ipush2.library.model.SearchFile;
import com.actions.ipush2.library.model.SendModle;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.settings.ShakeListener;
import com.actions.ipush2.library.thread.SendTrhead;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.library.tools.SearchFileMethod;
import com.ixlavik.dlna.CtrlPt;

import java.util.HashMap;
import java.util.List;

/**
 * 视频播放
 */
public class PlayVideoActivity extends Activity {

    private String TAG = "PlayVideoActivity";

    private VideoView videoView = null;

    /** 显示当前播放时间 */
    private TextView timeTextView;
    /** 显示播放文件的时间总长度 */
    private TextView timetotal;

    private Button page_up;
    private Button play_pause;
    private Button page_down;

    private TextView titleTxt;

    private SeekBar videoSeekBar;
    /**
     * Playlist shared with MediaPlaybackService; stays null when the activity starts without
     * extras, and every navigation path checks for null before using it.
     */
    private List<ICommFile> fileList = null;
    /** 当前播放文件在列表中的位置 */
    private int position = 0;
    /** 视频时间总长度 */
    private float total = 100;

    /**
     * Set to 100 in initShow, so seek-bar progress and secondary progress are percentages of the
     * video.
     */
    private int seekBarMax = 0;
    private boolean chooseDMR_flag;

    /** 当前播放位置 */
    private float seekBarPosition = 0;

    /**
     * Set in onStop; while true, onResume does not reload the video and onPrepared seeks to
     * seekBarPosition before starting, then clears it.
     */
    private Boolean isback = false;

    /**
     * Shared playback state: 1 means playing was requested, 2 means paused by the user or by
     * casting; each tick pauses the view again while it is 2.
     */
    public static int isPause = 1;

    /** 此标志位表示进度条是否有焦点 */
    private boolean isSeekBarHasFource = true;
    /**
     * Reused for two preference files: "jump_model" in shake() and the player settings in
     * onKeyDown.
     */
    private SharedPreferences sp;
    /**
     * One of "key_jump", "shake_jump" or "signal_jump", read anew in shake() on every resume and
     * checked again inside the shake and fling callbacks.
     */
    private String jump_model;
    private ShakeListener shakeListener;
    private Button jump_but;//跳转投射
    /**
     * Control bar that showBar and goneRunnable show and hide together with the title and the cast
     * button.
     */
    private RelativeLayout relativeLayout;
    private GestureDetector gestureDetector;//多点触控
    /**
     * Details map received in handler case 103, with the keys "Title" and "Size".
     */
    private HashMap<String, String> detailMap = null;
    private String title = "";
    /**
     * Path or URL of the current entry; setTitleTxt reads its prefix, so callers set it before
     * requesting the title.
     */
    private String mUrl = "";

    /**
     * Shows a toast per error kind; returning true marks the error as handled, so MediaPlayer does
     * not go on to call the completion listener and the list does not advance on an error.
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "onErrorListener =========================");
            Log.d(TAG, "what = " + Integer.toString(what) + ", extra = " + Integer.toString(extra));

            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {

                Toast.makeText(PlayVideoActivity.this, R.string.media_unknow, Toast.LENGTH_LONG).show();

            } else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                Toast.makeText(PlayVideoActivity.this, R.string.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(PlayVideoActivity.this, R.string.media_server_died, Toast.LENGTH_LONG).show();
            }

            return true;
        }
    };

    /**
     * Only onProgressChanged acts; seeking happens while the thumb is dragged, not when it is
     * released.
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

            // Progress set by code (tick, D-pad keys) arrives with fromUser false and so never
            // seeks here.
            if (fromUser) {
                double seekBarPercent = 0;
                double videoPercent = 0;
                int duration = 0;
                int seekPosition = 0;

                Log.i(TAG, "1------in the OnSeekBarChangeListener------progress =" + progress);

                try {

                    if ((videoView != null) && (videoView.getDuration() > 0)) {

                        // A drag is not allowed past the buffered amount once some buffering is
                        // known: with secondary progress 40 and a drag to 70, progress is put back
                        // to 40.
                        if ((seekBar.getSecondaryProgress() > 0) && (progress > seekBar.getSecondaryProgress())) {
                            progress = seekBar.getSecondaryProgress();
                            seekBar.setProgress(progress);
                        }

                        // Worked example: progress 25 of max 100 on a 200000 ms video gives 0.25,
                        // a label of 50000 ms and a seek to 50000 ms.
                        seekBarPercent = progress * 1.0 / seekBar.getMax();
                        duration = videoView.getDuration();
                        seekPosition = (int) (seekBarPercent * duration);

                        timeTextView.setText(Common.getTimeFormatValue(seekPosition));
                        videoView.seekTo((int) (seekBarPercent * videoView.getDuration()));

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Runs when a path set by onResume, message 299 or completion has been prepared.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {

            Log.e(TAG, "onPrepare ==========================");
            // Back from the background: restore the saved position first, then start, and clear
            // the flag so later loads start from the beginning.
            if (isback) {
                videoView.seekTo((int) seekBarPosition);
                videoView.start();
                isback = false;
            } else {
                videoView.start();
            }

            // The duration is only reliable after prepare, so the total label is set here.
            total = videoView.getDuration();
            Log.e(TAG, "Duration = " + total);
            // Schedules the control bar to hide 3 seconds after playback starts.
            hideBar();
            timetotal.setText(Common.getTimeFormatValue((int) (total)));

            // Restarts the progress tick half a second after start, since the tick may have
            // stopped while the duration was unknown.
            mHandler.sendEmptyMessageDelayed(93, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play);
        // Views and listeners must exist before the title text is set below.
        initShow();

        // The playlist is read from the service only when extras are present; the extras supply
        // just the start index and are then emptied.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            fileList = MediaPlaybackService.getInstance().getPlayList();
            position = bundle.getInt("position");
            bundle.remove("videolist");
            bundle.remove("position");
            bundle.clear();
        }
        try {
            // Pauses the service's own playback before the video starts; any exception is logged
            // and ignored.
            MediaPlaybackService.getInstance().pause();
        } catch (Exception e) {

            e.printStackTrace();
        }
        if (fileList != null) {
            // NetFile and SearchFile entries get their title later through setTitleTxt (handler
            // case 103); a SearchFile also calls cdPath with its device UUID and parent folder;
            // any other entry uses its file name directly.
            if (fileList.get(position) instanceof NetFile) {
                mUrl = ((NetFile) fileList.get(position)).getmUrl();
                setTitleTxt(((NetFile) fileList.get(position)).getFileId());
            } else if (fileList.get(position) instanceof SearchFile) {
                mUrl = ((SearchFile) fileList.get(position)).getmUrl();
                SearchFileMethod.getInstance().cdPath(((SearchFile) fileList.get(position)).getmUUID(),
                        ((SearchFile) fileList.get(position)).getmParentPath());
                setTitleTxt(((SearchFile) fileList.get(position)).getFileId());
            } else {
                title = fileList.get(position).getFile().getName();
                mUrl = fileList.get(position).getPath();
                titleTxt.setText(title);
            }
        }
    }

    private void initShow() {
        videoView = (VideoView) findViewById(R.id.videoView);
        titleTxt = (TextView) findViewById(R.id.titleTxt);
        videoSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);
        timeTextView = (TextView) findViewById(R.id.timeText);
        timetotal = (TextView) findViewById(R.id.timetotal);
        page_up = (Button) findViewById(R.id.page_up);
        play_pause = (Button) findViewById(R.id.play_pause);
        page_down = (Button) findViewById(R.id.page_down);
        jump_but = (Button) findViewById(R.id.jump_but);
        relativeLayout = (RelativeLayout) findViewById(R.id.mediaControllerLayout);
        // With the video view not focusable, D-pad focus moves among the seek bar and buttons
        // handled in onKeyDown.
        videoView.setFocusable(false);
        videoView.setFocusableInTouchMode(false);

        seekBarMax = 100;
        // Max 100 makes progress a percent, matching getBufferPercentage used for secondary
        // progress.
        videoSeekBar.setMax(seekBarMax);

        ButtonClickListener listener = new ButtonClickListener();
        TouchListener touchListener = new TouchListener();
        VideoCompletionListener videoCompletionListener = new VideoCompletionListener();

        // The touch listener consumes each touch and only shows the bar and restarts its hide
        // timer.
        videoView.setOnTouchListener(touchListener);
        videoView.setOnClickListener(listener);

        page_up.setOnClickListener(listener);
        play_pause.setOnClickListener(listener);
        page_down.setOnClickListener(listener);
        jump_but.setOnClickListener(listener);

        videoSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        videoView.setOnCompletionListener(videoCompletionListener);

        //多点触控
        gestureDetector = new GestureDetector(new threeFingersFling());
        new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("zhouchenglong", "three fingers");
                return gestureDetector.onTouchEvent(event);
            }
        };
    }

    // 把Activity做的事情交给GestureDetector处理
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A gesture the detector reports as handled is turned into a cancel before normal
        // dispatch, so the views underneath do not also act on it.
        if (gestureDetector.onTouchEvent(ev))
            ev.setAction(MotionEvent.ACTION_CANCEL);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Handles any fling the detector reports; only in the "signal_jump" mode does it start
     * casting.
     */
    private class threeFingersFling extends GestureDetector.SimpleOnGestureListener {
        private final static int ON_TOUCH_DISTANCE = 50;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (jump_model.equals("signal_jump")) {
                // A leftward swipe of at least 50 px starts casting: start x 400, end x 320 gives
                // 80, which qualifies; a rightward swipe gives a negative value and does nothing.
                if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) {
                    startDNRActivity();
                }

            }
            // Always returns false, so flings never make dispatchTouchEvent cancel the event.
            return false;
        }

    }

    /**
     * Called from every onResume; it applies the stored cast mode, where "key_jump" (the default)
     * keeps the cast button and the other two modes may hide it.
     */
    private void shake() {
        sp = getSharedPreferences("jump_model", MODE_PRIVATE);
        jump_model = sp.getString("jump_model", "key_jump");

        if (jump_model.equals("key_jump")) {
            //按键投射
        } else if (jump_model.equals("shake_jump")) {
            //摇一摇投射
            // A listener started by an earlier resume is stopped before it is replaced.
            if (shakeListener != null) {
                shakeListener.stop();
            }
            shakeListener = new ShakeListener(this);
            // The callback is set right after start; onStop stops the listener and clears the
            // callback.
            shakeListener.start();
            shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

                @Override
                public void onShake() {
                    // A shake that arrives while the activity is finishing must not open the
                    // casting screen.
                    if (!isFinishing()) {
                        if (jump_model.equals("shake_jump")) {
                            startDNRActivity();
                        }
                    }
                }
            });
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // In shake mode the button stays visible only on devices with no phone radio.
            int type = tm.getPhoneType();
            if (type != TelephonyManager.PHONE_TYPE_NONE)
                jump_but.setVisibility(View.GONE);
        } else if (jump_model.equals("signal_jump")) {
            //滑动投射
            jump_but.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume ===========================");

        // Shows the bar now and schedules it to hide after 3 seconds.
        showBar();
        hideBar();
        // Paired with unregisterReceiver in onStop.
        registReceiver();
        shake();
        // Returning from the background keeps the loaded video; only the pause state is reset, and
        // onPrepared handles the seek if a prepare follows.
        if (isback) {
            isPause = 1;
        } else {
            titleTxt.setText(title);
            if (!Common.stringIsEmpty(mUrl)) {
                isPause = 1;
                Log.e(TAG, "path = " + mUrl);
                String path = mUrl;
                if (!Common.stringIsEmpty(path)) {
                    Log.e(TAG, "EncryptUri path = " + path);
                    // Loads the path, then sets the listeners, so onPrepared starts playback once
                    // it is ready.
                    videoView.setVideoPath(path);

                    videoView.setOnPreparedListener(onPreparedListener);
                    videoView.setOnErrorListener(onErrorListener);

                    // Position 0 on the first run; later it is the position saved by the tick.
                    videoView.seekTo((int) seekBarPosition);

                    // Starts the tick at once; it keeps rescheduling itself while the duration is
                    // still 0.
                    mHandler.sendEmptyMessage(93);
                } else {
                    Toast.makeText(PlayVideoActivity.this, R.string.system_unsupport, Toast.LENGTH_LONG).show();
                }
            }

            // The cast button is enabled only while at least one renderer is known; the broadcast
            // receiver repeats this check on updates.
            if (DataList.DMRS.size() <= 0) {
                jump_but.setClickable(false);
                jump_but.setBackgroundResource(R.drawable.bt_push_un);
            } else {
                jump_but.setClickable(true);
                jump_but.setBackgroundResource(R.drawable.photo_push_media);
            }
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        Log.d(TAG, "onStop ===========================");
        // The callback is cleared so a shake after stop cannot open the casting screen.
        if (shakeListener != null) {
            shakeListener.stop();
            shakeListener.setOnShakeListener(null);
        }
        // Marks the return from the background so onResume and onPrepared keep the saved position.
        isback = true;
        unregisterReceiver(receiver);

        if (mHandler != null) {
            // Stops the tick; onResume or onPrepared restarts it.
            mHandler.removeMessages(93);
        }
    }

    @Override
    protected void onPause() {

        Log.d(TAG, "Onpause ===========================");
        // Stops the tick while the activity is not in the foreground.
        mHandler.removeMessages(93);

        super.onPause();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * Runs on the main thread: 299 loads a path chosen by the page buttons, 93 is the progress
     * tick, -95 and 103 set the title from a details map, and 99, -99 and -96 report download
     * results.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted 1 second after a page button press; because earlier 299 messages are
                // removed first, pressing next three times within a second loads only the third
                // entry.
                case 299:
                    String path = (String) msg.obj;
                    if (!Common.stringIsEmpty(path)) {
                        mUrl = path;
                        // Playback then starts in onPrepared, using the listener set in onResume.
                        videoView.setVideoPath(path);
                    } else {
                        Toast.makeText(PlayVideoActivity.this, R.string.system_unsupport, Toast.LENGTH_LONG).show();
                    }
                    break;

                case 93:
                    Log.d(TAG, "handleMessage SEEKBAR_SHOW==============");

                    // A negative position is ignored, so the last good value is kept.
                    if (videoView.getCurrentPosition() >= 0) {
                        seekBarPosition = videoView.getCurrentPosition();
                        Log.e(TAG, "getCurrentPosition = " + seekBarPosition);
                    }
                    timeTextView.setText(Common.getTimeFormatValue((int) (seekBarPosition)));
                    total = videoView.getDuration();
                    Log.e(TAG, "Duration = " + total);
                    timetotal.setText(Common.getTimeFormatValue((int) (total)));

                    if (total > 0) {
                        // Worked example: position 30000 ms of a 120000 ms video with max 100
                        // gives progress 25.
                        videoSeekBar.setProgress((int) (seekBarPosition / total * seekBarMax));
                    }
                    if (videoView.getBufferPercentage() > 0) {
                        Log.e(TAG, "handleMessage videoView.getBufferPercentage() = "
                                + videoView.getBufferPercentage());
                        // A secondary value that lags behind progress is raised to progress;
                        // otherwise it takes the buffer percentage, which is already in seek-bar
                        // units because max is 100.
                        if (videoSeekBar.getSecondaryProgress() < videoSeekBar.getProgress()) {
                            videoSeekBar.setSecondaryProgress(videoSeekBar.getProgress());
                        }else {
                            videoSeekBar.setSecondaryProgress(videoView.getBufferPercentage());
                        }

                    }

                    // Reschedules while the duration is still 0, or while playing before the end
                    // and not finishing; otherwise the loop ends until the play button, onPrepared
                    // or onResume restarts it.
                    if ((total == 0) || ((seekBarPosition < total) && videoView.isPlaying() && !isFinishing())) {
                        sendEmptyMessageDelayed(93, 800);
                    }

                    if (videoView.isPlaying()) {
                        play_pause.setBackgroundResource(R.drawable.pause_focus_change);
                    } else {
                        play_pause.setBackgroundResource(R.drawable.play_focus_change);
                    }

                    // The user's pause overrides the icon chosen above and pauses the view again.
                    if (isPause == 2) {
                        play_pause.setBackgroundResource(R.drawable.play_focus_change);
                        videoView.pause();
                    }
                    break;

                case -95:
                    Toast.makeText(PlayVideoActivity.this, R.string.SDnotfind, Toast.LENGTH_SHORT).show();
                    // no break: continues into the detail handling below
                case 103:
                    // Builds the title as the "Title" value (or a default string), two spaces,
                    // then the formatted "Size" value (or an unknown marker); "clip" with a size
                    // gives "clip  " followed by that size.
                    detailMap = (HashMap<String, String>) msg.obj;
                    if (detailMap != null) {
                        String titleStr = detailMap.get("Title");
                        if (Common.stringIsEmpty(titleStr)) {
                            title = getString(R.string.title);
                        } else {
                            title = titleStr;
                        }
                        title = title + "  ";

                        String SizeStr = detailMap.get("Size");
                        if (Common.stringIsEmpty(SizeStr)) {
                            title = title + getString(R.string.unknown);
                        } else {
                            title = title + Common.getInstance(PlayVideoActivity.this).getFileSize(SizeStr);
                        }
                        titleTxt.setText(title);
                    }
                    break;
                case 99:
                    Toast.makeText(PlayVideoActivity.this, R.string.down_succ, Toast.LENGTH_SHORT).show();
                    break;
                case -99:
                    Toast.makeText(PlayVideoActivity.this, R.string.down_fail, Toast.LENGTH_SHORT).show();
                    break;
                case -96:
                    Toast.makeText(PlayVideoActivity.this, R.string.down_fail_Insufficient_space,
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Handles previous, play/pause, next and cast; previous and next share one pattern: move the
     * index, check range, resolve the entry, then post a delayed 299 load.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == page_up) {
                if (fileList != null) {
                    // Moves first, then checks; at index 0 the move gives -1, which fails the
                    // range check, so the index goes back to 0 and the first-video toast shows.
                    position = position - 1;
                    isPause = 1;
                    if ((position >= 0) && (position < fileList.size())) {

                        if (fileList.get(position) instanceof NetFile) {
                            mUrl = ((NetFile) fileList.get(position)).getmUrl();
                            setTitleTxt(((NetFile) fileList.get(position)).getFileId());
                        } else if (fileList.get(position) instanceof SearchFile) {
                            mUrl = ((SearchFile) fileList.get(position)).getmUrl();
                            // When the entry just left exists, its device UUID is compared with
                            // the new one: different non-empty UUIDs call cdPath on the new
                            // entry's device; otherwise CtrlPt.cddown gets the new parent path.
                            if ((position + 1) < fileList.size()) {
                                String uuidcurrent = ((SearchFile) fileList.get(position)).getmUUID();
                                String uuidpre = ((SearchFile) fileList.get(position + 1)).getmUUID();
                                Log.e(TAG, "page_up  uuidcurrent======" + uuidcurrent);
                                Log.e(TAG, "page_up  uuidpre======" + uuidpre);
                                if (!Common.stringIsEmpty(uuidpre) && !Common.stringIsEmpty(uuidcurrent)
                                        && !uuidcurrent.equals(uuidpre)) {
                                    Log.e(TAG, "SearchFileMethod.getInstance().cdPath");
                                    SearchFileMethod.getInstance().cdPath(((SearchFile) fileList.get(position)).getmUUID(),
                                            ((SearchFile) fileList.get(position)).getmParentPath());
                                } else {
                                    CtrlPt.cddown(((SearchFile) fileList.get(position)).getmParentPath());
                                }

                            }
                            // The title comes later in handler case 103; mUrl is set above because
                            // setTitleTxt reads it.
                            setTitleTxt(((SearchFile) fileList.get(position)).getFileId());
                        } else {
                            mUrl = fileList.get(position).getPath();
                            title = fileList.get(position).getFile().getName();
                            titleTxt.setText(title);
                        }

                        Message message = Message.obtain();
                        message.what = 299;
                        message.obj = mUrl;
                        // Removing pending 299 messages first means only the latest selection
                        // loads after the 1 second delay.
                        mHandler.removeMessages(message.what);
                        mHandler.sendMessageDelayed(message, 1000);
                    } else {
                        ++position;
                        Toast.makeText(PlayVideoActivity.this, R.string.first_video, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (v == play_pause) {
                // Pausing sets isPause to 2 so the tick keeps the view paused; resuming restarts
                // the tick, which may have stopped.
                if (videoView.isPlaying()) {
                    isPause = 2;
                    videoView.pause();
                    play_pause.setBackgroundResource(R.drawable.play_focus_change);
                } else {
                    isPause = 1;
                    videoView.start();
                    mHandler.sendEmptyMessage(93);
                    play_pause.setBackgroundResource(R.drawable.pause_focus_change);
                }

            } else if (v == page_down) {
                if (fileList != null) {
                    Log.e(TAG, "page down");
                    isPause = 1;
                    // At the last index the step reaches fileList.size(), fails the check, and is
                    // undone with the last-video toast.
                    ++position;
                    if (position < fileList.size()) {
                        if (fileList.get(position) instanceof NetFile) {
                            mUrl = ((NetFile) fileList.get(position)).getmUrl();
                            setTitleTxt(((NetFile) fileList.get(position)).getFileId());
                        } else if (fileList.get(position) instanceof SearchFile) {
                            mUrl = ((SearchFile) fileList.get(position)).getmUrl();
                            // Same device check as page_up, but compared with the entry before the
                            // new one.
                            if ((position - 1) >= 0) {
                                String uuidcurrent = ((SearchFile) fileList.get(position)).getmUUID();
                                String uuidpre = ((SearchFile) fileList.get(position - 1)).getmUUID();
                                Log.e(TAG, "page_down  uuidcurrent======" + uuidcurrent);
                                Log.e(TAG, "page_down  uuidpre======" + uuidpre);
                                if (!Common.stringIsEmpty(uuidpre) && !Common.stringIsEmpty(uuidcurrent)
                                        && !uuidcurrent.equals(uuidpre)) {
                                    SearchFileMethod.getInstance().cdPath(((SearchFile) fileList.get(position)).getmUUID(),
                                            ((SearchFile) fileList.get(position)).getmParentPath());
                                } else {
                                    CtrlPt.cddown(((SearchFile) fileList.get(position)).getmParentPath());
                                }

                            }

                            setTitleTxt(((SearchFile) fileList.get(position)).getFileId());
                        } else {
                            mUrl = fileList.get(position).getPath();
                            title = fileList.get(position).getFile().getName();
                            titleTxt.setText(title);
                        }
                        Message message = Message.obtain();
                        message.what = 299;
                        message.obj = mUrl;
                        mHandler.removeMessages(message.what);
                        mHandler.sendMessageDelayed(message, 1000);
                    } else {
                        --position;
                        Toast.makeText(PlayVideoActivity.this, R.string.last_video, Toast.LENGTH_SHORT).show();
                    }
                }

            }
            else if (v == jump_but) {
                startDNRActivity();
            }

        }

    }

    /**
     * Plays the next entry at once without the 1 second delay; past the end it shows a toast and
     * closes the activity.
     */
    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "OnCompletionListener ==================");

            if (fileList != null) {
                ++position;
                if (position < fileList.size()) {
                    if (fileList.get(position) instanceof NetFile) {
                        mUrl = ((NetFile) fileList.get(position)).getmUrl();
                        setTitleTxt(((NetFile) fileList.get(position)).getFileId());
                    } else if (fileList.get(position) instanceof SearchFile) {
                        mUrl = ((SearchFile) fileList.get(position)).getmUrl();
                        // Unlike the page buttons, a SearchFile here always calls cdPath, without
                        // comparing device UUIDs.
                        SearchFileMethod.getInstance().cdPath(((SearchFile) fileList.get(position)).getmUUID(),
                                ((SearchFile) fileList.get(position)).getmParentPath());
                        setTitleTxt(((SearchFile) fileList.get(position)).getFileId());
                    } else {
                        mUrl = fileList.get(position).getPath();
                        title = fileList.get(position).getFile().getName();
                        titleTxt.setText(title);
                    }

                    if (!Common.stringIsEmpty(mUrl)) {
                        videoView.setVideoPath(mUrl);
                    } else {
                        Toast.makeText(PlayVideoActivity.this, R.string.system_unsupport, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Undoes the step so position still names a valid entry while the activity
                    // finishes.
                    --position;
                    Toast.makeText(PlayVideoActivity.this, R.string.last_video, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * On the "update_dmr" broadcast, enables or disables the cast button by the current renderer
     * count, as onResume does.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixlavik.dlna.update_dmr")) {
                if (DataList.DMRS.size() <= 0) {
                    jump_but.setClickable(false);
                    jump_but.setBackgroundResource(R.drawable.bt_push_un);
                } else {
                    jump_but.setClickable(true);
                    jump_but.setBackgroundResource(R.drawable.photo_push_media);
                }
            }
        }
    };

    private   void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixlavik.dlna.update_dmr");
        try {
            // Any exception from registration is ignored.
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Pauses playback, asks WifiUtil whether a renderer is in the device list, and opens
     * DNRActivity with the current entry only when the answer is 1; 0 shows a message, and any
     * other value does nothing.
     */
    private  void startDNRActivity() {

        try {
            if (videoView.isPlaying()) {
                // Setting isPause to 2 makes the tick keep the video paused while the casting
                // screen is open.
                isPause = 2;
                videoView.pause();
                play_pause.setBackgroundResource(R.drawable.play_focus_change);
            }

        } catch (IllegalStateException e) {

            e.printStackTrace();
        }

        Intent intent = null;

        Log.v(TAG, "DataList.DMRS.size:" + DataList.DMRS.size());
        int ret = WifiUtil.getInstance(this, mHandler).IsDmrInDevicelist();
        if (ret == 1) {
            intent = new Intent(PlayVideoActivity.this, com.actions.ipush2.library.activity.DNRActivity.class);
        } else if ( ret == 0) {
          WifiUtil.showDmrMessage(this, false);
		}

        if (intent != null) {
            // Passes the MIME type, the NetFile id or the local path, the index, and the title
            // text currently shown.
            intent.putExtra("filetype", "video/*");
            ICommFile commFile = fileList.get(position);
            if (commFile instanceof NetFile) {
                intent.putExtra("url", ((NetFile) commFile).getFileId());
            } else {
                intent.putExtra("url", ((JavaFile) commFile).getPath());
            }
            intent.putExtra("position", position);
            intent.putExtra("titleTxt", titleTxt.getText().toString());
            startActivity(intent);
        }

    }

    /**
     * 延时隐藏控制栏、标题和投射按钮
     */
    public void hideBar() {
        // Removing the pending runnable first restarts the 3 second timer, so each touch or key
        // press keeps the bar visible longer.
        mHandler.removeCallbacks(goneRunnable);
        mHandler.postDelayed(goneRunnable, 3000);
    }

    /**
     * 显示控制栏、标题和投射按钮
     */
    public void showBar() {
        // Only acts when the bar is hidden, so repeated calls do nothing until goneRunnable runs.
        if (relativeLayout.getVisibility() == View.GONE) {
            relativeLayout.setVisibility(View.VISIBLE);
            titleTxt.setVisibility(View.VISIBLE);
            jump_but.setVisibility(View.VISIBLE);
        }
    }

    private Runnable goneRunnable = new Runnable() {
        public void run() {
            relativeLayout.setVisibility(View.GONE);
            titleTxt.setVisibility(View.GONE);
            jump_but.setVisibility(View.GONE);
        }
    };

    class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            showBar();
            hideBar();
            // Returning true consumes the touch.
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any key shows the bar and restarts the hide timer before the key is handled.
        showBar();
        hideBar();

        sp = getSharedPreferences("com.ixlavik.dlna_preferences", MODE_PRIVATE);
        // Seek step as a percent of the bar, stored as text; "5" is the default.
        String seek_extent = sp.getString("seek_extent", "5");

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // judge if seekbar has fource,if it have ,then focus change to the
            // next
            play_pause.requestFocus();

            // DOWN moves focus to the buttons and turns off left/right seeking; UP turns it back
            // on and clears focus from whichever button holds it.
            isSeekBarHasFource = false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // judge if seekbar has fource,if it have ,when this key click,
            // focus should be change to the up
            isSeekBarHasFource = true;

            if (page_up.hasFocus()) {
                page_up.clearFocus();
            } else if (play_pause.hasFocus()) {
                play_pause.clearFocus();
            } else if (page_down.hasFocus()) {
                page_down.clearFocus();
            } else if (jump_but.hasFocus()) {
                jump_but.clearFocus();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // judge if seekbar has fource,if it have ,when this key click,
            // seekbar progress should spinclockwise

            if (isSeekBarHasFource) {
                // Worked example: step "5" with max 100 moves progress 40 to 45; on a 200000 ms
                // video that seeks to 90000 ms. Progress set by code reaches the seek-bar listener
                // with fromUser false, so the seek is done here.
                videoSeekBar.setProgress((int) (videoSeekBar.getProgress() + (Float.parseFloat(seek_extent) / 100)
                        * videoSeekBar.getMax()));

                if ((videoView != null) && (videoView.getDuration() > 0)) {

                    videoView.seekTo((int) ((videoSeekBar.getProgress() * 1.0 / videoSeekBar.getMax())
                            * videoView.getDuration()));

                } else {
                    return super.onKeyDown(keyCode, event);
                }

            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // judge if seekbar has fource,if it have ,when this key click,
            // seekbar progress should spinanticlockwise
            if (isSeekBarHasFource) {
                // Same as the right key, in the other direction; SeekBar clamps progress at 0.
                videoSeekBar.setProgress((int) (videoSeekBar.getProgress() - (Float.parseFloat(seek_extent) / 100)
                        * videoSeekBar.getMax()));

                if ((videoView != null) && (videoView.getDuration() > 0)) {

                    videoView.seekTo((int) ((videoSeekBar.getProgress() * 1.0 / videoSeekBar.getMax())
                            * videoView.getDuration()));

                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Queues a type 103 request for the given file id, with this activity's handler, on the
     * SendTrhead singleton; case 103 of the handler reads a "Title"/"Size" map. The net flag is
     * true only when mUrl starts with the http scheme prefix, so mUrl must already be set.
     */
    private void setTitleTxt(String FileId) {
        try {
            SendTrhead sendThread = com.actions.ipush2.library.thread.SendTrhead.getInstance();
            SendModle modle = new SendModle();
            modle.setContent(FileId);
            modle.setHandler(mHandler);
            modle.setType(103);
            modle.setIsNet(false);
            if (mUrl.startsWith("http://")) {
                modle.setIsNet(true);
            } else {
                modle.setIsNet(false);
            }
            sendThread.setSendQueue(modle);
            // The shared static flag is set before start, so the singleton thread is started only
            // once; later calls only enqueue.
            if (!com.actions.ipush2.library.thread.SendTrhead.isSendThreadStart()) {
                com.actions.ipush2.library.thread.SendTrhead.setSendThreadStart(true);
                sendThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
