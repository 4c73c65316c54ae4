/*
 * Runs one connection attempt off the caller's thread: the first constructor (mAction 0)
 * reconnects to WifiUtil.sLastDevice, and the second (mAction 1) joins the given SSID with the
 * given password and type. Progress is reported as message codes to mHandlerSelf, which starts
 * RefreshSsidThread and then RefreshDmrThread, advances WifiUtil.sConnectState, and relays the
 * outcome to the caller's mHandler as 1 for failure or 2 for success. The thread shares WifiUtil
 * state with DeviceListView, chiefly sConnectingSSID, sConnectState and sDeviceIp.
 */
package com.actions.ipush2.device;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.DMRModel;

import java.util.Iterator;
import java.util.List;

public class GetDeviceThread extends Thread {

	private static final String TAG = "XJT";
	private Context mContext = null;
	private Handler mHandler;
	private WifiManager mWifiManager;
	private RefreshSsidThread refreshSsidThread;
	private RefreshDmrThread refreshDmrThread;
	private String mSsid;
	private String mPassword;
	private int		mAction = 0;
	private int 	mType;
	private Boolean  mIsIpush = false;
	/**
	 * @param context
	 *            上下文
	 * @param handler
	 *            ,返回消息给handler
	 */
	public GetDeviceThread(Context context, Handler handler) {
		this.mSsid = null;
		this.mPassword = null;

		this.mContext = context;
		this.mHandler = handler;
		this.mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
	}

