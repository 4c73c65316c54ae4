/*
 * Holds the app's Wi-Fi connection logic in one instance, plus public static fields that it shares
 * with RefreshSsidThread and RefreshDmrThread. connectAp starts a GetDeviceThread that reports
 * back to mHandlerSelf. mHandlerSelf shows progress, records a result in sConnectState and
 * forwards success to the caller's handler. freshScanAP and waitDmr share one Timer; each polls
 * for up to 30 s and then posts either a reconnect message or failure message 1 to mHandlerSelf.
 * IsDmrInDevicelist and showDmrMessage look up the last device in DataList.DMRS and keep recent
 * device SSIDs at the front of sDmrCacheList. createWifiInfo builds a WifiConfiguration for an
 * open, WEP or WPA network.
 */
package com.actions.ipush2.device;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.actions.ipush2.R;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.DMRModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiUtil {
	/**
	 * Integer codes stored in sConnectState; the refresh threads stop as soon as the value is no
	 * longer SCAN_SSID or SCAN_DMR.
	 */
	public static final class ConnectState {
		public static final int CONNECT = 1;
		public static final int ENABLE_NETWORK_OK = 2;
		public static final int SCAN_SSID = 3;
		public static final int SSID_OK = 4;
		public static final int SCAN_DMR = 5;
		public static final int DMR_OK = 6;
		public static final int FAIL = 7;
		public static final int RECONNECT = 8;
		public static final int CANCEL = 9;
		public static final int WAIT_DMR = 10;
	}
	
	/**
	 * Codes compared with ApDevice.mDeviceState; IsDmrInDevicelist uses CONNECTED only.
	 */
	public static final class DeviceState {
		public static final int CONNECTING = 2;
		public static final int CONNECTED = 5;
		public static final int DISCONNECTED = 8;
	}
	
	public static final String DEF_PASSWORD = "12345678";
	public static final String IPUSH_PREFIX = "iPush-LN-";
	public static final String IPUSH_IP = "http://192.168.43.1";	

	public static WifiInfo sCurrentWifiInfo = null;
	public static DeviceListView.ApDevice sLastDevice = null;
	/**
	 * Set by RefreshDmrThread when the last device's name shows up in DataList.DMRS; waitDmr polls
	 * it.
	 */
	public static Boolean sIsLastDeviceInRange = false;
	public static String sConnectingSSID = null;
	public static String sDeviceIp = "http://192.168.43.1";
	/**
	 * Index into DataList.DMRS of the entry most recently matched.
	 */
	public static int sDmrPostion = 0;
	/**
	 * Recent device SSIDs, newest first; each update removes the SSID and then inserts it at index
	 * 0, so an SSID appears only once.
	 */
	public static ArrayList<String> sDmrCacheList = new ArrayList<String>();
	public static Boolean sIsApChanged = true;
	public static Boolean sIsConnectInterrupt = false;
	public static Boolean sWifiStateEnable = false;
	public static Boolean sIsFreshWeb = false;
	public static Boolean sIsInitDevice = false;
	public static Boolean sIsReturnP2PMode = false;
	
	private static Context mContext = null;
	private static WifiUtil mWifiUtil = null;
	private static Handler mHandler = null;

	/**
	 * The latest scan list; the freshScanAP timer task refreshes it at the end of each tick.
	 */
	List<ScanResult> ScanResults;
	WifiManager wifiManager;
	private ProgressDialog mProgressDialog = null;
	private AlertDialog wifiDlg = null;
	private String mSsid = "";
	private String mPassword = "";
	/**
	 * Passed to GetDeviceThread when mAction is 1; 3 is the value that createWifiInfo treats as
	 * WPA.
	 */
	private int mType = 3;
	/**
	 * 0 starts GetDeviceThread with its default arguments; 1, set by setApInfo, passes the stored
	 * SSID, password and type. Success, cancel and both failure-dialog buttons reset it to 0.
	 */
	private int mAction = 0;
	/**
	 * Shared by freshScanAP and waitDmr. It is nulled when cleared, because a cancelled
	 * java.util.Timer cannot schedule again.
	 */
	private Timer mSendTimer = null;
	private TimerTask mSendTimerTask = null;
	/**
	 * Start of the current 30 s polling window.
	 */
	private Long mStartTime = null;

	/**
	 * 0 is used as the idle or reset value; it is not one of the ConnectState codes.
	 */
	public static int sConnectState = 0;
	private GetDeviceThread getDeviceThread;

	/**
	 * Every call replaces the stored context and handler, even when the instance already exists.
	 * Later messages go to the most recent caller's handler. A failure dialog built on another
	 * context is dropped, so the next failure builds it on this one.
	 */
	public static WifiUtil getInstance(Context context, Handler handler) {
		if (mWifiUtil != null && mContext != context) {
			mWifiUtil.wifiDlg = null;
		}
		mContext = context;
		mHandler = handler;
		if (null == mWifiUtil) {
			mWifiUtil = new WifiUtil();
		}
		return mWifiUtil;
	}
	
	/**
	 * The field is cleared before the interrupt, so code that checks getDeviceThread already sees
	 * no thread.
	 */
	public void exitThread() {
		if (getDeviceThread != null) {
			GetDeviceThread thread = getDeviceThread;
			getDeviceThread = null;
			thread.interrupt();
		}
		
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		Log.d("XJT", "--exitThread()--");
	}

	/**
	 * Only stores the values; they take effect on the next connectAp call, which picks the
	 * entered-settings constructor.
	 */
	public void setApInfo(String ssid, String password, int type) {
		mSsid = ssid;
		mPassword = password;
		mType = type;
		mAction = 1;
	}

	/**
	 * Returns -1 when Wi-Fi is disconnected or no device is known, with a toast in both cases.
	 * Returns -2 when mContext is null on the paths that check it. Returns 1 when the last
	 * device's SSID names an entry in DataList.DMRS, after setting sDeviceIp and sDmrPostion.
	 * Otherwise it returns 0.
	 */
	public int IsDmrInDevicelist() {

		Log.d("XJT", "updateList ----- " + DataList.DMRS.size());
		ConnectivityManager connectiMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifiState = connectiMgr.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		Log.d("XJT", "updateList ----- " + wifiState);
		if (wifiState == NetworkInfo.State.DISCONNECTED) {
			// On disconnect, the last device's SSID moves to the front of sDmrCacheList, but only
			// if it carries IPUSH_PREFIX.
			if (sLastDevice != null && sLastDevice.getSsid().startsWith(IPUSH_PREFIX)) {
				final String ssid = sLastDevice.getSsid();
				sDmrCacheList.remove(ssid);
				sDmrCacheList.add(0, ssid);
			}
			// A lost connection drops DMR_OK back to 0.
			if (sConnectState == ConnectState.DMR_OK)
				sConnectState = 0;
			Toast.makeText(mContext, R.string.wifi_connection_info, Toast.LENGTH_SHORT).show();
			return -1;
		} else if (sIsInitDevice) {
			if (sLastDevice == null) {
				if (mContext == null) {
					return -2;
				} else {
					Toast.makeText(mContext, R.string.wifi_device, Toast.LENGTH_SHORT).show();	
					return -1;
				}
			} else {				
				// Only a device marked CONNECTED is looked up, and only this branch sets DMR_OK
				// and sConnectingSSID on a match.
				if (sLastDevice.mDeviceState == DeviceState.CONNECTED) {
					if (DataList.DMRS != null) {
						String lastSsid = sLastDevice.getSsid();
						for (int i = 0; i < DataList.DMRS.size(); i++) {
							DMRModel dmr = DataList.DMRS.get(i);
							if (dmr.getDevName().equals(lastSsid)) {
								sConnectState = ConnectState.DMR_OK;
								sConnectingSSID = lastSsid;
								sDeviceIp = "http://" + DataList.DMRS.get(i).getDMR_ip();
								sDmrPostion = i;
								return 1;
							} 
						}
					}				
				} else {
					Log.e("XJT", "IsDmrInDevicelist - false");
				}
			}
		} else {
			if (mContext == null) {
				return -2;
			} else {
				// "*" is the default for an unsaved SSID, so a stored "*" is treated as no
				// previous device.
				final String lastSSID = mContext.getSharedPreferences(
						"com.actions.ipush2.password", Context.MODE_PRIVATE).getString("LAST_AP_SSID",
						"*");
				if (lastSSID.equals("*")) {
					Toast.makeText(mContext, R.string.wifi_device, Toast.LENGTH_SHORT).show();
					return -1;
				} else {
					if (DataList.DMRS != null) {	
						for (int i = 0; i < DataList.DMRS.size(); i++) {
							DMRModel dmr = DataList.DMRS.get(i);
							if (dmr.getDevName().equals(lastSSID)) {
								sDeviceIp = "http://" + DataList.DMRS.get(i).getDMR_ip();
								sDmrPostion = i;
								return 1;
							}
						}
					}	
				}
			}
		}
		return 0;
	}
	
	/**
	 * When isContinue is true, DMR_OK drops back to 0 and the last device's SSID moves to the
	 * front of sDmrCacheList. The SSID comes from sLastDevice if sIsInitDevice is set, otherwise
	 * from the saved preference. The toast uses the passed context, but it is skipped when the
	 * preference path finds mContext null.
	 */
	public static void showDmrMessage(Context context, Boolean isContinue) {
		if (isContinue) {
			if (sConnectState == ConnectState.DMR_OK)
				sConnectState = 0;
			if (sIsInitDevice) {
				if (sLastDevice != null && sLastDevice.getSsid().startsWith(IPUSH_PREFIX)) {
					final String ssid = sLastDevice.getSsid();
					sDmrCacheList.remove(ssid);
					sDmrCacheList.add(0, ssid);
				}
			} else {
				if (mContext == null) {
					return;
				} else {
					final String lastSSID = mContext.getSharedPreferences(
							"com.actions.ipush2.password", Context.MODE_PRIVATE).getString("LAST_AP_SSID",
							"*");
					if (lastSSID.startsWith(IPUSH_PREFIX)) {
						Log.d("XJT", "ssid:" + lastSSID);
						sDmrCacheList.remove(lastSSID);
						sDmrCacheList.add(0, lastSSID);
					}
				}
			}
		}
		Toast.makeText(context, R.string.wifi_connection_info, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Starts a scan and shows the progress dialog through message 4. It then checks every 2 s
	 * whether mSsid appears among the scan results. With the default 5 s delay, checks run at 5,
	 * 7, ... 29 s, and the tick at 31 s exceeds 30 s and posts failure message 1. A match posts
	 * message 3, which reconnects with default settings.
	 */
	public void freshScanAP() {
		wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.startScan();
		ScanResults = wifiManager.getScanResults();
		mHandlerSelf.sendEmptyMessage(4);

		if (mSendTimer == null) {
			mSendTimer = new Timer();
		}
		
		mStartTime = System.currentTimeMillis();
		int iTime = 5;
		// A pending return to P2P mode makes the first check immediate; the flag is consumed here,
		// so only one scan skips the delay.
		if (sIsReturnP2PMode) {
			iTime = 0;
			sIsReturnP2PMode = false;
		} 
		// Runs on the Timer thread; it only posts messages, and mHandlerSelf handles them on its
		// own looper.
		mSendTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The timeout ends the task; the scan is not checked again in this tick.
				if (System.currentTimeMillis() - mStartTime >= 30000) {
					mHandlerSelf.sendEmptyMessage(1);
					cleanSendTimerTask();
					return;
				}
				Log.d("XJT", mStartTime + "-----freshScanAP " + mSsid);
				if (ScanResults != null) {
					for (final ScanResult sr : ScanResults) {
						if (mSsid.equals(sr.SSID)) {
							Log.d("XJT", "find P2P mode：" + sr.SSID);
							mHandlerSelf.sendEmptyMessage(3);
							cleanSendTimerTask();
							break;
						}
					}
				}
				ScanResults = wifiManager.getScanResults();
			}
		};
		mSendTimer.schedule(mSendTimerTask, iTime * 1000, 2000);
	}
	
	/**
	 * Waits for RefreshDmrThread to set sIsLastDeviceInRange, checking once a second from time 0.
	 * It posts message 5, a reconnect with the entered settings, when the flag is set, or message
	 * 1 after 30 s. Any running freshScanAP task is cleared first.
	 */
	public void waitDmr() {
		sConnectState = ConnectState.WAIT_DMR;
		cleanSendTimerTask();
		if (mSendTimer == null) {
			mSendTimer = new Timer();
		}
		
		mStartTime = System.currentTimeMillis();
		mSendTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (System.currentTimeMillis() - mStartTime >= 30000) {
					mHandlerSelf.sendEmptyMessage(1);
					cleanSendTimerTask();
					return;
				}
				Log.d("XJT", mStartTime + "-----waitDmr " + sIsLastDeviceInRange);
				if (sIsLastDeviceInRange) {
					mHandlerSelf.sendEmptyMessage(5);
					cleanSendTimerTask();
				}
			}
		};
		mSendTimer.schedule(mSendTimerTask, 0, 1000);
	}
	
	/**
	 * Cancels both the task and the Timer, then nulls them so that the next polling call creates a
	 * fresh Timer.
	 */
	private void cleanSendTimerTask() {
		if (mSendTimerTask != null) {
			mSendTimerTask.cancel();
			mSendTimerTask = null;
		}
		if (mSendTimer != null) {
			mSendTimer.cancel();
			mSendTimer.purge();
			mSendTimer = null;
		}
	}
	
	/**
	 * The type argument does not pick the constructor; mAction does. Any running GetDeviceThread
	 * is interrupted and replaced by one that reports to mHandlerSelf. The start is posted to
	 * mHandler with no delay, so it runs after the current message on that handler's thread. The
	 * isAlive check keeps start from being called twice on one thread object.
	 */
	public void connectAp(int type) {
		if (mContext == null) {
			return;
		}
		if (sLastDevice == null) {
			Log.d("XJT", "----no choosed device");
			if (mHandler != null) mHandler.sendEmptyMessage(1);
			Toast.makeText(mContext,
					R.string.wifi_device, Toast.LENGTH_SHORT).show();
		} else {
			sConnectState = ConnectState.CONNECT;
			if (getDeviceThread != null) {
				GetDeviceThread  thread = getDeviceThread;
				getDeviceThread = null;
				thread.interrupt();
			}
			if (mAction == 0) {
				Log.d("XJT", "----默认");
				if (mContext != null) getDeviceThread = new GetDeviceThread(
						mContext, mHandlerSelf);
			} else if (mAction == 1) {
				Log.d("XJT", "----输入密码");
				if (mContext != null) getDeviceThread = new GetDeviceThread(
						mContext, mHandlerSelf, mSsid, mPassword, mType);
			}
			if (mHandler != null) mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.d("XJT", "getDeviceThread---s");
					if (getDeviceThread != null && !getDeviceThread.isAlive()) {
						getDeviceThread.start();
					}
					Log.d("XJT", "getDeviceThread---e");
				}
			}, 0);
		}
	}

	// 1: failed, 2: connected, 3: retry with default settings, 4: show progress, 5: connect with entered settings
	private Handler mHandlerSelf = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Failure: the thread is stopped, sConnectingSSID is emptied, FAIL is recorded and the
			// notice dialog is offered; its buttons reset mAction and may open the system Wi-Fi
			// settings.
			case 1: {
				Log.e("XJT", "----1-error");
				if (getDeviceThread != null) {
					GetDeviceThread thread = getDeviceThread;
					getDeviceThread = null;
					thread.interrupt();
				}
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				sConnectingSSID = "";
				sConnectState = ConnectState.FAIL;
				if (mContext != null) {
					// The dialog is built once per context and shown again on later failures.
					if (wifiDlg == null) {
						wifiDlg = new AlertDialog.Builder(mContext)
								.setTitle(R.string.notice)
								.setMessage(R.string.wifi_notice_msg)
								.setPositiveButton(
										R.string.wifi_notice_confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												mAction = 0;
												Intent intent = new Intent(
														"android.settings.WIFI_SETTINGS");
												mContext.startActivity(intent);
											}
										})
								.setNegativeButton(
										R.string.wifi_notice_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												mAction = 0;
											}
										}).create();
					}
					wifiDlg.show();
				}
			}
				break;
			// Success: the state is set to DMR_OK, and the caller's handler receives
			// ENABLE_NETWORK_OK, whose value is 2.
			case 2: {
				mAction = 0;
				sConnectState = ConnectState.DMR_OK;
				if (getDeviceThread != null) {
					GetDeviceThread thread = getDeviceThread;
					getDeviceThread = null;
					thread.interrupt();
				}
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Log.d("XJT", "----1-ok");
				if (mHandler != null) mHandler.sendEmptyMessage(ConnectState.ENABLE_NETWORK_OK);
			}
				break;
			case 3:
				connectAp(0);
				break;
			case 4:
				// Any showing progress dialog is replaced. Cancelling the new one marks the
				// attempt interrupted, sets CANCEL and stops the thread and the timer task.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (mContext != null) {
					mProgressDialog = new ProgressDialog(mContext);
					mProgressDialog
							.setTitle(R.string.wifi_connecting);
					mProgressDialog.setMessage(mContext
							.getResources().getString(R.string.wifi_waiting));
					mProgressDialog.setCancelable(true);
					mProgressDialog.show();
					mProgressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface arg0) {
									sIsConnectInterrupt = true;
									sConnectState = ConnectState.CANCEL;
									exitThread();
									cleanSendTimerTask();
									mAction = 0;
								}
							});
				}
				break;
			case 5:
				connectAp(1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The SSID is stored in double quotes. Any saved network with the same quoted SSID is removed
	 * first; the new config is returned but not added here. Type 1 is open, 2 is WEP and 3 is
	 * WPA-PSK; any other Type leaves only the SSID set.
	 */
	public static WifiConfiguration createWifiInfo(String SSID,
			String Password, int Type, WifiManager wm) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		config.SSID = "\"" + SSID + "\"";
		WifiConfiguration tempConfig = findExistingConfig(SSID, wm);
		if (tempConfig != null) {
			wm.removeNetwork(tempConfig.networkId);
		}
		if (Type == 1) // WIFICIPHER_NOPASS
		{
			config.wepKeys[0] = "";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}
		if (Type == 2) // WIFICIPHER_WEP
		{
			config.hiddenSSID = true;
			if (Password.length() != 0) {
				int length = Password.length();
				// A WEP key of 10, 26 or 58 hex digits is stored raw, so "0123456789" stays
				// unquoted while "abcde" becomes "\"abcde\"" and is sent as ASCII. An empty
				// password sets no key.
				if (((length == 10) || (length == 26) || (length == 58))
						&& (Password.matches("[0-9A-Fa-f]*"))) {
					config.wepKeys[0] = Password;
				} else {
					config.wepKeys[0] = '"' + Password + '"';
				}
			}
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}
		if (Type == 3) // WIFICIPHER_WPA
		{
			// The passphrase is quoted, which marks it as ASCII text rather than a hex key.
			config.preSharedKey = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.status = WifiConfiguration.Status.ENABLED;
		}
		return config;
	}

	/**
	 * Compares against the same quoted form that createWifiInfo stores. While Wi-Fi is off the
	 * list is null and nothing matches.
	 */
	private static WifiConfiguration findExistingConfig(String SSID, WifiManager wm) {
		List<WifiConfiguration> existingConfigs = wm.getConfiguredNetworks();
		if (existingConfigs == null) {
			return null;
		}
		for (WifiConfiguration existingConfig : existingConfigs) {
			if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
				return existingConfig;
			}
		}
		return null;
	}
	
	
	/**
	 * Runs a shell ping with a single packet (-c 1) and "-w 100" as the deadline option, and
	 * blocks the calling thread until the process exits. Returns true only for exit status 0; an
	 * IOException or an interrupt gives false.
	 */
	public static final boolean pingIpAddr(String ipAddress) { 
		try { 
		    Process process = Runtime.getRuntime().exec("ping -c 1 -w 100 " + ipAddress); 
		    int status = process.waitFor(); 
		    if (status == 0) { 
		        return true; 
		    } 
		} catch (IOException e) { 
		  
		} catch (InterruptedException e) { 
		  
		} 
		  
		return false; 
	}
}
