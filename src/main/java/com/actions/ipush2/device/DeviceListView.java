/*
 * Shows a list of access points whose SSIDs start with PREFIX, merged from three sources: a Wi-Fi
 * scan, the shared DMR list in DataList.DMRS, and the last-used device held in
 * WifiUtil.sLastDevice. updateList rebuilds mDeviceList from scan results, then calls
 * updateDmrToList and updateLastApToList to refresh or append entries by SSID, sorts, and notifies
 * the adapter. The hosting Context must be a Device, since the constructor casts it and uses its
 * inflater and resources. Rows are drawn by MyArrayAdapter through ApDeviceWrapper. The view reads
 * and writes WifiUtil static fields that GetDeviceThread and PingCachedDmrThread also change, such
 * as sConnectState, sConnectingSSID, sLastDevice and sDmrCacheList.
 */
package com.actions.ipush2.device;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ipush2.R;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.DMRModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DeviceListView extends ListView {

	public static final String TAG = "DeviceListView";

	/**
	 * isIpushDevice filters every source by this prefix, so SSIDs without it never enter the list.
	 */
	public static final String PREFIX = "iPush-";
	public static final int UPDATE_LIST = 0;
	public static final int SHOW_DIALOG = 1;
	public static final int HIDE_DIALOG = 2;
	public static final int FETCH_DATA = 4;

	/**
	 * Filled from R.array.wifi_status by each constructor and indexed by mDeviceState in
	 * populateFrom, so every DeviceState value stored in an entry must be a valid index into that
	 * array; being static, the last view constructed sets it for all.
	 */
	public static String[] mConnectionState;
	

	/**
	 * Backing list handed to the adapter, so changes made here appear on screen only after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ApDevice> mDeviceList = new ArrayList<ApDevice>();
	private LinearLayout mFooter;
	private Device mCallback;
	private MyArrayAdapter adapter;

	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){

			}

		}
	};
	
	public DeviceListView(Context context) {
		this(context, null);
	}

	public DeviceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Throws ClassCastException if the view is inflated in any context that is not a Device.
		mCallback = (Device) context;
		mFooter = (LinearLayout) mCallback.getLayoutInflater().inflate(R.layout.device_footer, null);
		// The footer is added as not selectable, and getItem treats its position (one past the
		// last entry) as out of range.
		addFooterView(mFooter, null, false);

		adapter = new MyArrayAdapter(context, R.layout.device_item_layout1,
				R.id.device_item_ssid, mDeviceList);
		setAdapter(adapter);
		// A zero cache color hint keeps the alternating row backgrounds visible while the list
		// scrolls.
		setCacheColorHint(0);
		
		mConnectionState = mCallback.getResources().getStringArray(R.array.wifi_status);
	}
	
	private void loadItem(){
		
	}
	
	public LinearLayout getFooter() {
		return mFooter;
	}


	/**
	 * Builds a placeholder entry already marked as chosen, so compareTo sorts it to the top; its
	 * state is the default DISCONNECTED.
	 */
	public ApDevice ConstructAp(String ssid){
		return new ApDevice(ssid,true);
	}
	
	/**
	 * With wifistatus above zero, every CONNECTED entry is dropped first; then each prefixed DMR
	 * either refreshes the entry with the same SSID or is appended. updateList passes 0, so
	 * nothing is removed on that path.
	 */
	public void updateDmrToList(int wifistatus){
		
		if(wifistatus > 0){
			for(int i = 0; i < mDeviceList.size(); i++){
				if(mDeviceList.get(i).mDeviceState == WifiUtil.DeviceState.CONNECTED){
					mDeviceList.remove(i);
					// Steps back so the element shifted into slot i by the removal is checked too;
					// for [CONNECTED, CONNECTED, DISCONNECTED] both CONNECTED entries go and the
					// loop ends after checking the DISCONNECTED one.
					i--;
				}
			}
		}
		
		Log.d("XJT","updateList ----- "+DataList.DMRS.size());
		if(DataList.DMRS != null){
			for(int i =0; i < DataList.DMRS.size(); i++){
				DMRModel model = DataList.DMRS.get(i);
				if(!isIpushDevice(model.getDevName())){
					continue;
				}
				
				// bcache is true when the DMR name is in sDmrCacheList, which PingCachedDmrThread
				// fills with devices that failed to answer a ping; a new cached entry starts
				// DISCONNECTED, a new uncached one CONNECTED.
				boolean bcache = false;
				if(WifiUtil.sDmrCacheList != null){
					for(int j =0; j  < WifiUtil.sDmrCacheList.size(); j++){
						String ssid = model.getDevName();
						if(ssid.equals(WifiUtil.sDmrCacheList.get(j))){
							bcache = true;
							break;
						}
					}
				}
				
				boolean isAdd = false;
				Iterator<ApDevice> it = mDeviceList.iterator();
				while(it.hasNext()){
					ApDevice ap = it.next();
					if(model.getDevName().equals(ap.mSsid)){
						ap.update(model,bcache);
						isAdd = true;
						break;
					}
				}
				
				if(!isAdd){
					ApDevice ap = new ApDevice(model,bcache);
					mDeviceList.add(ap);
				}
			}
		}
	}
	
	/**
	 * The entry matching sConnectingSSID gets its state from sConnectState: DMR_OK with at least one
	 * DMR gives CONNECTED; 0, FAIL or CANCEL give DISCONNECTED; anything else gives CONNECTING. The loop stops at the last device, so
	 * a connecting entry placed after it keeps its old state.
	 */
	public void updateLastApToList(){
		if(WifiUtil.sLastDevice != null){
			String lastssid = WifiUtil.sLastDevice.getSsid();
			
			boolean isAdd = false;
			Iterator<ApDevice> it = mDeviceList.iterator();
			while(it.hasNext()){
				ApDevice ap = it.next();
				if(WifiUtil.sConnectingSSID != null && ap.mSsid.equals(WifiUtil.sConnectingSSID)){
					if(WifiUtil.sConnectState == WifiUtil.ConnectState.DMR_OK && DataList.DMRS.size() > 0){
						Log.d("XJT", "updateLastApToList - DMR_OK");
						ap.mDeviceState = WifiUtil.DeviceState.CONNECTED;
					}else if(WifiUtil.sConnectState == 0 ||WifiUtil.sConnectState == WifiUtil.ConnectState.FAIL || WifiUtil.sConnectState == WifiUtil.ConnectState.CANCEL){
						ap.mDeviceState = WifiUtil.DeviceState.DISCONNECTED;
					}else{
						ap.mDeviceState = WifiUtil.DeviceState.CONNECTING;
					}
				}
				
				// A matching entry becomes the shared sLastDevice, so state later written through
				// WifiUtil.sLastDevice lands on the object the list shows.
				if(ap.mSsid.equals(lastssid)){
					isAdd = true;
					ap.update(true);
					WifiUtil.sLastDevice = ap;
					WifiUtil.sIsLastDeviceInRange = true;
					break;
				}
				
			}
			
			// If the last device is not in the list, it is appended and marked out of range. Its
			// state is CONNECTING when sConnectState is WAIT_DMR, otherwise DISCONNECTED.
			if(!isAdd){
				WifiUtil.sLastDevice.update(true);
				if(WifiUtil.sConnectState == WifiUtil.ConnectState.WAIT_DMR){
					WifiUtil.sLastDevice.mDeviceState = WifiUtil.DeviceState.CONNECTING;
				}else{
					WifiUtil.sLastDevice.mDeviceState = WifiUtil.DeviceState.DISCONNECTED;
				}
				WifiUtil.sIsLastDeviceInRange = false;
				// The appended object is the same instance held in sLastDevice, so it stays in the
				// list until the next rebuild clears it.
				mDeviceList.add(WifiUtil.sLastDevice);
			}
		}

	}
	
	/**
	 * A null results list only re-sorts and redraws the current entries; otherwise the list is
	 * rebuilt from scratch, and configs must then be non-null because it is iterated for every
	 * kept scan result.
	 */
	public void updateList(List<WifiConfiguration> configs, List<ScanResult> results) {
		if (results == null) {
			Collections.sort(mDeviceList);
			adapter.notifyDataSetChanged();
			return;
		}

		mDeviceList.clear();
		if (results != null) {
			for (ScanResult result : results) {
				if (!isIpushDevice(result.SSID)){
					continue;
				}
				
				ApDevice ap = new ApDevice(result);
				// The saved profile of the AP goes with it, for the dialog's Forget.
				for (WifiConfiguration config : configs) {
					// Saved configurations hold the SSID in quotes while scan results hold it
					// bare, so "\"AP1\"" is compared as AP1.
					if (result.SSID.equals(removeDoubleQuotes(config.SSID)))
						ap.update(config);
				}
				mDeviceList.add(ap);
			}
		}
		
		// Scan entries go in first so the DMR and last-device passes merge into them by SSID
		// instead of adding a second entry for the same name.
		updateDmrToList(0);
		updateLastApToList();
		
		Collections.sort(mDeviceList);
		adapter.notifyDataSetChanged();
	}

	public boolean isIpushDevice(String ssid) {
		// Case-sensitive prefix test; a null ssid throws NullPointerException.
		return ssid.startsWith(PREFIX);
	}

	/**
	 * Produces the quoted form that WifiConfiguration.SSID uses, the inverse of
	 * removeDoubleQuotes.
	 */
	public static String toQuotedString(String str) {
		return "\"" + str + "\"";
	}

	/**
	 * Strips one pair of quotes only when both ends are quotes and the length exceeds one:
	 * "\"AP1\"" gives AP1, a lone quote character is returned unchanged, and null is returned as
	 * null.
	 */
	public static String removeDoubleQuotes(String string) {
		String str = string;
		if (string != null) {
			int length = string.length();
			if ((length > 1) && (string.charAt(0) == '\"')
					&& (string.charAt(length - 1) == '\"')) {
				str = string.substring(1, length - 1);
			}
		}
		return str;
	}

	/**
	 * Returns null instead of throwing, so a position from the footer row, equal to the list size,
	 * yields null.
	 */
	public ApDevice getItem(int position) {
		if ((position < 0) || (position >= mDeviceList.size())) {
			return null;
		}
		return mDeviceList.get(position);
	}

	public void removeAll(){
		mDeviceList.clear();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Holds one row's child views; it is stored as the row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	public class ApDeviceWrapper {
		private View mItem;
		private TextView mSsidView;
		private ImageView mSelectedView;
		private TextView mStateView;
		

		public ApDeviceWrapper(View item) {
			mItem = item;
			mSelectedView = (ImageView) item
					.findViewById(R.id.device_item_selected);
			mSsidView = (TextView) item.findViewById(R.id.device_item_ssid);
			mStateView = (TextView) item.findViewById(R.id.device_item_state);
		}

		public void populateFrom(ApDevice apdevice) {
			
			mSsidView.setText(apdevice.getSsid());
			

			// INVISIBLE rather than GONE keeps the row layout the same whether or not the entry is
			// chosen.
			if (apdevice.mIsChoosed) {
				mSelectedView.setVisibility(View.VISIBLE);
			} else {
				mSelectedView.setVisibility(View.INVISIBLE);
			}
			
			mStateView.setText(mConnectionState[apdevice.mDeviceState]);

		}
	}

	public class MyArrayAdapter extends ArrayAdapter<ApDevice> {
		public MyArrayAdapter(Context context, int resource, int textViewResourceId,
				ArrayList<ApDevice> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ApDeviceWrapper apDeviceWrapper = null;
			if (null == convertView) {
				convertView = mCallback.getLayoutInflater().inflate(R.layout.device_item_layout1, null);
				apDeviceWrapper = new ApDeviceWrapper(convertView);
				convertView.setTag(apDeviceWrapper);
			} else {
				apDeviceWrapper = (ApDeviceWrapper) convertView.getTag();
			}
			
			// Set on every bind because a recycled row may still carry the other background; even
			// positions get bg_date_01, odd ones bg_date_02.
			if(position % 2 == 0){
				convertView.setBackgroundResource(R.drawable.bg_date_01);
			}else{
				convertView.setBackgroundResource(R.drawable.bg_date_02);
			}
			
			
			// ArrayAdapter.getItem reads the same mDeviceList passed to the constructor.
			apDeviceWrapper.populateFrom(getItem(position));

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Ordered by compareTo: chosen entries first, then CONNECTED ones, then SSID ignoring case.
	 */
	public class ApDevice implements Comparable<ApDevice> {
		private String mSsid;
		public boolean mIsChoosed = false;
		public boolean mIsConnected = false;
		public boolean mIsConfigured = false;

		public boolean mIsCached = false;
		public boolean mIsScanResult = false;
		public int	mDeviceState = WifiUtil.DeviceState.DISCONNECTED;
		
		/**
		 * -1 means no saved network configuration has been attached through
		 * update(WifiConfiguration).
		 */
		private int mNetworkId = -1;
		private int mRssi;
		private WifiConfiguration mConfig = null;
		private WifiInfo mInfo = null;
		public NetworkInfo.DetailedState mState = null;

		public ApDevice(int rssi, String ssid, boolean isConnected,
				boolean isConfigured) {
			mRssi = rssi;
			mSsid = ssid;
			mIsConnected = isConnected;
			mIsConfigured = isConfigured;
		}

		public ApDevice(ScanResult scanResult) {
			mRssi = scanResult.level;
			mSsid = scanResult.SSID;
			mIsScanResult = true;
		}

		public ApDevice(WifiConfiguration config) {
			// Integer.MAX_VALUE marks a saved network with no signal reading; getLevel then
			// returns -1.
			mRssi = Integer.MAX_VALUE;
			mIsConfigured = true;
			mSsid = removeDoubleQuotes(config.SSID);
			mNetworkId = config.networkId;
			mConfig = config;
		}

		/**
		 * A cached DMR starts DISCONNECTED, an uncached one CONNECTED.
		 */
		public ApDevice(DMRModel model, Boolean isCache) {
			mSsid = model.getDevName();
			mIsCached = isCache;
			
			if(!mIsCached){
				mDeviceState = WifiUtil.DeviceState.CONNECTED;
			}else{
				mDeviceState = WifiUtil.DeviceState.DISCONNECTED;
			}
		}

		public ApDevice(String ssid,boolean isShow) {
			mSsid = ssid;
			mIsChoosed = isShow;
		}
		
		public String getSsid() {
			return mSsid;
		}

		public void setSsid(String ssid) {
			mSsid = ssid;
		}

		/**
		 * calculateSignalLevel with 4 levels maps the RSSI to 0 through 3, or -1 when there is no
		 * reading.
		 */
		public int getLevel() {
			return mRssi == Integer.MAX_VALUE ? -1 : WifiManager
					.calculateSignalLevel(mRssi, 4);
		}

		public int getRssi() {
			return mRssi;
		}

		public WifiInfo getInfo() {
			return mInfo;
		}

		public WifiConfiguration getConfig() {
			return mConfig;
		}

		public void update(WifiConfiguration config) {
			if (config != null) {
				mIsConfigured = true;
				mNetworkId = config.networkId;
				mConfig = config;
			}
		}

		public void update(ScanResult scanResult) {
			if (scanResult != null) {
				mRssi = scanResult.level;
			}
		}
		
		public void update(Boolean bshow) {
			mIsChoosed = bshow;
		}
		
		/**
		 * Only ever raises the state to CONNECTED; a cached model leaves the current state as it
		 * was.
		 */
		public void update(DMRModel model ,Boolean iscache) {
			if (model != null) {
				mSsid = model.getDevName();
				mIsCached = iscache;
				
				if(!mIsCached){
					mDeviceState = WifiUtil.DeviceState.CONNECTED;
				}
			}
		}

		/**
		 * Applies the connection info only when its unquoted SSID equals this entry's and it
		 * carries a network id; the result is false only when the entry already held info,
		 * signalling that the order need not change.
		 */
		boolean update(WifiInfo wifiInfo, NetworkInfo.DetailedState state) {
			boolean needSort = true;
			Log.d(TAG, "ssid: " + mSsid + "   " + (wifiInfo != null ? wifiInfo.getSSID() : null));
			if (wifiInfo != null
					&& mSsid.equals(removeDoubleQuotes(wifiInfo.getSSID()))
					&& -1 != wifiInfo.getNetworkId()) {
				Log.d(TAG, "update info");
				// need sort if previous state unconnected
				needSort = (mInfo == null);
				mRssi = wifiInfo.getRssi();
				mInfo = wifiInfo;
				mIsConnected = (state == NetworkInfo.DetailedState.CONNECTED);
				mState = state;
			} else {
				mInfo = null;
				mIsConnected = false;
				mState = null;
				needSort = true;
			}
			return needSort;
		}

		@Override
		public int compareTo(ApDevice another) {

			int result = 0;
			// XOR is true when exactly one side is chosen; for example, a chosen AP "b" sorts
			// before an unchosen CONNECTED "a".
			if (mIsChoosed ^ another.mIsChoosed) {
				// mIsChoosed == true goes first
				result = mIsChoosed ? -1 : 1;
			} 
			else if((mDeviceState == WifiUtil.DeviceState.CONNECTED) != (another.mDeviceState == WifiUtil.DeviceState.CONNECTED)){
				result = (mDeviceState == WifiUtil.DeviceState.CONNECTED) ? -1 : 1;
			}
			else {
				// Ties on both flags fall back to SSID order ignoring case, so "ap2" sorts before
				// "AP3".
				result = mSsid.compareToIgnoreCase(another.mSsid);
			}

			return result;

		}

	}
}
