/*
 * Background thread that polls the phone's current Wi-Fi connection every 500 ms until it is
 * joined to the network named in WifiUtil.sConnectingSSID and holds an IP address. Each reading is
 * stored in WifiUtil.sCurrentWifiInfo for other code to use. A Timer raises mCount every 5 s; the
 * handler gets message 2 on success and message 0 once mCount reaches 8, about 40 s. If
 * WifiUtil.sConnectState leaves SCAN_SSID, the loop stops without sending a message.
 */
package com.actions.ipush2.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class RefreshSsidThread extends Thread {
	private static final String TAG = "XJT";
	private WifiManager wifiManager;
	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * Written by the Timer thread and read by the polling loop; 8 ticks of 5 s make the timeout.
	 */
	private int mCount = 0;

	public RefreshSsidThread(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void run() {
		boolean isWait = true;

		final Timer sendTimer = new Timer();
		sendTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mCount++;
				Log.d(TAG, mCount + "-----ssid");
			}
		}, 5000, 5000);
		while (isWait) {
			WifiUtil.sCurrentWifiInfo = wifiManager.getConnectionInfo();
			Log.d(TAG, "wifi info : " + WifiUtil.sCurrentWifiInfo.getSSID()
					+ ", connecting: " + WifiUtil.sConnectingSSID + ", ip: " + WifiUtil.sCurrentWifiInfo.getIpAddress());
			// A null SSID or an IP address of 0 means the phone is not yet on a network with an
			// address, so the loop keeps polling.
			if (WifiUtil.sCurrentWifiInfo.getSSID() == null) {

			} else {
				if (WifiUtil.sCurrentWifiInfo.getIpAddress() == 0) {

				} else {
					// getSSID() returns the SSID in double quotes; sConnectingSSID is bare.
					if (DeviceListView.removeDoubleQuotes(WifiUtil.sCurrentWifiInfo
							.getSSID())
							.equals(WifiUtil.sConnectingSSID)) {
						isWait = false;
						sendTimer.cancel();
						if (mHandler != null) mHandler.sendEmptyMessage(2);
					}
				}
			}
			// Checked even in the pass that matched, so both conditions are tested before the
			// sleep.
			if (mCount >= 8) {
				sendTimer.cancel();
				isWait = false;
				if (mHandler != null) mHandler.sendEmptyMessage(0);
			}
			try {
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Checked after each 500 ms sleep, so a state change made elsewhere ends the thread on
			// the next pass.
			if (WifiUtil.sConnectState != WifiUtil.ConnectState.SCAN_SSID) {
				sendTimer.cancel();
				isWait = false;
				this.interrupt();
			}
		}
		super.run();
	}

}
