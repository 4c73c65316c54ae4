/*
 * Runs the DLNA side of the app and a simple music player in one long-lived service. onCreate
 * starts the media server and control point once per process, then registers listeners. Control
 * point device updates become global broadcasts. Renderer commands become local broadcasts, or
 * open the matching DMR screen. The renderer commands share curUrl, lastUrl, mTitle, mType and
 * mPic_Url: OnSetAvTransportUrl writes them, and OnPlay, OnNext and OnPrevious read them. Music
 * playback walks fileList by mPosition through start, playNext and playPre, so setPlayList,
 * setCurrentPosition and setHandler must come before start. A phone listener pauses and resumes
 * around calls. A Wi-Fi receiver restarts the server and rediscovers devices after the link
 * returns.
 */
package com.actions.ipush2.library.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.actions.ipush2.library.activity.PlayMusicDMRActivity;
import com.actions.ipush2.library.activity.PlayVideoDMRActivity;
import com.actions.ipush2.library.activity.ShowPhotoDMRActivity;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.FileType;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.ImageModle;
import com.actions.ipush2.library.model.JavaFile;
import com.actions.ipush2.library.model.NetFile;
import com.actions.ipush2.library.model.SearchFile;
import com.actions.ipush2.library.thread.GetDMS_DMRThread;
import com.actions.ipush2.library.thread.ImageThread;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.library.tools.SearchFileMethod;
import com.actions.ipush2.library.tools.Tool_DMS;
import com.ixlavik.dlna.CtrlPt;
import com.ixlavik.renderer.PlayerDNRControl;
import com.ixlavik.server.DMS;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MediaPlaybackService extends Service {
    /**
     * Set only by getInstance, which builds one with the constructor when null, and reset to null
     * by onDestroy so that the next getInstance call builds a fresh object.
     */
    private static MediaPlaybackService service = null;
    private String TAG = "MediaPlaybackService";
    /**
     * Goes true only when a ringing or off-hook state actually paused playing music, so the idle
     * state resumes only playback that a call interrupted.
     */
    private boolean calling_flag = false;

    public static MediaPlaybackService getInstance() {
        if (service == null) {
            service = new MediaPlaybackService();
        }
        return service;
    }

    /**
     * Starts as true; both accessors lock on this instance.
     */
    private boolean mIsLinked = true;

    public synchronized boolean ismIsLinked() {
        return mIsLinked;
    }

    public synchronized void setmIsLinked(boolean mIsLinked) {
        this.mIsLinked = mIsLinked;
    }

    /**
     * Maps a path to a weakly held bitmap, so entries can lose their bitmap under memory pressure.
     * Only getImageCache creates the map. putImageCache and removeImageCache use the field as it
     * is, so getImageCache or setImageCache must run first or they throw NullPointerException.
     */
    private HashMap<String, WeakReference<Bitmap>> imageCache = null;

    public synchronized HashMap<String, WeakReference<Bitmap>> getImageCache() {
        if (imageCache == null) {
            imageCache = new HashMap<String, WeakReference<Bitmap>>();
        }
        return imageCache;
    }

    public synchronized void setImageCache(
            HashMap<String, WeakReference<Bitmap>> imageCache) {
        this.imageCache = imageCache;
    }

    public synchronized void putImageCache(String path, WeakReference<Bitmap> bitmap) {
        imageCache.put(path, bitmap);
    }

    public synchronized WeakReference<Bitmap> removeImageCache(String path) {
        return imageCache.remove(path);
    }

    /**
     * Holds bitmaps strongly, unlike imageCache, and follows the same rule: getThumbCache or
     * setThumbCache must run before putThumbCache or removeThumbCache.
     */
    private HashMap<String, Bitmap> thumbCache = null;

    public synchronized HashMap<String, Bitmap> getThumbCache() {
        if (thumbCache == null) {
            thumbCache = new HashMap<String, Bitmap>();
        }
        return thumbCache;
    }

    public synchronized void setThumbCache(HashMap<String, Bitmap> thumbCache) {
        this.thumbCache = thumbCache;
    }

    public synchronized void putThumbCache(String path, Bitmap bitmap) {
        thumbCache.put(path, bitmap);
    }

    public synchronized Bitmap removeThumbCache(String path) {
        return thumbCache.remove(path);
    }

    private List<ImageModle> thumbImage = null;

    public synchronized List<ImageModle> getThumbImage() {
        if (thumbImage == null) {
            // Wrapped with Collections.synchronizedList, so code that holds the returned list
            // outside these synchronized methods still gets locked single operations; iterating it
            // still needs a lock on the list.
            thumbImage = Collections.synchronizedList(new ArrayList<ImageModle>());
        }
        return thumbImage;
    }

    public synchronized void setThumbImage(List<ImageModle> thumbImage) {
        this.thumbImage = thumbImage;
    }

    public synchronized void addThumbImage(ImageModle imageModle) {
        thumbImage.add(imageModle);
    }

    /**
     * Removes by index; an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public synchronized ImageModle removeThumbImage(int position) {
        return thumbImage.remove(position);
    }

    private MyPhoneCallListener myPhoneCallListener;
    /**
     * OnPlay sets this to true after launching a DMR screen and onDestroy clears it. Together with
     * openType it decides whether a new item is broadcast to an open screen or opens a new one.
     */
    private static boolean activity_is_start = false;
    /**
     * StopService sets this to true and RestartService sets it back to false.
     */
    private static boolean needRestart = false;

    public static synchronized boolean isActivity_is_start() {
        return activity_is_start;
    }

    public static synchronized void setActivity_is_start(boolean activity_is_start) {
        MediaPlaybackService.activity_is_start = activity_is_start;
    }

    @Override
    public void onCreate() { // onCreate
        super.onCreate();

        // The listener is removed again in onDestroy with LISTEN_NONE.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
        myPhoneCallListener = new MyPhoneCallListener();
        tm.listen(myPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);


        FileType.writeFilterType(this);

        Log.d(TAG, "Common.isCtrlPtInit:" + Common.isCtrlPtInit);
        //init dms
        if (!Common.isCtrlPtInit) {
            String serverName = PreferenceManager
                    .getDefaultSharedPreferences(this).getString(
                            "setting_servername", "Server");
            DMS.start(serverName);

            CtrlPt.deviceInit();
            Common.isCtrlPtInit = true;
        }
        ctrlPt = new CtrlPt();
        ctrlPt.setOnUpdateLister(new CtrlPt.OnUpdateListener() {

            @Override
            public void OnUpdate(boolean isdms, String... arg) {
                Intent intent = new Intent();
                if (isdms) {
                    intent.setAction("com.ixlavik.dlna.update_dms");
                    intent.putExtra("action", arg[0]);
                    intent.putExtra("uuid", arg[1]);
                } else {
                    if (arg[0].equals("lost")) {
                        Log.e(TAG, "lost-----" + (arg[1] == null ? 0 : arg[1].length()));
                        intent.setAction("com.ixlavik.dlna.lost_dmr");
                        if (arg[1] == null || arg[1].equals("")) {
                            intent.setAction("com.ixlavik.dlna.update_dmr");
                            Log.d(TAG, "lost---xxxxDMR size = " + DataList.DMRS.size());
                            if (DataList.DMRS.size() > 0) {
                                for (int i = 0; i < DataList.DMRS.size(); i++) {
                                    if (DataList.DMRS.get(i).isChoose()) {
                                        CtrlPt.chooseDMR(DataList.DMRS.get(i)
                                                .getDMR_uuid());
                                        DataList.DMRS.get(i).setChoose(false);
                                        CtrlPt.stop();
                                    }
                                }
                                Tool_DMS.parseDMRs(null);
                                Log.v(TAG, "after clear, DMR size = " + DataList.DMRS.size());
                                CtrlPt.cleanDMRListRecord();
                            }
                        }


                    } else {
                        intent.setAction("com.ixlavik.dlna.update_dmr");
                    }
                    intent.putExtra("action", arg[0]);
                    intent.putExtra("uuid", arg[1]);
                }
                // Sent with Context.sendBroadcast rather than LocalBroadcastManager, so receivers
                // registered through the context get it; the renderer events below stay
                // in-process.
                sendBroadcast(intent);
            }
        });

        playerDNRControl = new PlayerDNRControl();
        playerDNRControl.setOnPlayLister(new PlayerDNRControl.OnPlayListener() {

            @Override
            public void OnPlay() {
                // A new item from SetAVTransportURI opens the screen for its type, or goes as
                // "start" to the open screen of that type; otherwise the open screen resumes.
                Intent intent = new Intent();
                if (Common.stringIsEmpty(curUrl) || curUrl.equals(lastUrl)) {
                    intent.setAction("play");
                    LocalBroadcastManager.getInstance(MediaPlaybackService.this).sendBroadcast(intent);
                    return;
                }
                // Recorded before dispatch, so later Play commands for the same URI only resume
                // instead of reopening the screen.
                lastUrl = curUrl;
                intent.putExtra("url", curUrl);
                intent.putExtra("title", mTitle);
                intent.putExtra("pic_url", mPic_Url);
                String kind = mType.startsWith("video") ? "video" : mType.startsWith("audio") ? "audio" : "image";
                if (isActivity_is_start() && kind.equals(openType)) {
                    intent.setAction("start");
                    LocalBroadcastManager.getInstance(MediaPlaybackService.this).sendBroadcast(intent);
                    return;
                }
                openType = kind;
                intent.setClass(MediaPlaybackService.this, kind.equals("video") ? PlayVideoDMRActivity.class
                        : kind.equals("audio") ? PlayMusicDMRActivity.class : ShowPhotoDMRActivity.class);
                // A Service context has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                setActivity_is_start(true);
            }
        });
        playerDNRControl.setOnPauseLister(new PlayerDNRControl.OnPauseListener() {

            @Override
            public void OnPause() {
                Intent intent = new Intent();
                Log.e(TAG, "sendBroadcast");
                intent.setAction("pause");
                LocalBroadcastManager.getInstance(MediaPlaybackService.this).sendBroadcast(intent);

            }
        });
        playerDNRControl.setOnStopLister(new PlayerDNRControl.OnStopListener() {

            @Override
            public void OnStop() {
                // Clearing lastUrl means a Play for the same URI after Stop is treated as new and
                // goes through the start/open path again.
                lastUrl = "";
                Intent intent = new Intent();
                Log.e(TAG, "sendBroadcast setOnStopLister");
                intent.setAction("stop");
                LocalBroadcastManager.getInstance(MediaPlaybackService.this).sendBroadcast(intent);
            }
        });
        playerDNRControl.setOnSeekLister(new PlayerDNRControl.OnSeekListener() {

            @Override
            public void OnSeek(String position) {
                // A null or empty position sends nothing.
                if (!Common.stringIsEmpty(position)) {
                    Intent intent = new Intent();
                    intent.setAction("seek");
                    intent.putExtra("position", position);
                    LocalBroadcastManager.getInstance(MediaPlaybackService.this).sendBroadcast(intent);
                }
            }
        });
        playerDNRControl.setOnSetAvTransportUrlLister(new PlayerDNRControl.OnSetAvTransportUrlListener() {

            @Override
            public void OnSetAvTransportUrl(String... arg) {
                Log.e(TAG, "OnSetAvTransportUrl enter");
                // At least URL, title and MIME type are needed; shorter calls are ignored. The
                // "avtransport" broadcast goes out before the fields change. With {"u", "t",
                // "audio/mpeg"}, mPic_Url keeps the previous item's value because no fourth value
                // is given.
                if (arg != null && arg.length > 2) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("avtransport");
                        LocalBroadcastManager.getInstance(MediaPlaybackService.this).sendBroadcast(intent);
                        Log.e(TAG, "OnSetAvTransportUrl curUrl = " + arg[0]);
                        Log.e(TAG, "OnSetAvTransportUrl mTitle = " + arg[1]);
                        Log.e(TAG, "OnSetAvTransportUrl mType = " + arg[2]);
                        Log.e(TAG, "OnSetAvTransportUrl mPic_Url = " + (arg.length > 3 ? arg[3] : ""));
                        curUrl = arg[0];
                        mTitle = arg[1];
                        mType = arg[2];
                        if (arg.length > 3) {
                            mPic_Url = arg[3];
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        playerDNRControl.setOnNextLister(new PlayerDNRControl.OnNextListener() {

            @Override
            public void OnNext() {
                // Marks the current URI as handled and sends it with "next". Emptying curUrl
                // afterwards makes the next OnPlay see an empty URL and only send "play", instead
                // of reopening the screen for a URI already passed on.
                lastUrl = curUrl;

                Intent intent = new Intent();
                Log.e(TAG, "sendBroadcast setOnNextLister");
                intent.setAction("next");
                intent.putExtra("url", curUrl);
                intent.putExtra("title", mTitle);
                intent.putExtra("pic_url", mPic_Url);
                LocalBroadcastManager.getInstance(MediaPlaybackService.this).sendBroadcast(intent);
                curUrl = "";
            }
        });
        playerDNRControl.setOnPreviousLister(new PlayerDNRControl.OnPreviousListener() {

            @Override
            public void OnPrevious() {
                // Mirrors OnNext: the current URI goes out with "previous", and curUrl is then
                // emptied so a following Play only resumes.
                lastUrl = curUrl;
                Intent intent = new Intent();
                Log.e(TAG, "sendBroadcast setOnNextLister");
                intent.setAction("previous");

                intent.putExtra("url", curUrl);
                intent.putExtra("title", mTitle);
                intent.putExtra("pic_url", mPic_Url);
                LocalBroadcastManager.getInstance(MediaPlaybackService.this).sendBroadcast(intent);

                curUrl = "";
            }
        });
        playerDNRControl.setOnGetDataListener(new PlayerDNRControl.OnGetDataListener() {

            @Override
            public void OnGetData(String type) {
                // The requested type is only logged; the "getdate" broadcast carries no extras.
                Log.e(TAG, "setOnGetDataListener type = " + type);
                Intent intent = new Intent();
                intent.setAction("getdate");
                LocalBroadcastManager.getInstance(MediaPlaybackService.this).sendBroadcast(intent);

            }
        });
        playerDNRControl.setOnSetMuteLister(new PlayerDNRControl.OnSetMuteListener() {
            @Override
            public void OnSetMute(String isMute) {
                AudioManager audioManager = (AudioManager) MediaPlaybackService.this.getSystemService(Context.AUDIO_SERVICE);
                // Only "1" and "0" act on the music stream; any other value, null included,
                // changes nothing. onDestroy unmutes the stream again.
                if ("1".equals(isMute)) {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                } else if ("0".equals(isMute)) {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }
            }
        });
        // Three actions are registered, but onReceive acts only on NETWORK_STATE_CHANGED_ACTION;
        // the other two are just logged.
        IntentFilter mApFilter = new IntentFilter();
        mApFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mApFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mApFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);

        registerReceiver(mReceiver, mApFilter);
    }

    //储存当前的url
    private String type = "";
    /**
     * The URI from the last SetAVTransportURI. It becomes "" after Next or Previous and null after
     * onDestroy.
     */
    private String curUrl = "";
    /**
     * The URI that OnPlay or Next/Previous last handed on. OnPlay compares curUrl against it to
     * tell a new item from a resume.
     */
    private String lastUrl = "";
    /** The kind of item ("video", "audio" or "image") of the renderer screen OnPlay opened. */
    private String openType = "";
    /**
     * Title, MIME type and picture URL of the pending item, filled by OnSetAvTransportUrl and sent
     * as extras with play, next and previous.
     */
    private String mTitle = "";
    private String mType = "";
    private String mPic_Url = "";


    public class MyPhoneCallListener extends PhoneStateListener {
        // 复写call_satte_changed这个函数
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // 这里的state是当前的通电状态，incomingNumber是电话的号码
            switch (state) // 根据电话状态来处理事件
            {
                case TelephonyManager.CALL_STATE_IDLE: // 零闲状态,及挂机
                    // Acts on the object from getInstance, and only when a call earlier paused it;
                    // the flag is then cleared so later idle states do nothing.
                    if (calling_flag) {
                        Log.i("PlaybackDebug", "挂断？");

                        if (!MediaPlaybackService.getInstance().isPlaying()) {
                            MediaPlaybackService.getInstance().play();

                        }
                        calling_flag=false;

                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 响铃状态,来电

                    Log.i("PlaybackDebug", "来电");
                    // Pauses only music that is playing, so the flag is set only when this
                    // listener caused the pause. Ringing followed by off-hook pauses once; the
                    // second check finds nothing playing.
                    if (MediaPlaybackService.getInstance().isPlaying())
                    {
                        MediaPlaybackService.getInstance().pause();
                        calling_flag=true;

                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:   // 摘机状态,通话
                    Log.i("PlaybackDebug", "正在通话");
                    if (MediaPlaybackService.getInstance().isPlaying())
                    {
                        MediaPlaybackService.getInstance().pause();
                        calling_flag=true;

                    }
                    break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }

    @Override
    public void onDestroy() {// onDestroy
        super.onDestroy();

        // Every step shares one try, so an exception partway, for example from unregisterReceiver,
        // skips all steps after it.
        try {

            //销毁广播
            unregisterReceiver(mReceiver);
            ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(myPhoneCallListener,
                    PhoneStateListener.LISTEN_NONE);

            //销毁更新获取dms,dmr列表的线程
            GetDMS_DMRThread.getInStance(this).setGetDMS_DMRThreadStart(false);
            // Each worker is told to stop before its singleton is released.
            GetDMS_DMRThread.release();

            //销毁图片线程
            ImageThread.getInstance().setImageThreadStart(false);
            ImageThread.release();

            Log.e(TAG, "MediaPlaybackService onDestroy");
            //销毁音乐相关
            if (mMediaPlayer != null) {
                // stop is called only while playing; release then frees the player in any state.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            //清除缓存
            if (imageCache != null) {
                imageCache.clear();
                imageCache = null;
            }
            type = null;
            curUrl = null;
            lastUrl = null;
            mTitle = null;
            mType = null;
            setActivity_is_start(false);
            // setPlayList(null) drops the music list without emptying the caller's list. The photo
            // list is held by reference, so clearing it empties that list for every holder.
            setPlayList(null);
            if (fileList != null) {
                fileList.clear();
                fileList = null;
            }
            if (photoList != null) {
                photoList.clear();
                photoList = null;
            }
            // Dropping the static reference makes the next getInstance build a new object.
            service = null;

            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            // Undoes any mute left by an OnSetMute("1") call.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onStart(Intent intent, int startId) { // Start
        super.onStart(intent, startId);
        Log.d(TAG, "onStart intent:" + intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand intent:" + intent);
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which this method only logs.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {// onUnbind
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) { // onBind
        // Binding is not offered; a null binder means bindService gets no connection to this
        // service.
        return null;
    }

    /**
     * At most one player is kept: start releases the old one before creating the next, and stop
     * and onDestroy release it and set it to null.
     */
    private MediaPlayer mMediaPlayer = null;
    private List<ICommFile> fileList = null;
    private List<ICommFile> photoList = null;
    /**
     * Index into fileList. playNext and playPre move it and step it back when the move would leave
     * the list, so a failed move leaves it unchanged.
     */
    private int mPosition = 0;
    /**
     * Only stored and returned by setCurrentPath and getCurrentPath; playback does not read it.
     */
    private String mPath = "";
    private int bufferPercentage = 0;
    private final int SHOW_MUSIC_NOTICE = 1;



    /**
     * Gets 92 after a track starts preparing, 90 when the list has no next track, and -91 on
     * errors with arg1 carrying the MediaPlayer error code. start sends 92 without a null check,
     * so set this first.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Returns the last percentage from onBufferingUpdate. start does not reset it, so a new track
     * reports the previous track's value until its first update.
     */
    public int getBufferPercentage() {
        if (mMediaPlayer != null) {
            return bufferPercentage;
        } else {
            return 0;
        }
    }

    /**
     * For NetFile and SearchFile items the URL is used; any other item uses its path. Returns ""
     * when there is no list. mPosition must be in range, or get throws.
     */
    public String getCurMusicPath() {
        String path = "";
        if (fileList != null) {
            if (fileList.get(mPosition) instanceof NetFile) {
                path = ((NetFile) fileList.get(mPosition)).getmUrl();
            } else if (fileList.get(mPosition) instanceof SearchFile) {
                path = ((SearchFile) fileList.get(mPosition)).getmUrl();
            } else {
                path = fileList.get(mPosition).getPath();
            }
        }
        return path;
    }

    public void setCurMusicPath(String curMusicPath) {

    }

    public int getCurPlayType() {
        return 0;
    }

    public void setCurPlayType(int playType) {

    }

    public void setPlayVolume() {
    }

    /**
     * Without a player this returns false, so the phone listener never pauses or records a call
     * when nothing was started.
     */
    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    private String fileId = "";

    /**
     * The path argument is the data source. fileId comes from the item at mPosition, and anything
     * that is neither NetFile nor SearchFile must be a JavaFile. Any exception, including a bad
     * cast or a null mHandler, is caught, logged and told to the handler as -91 with
     * MEDIA_ERROR_UNKNOWN.
     */
    public void start(String path) {
        try {
            Log.i("PlaybackDebug", "here we go");
            if (fileList.get(mPosition) instanceof NetFile) {
                fileId = ((NetFile) fileList.get(mPosition)).getFileId();
            } else if (fileList.get(mPosition) instanceof SearchFile) {
                // A SearchFile first moves the search browser with its uuid and fileId before the
                // player is rebuilt.
                SearchFileMethod.getInstance().cdPath(((SearchFile) fileList.get(mPosition)).getmUUID(), ((SearchFile) fileList.get(mPosition)).getFileId());
                fileId = ((SearchFile) fileList.get(mPosition)).getFileId();
            } else {
                fileId = ((JavaFile) fileList.get(mPosition)).getPath();

            }
            // The old player is stopped and released before a new one is made, so two tracks never
            // play at once.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setOnPreparedListener(onPreparedListener);
            mMediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
            mMediaPlayer.setOnErrorListener(onErrorListener);
            // Preparation runs asynchronously. onPreparedListener then starts playback, and
            // failures arrive through onErrorListener rather than as exceptions here.
            mMediaPlayer.prepareAsync();
            mHandler.sendEmptyMessage(92);
        } catch (Exception e) {
            e.printStackTrace();
            if (mHandler != null) {
                mHandler.obtainMessage(-91, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0).sendToTarget();
            }
        }
    }


    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.e(TAG, "onCompletionListener");
            if (mMediaPlayer != null) {
                try {
                    boolean success = playNext();
                    Log.i("position", success + "");
                    if (success) {
                        start(getCurMusicPath());
                        if (mHandler != null) {
                            Message msg = mHandler
                                    .obtainMessage();
                            msg.what = 92;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        if (mHandler != null) {
                            Message msg = mHandler
                                    .obtainMessage();
                            msg.what = 90;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Reports -91 with arg1 = what, then skips to the next track the same way completion
            // does. Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            Log.e(TAG, "onError");
            if (mMediaPlayer != null) {
                if (mHandler != null) {
                    Message msg = mHandler
                            .obtainMessage();
                    msg.arg1 = what;
                    msg.what = -91;
                    mHandler.sendMessage(msg);
                }
                try {
                    boolean success = playNext();
                    if (success) {
                        start(getCurMusicPath());
                        if (mHandler != null) {
                            Message msg = mHandler
                                    .obtainMessage();
                            msg.what = 92;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        if (mHandler != null) {
                            Message msg = mHandler
                                    .obtainMessage();
                            msg.what = 90;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    };
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts as soon as preparation finishes; there is no separate start command.
            play();
        }
    };

    /**
     * Starts or resumes the current player; called after preparation and when a call ends. Without
     * a player it does nothing.
     */
    public void play() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public int playCurrentPosition() {
        return mPosition;
    }

    public void setCurrentPosition(int position) {
        mPosition = position;
    }

    public void setCurrentPath(String path) {
        mPath = path;
    }

    public String getCurrentPath() {
        return mPath;
    }

    /**
     * Duration in milliseconds from MediaPlayer, or 0 when no player exists.
     */
    public int playDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    /**
     * Only selects the item and returns the source id; it does not start playback. Example: with 3
     * items, index 3 returns "" and leaves mPosition unchanged. NetFile and SearchFile return the
     * fileId rather than the URL. A SearchFile also moves the browser to its parent path.
     */
    public String playMusicOnIndex(int curIndex) {
        String path = "";
        if (fileList != null && curIndex < fileList.size() && curIndex >= 0) {
            mPosition = curIndex;

            if (fileList.get(mPosition) instanceof NetFile) {
                Log.i("PlaybackDebug", "here we go");
                path = ((NetFile) fileList.get(mPosition)).getFileId();
            } else if (fileList.get(mPosition) instanceof SearchFile) {
                SearchFileMethod.getInstance().cdPath(((SearchFile) fileList.get(mPosition)).getmUUID(), ((SearchFile) fileList.get(mPosition)).getmParentPath());
                path = ((SearchFile) fileList.get(mPosition)).getFileId();
            } else {
                path = fileList.get(mPosition).getPath();
            }
        }
        return path;
    }

    /**
     * Advances mPosition and loads fileId without starting playback; callers then use
     * start(getCurMusicPath()). Example: with 3 items and mPosition 2, it becomes 3, which is not
     * below the size, so it steps back to 2 and returns false. Items that are neither NetFile nor
     * SearchFile must be JavaFile, or the cast throws to the caller.
     */
    public boolean playNext() {
        boolean isNext = false;
        if (fileList != null) {
            mPosition = mPosition + 1;
            if (mPosition < fileList.size()) {
                if (fileList.get(mPosition) instanceof NetFile) {
                    fileId = ((NetFile) fileList.get(mPosition))
                            .getFileId();
                } else if (fileList.get(mPosition) instanceof SearchFile) {
                    if ((mPosition - 1) >= 0) {
                        String uuidcurrent = ((SearchFile) fileList.get(mPosition)).getmUUID();
                        String uuidpre = ((SearchFile) fileList.get(mPosition - 1)).getmUUID();
                        Log.e(TAG, "page_down  uuidcurrent======" + uuidcurrent);
                        Log.e(TAG, "page_down  uuidpre======" + uuidpre);
                        // When the previous item's uuid is different and both are non-empty, the
                        // next item lives on another server, so the search browser changes to that
                        // server's parent path. Otherwise the control point goes down into the
                        // parent path with cddown.
                        if (!Common.stringIsEmpty(uuidpre) && !Common.stringIsEmpty(uuidcurrent) && !uuidcurrent.equals(uuidpre)) {
                            SearchFileMethod.getInstance().cdPath(((SearchFile) fileList.get(mPosition)).getmUUID(), ((SearchFile) fileList.get(mPosition)).getmParentPath());
                        } else {
                            CtrlPt.cddown(((SearchFile) fileList.get(mPosition)).getmParentPath());
                        }
                    }
                    fileId = ((SearchFile) fileList.get(mPosition)).getFileId();
                } else {
                    fileId = ((JavaFile) fileList.get(mPosition)).getPath();
                }
                isNext = true;
            } else {
                mPosition = mPosition - 1;
            }
        }
        return isNext;
    }

    /**
     * Mirror of playNext. Example: mPosition 0 becomes -1, fails the range check, returns to 0 and
     * returns false. NetFile and SearchFile update fileId; other items leave fileId as it was.
     */
    public boolean playPre() {
        boolean isPre = false;
        if (fileList != null) {
            mPosition = mPosition - 1;
            if (mPosition >= 0 && mPosition < fileList.size()) {

                if (fileList.get(mPosition) instanceof NetFile) {
                    fileId = ((NetFile) fileList.get(mPosition))
                            .getFileId();
                } else if (fileList.get(mPosition) instanceof SearchFile) {
                    if ((mPosition + 1) < fileList.size()) {
                        String uuidcurrent = ((SearchFile) fileList.get(mPosition)).getmUUID();
                        String uuidpre = ((SearchFile) fileList.get(mPosition + 1)).getmUUID();
                        Log.e(TAG, "page_up  uuidcurrent======" + uuidcurrent);
                        Log.e(TAG, "page_up  uuidpre======" + uuidpre);
                        // Compares against the following item: a different non-empty uuid means
                        // the previous item is on another server, so the browser changes server;
                        // otherwise cddown is used.
                        if (!Common.stringIsEmpty(uuidpre) && !Common.stringIsEmpty(uuidcurrent) && !uuidcurrent.equals(uuidpre)) {
                            Log.e(TAG, "SearchFileMethod.getInstance().cdPath");
                            SearchFileMethod.getInstance().cdPath(((SearchFile) fileList.get(mPosition)).getmUUID(), ((SearchFile) fileList.get(mPosition)).getmParentPath());
                        } else {
                            CtrlPt.cddown(((SearchFile) fileList.get(mPosition)).getmParentPath());
                        }
                    }
                    fileId = ((SearchFile) fileList.get(mPosition)).getFileId();
                }
                isPre = true;
            } else {
                mPosition = mPosition + 1;
            }
        }
        return isPre;
    }

    /**
     * Position in milliseconds, or 0 when no player exists.
     */
    public int getCurPlayPositon() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public void seekTo(int position) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(position);
        }
    }

    /**
     * Releases the player but keeps fileList and mPosition, so a later start can begin the same
     * track again.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public IBinder asBinder() {
        return null;
    }

    /**
     * The previously held list object is cleared before being replaced. Passing the list that is
     * already held therefore empties it.
     */
    public void setPhotoPlayList(List<ICommFile> fileList) {
        if (photoList != null) {
            photoList.clear();
        }
        this.photoList = fileList;

    }

    public List<ICommFile> getPhotoPlayList() {
        return photoList;
    }

    /**
     * Stores the caller's list by reference; later changes to that list change the play list.
     */
    public void setPlayList(List<ICommFile> fileList) {
        this.fileList = fileList;
    }

    public List<ICommFile> getPlayList() {
        return fileList;
    }

    public ICommFile getCurrentFile() {
        // Returns null when there is no list or mPosition is past the end. A negative mPosition is
        // not checked and throws.
        return fileList != null && mPosition < fileList.size() ? fileList
                .get(mPosition) : null;
    }

    public String getUrlType(String fileName) {
        String mimeType = "";
        int index = fileName.lastIndexOf(".");
        index += 1;
        if (index != 0) {
            try {
                mimeType = fileName.substring(index);
                String suffix = mimeType.toLowerCase().trim();
                String imageType = this.getSharedPreferences("image",
                        Context.MODE_PRIVATE).getString(suffix, null);
                String audioType = this.getSharedPreferences("audio",
                        Context.MODE_PRIVATE).getString(suffix, null);
                String videoType = this.getSharedPreferences("video",
                        Context.MODE_PRIVATE).getString(suffix, null);
                if (audioType != null) {
                    mimeType = "audio/*";
                } else if (videoType != null) {
                    mimeType = "video/*";
                } else if (imageType != null) {
                    mimeType = "image/*";
                } else if (suffix.equals("apk")) {
                    mimeType = "apk/*";
                } else if (suffix.equals("m3u8")) {
                    mimeType = "video/*";
                }
            } catch (Exception e) {
            }
        }
        return mimeType;
    }

    public String getTitle() {
        String str = "";
        // Returns "" unless mPosition lies inside the list.
        if (fileList != null && mPosition >= 0 && mPosition < fileList.size()) {
            str = fileList.get(mPosition).getName();
        }
        return str;
    }

    private HashMap<String, String> detailMap = null;

    private Handler mHandler = null;
    private PlayerDNRControl playerDNRControl = null;

    private CtrlPt ctrlPt = null;


    /**
     * Armed on DISCONNECTED when any DMR or DMS was listed. It triggers RestartService2 and
     * rediscovery on the next CONNECTED and is then cleared, so reconnecting with no known devices
     * does nothing.
     */
    private boolean restart_service = false;




    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "MediaPlaybackService->mReceiver onReceive:" + action);
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
                Log.d(TAG, "MediaPlaybackService->mReceiver NetworkInfo:" + ni.getState() + " bssid:" + bssid);
                // While the link goes down, every chosen renderer is selected, unmarked and told
                // to stop, the same way the control point's lost-all update does.
                if (ni.getState().equals(NetworkInfo.State.DISCONNECTING)) {
                    int i = 0;
                    for (; i < DataList.DMRS.size(); i++) {
                        if (DataList.DMRS.get(i).isChoose()) {
                            CtrlPt.chooseDMR(DataList.DMRS
                                    .get(i).getDMR_uuid());
                            DataList.DMRS.get(i).setChoose(false);
                            CtrlPt.stop();
                        }
                    }
                } else if (ni.getState().equals(NetworkInfo.State.DISCONNECTED)) {

                    Log.d(TAG, "DMR size = " + DataList.DMRS.size());
                    if (DataList.DMRS.size() > 0) {

                        restart_service = true;

                    }
                    Log.d(TAG, "DMS size = " + DataList.DMSS.size());
                    if (DataList.DMSS.size() > 0) {

                        restart_service = true;
                    }
                } else if (ni.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // The received Wi-Fi intent is reused: its action is changed and it is
                    // rebroadcast. The update_dmr and update_dms broadcasts therefore carry the
                    // Wi-Fi extras too.
                    if (restart_service) {
                        RestartService2();

                        String[] devices = (String[]) CtrlPt.discoveryDMR();
                        int i = 0;
                        for (; i < devices.length; i++) {
                            Log.v(TAG, "DMRs-" + i + ": " + devices[i]);
                        }
                        // 解析DMR
                        Tool_DMS.parseDMRs(devices);

                        for (i = 0; i < DataList.DMRS.size(); i++) {
                            Log.v(TAG, "DataList.DMRS.get" + i + ": "
                                    + DataList.DMRS.get(i).getDevName());
                        }
                        intent.setAction("com.ixlavik.dlna.update_dmr");
                        sendBroadcast(intent);

                        devices = (String[]) CtrlPt.discoveryDMS();
                        for (i = 0; i < devices.length; i++) {
                            Log.v(TAG, "DMSs-" + i + ": " + devices[i]);
                        }
                        // 解析DMS服务器
                        Tool_DMS.parseDMSs(devices);
                        for (i = 0; i < DataList.DMSS.size(); i++) {
                            Log.v(TAG, "DataList.DMSS.get" + i + ": "
                                    + DataList.DMSS.get(i).getDevName());
                        }
                        intent.setAction("com.ixlavik.dlna.update_dms");
                        sendBroadcast(intent);

                        restart_service = false;
                    }
                }
            }
        }

        // Stops the renderer, then the media server only when "setting_share" is 0, then the
        // control point, and sets needRestart. sendEmptyMessageDelayed only queues message 1 for
        // 5000 ms later and returns at once, so it does not delay the calls after it. mHandler
        // must be set, or the catch swallows the failure and the later steps are skipped.
        public void StopService() {
            try {
                Log.v(TAG, "Enter StopService");
                PlayerDNRControl.deviceStop();

                int share = PreferenceManager.getDefaultSharedPreferences(
                        getBaseContext()).getInt("setting_share", 0);
                if (share == 0) {
                    DMS.stop();
                }

                mHandler.sendEmptyMessageDelayed(
                        1, 5000);

                Log.v(TAG, "in StopService, ready to call devicestop");
                CtrlPt.deviceStop();
                Log.v(TAG, "in StopService, finish call devicestop");

                needRestart = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A "setting_share" of 1 skips the media server. Any other value starts it, and a -20009
        // result leads to one stop and one retry. If the server still fails and the setting was 0,
        // it becomes -1. The renderer is started under "setting_playername" (default "Renderer")
        // with the same single retry, and devices are rediscovered only when CtrlPt.deviceInit
        // returns 0. The delayed handler messages return at once and do not pause these steps.
        public void RestartService() {
            final SharedPreferences mPreferences = PreferenceManager
                    .getDefaultSharedPreferences(getBaseContext());
            final SharedPreferences.Editor editor = mPreferences.edit();

            int share = mPreferences.getInt("setting_share", 0);
            Log.v(TAG, "Enter RestartService, setting share = " + share);
            if (share != 1) {
                Log.e(TAG, "ready to start dms server");
                int dmisStart = DMS
                        .start(mPreferences.getString("setting_servername",
                                "Server"));

                Log.e(TAG, " Dms.start= " + dmisStart);
                if (dmisStart == -20009) {
                    Log.i("DmsDebug", "dmisStart == -20009     Dms.start= "
                            + dmisStart);

                    DMS.stop();
                    mHandler.sendEmptyMessageDelayed(
                            1, 1000);
                    dmisStart = DMS
                            .start(mPreferences.getString("setting_servername",
                                    "Server"));
                }
                if (dmisStart != 0) {
                    Log.i("DmsDebug", "   if   Dms.start= " + dmisStart);
                    int share2 = mPreferences.getInt("setting_share", 0);
                    if (share2 == 0) {
                        Log.i("DmsDebug", "2   if   Dms.start= "
                                + dmisStart);
                        // After this write, later restarts still try the server, since -1 is not
                        // 1, but StopService no longer stops it, since it only acts on 0.
                        editor.putInt("setting_share", -1);
                        editor.commit();
                    }
                }
            }


            Log.e(TAG, "in RefreshThread run, start dmr, dmr name = "
                    + mPreferences.getString("setting_playername", "Renderer"));

            int dmrisStart = PlayerDNRControl.deviceStart(mPreferences
                    .getString("setting_playername", "Renderer"));
            Log.e(TAG, "after dms start, dmisStart = "
                    + String.valueOf(dmrisStart));
            if (dmrisStart == -20009) {
                PlayerDNRControl.deviceStop();
                mHandler.sendEmptyMessageDelayed(
                        1, 1000);
                Log.e(TAG, "in RefreshThread run, start dmr again ");
                dmrisStart = PlayerDNRControl.deviceStart(mPreferences
                        .getString("setting_playername", "Renderer"));
                Log.e(TAG, "after dms start 2, dmisStart = "
                        + String.valueOf(dmrisStart));
            }

            if (CtrlPt.deviceInit() == 0) {
                mHandler.sendEmptyMessageDelayed(
                        1, 1500);

                Log.e(TAG, "ready to discovery DMR and DMS");
                // Discovery and parsing of both lists run while holding Common.syncObj, so other
                // code synchronized on that object does not interleave with these updates.
                synchronized (Common.syncObj) {
                    Log.e(TAG, "Before discoveryDMR");
                    String[] DMRSs = (String[]) CtrlPt.discoveryDMR();
                    Log.e(TAG, "after discoveryDMR, dmrs = "
                            + DMRSs);
                    Tool_DMS.parseDMRs(DMRSs);
                    String[] DMSSs = (String[]) CtrlPt.discoveryDMS();
                    Log.e(TAG, "Before parse DMS");
                    Tool_DMS.parseDMSs(DMSSs);

                }
            }

            needRestart = false;
        }

        // Same media server start, retry and "setting_share" handling as RestartService, but it
        // checks mHandler for null. It leaves the renderer, control point init and needRestart
        // alone; onReceive does the discovery after calling it.
        public void RestartService2() {
            final SharedPreferences mPreferences = PreferenceManager
                    .getDefaultSharedPreferences(getBaseContext());
            final SharedPreferences.Editor editor = mPreferences.edit();

            int share = mPreferences.getInt("setting_share", 0);
            Log.v(TAG, "Enter RestartService, setting share = " + share);
            if (share != 1) {
                Log.e(TAG, "ready to start dms server");
                int dmisStart = DMS
                        .start(mPreferences.getString("setting_servername",
                                "Server"));

                Log.e(TAG, " Dms.start= " + dmisStart);
                if (dmisStart == -20009) {
                    Log.i(TAG, "dmisStart == -20009  Dms.start= "
                            + dmisStart);
                    DMS.stop();
                    Log.i(TAG, "handler = " + mHandler);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(
                                1, 1000);
                    }

                    dmisStart = DMS
                            .start(mPreferences.getString("setting_servername",
                                    "Server"));
                }
                if (dmisStart != 0) {
                    int share2 = mPreferences.getInt("setting_share", 0);
                    if (share2 == 0) {
                        editor.putInt("setting_share", -1);
                        editor.commit();
                    }
                }
            }
        }
    };

}