	public GetDeviceThread(Context context, Handler handler, String ssid,
			String password, int type) {
		this.mSsid = ssid;
		this.mPassword = password;
		// 和连接的加密方式有关
		this.mType = type + 1;
		this.mContext = context;
		this.mHandler = handler;
		this.mAction = 1;

		this.mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void run() {
		
		if(mAction == 0){
			
			// Set by DeviceListView.updateLastApToList when the last device was found among the
			// listed entries.
			if(WifiUtil.sIsLastDeviceInRange){
				Boolean bfind = false;
				String lastssid = "";
				// The last SSID is read only once a device address has been recorded.
				if(WifiUtil.sDeviceIp != null){
					lastssid = WifiUtil.sLastDevice.getSsid();
				}
				
				WifiUtil.sConnectingSSID = lastssid;
				WifiUtil.sCurrentWifiInfo = mWifiManager.getConnectionInfo();
				
				for(int i = 0; i < DataList.DMRS.size(); i++){
					
					DMRModel model = DataList.DMRS.get(i);
					if(model.getDevName().equals(lastssid)){
						bfind = true;
						// An entry that came from a scan counts as found only while the phone is
						// on that same Wi-Fi network.
						if(WifiUtil.sLastDevice.mIsScanResult){
							if(WifiUtil.sCurrentWifiInfo.getSSID() == null || !DeviceListView.removeDoubleQuotes(WifiUtil.sCurrentWifiInfo.getSSID()).equals(lastssid)){
								bfind = false;
								break;
							}
						}

						WifiUtil.sDeviceIp = "http://"+model.getDMR_ip();
						WifiUtil.sDmrPostion = i;
						// A cached device must answer a ping; success removes it from the cache,
						// failure reports failure through code 0.
						if(WifiUtil.sLastDevice.mIsCached){
							if(WifiUtil.pingIpAddr(model.getDMR_ip())){
								WifiUtil.sDmrCacheList.remove(lastssid);
							}else{
								Log.e(TAG, "dmr 不存在？");
								if (mHandlerSelf != null){	
									mHandlerSelf.sendEmptyMessage(0);
								}
								break;
							}
						}
						
						if (mHandlerSelf != null){	
							mHandlerSelf.sendEmptyMessage(6);
						}
						Log.d(TAG, "------sdjfkjk");
						break;
					}
				}
				
				// When no DMR matches, being already on the last SSID counts as success; otherwise
				// the AP is joined with a fixed password and type 3.
				if(!bfind){
					if(WifiUtil.sCurrentWifiInfo.getSSID() != null && DeviceListView.removeDoubleQuotes(WifiUtil.sCurrentWifiInfo.getSSID()).equals(lastssid) ){
						Log.d(TAG, "------sdjfkjk1");
						if (mHandlerSelf != null){	
							mHandlerSelf.sendEmptyMessage(6);
						}
					}else{
						mSsid = lastssid;
						mPassword = "12345678";
						mType = 3;
						Log.d("XJT", mSsid + "--");
						ConnectAP();
					}
				}
			}else{
				// Code 5 is relayed to the caller as failure.
				if (mHandlerSelf != null){	//fail
					mHandlerSelf.sendEmptyMessage(5);
				}
			}
			
		}else if(mAction == 1){
			ConnectAP();
		}
		
		super.run();
	}
	
	/**
	 * Removes any saved profile with the same SSID before adding a new one, so addNetwork uses the
	 * current credentials; addNetwork returning -1 or enableNetwork returning false both report
	 * code 0.
	 */
	public void ConnectAP() {

		WifiUtil.sConnectingSSID = mSsid;
		// SSIDs with this longer prefix set mIsIpush, which makes the SSID step finish with a
		// fixed device address and skip the DMR scan.
		if(mSsid != null && WifiUtil.sConnectingSSID.startsWith("iPush-LN-")){
			mIsIpush = true;
			Log.d("XJT",WifiUtil.sConnectingSSID+" is iPush Device");
		}
		
		
		// The list is null while Wi-Fi is off.
		List<WifiConfiguration> configuredAP = mWifiManager.getConfiguredNetworks();
		Iterator<WifiConfiguration> iter = configuredAP != null ? configuredAP.iterator() : null;
		while(iter != null && iter.hasNext()){
			WifiConfiguration config = iter.next();
			if(mSsid.equals(DeviceListView.removeDoubleQuotes(config.SSID))){
				mWifiManager.removeNetwork(config.networkId);
				break;
			}
		}
		
		WifiConfiguration config = WifiUtil.createWifiInfo(mSsid, mPassword,
				mType, mWifiManager);
		Log.d("XJT",mSsid +" "+mType);

		int netId = mWifiManager.addNetwork(config);
		if (netId == -1) {
			Log.d("XJT",mType+"-----networkId == -1");
			if (mHandlerSelf != null){	//fail
				mHandlerSelf.sendEmptyMessage(0);
			}
			return;
		}

		if (mWifiManager != null) {
			// Passing true to enableNetwork disables every other configured network so the device
			// joins this one.
			boolean result = mWifiManager.enableNetwork(netId, true);
			if (result) {
				if (mHandlerSelf != null){
					mHandlerSelf.sendEmptyMessage(1);
				}
			} else {
				if (mHandlerSelf != null){	//fail
					mHandlerSelf.sendEmptyMessage(0);
				}
			}

		}

	}

	/**
	 * Created when the thread object is constructed, so it is bound to the constructing thread's
	 * Looper and its cases run there, not inside run.
	 */
	private Handler mHandlerSelf = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.d(TAG, "----0");
				// Nulls the field before interrupting so no later case touches the stopped thread.
				if (refreshSsidThread != null) {
					Thread thread = refreshSsidThread;
					refreshSsidThread = null;
					thread.interrupt();
				}
				
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1);
				}
				break;

			case 1:
				Log.d(TAG, "----1-enablenetok");
				// sConnectState advances ENABLE_NETWORK_OK, SCAN_SSID, SSID_OK, SCAN_DMR through the steps and reaches DMR_OK on success.
				WifiUtil.sConnectState = WifiUtil.ConnectState.ENABLE_NETWORK_OK;
				refreshSsidThread = new RefreshSsidThread(mContext,mHandlerSelf);
				WifiUtil.sConnectState = WifiUtil.ConnectState.SCAN_SSID;
				refreshSsidThread.start();
				
				break;

			case 2:
				Log.d(TAG, "----2-ssidok");
				WifiUtil.sConnectState = WifiUtil.ConnectState.SSID_OK;
				if (refreshSsidThread != null) {
					Thread thread = refreshSsidThread;
					refreshSsidThread = null;
					thread.interrupt();
				}

				// With mIsIpush the fixed address is used and success is reported without waiting
				// for a DMR; sConnectState stays SSID_OK.
				if(mIsIpush){
					WifiUtil.sDeviceIp = "http://192.168.43.1";
					if (mHandler != null) {
						mHandler.sendEmptyMessage(2);
					}
				}else{
					// The DMR thread reports back through this handler, case 4 on success and case
					// 3 on error.
					refreshDmrThread = new RefreshDmrThread(mContext,mHandlerSelf);
					WifiUtil.sConnectState = WifiUtil.ConnectState.SCAN_DMR;
					refreshDmrThread.start();
				}
				
				break;

			case 3:
				Log.e(TAG, "----3-dmr-error");
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1);
				}
				break;

			case 4:
				Log.d(TAG, "----4-dmrok");
				if (refreshDmrThread != null) {
					Thread	thread = refreshDmrThread;
					refreshDmrThread = null;
					thread.interrupt();
				}

				WifiUtil.sConnectState = WifiUtil.ConnectState.DMR_OK;
				if (mHandler != null) {
					mHandler.sendEmptyMessage(2);
				}
				break;

				
			case 5:
				Log.e(TAG, "----5-sIsLastDeviceInRange == false");
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1);
				}
				
				break;
				
			// Success for a device already connected; the case falls into default, which only
			// breaks.
			case 6:
				Log.d(TAG, "----6");
				if (mHandler != null) {
					mHandler.sendEmptyMessage(2);
				}
			default:
				break;
			}
		}

	};
}
