/*
 * Shows nearby Wi-Fi access points in a DeviceListView, lets the user pick one as the target
 * device, and connects to it with a WPA-PSK password or forgets its saved network. Wi-Fi
 * broadcasts reach handleEvent through mReceiver and are routed to updateWifiState,
 * updateAccessPoints and updateConnectionState. These refresh the list and pause or resume the
 * Scanner loop, which requests a scan every two seconds. Per-SSID passwords and the last chosen
 * SSID share one SharedPreferences file. Static fields in WifiUtil and PingCachedDmrThread carry
 * the chosen device, connect state and ping-thread flag to other code, and onDestroy undoes the
 * receiver registration made in onCreate.
 */
package com.actions.ipush2.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actions.ipush2.R;

import java.util.List;

public class Device extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Delay Scanner waits between scan requests, 2000 ms.
     */
    private static final int WIFI_RESCAN_INTERVAL_MS = 2 * 1000;
    private static final String DEBUG_TAG = "iPush-Device";
    /**
     * Returned by getPassword when no password is stored for an SSID.
     */
    private static final String DEF_PASSWORD = "12345678";
    /**
     * Name of the preferences file that holds passwords keyed by SSID as well as the last chosen
     * SSID under the key "LAST_AP_SSID".
     */
    private static final String PREF_PASSWORD = "com.actions.ipush2.password";
	WifiManager mWifiManager;
    /**
     * Single scan loop for the activity: resumed when Wi-Fi becomes enabled, paused when it is
     * not, while an IP address is being obtained, and in onPause.
     */
    private final Scanner mScanner = new Scanner();
    private final IntentFilter mFilter = new IntentFilter();
    /**
     * Registered in onCreate with mFilter; every matching broadcast is handled on the main thread
     * by handleEvent.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            handleEvent(context, intent);
        }
    };
	/**
	 * Configured networks and scan results from the last refresh with Wi-Fi enabled; both are
	 * still null when onCreate first draws the list.
	 */
	List<WifiConfiguration> mConfiguredAP;
	List<ScanResult> mScanResults;
    private WifiInfo mLastInfo;
    private DialogInterface.OnClickListener mConnectBtn;
    private DialogInterface.OnClickListener mForgetBtn;
    private DeviceListView mListView;
    /**
     * AP passed to the last connectAP call; cleared once an IP address is being obtained or after
     * the auth-failure dialog is shown for it.
     */
    private DeviceListView.ApDevice mConnectingAp = null; 

    /**
     * Last non-null detailed state, kept so updateConnectionState can spot DISCONNECTED arriving
     * right after AUTHENTICATING.
     */
    private NetworkInfo.DetailedState mLastState = NetworkInfo.DetailedState.IDLE;
    private ImageButton mBtnRescan;
    private ImageView mBtnWifiDisabling;
    private ImageView mBtnWifiEnabling;
    private ImageButton mBtnWifiOn;
    private ImageButton mBtnWifiOff;

    // Handler passed to WifiUtil; it ignores all messages
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                default:
                    return;
            }
        }
    };
	
    // Activity on destroy function run
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreate.
        unregisterReceiver(mReceiver);
        // DMR_OK: connection succeeded, 0: connection cancelled
        if(WifiUtil.sConnectState != WifiUtil.ConnectState.DMR_OK)
        	WifiUtil.sConnectState = 0;   	
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		 
        setContentView(R.layout.activity_device);

        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        
		mListView = (DeviceListView) findViewById(R.id.device_list); 
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        // state NetworkInfo.State.CONNECTING
        mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // state NetworkInfo.State.CONNECTED, DetailedState.OBTAININGIPADDR
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // A registration failure is only logged; the screen then receives no Wi-Fi broadcasts.
        try
        {
            registerReceiver(mReceiver, mFilter);
        } catch (Exception e)
        {
            Log.e(DEBUG_TAG, "registReceiver error = " + e.getMessage());
            e.printStackTrace();
        }
        
        mBtnRescan = (ImageButton) findViewById(R.id.device_refresh_btn);
        // Refresh drops any pending delayed scan and scans at once, which also restarts a loop
        // that stopped after three failed attempts.
        mBtnRescan.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mScanner.forceScan();
            }
        });

        WifiUtil.sIsInitDevice = true;
        // Rebuilds WifiUtil.sLastDevice from the saved SSID so a later click can tell whether the
        // chosen AP changed.
        String ssid = getlastApSSID();
        // "*" marks that no AP was saved
        if(!ssid.equals("*"))
        {
            WifiUtil.sLastDevice = mListView.ConstructAp(ssid); 
        }
     
        // Initial list
		mListView.updateList(mConfiguredAP, mScanResults); 

		// Applies the current Wi-Fi state; any state other than ENABLED pauses the scanner.
		updateWifiState(mWifiManager.getWifiState());
    }
	 
    public void onPause()
    {
        super.onPause();
        // Stops scanning while the screen is hidden; onResume restarts it.
        mScanner.pause();
        
        // Clears the start flag so onResume or a disconnect broadcast starts the ping thread
        // again.
        PingCachedDmrThread.setPingDmrStart(false);
        PingCachedDmrThread.clear();
   }

    @Override
    protected void onResume()
    {
        mScanner.resume();

        // Starts the shared ping thread only when its flag says it is not already started.
        PingCachedDmrThread pingDmr = PingCachedDmrThread.getInstance();
        if(!PingCachedDmrThread.isPingDmrStart())
        {
            PingCachedDmrThread.setPingDmrStart(true);
            pingDmr.start();            
        }
        
        super.onResume();
        // Redraws the list without passing new configured or scan lists.
        mListView.updateList(null, null);
    }

    /**
     * Returns the result of enableNetwork. An empty password means "use the stored one", falling
     * back to DEF_PASSWORD; the old saved network for the AP is removed and a fresh WPA-PSK entry
     * is added and enabled. Only a password the user typed is saved, and only if enabling
     * succeeded.
     */
    public boolean connectAP(DeviceListView.ApDevice ap, String password)
    {
    	boolean bResult = false;
    	String pw = password;
    	
    	if (ap == null)
    		return bResult;
    	
		if (pw.length() == 0)
		    pw = getPassword(ap.getSsid());
		if (pw == null)
			return bResult;
		
		// Removing the existing entry first keeps addNetwork from leaving two saved networks for
		// the same SSID.
		WifiConfiguration config = ap.getConfig();
		if (ap.getConfig() != null)
		    bResult = mWifiManager.removeNetwork(config.networkId);
		config = createWifiInfo(ap.getSsid(), pw);
		if (config == null)
	        return bResult;

		// Set before the attempt so an authentication failure reported later reopens the dialog
		// for this AP.
		mConnectingAp = ap;
		int netID = mWifiManager.addNetwork(config);
		// Passing true disables other saved networks so the device attaches to this one.
		bResult = mWifiManager.enableNetwork(netID, true);
		Log.d(DEBUG_TAG, "netID" + netID + " ,ret" + bResult);

		if (bResult && (password.length() > 0))
		{
		    savePassword(ap.getSsid(), password);
		}
    	return bResult;
    }

    /**
     * Only APs with a saved configuration can be forgotten; the list is refreshed after removal.
     */
    public void removeAPConfig(DeviceListView.ApDevice ap)
    {
    	if (ap == null)
    		return;
    	
		WifiConfiguration config = ap.getConfig();
		if (ap.getConfig() != null)
		{
			mWifiManager.removeNetwork(config.networkId);
	    	updateAccessPoints();
		}
    }
	
	public void updateAccessPoints()
	{
	    // ENABLED reloads both lists from WifiManager, DISABLING empties the view, and all other
	    // states leave the list as it is.
	    switch (mWifiManager.getWifiState()) 
	    {
		    case WifiManager.WIFI_STATE_ENABLED:
		    	mConfiguredAP = mWifiManager.getConfiguredNetworks();
		    	mScanResults = mWifiManager.getScanResults();
				mListView.updateList(mConfiguredAP, mScanResults);
		    	    break;
		 
		    case WifiManager.WIFI_STATE_DISABLING:
		    	 mListView.removeAll();
		    	     break;
	    }		
	}

    private void handleEvent(Context context, Intent intent)
    {
        String action = intent.getAction();
        Log.d("DeviceListView", action.toString());
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
        {
            updateWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN));
            updateAccessPoints();
        } 
        else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
        {
           	updateAccessPoints();
            // A null state updates connection info and the scanner without replacing mLastState.
            updateConnectionState(null);
            // The footer is hidden once the first scan results arrive.
            mListView.getFooter().setVisibility(View.GONE);
        } 
        else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action))
        {
            // Maps the supplicant state to a DetailedState so steps such as AUTHENTICATING are
            // recorded in mLastState.
            updateConnectionState(WifiInfo.getDetailedStateOf((SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE)));

        } 
        else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
        {
        	updateAccessPoints();
            NetworkInfo info = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // On disconnect the ping thread is started again if its flag is not already set.
            if (info.getState().equals(NetworkInfo.State.DISCONNECTED))
	        {
	            PingCachedDmrThread pingDmr = PingCachedDmrThread.getInstance();
	            if(!PingCachedDmrThread.isPingDmrStart())
	            {
	                PingCachedDmrThread.setPingDmrStart(true);
	                pingDmr.start();            
	            }
	        }

            updateConnectionState(info.getDetailedState());
        } 
        else if (WifiManager.RSSI_CHANGED_ACTION.equals(action))
        {
        	updateConnectionState(null);
        }
    }

    /**
     * ENABLED resumes scanning and sets WifiUtil.sWifiStateEnable; DISABLING hides the footer
     * while keeping its space in the layout.
     */
    private void updateWifiState(int state)
    {
        switch (state)
        {
	        case WifiManager.WIFI_STATE_ENABLED:
	            mScanner.resume();

	        	WifiUtil.sWifiStateEnable = true;
	            break;
            case WifiManager.WIFI_STATE_DISABLING:
            	mListView.getFooter().setVisibility(View.INVISIBLE);
            	break;
        }
        // Clearing the last state means an AUTHENTICATING seen before a Wi-Fi toggle cannot later
        // trigger the failure dialog.
        mLastInfo = null;
        mLastState = null;
        if (state != WifiManager.WIFI_STATE_ENABLED)
            mScanner.pause();
    }

    private void updateConnectionState(NetworkInfo.DetailedState state)
    {
        // With Wi-Fi off, scanning stops and neither state nor list is touched.
        if (!mWifiManager.isWifiEnabled())
        {
            mScanner.pause();
            return;
        }
        
        // Scanning is paused while an address is obtained and resumed for every other state, null
        // included.
        if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) 
            mScanner.pause();
        else
            mScanner.resume();

        // Example: connectAP sets mConnectingAp, the supplicant reports AUTHENTICATING, then
        // DISCONNECTED arrives; the dialog opens once for that AP, and clearing mConnectingAp
        // stops later disconnects from reopening it.
        if ((state == NetworkInfo.DetailedState.DISCONNECTED) && (mLastState == NetworkInfo.DetailedState.AUTHENTICATING))
        {
        	if (mConnectingAp != null)
        	{
                showWifiDialog(mConnectingAp);
				mConnectingAp = null;
        	}
        }
        else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR)
        {
        	mConnectingAp = null;
        } 

        mLastInfo = mWifiManager.getConnectionInfo();
        if (mLastInfo != null)
            Log.d("DeviceListView", "info: " + mLastInfo.toString());
        
        // A null state keeps the previous mLastState.
        if (state != null)
        {
            mLastState = state;
            Log.d("DeviceListView", "state: " + state.toString());
        }			
		mListView.updateList(null, null);	
    }
	
    /**
     * Builds a WPA-PSK entry with quoted SSID and key; the bit sets are cleared first so only
     * WPA_PSK key management is set.
     */
    private WifiConfiguration createWifiInfo(String SSID, String password)
    {
    	WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = DeviceListView.toQuotedString(SSID);
        config.preSharedKey = DeviceListView.toQuotedString(password);
        config.hiddenSSID = false;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.status = WifiConfiguration.Status.ENABLED;
        config.priority = 15;
        return config;
    }
    
    private String getPassword(String SSID)
    {
    	// Falls back to DEF_PASSWORD when the SSID has no stored entry.
    	return getSharedPreferences(PREF_PASSWORD, MODE_PRIVATE).getString(SSID, DEF_PASSWORD);
    }
    
    private void savePassword(String SSID, String password)
    {
    	SharedPreferences.Editor editor = getSharedPreferences(PREF_PASSWORD, MODE_PRIVATE).edit();
    	
    	editor.putString(SSID, password);
    	// commit writes synchronously; its success result is not checked.
    	editor.commit();
    }
    
    private String getlastApSSID()
    {
        // "*" is returned when no SSID was saved, and onCreate treats it as "no last AP".
        return getSharedPreferences(PREF_PASSWORD, MODE_PRIVATE).getString("LAST_AP_SSID", "*");
    }
    
    private void savelastApSSID(String SSID)
    {
        SharedPreferences.Editor editor = getSharedPreferences(PREF_PASSWORD, MODE_PRIVATE).edit();
        
        editor.putString("LAST_AP_SSID", SSID);
        editor.commit();
    }
    
    /**
     * Self-rescheduling scan loop driven by message 0. Each message calls startScan and queues the
     * next one two seconds later. After three failures in a row the loop stops until resume or
     * forceScan. Example: fail (1), fail (2), fail (3 reaches the limit, counter reset, nothing
     * queued).
     */
    private class Scanner extends Handler
    {
        private int mRetry = 0;

        void resume()
        {
            // Checking for a pending message keeps two loops from running at once.
            if (!hasMessages(0))
                sendEmptyMessage(0);
        }
        void forceScan()
        {
        	removeMessages(0);
        	sendEmptyMessage(0);
        }

        void pause()
        {
        	// Resetting the counter gives the next resume a full three attempts.
        	mRetry = 0;
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message message)
        {
            if (mWifiManager.startScan())
                mRetry = 0;
            else if (++mRetry >= 3)
            {
                mRetry = 0;
                return;
            }
            sendEmptyMessageDelayed(0, WIFI_RESCAN_INTERVAL_MS);
        }
    }
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		DeviceListView.ApDevice ap = mListView.getItem(position);

		// Rows with no AP are ignored.
		if (ap != null)
		    updateChooseState(position);
	}	
	
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns false for every key without calling super, so the Activity's default onKeyDown
        // handling is bypassed.
        return false;
    }	

    /**
     * Marks the clicked row as chosen and all others as not chosen, stores it as
     * WifiUtil.sLastDevice and the saved last SSID, and starts waiting for the DMR if it was
     * disconnected. The loop starts at getCount() - 2, so the last row is never visited; with 5
     * rows it checks 3, 2, 1, 0.
     */
    private void updateChooseState(int position)
    {  
    	Log.d("XJT","Remote--handleEvent--connectAp");
        for (int i = mListView.getCount() - 2; i >= 0; i--)
        {
            // Loop each record in remote list, make all invalid except clicked one
            if (i == position)
            {
                mListView.getItem(i).update(true);
	            // sIsApChanged is only updated when a previous device exists, by comparing SSIDs.
	            if(WifiUtil.sLastDevice != null)
	            {
	                if(WifiUtil.sLastDevice.getSsid().equals(mListView.getItem(i).getSsid()))
	                {
	                    WifiUtil.sIsApChanged = false;
	                }
	                else
	                {
	                    WifiUtil.sIsApChanged = true;
	                }
	            }
	            WifiUtil.sLastDevice = mListView.getItem(i);
	            savelastApSSID(mListView.getItem(i).getSsid());
                Log.d(DEBUG_TAG, "ssid" + mListView.getItem(i).getSsid());

				// DISCONNECTED: start connecting (CONNECTING) and wait for the DMR
				if(mListView.getItem(i).mDeviceState == WifiUtil.DeviceState.DISCONNECTED)
				{						
					mListView.getItem(i).mDeviceState = WifiUtil.DeviceState.CONNECTING;		
					WifiUtil.sConnectingSSID = mListView.getItem(i).getSsid();
					// Uses mHandler, which discards every message WifiUtil sends back.
					WifiUtil.getInstance(this, mHandler).waitDmr();	
				}

			}
            else	// i != postion
            {
                mListView.getItem(i).update(false);
			}
        }
		mListView.updateList(null, null);	
    }

    /**
     * RSSI of Integer.MAX_VALUE gives only Forget and Cancel. Otherwise the password field is
     * editable and Forget hidden when there is no saved config, and Connect is offered unless the
     * AP is connected. Example: saved but disconnected AP shows Connect, Forget and Cancel with
     * the password section left as the layout sets it.
     */
    private void showWifiDialog(DeviceListView.ApDevice ap)				  
    {
    	boolean bEdit = false;
    	boolean bSubmit = true;
    	
    	if (ap != null)
    	{
            if (ap.getRssi() == Integer.MAX_VALUE)
            {
            	bEdit = false;
            	bSubmit = false;
            }
            else
            {
            	if (ap.getConfig() == null)
            	    bEdit = true;
            	bSubmit = !ap.mIsConnected;
            }
            WifiDialog wifiDialog = new WifiDialog(this, ap, bEdit);
            if (bSubmit == true)
            	wifiDialog.setSubmitButton(this.getResources().getString(R.string.wifi_connect));
            if (bEdit == false)
            	wifiDialog.setForgetButton(this.getResources().getString(R.string.wifi_forget));
            wifiDialog.setCancelButton(this.getResources().getString(R.string.wifi_cancel));
            wifiDialog.show();
    	}
    }
	
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
    {
        showWifiDialog(mListView.getItem(position));
        return true;
    }

    /**
     * BUTTON1 and BUTTON3 are the older names of the positive and neutral buttons; every button
     * routes to onClick below.
     */
    public class WifiDialog extends AlertDialog implements DialogInterface.OnClickListener
    {
        static final int BUTTON_SUBMIT = DialogInterface.BUTTON1;
        static final int BUTTON_FORGET = DialogInterface.BUTTON3;
        private final boolean mEdit;
        private DeviceListView.ApDevice mAccessPoint;

        private View mView;
        private EditText mPassword;
        private Context mContext;
        private LinearLayout mPasswordSection;
        private CheckBox mShowPassword;
        private TransformationMethod mPasswordTransformation;

        public WifiDialog(Context context, DeviceListView.ApDevice accessPoint, boolean edit)
        {
            super(context);
            mContext = context;
            mEdit = edit;
            mAccessPoint = accessPoint;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            // The view is set before super.onCreate so AlertDialog builds its layout around it.
            mView = getLayoutInflater().inflate(R.layout.wifi_dialog, null);
            setView(mView);

            mPasswordSection = (LinearLayout) mView.findViewById(R.id.wifi_section_password);
            mPassword = (EditText) mView.findViewById(R.id.password);
            // Keeps the field's original transformation so unchecking the box can hide the text
            // again.
            mPasswordTransformation = mPassword.getTransformationMethod();
            mShowPassword = (CheckBox)mPasswordSection.findViewById(R.id.show_password);
            mShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        mPassword.setTransformationMethod(null);
                    }
                    else 
                    {
                        mPassword.setTransformationMethod(mPasswordTransformation);
                    }
                }
             });
            
            // When not editing, the password section keeps the visibility set in the layout.
            if (mEdit)
                mPasswordSection.setVisibility(View.VISIBLE);
     
            setTitle(mAccessPoint.getSsid());
            setInverseBackgroundForced(true);
            super.onCreate(savedInstanceState); 
         }

         public boolean isEdit()
         {
             return mEdit;
         }

         public void setSubmitButton(CharSequence text)
         {
             setButton(BUTTON_SUBMIT, text, this);
         }

         public void setForgetButton(CharSequence text)
         {
             setButton(BUTTON_FORGET, text, this);
         }

         public void setCancelButton(CharSequence text)
         {
             setButton(BUTTON_NEGATIVE, text, this);
         }

         public void onClick(DialogInterface dialog, int which)
         {
             switch (which)
             {
	        	 case BUTTON_SUBMIT:
	        		 // An empty field makes connectAP use the stored or default password; the
	        		 // field is cleared after the attempt.
	        		 connectAP(mAccessPoint, mPassword.getText().toString());
	        		 mPassword.setText(null);
	                 break;
	           
	        	 // Cancel has no case here, so it does nothing beyond dismissing the dialog.
	        	 case BUTTON_FORGET:
                     removeAPConfig(mAccessPoint);
                     break;
             }
          }
        }
}
