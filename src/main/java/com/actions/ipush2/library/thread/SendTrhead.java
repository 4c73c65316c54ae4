/*
 * Runs a single worker thread that takes SendModle requests from a shared synchronized queue, acts
 * on each through native CtrlPt calls according to its type code, and posts results back through
 * the request's Handler. getInstance builds the thread and a fresh queue, callers add requests
 * with setSendQueue, and the loop runs only while the static start flag is true and this object is
 * still the registered instance, so clear() ends it. Types 102, 103 and 110 fetch file details
 * that getHashmap turns into a map. Type 105 opens and plays a file. Type -999 stops playback and
 * unmarks the matching renderer in DataList.DMRS.
 */
package com.actions.ipush2.library.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.SearchFile;
import com.actions.ipush2.library.model.SendModle;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.library.tools.SearchFileMethod;
import com.ixlavik.dlna.CtrlPt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SendTrhead extends Thread {
    private static final String TAG = "SendTrhead";
    /**
     * Queue shared by callers and the worker; getInstance replaces it whenever it builds a new
     * thread, and run sets it to null on exit once no instance is registered.
     */
    private static List<SendModle> sendList = null;
    private static SendTrhead sendThread = null;
    /**
     * Loop flag, read and written through static synchronized accessors so a change made by
     * another thread is seen by the worker.
     */
    private static boolean isSendThreadStart = false;
    /**
     * Upper bound on how many lines of detail text getHashmap reads, blank lines included.
     */
    private final int LENGTH = 10;
    /**
     * Optional handler that receives message 222 after a type -999 request has been handled.
     */
    private Handler mPhotoCHandler = null;

    public static List<SendModle> getSendList() {
        return sendList;
    }

    public static void setSendList(List<SendModle> sendList) {
        SendTrhead.sendList = sendList;
    }

    /**
     * Creates the thread object but does not start it; the caller must set the start flag before
     * calling start(), or run leaves its loop at once.
     */
    public static SendTrhead getInstance() {
        if (sendThread == null) {
            sendThread = new SendTrhead();
            sendList = Collections.synchronizedList(new ArrayList<SendModle>());
        }
        return sendThread;
    }

    public Handler getmPhotoCHandler() {
        return mPhotoCHandler;
    }

    public void setmPhotoCHandler(Handler mPhotoCHandler) {
        this.mPhotoCHandler = mPhotoCHandler;
    }

    /**
     * Dropping the reference makes the running worker's identity check fail, so it leaves the loop
     * after its current request.
     */
    public static void clear() {
        setSendThreadStart(false);
        sendThread = null;
    }

    /**
     * Null requests are ignored.
     */
    public synchronized void setSendQueue(SendModle sendModle) {
        if (sendModle != null) {
            sendList.add(sendModle);
        }
    }

    public static synchronized boolean isSendThreadStart() {
        return isSendThreadStart;
    }

    public static synchronized void setSendThreadStart(boolean isStart) {
        isSendThreadStart = isStart;
    }

    public void run() {
        super.run();
        // The identity check also stops an old worker once clear() or getInstance has registered a
        // different instance.
        while (isSendThreadStart() && sendThread == this) {
            if (sendList != null && sendList.size() > 0) {
                // Keeps only the four newest requests: with seven queued, the three oldest are
                // discarded, one more is taken below, and three stay waiting.
                while (sendList.size() > 4){
                    sendList.remove(0);
                }
                Log.e(TAG, "sendList.size() =" + sendList.size());
                SendModle modle = sendList.remove(0);
                if (modle != null) {
                    int type = modle.getType();
                    Log.e(TAG, "type =" + type);
                    Log.e(TAG, "getContent =" + modle.getContent());
                    Log.e(TAG, "getIsNet =" + modle.getIsNet());
                    switch (type) {
                        case 102:
                        case 103:
                        case 110: {
                            String searchStr = "";
                            // A SearchFile carries its server uuid and parent folder, and cdPath
                            // moves the native cursor there before its file id is queried; plain
                            // String content is used directly as the id.
                            if (modle.getContent() instanceof SearchFile) {
                                searchStr = ((SearchFile) modle.getContent()).getFileId();
                                SearchFileMethod.getInstance().cdPath(((SearchFile) modle.getContent()).getmUUID(), ((SearchFile) modle.getContent()).getmParentPath());
                            } else {
                                searchStr = (String) modle.getContent();
                            }
                            // An empty id sends no reply; msg.what echoes the request type so one
                            // Handler can tell the three detail requests apart.
                            if (!Common.stringIsEmpty(searchStr)) {
                                HashMap<String, String> detailMap = getHashmap(searchStr);
                                if (modle.getHandler() != null) {
                                    Message msg = modle.getHandler().obtainMessage();
                                    msg.obj = detailMap;
                                    msg.what = type;
                                    modle.getHandler().sendMessage(msg);
                                }
                            }
                            break;
                        }
                        case 105: {
                            // isNet picks the input type handed to the native open call.
                            String input_type = (modle.getIsNet()) ? "NET" : "LOCAL";
                            int result = CtrlPt.openFileNativie((String) modle.getContent(), input_type);
                            Log.d(TAG, "openFileNative result=" + result);
                            // A zero result is followed by a 500 ms pause before the reply is
                            // sent.
                            if (result == 0) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, "before execute CtrlPt.play()");
                            }
                            Log.e(TAG, "modle=" + modle);
                            // With a reply handler, the open result goes out in arg1 and play() is
                            // called whatever that result was; without one the session is stopped
                            // instead.
                            if (modle.getHandler() != null) {
                                Message msg = modle.getHandler().obtainMessage();
                                msg.arg1 = result;
                                msg.what = type;
                                modle.getHandler().sendMessage(msg);
                                CtrlPt.play();
                            } else {
                                CtrlPt.stop();
                            }
                            break;
                        }

                        // Content is a renderer uuid: after playback stops, every DMRS entry with
                        // that uuid is unselected and its type cleared.
                        case -999:
                            Log.e(TAG, "Common.STOP sendThread.getSendList().size() = " + sendList.size());
                            CtrlPt.stop();
                            for (int i = 0; i < DataList.DMRS.size(); i++) {
                                if (DataList.DMRS.get(i).getDMR_uuid().equals((String) modle.getContent())) {
                                    Log.i("zhoulei--", "1");
                                    DataList.DMRS.get(i).setChoose(false);
                                    DataList.DMRS.get(i).setType("");
                                    Log.i("zhoulei--", "2");
                                }
                            }
                            if (getmPhotoCHandler() != null) {
                                getmPhotoCHandler().sendEmptyMessage(222);
                            }

                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Idle poll: an empty or missing queue is checked again every 500 ms.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // After the loop the static queue is emptied and released, so getSendList returns null
        // until getInstance runs again. A queue that getInstance has already built for a new
        // thread is left to that thread.
        if (sendList != null && sendThread == null) {
            sendList.clear();
            sendList = null;
        }
    }

    /**
     * Gets detail text for the id from CtrlPt and builds a map from at most the first ten lines.
     * Each non-blank line is split at its first colon only, so "Size:1:2" gives key "Size" and
     * value "1:2". Lines without a colon add nothing, and a later duplicate key overwrites the
     * earlier one. Returns null only when the split yields no lines at all, as for text made only
     * of newlines.
     */
    public HashMap<String, String> getHashmap(String searchStr) {
        HashMap<String, String> detailMap = null;
        String detailText = CtrlPt.getFileDetails(searchStr);
        String[] lines = detailText.split("\n");
        if (lines != null && lines.length > 0) {
            ArrayList<String[]> list = new ArrayList<String[]>();
            Log.e(TAG, "temStr.length() = " + detailText.length());
            for (int count = 0; count < lines.length; count++) {
                // Blank lines count toward the cap, so ten lines with three blanks give at most
                // seven entries.
                if (count >= LENGTH) {
                    break;
                }
                Log.e(TAG, "count = " + count);
                Log.e(TAG, "tmpStr[count] = " + lines[count]);
                if (!Common.stringIsEmpty(lines[count])) {
                    String[] detail = lines[count].split(":", 2);
                    list.add(detail);
                }
            }

            detailMap = new HashMap<String, String>();
            for (int i = 0; i < list.size(); i++) {
                String[] detail = list.get(i);
                if (detail != null && detail.length >= 2) {
                    Log.e(TAG, "detail[0] = " + detail[0]);
                    Log.e(TAG, "detail[1] = " + detail[1]);
                    detailMap.put(detail[0], detail[1]);
                }
            }
            list.clear();
        }
        return detailMap;
    }
}
