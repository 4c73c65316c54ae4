/*
 * Connects the native ctrlpt library to the Java device lists: the constructor gives this object
 * to nativeSetup, and postEvent turns string event triples into Messages with codes 1 to 6 that
 * carry a DMSModel or DMRModel. EventHandler applies each message to DataList.DMSS or
 * DataList.DMRS while holding Common.syncObj. On code 5 it restarts the native stack and
 * rediscovers devices, then reports the change to OnUpdateListener. The static native methods
 * drive discovery, browsing and playback, while a few static fields keep volume and stop state on
 * the Java side.
 */
package com.ixlavik.dlna;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.DMRModel;
import com.actions.ipush2.library.model.DMSModel;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.library.tools.Tool_DMS;
import com.ixlavik.server.DMS;

import java.io.Serializable;

public class CtrlPt {

	private EventHandler mHandler;
    public OnUpdateListener mOnUpdateListener;
    /**
     * Created in the static block and replaced by whatever reference postEvent receives.
     */
    private static CtrlPt mp;
    /**
     * Kept only in Java; setCurVolume does not call the native setVolume.
     */
    private static int mSaveVolume =45;
    private static boolean mDMCStop;

    static {
        try {
            // A load failure is ignored here, though every native method, including nativeSetup
            // called by the constructor, needs this library.
            System.loadLibrary("ctrlpt");
        } catch (UnsatisfiedLinkError ule) {
            // ignore: library not available
        }
        mp = new CtrlPt();
        mDMCStop = false;
    }

