/*
 * Connects the native "dmr" library to Java listeners for playback commands. The static
 * initializer loads the library and builds one instance, whose constructor hands itself to
 * nativesetup and creates an EventHandler on a looper. Each postEvent overload takes that instance
 * as player_ref, packs its strings into a Bundle under "url", "arg2", "type" and "pic_url", and
 * queues a Message whose what is the event code. handleMessage later runs on the looper's thread,
 * unpacks the Bundle and calls the one listener registered for that code. The other static natives
 * start, stop, rename and report status of the device.
 */
package com.ixlavik.renderer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class PlayerDNRControl
{
    /**
     * Set to the instance built in the static initializer, then overwritten by every postEvent
     * call with the player_ref it receives.
     */
    private static PlayerDNRControl mp = null;

    private static String TAG = "Player";

    /**
     * Event codes arrive as msg.what.
     */
    final int PLAY_NEXT = 1;
    final int PLAY_PAUSE = 3;
    final int PLAY_PLAY = 5;
    final int PLAY_PREVIOUS = 7;
    final int PLAY_SEEK = 9;
    final int PLAY_STOP = 11;
    /**
     * The event codes are compile-time constants, so handleMessage can use them as case labels;
     * for this code it reads "url", "arg2" (the title), "type" and "pic_url".
     */
    final int PLAY_SETAVTRANSPORTURI = 13;
    final int PLAY_SETVOLUME = 15;
    final int PLAY_SETMUTE = 17;
    final int PLAY_GETDATA = 19;

    static
    {
        try
        {
            // A failed load is caught and not logged, so class initialization still reaches the
            // constructor, whose nativesetup call needs this library.
            System.loadLibrary("dmr");
        } catch (UnsatisfiedLinkError e)
        {
        }
        // Creating the instance here means nativesetup runs when the class is first initialized,
        // on whatever thread triggers that.
        mp = new PlayerDNRControl();
    }
    public PlayerDNRControl()
    {
        Log.e(TAG, "nativesetup--");
        // The native side receives this instance before mHandler is assigned; any postEvent in
        // that gap finds mHandler null and drops the event.
        nativesetup(this);

        Looper looper;
        // The current thread's looper is preferred, so listeners run on the initializing thread if
        // it has one; otherwise they run on the main thread, and with neither, mHandler stays null
        // and every event is dropped.
        if ((looper = Looper.myLooper()) != null)
        {
            mHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null)
        {
            mHandler = new EventHandler(this, looper);
        } else
        {
            mHandler = null;
        }
        Log.e(TAG, "nativesetup");
    }

    /**
     * Each setter replaces the single listener for its event; passing null turns that event off,
     * since handleMessage checks for null first.
     */
    public void setOnPlayLister(OnPlayListener mOnPlayListener)
    {
        this.mOnPlayListener = mOnPlayListener;
    }

    public void setOnNextLister(OnNextListener mOnNextListener)
    {
        this.mOnNextListener = mOnNextListener;
    }

    public void setOnPauseLister(OnPauseListener mOnPauseListener)
    {
        this.mOnPauseListener = mOnPauseListener;
    }

    public void setOnPreviousLister(OnPreviousListener mOnPreviousListener)
    {
        this.mOnPreviousListener = mOnPreviousListener;
    }

    public void setOnSeekLister(OnSeekListener mOnSeekListener)
    {
        this.mOnSeekListener = mOnSeekListener;
    }

    public void setOnStopLister(OnStopListener mOnStopListener)
    {
        this.mOnStopListener = mOnStopListener;
    }

    public void setOnSetAvTransportUrlLister(
            OnSetAvTransportUrlListener mOnSetAvTransportUrlListener)
    {
        this.mOnSetAvTransportUrlListener = mOnSetAvTransportUrlListener;
    }


    public interface OnNextListener
    {
        public void OnNext();
    }

    public interface OnPauseListener
    {
        public void OnPause();
    }

    public interface OnPlayListener
    {
        public void OnPlay();
    }

    public interface OnPreviousListener
    {
        public void OnPrevious();
    }

    public interface OnSeekListener
    {
        /**
         * The position arrives as the Bundle string "arg2", unparsed.
         */
        public void OnSeek(String position);
    }

    public interface OnStopListener
    {
        public void OnStop();
    }

    public interface OnSetAvTransportUrlListener
    {
        /**
         * handleMessage always passes four strings, in the order url, title, type, pic_url; any of
         * them may be empty or null depending on which postEvent overload queued the event.
         */
        public void OnSetAvTransportUrl(String... arg);
    }

    public interface OnSetMuteListener
    {
        public void OnSetMute(String isMute);
    }

    public interface OnGetDataListener
    {
        public void OnGetData(String data);
    }

    /**
     * A non-static inner class, so handleMessage reads the listener fields of the enclosing
     * instance directly.
     */
    private class EventHandler extends Handler
    {
        private PlayerDNRControl mPlayerDNRControl;
        public EventHandler(PlayerDNRControl mp, Looper looper)
        {
            super(looper);
            mPlayerDNRControl = mp;
        }

        @Override
        public void handleMessage(Message msg)
        {
            Log.e(TAG, "handleMessage! msg.what = " + msg.what);
            Bundle bundle = msg.getData();
            // An event whose listener is null is only logged (for some codes) and otherwise
            // ignored; unknown codes fall to default and do nothing.
            switch (msg.what)
            {
                case PLAY_NEXT:
                    if (mOnNextListener != null)
                    {
                        Log.e(TAG, "invokeListener        " + PLAY_NEXT);
                        mOnNextListener.OnNext();
                    }
                    break;
                case PLAY_PAUSE:
                    if (mOnPauseListener != null)
                    {
                        Log.e(TAG, "invokeListener        " + PLAY_PAUSE);
                        mOnPauseListener.OnPause();
                    }
                    break;
                case PLAY_PLAY:
                    if (mOnPlayListener != null)
                    {
                        Log.e(TAG, "invokeListener        PLAY_PLAY");
                        mOnPlayListener.OnPlay();
                    }
                    break;
                case PLAY_PREVIOUS:
                    if (mOnPreviousListener != null)
                    {
                        Log.e(TAG, "invokeListener        PLAY_PREVIOUS");
                        mOnPreviousListener.OnPrevious();
                    }
                    break;
                case PLAY_SEEK:
                    if (mOnSeekListener != null)
                    {
                        Log.e(TAG, "mOnSeekListener        PLAY_SEEK");
                        // "arg2" holds the second string: arg2 of the two-string postEvent, or
                        // args[1] of the array form.
                        String position = bundle.getString("arg2");
                        Log.e(TAG, "urlGet = " + position);
                        mOnSeekListener.OnSeek(position);
                    }
                    break;
                case PLAY_STOP:
                    if (mOnStopListener != null)
                    {
                        Log.e(TAG, "mOnSeekListener        PLAY_STOP");
                        mOnStopListener.OnStop();
                    }
                    break;
                case PLAY_SETAVTRANSPORTURI:
                    if (mOnSetAvTransportUrlListener != null)
                    {
                        Log.e(TAG, "invokeListener        PLAY_SETAVTRANSPORTURI");
                        
                        // From the array form of postEvent these are args[0..3]; from the
                        // two-string form, type and pic_url were never put, so getString returns
                        // null for them.
                        String url = bundle.getString("url");
                        String title = bundle.getString("arg2");
                        String type = bundle.getString("type");
                        String pic_url = bundle.getString("pic_url");

                        Log.e(TAG, "urlGet = " + url);
                        Log.e(TAG, "invokeListener        PLAY_SETAVTRANSPORTURI title = " + title);
                        Log.e(TAG, "invokeListener        PLAY_SETAVTRANSPORTURI type = " + type);
                        Log.e(TAG, "invokeListener        PLAY_SETAVTRANSPORTURI pic_url = "
                                + pic_url);
                        mOnSetAvTransportUrlListener.OnSetAvTransportUrl(url, title,
                                type, pic_url);
                    }
                    break;
                case PLAY_SETVOLUME:
                    break;
                case PLAY_SETMUTE:
                    if (mSetMuteListener != null)
                    {
                        Log.e(TAG, "invokeListener        mSetMuteListener");
                        // The mute state is passed on as the raw "arg2" string, not converted to a
                        // boolean.
                        String isMute = bundle.getString("arg2");

                        Log.e(TAG, "invokeListener        mSetMuteListener  isMute = " + isMute);

                        mSetMuteListener.OnSetMute(isMute);
                    }
                    break;
                case PLAY_GETDATA:
                    Log.e(TAG, "invokeListener PLAY_GETDATA");
                    if (mOnGetDataListener != null)
                    {
                        Log.e(TAG, "invokeListener        PLAY_GETDATA  mOnGetDataListener != null");
                        // The data delivered to the listener is whatever was stored under "url",
                        // that is arg1 or args[0].
                        String url = bundle.getString("url");
                        mOnGetDataListener.OnGetData(url);
                    }
                    break;
                case 0:
                    Log.e(TAG, "just for test + msg = " + msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    }

    // static native
    public native static void nativesetup(Object playcontrol);

    public native static void writeData(String position, String duration);

    public native static String EncryptUri(String uri);

    /**
     * Array form: url, title and type are filled only when at least three strings arrive, pic_url
     * only when four do. Example: {"u","t","video"} gives url "u", arg2 "t", type "video", pic_url
     * ""; a two-element array leaves all four as "".
     */
    private static void postEvent(Object player_ref, int eventType, String[] args)
    {
        Log.e(TAG, "postEvent 1");
        Log.e(TAG, "eventType = " + eventType);
        for (int i = 0; i < args.length; i++)
        {
            Log.e(TAG, "arg2[ " + i + "]=" + args[i]);
        }
        // Replaces the static instance with the caller's reference, so mp always tracks the latest
        // posted player.
        mp = (PlayerDNRControl) player_ref;
        if (mp == null)
            Log.d(TAG, "mp=null,so return in pustEvent");
        else
        {
            if (mp.mHandler != null)
            {
                try
                {
                    String url = "";
                    String title = "";
                    String type = "";
                    String pic_url = "";
                    if (args.length > 2)
                    {
                        url = args[0];
                        title = args[1];
                        type = args[2];
                    }
                    if (args.length > 3)
                    {
                        pic_url = args[3];
                    }
                    // obtainMessage takes a pooled Message already targeted at this handler;
                    // sendMessage only queues it, so the listener runs later on the handler's
                    // looper thread, not inside postEvent.
                    Message m = mp.mHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    Log.e(TAG, "url = " + url);
                    bundle.putString("url", url);
                    Log.e(TAG, "arg2 = " + args);

                    bundle.putString("arg2", title);
                    bundle.putString("type", type);
                    bundle.putString("pic_url", pic_url);
                    m.what = eventType;
                    m.setData(bundle);
                    mp.mHandler.sendMessage(m);
                } catch (Exception e)
                {
                    Log.e(TAG, "error " + e.getMessage() + "         " + e.getLocalizedMessage());
                    e.printStackTrace();
                }

            }
            Log.e(TAG, "postEvent  2");
            Log.e(TAG, "postEvent  3");
        }
    }

    /**
     * Two-string form: arg1 goes under "url" and arg2 under "arg2"; nothing is stored under "type"
     * or "pic_url".
     */
    private static void postEvent(Object player_ref, int eventType, String arg1, String arg2)
    {
        mp = (PlayerDNRControl) player_ref;
        if (mp != null)
        {
            if (mp.mHandler != null)
            {
                try
                {
                    Message m = mp.mHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    Log.e(TAG, "url = " + arg1);
                    bundle.putString("url", arg1);
                    Log.e(TAG, "arg2 = " + arg2);

                    bundle.putString("arg2", arg2);
                    m.what = eventType;
                    m.setData(bundle);
                    mp.mHandler.sendMessage(m);
                } catch (Exception e)
                {
                    Log.e(TAG, "error " + e.getMessage() + "         " + e.getLocalizedMessage());
                    e.printStackTrace();
                }

            }
            Log.e(TAG, "postEvent  2");
            Log.e(TAG, "postEvent  3");
        }
    }
    protected static void postEvent(Object player_ref, int eventType, byte[] data)
    {

    }
    /**
     * The float values are dropped; only the strings are forwarded to the array form of postEvent.
     */
    protected static void postEvent(Object player_ref, int eventType, String[] arg1, float[] arg2)
    {
        postEvent(player_ref, eventType, arg1);
    }
    /**
     * Stays null when neither the current nor the main looper exists, which makes every postEvent
     * skip its send.
     */
    private EventHandler mHandler;
    public OnPlayListener mOnPlayListener = null;
    public OnNextListener mOnNextListener = null;
    public OnPauseListener mOnPauseListener = null;
    public OnPreviousListener mOnPreviousListener = null;
    public OnSeekListener mOnSeekListener = null;
    public OnStopListener mOnStopListener = null;
    public OnSetAvTransportUrlListener mOnSetAvTransportUrlListener = null;
    public OnSetMuteListener mSetMuteListener = null;
    public OnGetDataListener mOnGetDataListener = null;

    public static native String getDeviceUUID();

    public static native int deviceStart(String serviceName);

    public static native int deviceStop();

    public static native int SetStatus(String status);

    public static native int SetStopStatus();

    public static native int modifyName(String name);

    public static native boolean isStart();

    public static native String getDeviceName();

   
    /***
     * 调用此函数说明为主动操作状态PLAYING
     */
    public static void setPlayStatus()
    {
        // Reports the literal status "PLAYING" to the native side; the int returned by SetStatus
        // is discarded.
        PlayerDNRControl.SetStatus("PLAYING");
    }
    /**
     * Only stored and returned by the two accessors below; checkPlatformLegal is a separate native
     * query that does not read it.
     */
    private static boolean m_bPlatform = false;

    public static void setPlatformCheck(boolean bPlatform)
    {
        m_bPlatform = bPlatform;
    }

    public static boolean getPlatformCheck()
    {
        return m_bPlatform;
    }

    public static native boolean checkPlatformLegal();
    
    /**
     * Registers the listener called for PLAY_SETMUTE; the field it sets is named mSetMuteListener,
     * unlike the other listener fields.
     */
    public void setOnSetMuteLister(OnSetMuteListener mSetMuteListener)
    {
        this.mSetMuteListener = mSetMuteListener;
    }
    public void setOnGetDataListener(OnGetDataListener mOnGetDataListener)
    {
        this.mOnGetDataListener = mOnGetDataListener;
    }
}
