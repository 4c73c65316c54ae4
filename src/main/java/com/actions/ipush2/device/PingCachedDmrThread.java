/*
 * A low-priority singleton thread that, while the start flag is set, pings every DMR in
 * DataList.DMRS about once a second and keeps WifiUtil.sDmrCacheList holding the names of those
 * that did not answer, latest failure first. setPingDmrStart(true) must be called before start, or
 * run ends at once. clear drops the flag and the instance, so the loop ends after its current pass
 * and the next getInstance builds a new thread, since a Thread cannot be started twice.
 */
package com.actions.ipush2.device;

import android.util.Log;

import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.DMRModel;

public class PingCachedDmrThread  extends Thread{

	
	private static PingCachedDmrThread  pingDmr = null;
	private static boolean isPingDmrStart = false;
	
	public synchronized static boolean isPingDmrStart(){
		return isPingDmrStart;
	}
	
	public synchronized static void setPingDmrStart(boolean start){
		isPingDmrStart = start;
	}
	
	public static PingCachedDmrThread  getInstance(){
		if (pingDmr == null){
			pingDmr = new PingCachedDmrThread();
			pingDmr.setPriority(Thread.MIN_PRIORITY);
		}
		
		return pingDmr;
	}
	
	public static void clear(){
		setPingDmrStart(false);
		pingDmr = null;
	}
	
	@Override
	public void run() {
		super.run();
		while(isPingDmrStart()){
			
		
			for(int i = 0; i < DataList.DMRS.size(); i++){
				DMRModel model = DataList.DMRS.get(i);
				String ssid = model.getDevName();
				
				
				if(!WifiUtil.pingIpAddr(model.getDMR_ip())){
					
					// Removing before inserting at index 0 keeps a single copy of the name and
					// moves it to the front.
					WifiUtil.sDmrCacheList.remove(ssid);
					WifiUtil.sDmrCacheList.add(0, ssid);
					
					// Moves sConnectState between DMR_OK and 0 as the last device drops out or comes
					// back.
					if(WifiUtil.sLastDevice != null && WifiUtil.sConnectState == WifiUtil.ConnectState.DMR_OK){
						String lastSsid = WifiUtil.sLastDevice.getSsid();
						if(ssid.equals(lastSsid)){
							WifiUtil.sConnectState = 0;
						}
					}
			
					Log.d("XJT", ssid+"-----add" );
					
				}else{
					Log.d("XJT", ssid+"-----remove" );
					
					if(WifiUtil.sLastDevice != null && WifiUtil.sConnectState == 0){
						String lastSsid = WifiUtil.sLastDevice.getSsid();
						if(ssid.equals(lastSsid)){
							WifiUtil.sConnectState = WifiUtil.ConnectState.DMR_OK;
						}
					}
					
					// A device that answers is dropped from the cache, so DeviceListView treats it
					// as live again.
					WifiUtil.sDmrCacheList.remove(ssid);
				}
			}
			
			try {
				// An interrupt only prints a stack trace and the loop goes on; only clearing the
				// flag stops it.
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