    public CtrlPt() {
        nativeSetup(this);

        // The handler uses the constructing thread's looper, falling back to the main looper; with
        // neither, mHandler is null and postEvent's obtainMessage call throws, which its catch
        // only prints.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mHandler = new EventHandler(this, looper);
        } else {
            mHandler = null;
        }
    
    }
    
    /**
     * Maps (arg1, arg2) to a message code: dms add 1, dms remove 2, dmr add 3, dmr remove 4, dmr
     * lost 6, dmc restart 5. Unknown pairs return without sending, as does a dms event with an
     * empty uuid; a dmc event other than restart is sent with what 0 and no model, which the
     * handler drops.
     */
    private static synchronized void postEvent(Object ctrpt_ref, String arg1,
            String arg2, String uuid,String devName,String icon_url) {
        mp = (CtrlPt)ctrpt_ref;
        if (mp != null) {
        	Log.e("CtrlPt", "arg1 = "+ arg1);
        	Log.e("CtrlPt", "arg2 = "+ arg2);
        	Log.e("CtrlPt", "uuid = "+ uuid);
            try {
            Message m = mp.mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            if(arg1.equals("dms")){
            	if(arg2.equals("add")){
            		m.what = 1;
            	}else if(arg2.equals("remove")){
            		m.what = 2;
            	}else {
					return;
				}
            	if(Common.stringIsEmpty(uuid)){
            		return;
            	}
            	DMSModel modle = new DMSModel();
            	modle.setDevName(devName);
            	modle.setDMS_uuid(uuid);
                bundle.putSerializable("modle", modle);
                m.setData(bundle);
                Log.e("CtrlPt", "getDevName = "+ modle.getDevName());
                Log.e("CtrlPt", "getDMS_uuid = "+ modle.getDMS_uuid());
            }else if(arg1.equals("dmr")){
            	if(arg2.equals("add")){
            		m.what = 3;
            	}else if(arg2.equals("remove")){
            		m.what = 4;
            	}else if (arg2.equals("lost")) {
            		m.what = 6;
				}else {
					return;
				}
            	DMRModel modle = new DMRModel();
            	
            	// "name (ip)"; a name without a space or a ")" after its "(" is taken whole.
            	if(devName.indexOf("(")>=0 && devName.indexOf(")")>devName.indexOf("(") && devName.indexOf(" ")>=0){
            		String dmrip = devName.substring(devName.indexOf("(")+1, devName.indexOf(")"));
            		String dmrName = devName.substring(0, devName.indexOf(" "));
            		Log.e("CtrlPt", dmrName+"-------"+dmrip);
            		modle.setDMR_ip(dmrip);
    				modle.setDevName(dmrName);
            	}else{
            		modle.setDevName(devName);
            		Log.e("CtrlPt", "-------"+devName);
            	}
            	modle.setChoose(false);
            	modle.setDMR_uuid(uuid);
                bundle.putSerializable("modle", modle);
                m.setData(bundle);
                Log.e("CtrlPt", "getDevName = "+ modle.getDevName());
                Log.e("CtrlPt", "getDMS_uuid = "+ modle.getDMR_uuid());
            } else if (arg1.equals("dmc"))
            {
               Log.e("KAIWEN JAVA", "start get dmc restart message");
               Log.e("KAIWEN JAVA", "arg2 = "+arg2);
		if(arg2.equals("restart")){
		Log.e("KAIWEN JAVA", "set m.what to 5");
			m.what = 5;
		}
		Log.e("KAIWEN JAVA", "end get dmc restart");
            }
            else{
            	return;
            }
            mp.mHandler.sendMessage(m);}
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public static void setCurVolume(int vol){
		mSaveVolume = vol;
    }
	
    public static int getCurVolume(){
        return mSaveVolume;
    }
    
    /**
     * Only stored here; within this class it is read back only through getDMCStop.
     */
    public static void setDMCStop(boolean value){
    	mDMCStop = value;
    }
    
    public static boolean getDMCStop(){
    	return mDMCStop;
    }
    
	public void setOnUpdateLister(OnUpdateListener listener) {
        mOnUpdateListener = listener;
    }

    public static native int deviceInit();

    public static native int deviceStop();

    public static native int play();

    public static native int pause();

    public static native int scale(String value);

    public static native String getDuration();

    public static native int getTransportState();

    public static native void stop();

    public static native int seek(String value);

    public static native int openFile(String url);

    public static native int openNullFile();

    public static native void setVolume(int value);

    public static native int getVolume();

    public static native void setMute(boolean status);

    public static native int isMute();
    
    public static native String getPosition();

    public static native void cddown(String arg);

    public static native int cdup();

    public static native Object[] ContentList();
    
    public static native int ContentListResult();

    public static native boolean chooseDMR(String data);

    public static native boolean chooseDMS(String data);

    public static native Object[] find(String FriendlyName);

    public static native Object[] discoveryDMR();

    public static native void cleanDMRListRecord();

    public static native Object[] discoveryDMS();

    public static native void cleanDMSListRecord();

    public static synchronized native String getFileDetails(String url);

    /**
     * Synchronized on the class, so concurrent opens can't interleave their stop and open. It
     * stops current playback and waits 50 ms before opening. Mode NET passes the path to openFile,
     * LOCAL passes it with the local DMS server port to openLocalFile, and any other mode returns
     * -1 without opening.
     */
    public synchronized static int openFileNativie(String filePath,String mode) {
        int back = -1;
        stop();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        if ("NET".equals(mode)) {
            back = openFile(filePath);
        } else if ("LOCAL".equals(mode)) {
            back = openLocalFile(DMS.getServerPort(), filePath);
        }
        Log.e("mingyu", "result="+back);
        return back;
    }

    public static native int openLocalFile(int port, String url);
    
    public static native String EncryptUri(String url);
    
    /**
     * Runs on the looper picked in the constructor and holds Common.syncObj while changing the
     * shared DataList lists; a message without a "modle" entry is dropped unless its code is 5.
     */
    private class EventHandler extends Handler{               
        private CtrlPt mCtrlPt;           
        public EventHandler(CtrlPt mp, Looper looper) {
            super(looper);          
            mCtrlPt = mp;           
        }                   
        public void handleMessage(Message msg) {
        	synchronized (Common.syncObj) {    
        	Serializable serializable = msg.getData().getSerializable("modle");
        	if(serializable == null && msg.what!=5){
        		Log.e("CtrlPt", "serializable == null");
        		return;
        	}
        	boolean isdms = false;
            String action = "";
            String uuid = "";
            switch (msg.what) {
			case 1:
				Log.d("CtrlPt", "update DataList.DMSS:"+((DMSModel)serializable).getDevName());
				Log.e("CtrlPt", "DataList.DMSS_origin ="+DataList.DMSS.size());
				// A uuid already in the list ends handling without notifying the listener.
				for (int i = 0; i < DataList.DMSS.size(); i++) {
					if(DataList.DMSS.get(i).getDMS_uuid().equals(((DMSModel)serializable).getDMS_uuid())){
						Log.d("CtrlPt", "duplicate dms!");
						return;
					}
				}
				DataList.DMSS.add((DMSModel)serializable);
				Log.e("CtrlPt", "DataList.DMSS_new ="+DataList.DMSS.size());
				for (int i = 0; i < DataList.DMSS.size(); i++) {
					Log.v("CtrlPt", "DataList.DMSS.get"+i+": "+DataList.DMSS.get(i).getDevName());
				}
				isdms = true;
				action = "add";
				break;
			case 2:
				// Removes only the first entry with this uuid, and the listener is told even when
				// nothing matched.
				for (int i = 0; i < DataList.DMSS.size(); i++) {
					if(DataList.DMSS.get(i).getDMS_uuid().equals(((DMSModel)serializable).getDMS_uuid())){
						DataList.DMSS.remove(i);
						break;
					}
				}
				isdms = true;
				action = "remove";
				uuid = ((DMSModel)serializable).getDMS_uuid();
				break;
			case 3:
				Log.d("CtrlPt", "update DataList.DMRS:"+((DMRModel)serializable).getDevName());
				Log.e("CtrlPt", "DataList.DMRS_origin ="+DataList.DMRS.size());
				for (int i = 0; i < DataList.DMRS.size(); i++) {
					if(DataList.DMRS.get(i).getDMR_uuid().equals(((DMRModel)serializable).getDMR_uuid())){
						Log.d("CtrlPt", "duplicate dmr!");
						return;
					}
				}
				//只显示名称以IPUSH_DMR_NAME开头的DMR
				if(!((DMRModel)serializable).getDevName().
						startsWith(DataList.IPUSH_DMR_NAME)){
					return;
				}
				DataList.DMRS.add((DMRModel)serializable);
				Log.e("CtrlPt", "DataList.DMRS_new ="+DataList.DMRS.size());
				for (int i = 0; i < DataList.DMRS.size(); i++) {
					Log.v("CtrlPt", "DataList.DMRS.get"+i+": "+DataList.DMRS.get(i).getDevName());
				}
				isdms = false;
				action = "add";
				break;
			case 4:
				for (int i = 0; i < DataList.DMRS.size(); i++) {
					if(DataList.DMRS.get(i).getDMR_uuid().equals(((DMRModel)serializable).getDMR_uuid())){
						DataList.DMRS.remove(i);
						break;
					}
				}
				isdms = false;
				action = "remove";
				uuid = ((DMRModel)serializable).getDMR_uuid();
				break;
		    case 5:
		      {
		      Log.e("KAIWEN JAVA", "START to device stop---init");
		      // Each step needs a 0 result to go on: a failing stop skips init, and a failing init
		      // skips rediscovery. In every case the listener is still called with isdms false and
		      // an empty action and uuid.
		      int stop=deviceStop();
		      if (stop==0){
         Log.e("KAIWEN JAVA", "end to device stop");
         int init = deviceInit();
         if (init==0){
            Log.e("KAIWEN JAVA", "start discoveryDMR");
            Object[] DMRSs = discoveryDMR(); 
	    // The native discovery results are cast to String[] before Tool_DMS parses them.
	    Tool_DMS.parseDMRs((String[]) DMRSs); 
            Log.e("KAIWEN JAVA", "start discoveryDMS");
            Object[] DMSSs =  discoveryDMS();
            Tool_DMS.parseDMSs((String[]) DMSSs);
      }
            }
		      Log.e("KAIWEN JAVA", "END to device stop---init");
		     

              break;
		      }
			// Falls into default, which only breaks, so "lost" is reported with the DMR uuid while
			// the DMR list stays unchanged.
			case 6:
				isdms = false;
				action = "lost";
				uuid = ((DMRModel)serializable).getDMR_uuid();
			default:
				break;
			}
            // Reached by every message that wasn't returned from earlier, with param holding the
            // action and then the uuid, which is empty for add.
            if(mOnUpdateListener!=null){
            	mOnUpdateListener.OnUpdate(isdms, action, uuid);
            }
        	}
		}
    }

    public interface OnUpdateListener {
    	public void OnUpdate(boolean isDms, String... param);
    }

    /**
     * The constructor passes itself here; postEvent casts its first argument to CtrlPt, so it has
     * to be such an instance.
     */
    public static native void nativeSetup(Object ctrlpt_this);

}
