/*
 * Shows a device's web control page in a WebView under an editable address box. The box's
 * drop-down offers up to three recent URLs kept in SharedPreferences, padded with defaults. Pages
 * from the default host or from WifiUtil.sDeviceIp get this activity as a JavaScript bridge,
 * through which they read, store and forget per-SSID passwords and start Wi-Fi connections through
 * WifiUtil. A CONNECT broadcast, once WifiUtil reports the device in its list, posts message 2 to
 * the handler, which rebuilds the device URL and reloads it. Load errors, JavaScript alerts and
 * file uploads are routed to native dialogs and the system file chooser.
 */
package com.actions.ipush2.remotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.actions.ipush2.R;
import com.actions.ipush2.device.GetDeviceThread;
import com.actions.ipush2.device.WifiUtil;

import java.util.ArrayList;

public class Remote extends Activity implements AdapterView.OnItemClickListener {

	private static final String TAG = "Remote";
	private static final String PREF_URL = "com.actions.ipush2.remote.url";
	public static final String DEF_URL = "http://192.168.43.1";
	/**
	 * Preference keys for the saved URL slots; slot 0 holds the most recently used URL.
	 */
	private static final String URLS[] = new String[] {
		"url1",
		"url2",
		"url3"
	};
	/**
	 * Fill the slots that have no saved URL, with index i matching slot i. With one saved URL, the
	 * list is that URL, then the port 8080 default, then the partial address.
	 */
	private static final String DEF_URLS[] = new String[] {
		DEF_URL,
		DEF_URL + ":8080",
		"http://192.168."
	};
	/**
	 * Slot count for both loading and saving; URLS and DEF_URLS are indexed up to it, so it must
	 * not exceed their length.
	 */
	private static int URL_MAX = 3;
	
	private AutoCompleteTextView mUrl;
	private ImageButton mBtnGo;
	private WebView mWeb;
    private ArrayList<String> mUrlList = new ArrayList<String>();
    private ArrayList<String> mToSaveUrlList = new ArrayList<String>();
    /**
     * Cleared when a page fails to load, so the next CONNECT broadcast reloads even if nothing
     * else changed.
     */
    private Boolean mLoadUrlOk = true;
    /**
     * Set by connectAp so that the first load error after it is swallowed instead of shown as a
     * device message.
     */
    private Boolean mIsWebConncetAP=false;
    /**
     * True until the first reload triggered by a CONNECT broadcast.
     */
    private Boolean mIsNewRemote=true;
    private ArrayAdapter<String> mAdapter;
    private ProgressBar mProgress;
    private GetDeviceThread getDeviceThread;
    		
    /**
     * Runs on the main thread: what 0 closes the URL drop-down and what 2 loads the device page.
     * WifiUtil is also given this handler.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
                mUrl.dismissDropDown();
                break;
			case 2:
                String url = WifiUtil.sDeviceIp;
                // An address of 8 characters or fewer is treated as unusable, so the default host
                // is used instead. Port 8080 is added when the SSID being joined contains
                // iPush-AD; for example, a null sDeviceIp while joining such an SSID gives DEF_URL
                // plus :8080.
                if (url == null || url.length() <= 8) {
                    url = DEF_URL;
                    if (WifiUtil.sConnectingSSID != null 
                            && WifiUtil.sConnectingSSID.contains("iPush-AD")) {
                        url = url + ":8080";
                    }
                }
                mUrl.setText(url);
                url = getUrlFromIP(url);
                loadUrl(url);
                break;
			default:
				;
			}
		}
	};

    /**
     * Keeps all navigation inside the WebView and shows the progress bar from page start until
     * page finish.
     */
    public class WebClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            mProgress.setVisibility(View.INVISIBLE);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "test " + url);
            mProgress.setVisibility(View.VISIBLE);
        }
        /*loadUrl(url)，那么url将在这个view上加载，并不会打开系统默认的浏览器*/
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Going through loadUrl re-applies the host check, so a link to another host loads
            // without the Java bridge.
            loadUrl(url);
            return true;   
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The first error after connectAp is ignored and the flag is reset. Later errors mark
			// the load as failed, demote a DMR_OK state to 0 and show the device message.
			if (mIsWebConncetAP==true) {
				mIsWebConncetAP=false;
			} else {
				mLoadUrlOk = false;
				if (WifiUtil.sConnectState == WifiUtil.ConnectState.DMR_OK) {
				    WifiUtil.sConnectState = 0;
				}
                Log.d(TAG, "showDmrMessage---");
                WifiUtil.showDmrMessage(Remote.this, true);
			}
			Log.d(TAG, "test    " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
    
    private final IntentFilter mFilter = new IntentFilter();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleEvent(context, intent);
        }
    };
    
	/**
	 * Handles CONNECT broadcasts. WifiUtil.sIsFreshWeb is set for the duration and cleared at the
	 * end, and events are skipped while it is set.
	 */
	private void handleEvent(Context context, Intent intent) {
		mUrl.clearFocus();
		if (!WifiUtil.sIsFreshWeb) {

			WifiUtil.sIsFreshWeb = true;
			final String action = intent.getAction();
			if ("com.actions.ipush2.CONNECT".equals(action)) {//mLoadUrlOk为false代表无法连接
					Log.d(TAG, "Remote--handleEvent--connectAp");
					// A result of 1 may trigger a reload, 0 shows the device message, and any
					// other value does nothing.
					int ret = WifiUtil.getInstance(this, mHandler).IsDmrInDevicelist();
					Log.d(TAG, ret+" "+WifiUtil.sIsApChanged+" "+mLoadUrlOk+" "+mIsNewRemote+
							" "+WifiUtil.sIsConnectInterrupt+" "+WifiUtil.sWifiStateEnable);
					if (ret == 1) {
						// Reloads only when something changed: the AP changed, the last load
						// failed, this is the first CONNECT, a connection was interrupted or Wi-Fi
						// was enabled. All these flags are cleared before message 2 is posted.
						if (WifiUtil.sIsApChanged || !mLoadUrlOk 
								|| mIsNewRemote || WifiUtil.sIsConnectInterrupt
								|| WifiUtil.sWifiStateEnable) {
							   WifiUtil.sIsConnectInterrupt = false;
							   WifiUtil.sIsApChanged = false;
							   WifiUtil.sWifiStateEnable=false;
							   mIsNewRemote = false;
							   mLoadUrlOk = true;
								if (mHandler != null) {
									mHandler.sendEmptyMessage(2);
								}
						   }
					} else if (ret == 0) {
	                    WifiUtil.showDmrMessage(this, false);
				}
			}
			WifiUtil.sIsFreshWeb = false;
		}
	}

    /**
     * Request code that onActivityResult matches to route the chooser's result back to the page.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending upload callback from the page. While it is non-null, further chooser requests are
     * ignored until onActivityResult delivers a result and clears it.
     */
    private ValueCallback<Uri> mUploadMessage;   
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("XJT", "Remote -- onStart");
        setContentView(R.layout.activity_remote);

        // The adapter wraps mUrlList directly, so its add, insert and remove calls edit that list.
        mAdapter = new ArrayAdapter<String>(this, R.layout.remote_list_item, mUrlList);
        mAdapter.setNotifyOnChange(true);
        // Must run before the text is set, because getItem(0) below needs a filled list; it always
        // adds URL_MAX entries.
        updateSuggesstionsFromPref();
        
		mUrl = (AutoCompleteTextView)findViewById(R.id.remote_url);
        mUrl.setText(mAdapter.getItem(0));
        mUrl.setAdapter(mAdapter);
        mUrl.setOnItemClickListener(this);

        mUrl.setOnTouchListener(new View.OnTouchListener() {   
            public boolean onTouch(View v, MotionEvent event) {   
                mUrl.setFocusableInTouchMode(true);  
                mWeb.clearFocus();
                mUrl.requestFocus();
                return false;   
             }   
        }); 
		// The box starts non-focusable. A touch makes it focusable and takes focus from the
		// WebView, and Go turns it back off.
		mUrl.setFocusableInTouchMode(false);
		mWeb = (WebView)findViewById(R.id.remote_web);
		mWeb.setOnTouchListener(new View.OnTouchListener() {   
            public boolean onTouch(View v, MotionEvent event) {   
                mWeb.requestFocus();
                return false;   
             }   
        });  
		mBtnGo = (ImageButton)findViewById(R.id.remote_btn_go);
		mBtnGo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String url = mUrl.getText().toString();
				loadUrl(url);
				updateSuggesstions(url);
				// Message 0 closes the drop-down on a later pass of the handler, after this click
				// has returned.
				mHandler.sendEmptyMessageDelayed(0, 1);
				mUrl.setFocusableInTouchMode(false); 
			}
			
		});
		mFilter.addAction("com.actions.ipush2.CONNECT");
        try {
        	// A registration failure is only logged.
        	registerReceiver(mReceiver, mFilter);
        }catch(Exception e){
        	Log.e(TAG, "registReceiver error = " + e.getMessage());
        	e.printStackTrace();
        }
        mWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWeb.getSettings().setNeedInitialFocus(false);
        mProgress = (ProgressBar)findViewById(R.id.remote_progress);
        
        mWeb.setWebViewClient(new WebClient());
        mWeb.getSettings().setJavaScriptEnabled(true);
        // Adds the bridge for the initial state; before each load, loadUrl adds or removes it
        // according to the host.
        mWeb.addJavascriptInterface(this, "fuctionInJava");
		
        mWeb.setWebChromeClient(new WebChromeClient() {
            // WebView finds these overloads by their signature to open a picker for file inputs.
            // Only the first request is acted on while mUploadMessage is pending.
            public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType) {   
                if (mUploadMessage == null) {
                    mUploadMessage = uploadMsg;   
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);   
                    i.addCategory(Intent.CATEGORY_OPENABLE);   
                    i.setType("*/*");   
                    Remote.this.startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );    
                }   
            }   
            public void openFileChooser( ValueCallback<Uri> uploadMsg ) {   
                openFileChooser( uploadMsg, "" );   
            }   
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {   
                openFileChooser(uploadMsg, acceptType);   
            }
            // Shows page alerts in a dialog that cannot be cancelled. result.confirm() on OK lets
            // the page's script continue, and returning true tells WebView the alert is handled.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder builder= new AlertDialog.Builder(Remote.this);
				builder.setTitle(getResources().getString(R.string.notice));
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
				
            }
        });
	}
    
    /**
     * The stored value "*" is the absence marker used by every reader here, so an SSID saved with
     * "*" as its password counts as having none.
     */
    public boolean isHasPassword(String sSid) {
    	return !getSharedPreferences("com.actions.ipush2.password", MODE_PRIVATE).getString(sSid,"*").equals("*");
    }
    
    /**
     * Returns commit's result: true when the removal was written.
     */
    public boolean forgetAp(String sSid) {
    	SharedPreferences pref = getSharedPreferences("com.actions.ipush2.password", MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.remove(sSid);
    	return editor.commit();
    }
    
    public boolean addAp(String sSid,String password) {
    	SharedPreferences pref = getSharedPreferences("com.actions.ipush2.password", MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString(sSid, password);
    	return editor.commit();
    }
    
	/**
	 * Called from page script. It sets mIsWebConncetAP so the next load error is ignored, swaps
	 * the DEF_PASSWORD marker for a fixed default and sets P2P return mode. It then stores the
	 * password under the SSID, passes the AP details to WifiUtil and asks it to rescan.
	 */
	public void connectAp(String sSid,String password,int encryptMode) {
		Log.d("XJT", sSid+"----connectAp");
    	mIsWebConncetAP=true;
		if (password!=null&&password.equals("DEF_PASSWORD")) {
			password = "12345678";
			WifiUtil.sIsReturnP2PMode = true;
		}
		WifiUtil.sConnectingSSID=sSid;
    	SharedPreferences pref = getSharedPreferences("com.actions.ipush2.password", MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString(sSid, password);
		editor.commit();
		WifiUtil.getInstance(this, mHandler).setApInfo(sSid, password, encryptMode);
		WifiUtil.getInstance(this, mHandler).freshScanAP();
	}

    /**
     * Uses the stored password, if any, to start the connection and returns it. Without one,
     * nothing is started and null is returned.
     */
    public String connectAp(String sSid,int encryptMode) {
		Log.d("XJT", sSid+"----connectAp1");
    	mIsWebConncetAP=true;
		WifiUtil.sConnectingSSID=sSid;
    	SharedPreferences pref = getSharedPreferences("com.actions.ipush2.password", MODE_PRIVATE);
		String pw = pref.getString(sSid,"*");
		Log.d("XJT", "saved password: " + !pw.equals("*") + "----connectAp1");
		if (pw.equals("*")) {
			pw= null;
		}else{
		WifiUtil.getInstance(this, mHandler).setApInfo(sSid, pw, encryptMode);
			WifiUtil.getInstance(this, mHandler).freshScanAP();
		}
		return pw;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
		
			return false;
		}

		return false;
	}
    
    /**
     * Moves url to the top of the drop-down, removing any earlier copy first so it appears once,
     * then saves the new order.
     */
    private void updateSuggesstions(String url) {
        mAdapter.remove(url);
        mAdapter.insert(url, 0);
        saveUrl(url);
    }
    /** Loads url in the view; the page's bridge to this activity is given only to the dongle's own pages. */
    private void loadUrl(String url) {
        // The host is compared with DEF_URL's host and with WifiUtil.sDeviceIp's. String.valueOf
        // turns a null IP into "null", which has no host, and a URL without a scheme also has a
        // null host, so it loads without the bridge.
        String host = Uri.parse(url).getHost();
        if (host != null && (host.equals(Uri.parse(DEF_URL).getHost())
                || host.equals(Uri.parse(String.valueOf(WifiUtil.sDeviceIp)).getHost()))) {
            mWeb.addJavascriptInterface(this, "fuctionInJava");
        } else {
            mWeb.removeJavascriptInterface("fuctionInJava");
        }
        mWeb.loadUrl(url);
    }
    private String getUrlFromIP(String ip) {
    	if (ip == null) {
    		return null;
    	}
    	if (ip.startsWith("http://")) {
    		return ip;
    	}
    	/* add 8080 port for P2P Client connect AP */
    	return "http://" + ip + ":8080";
    }
    /**
     * Reads saved URLs slot by slot until the first empty one and copies them into mToSaveUrlList.
     * The remaining slots are filled from DEF_URLS in the adapter only, so defaults are shown but
     * are not saved unless chosen.
     */
    private void updateSuggesstionsFromPref() {
        SharedPreferences pref = this.getSharedPreferences(Remote.PREF_URL, MODE_PRIVATE);
        int saveCount = Remote.URL_MAX;
        int i;
        for (i = 0; i < saveCount; i ++) {
            String str = pref.getString(Remote.URLS[i], null);
            if (str == null) {
                break;
            }
            Log.d(Remote.TAG, "add suggesstion : " + str);
            mToSaveUrlList.add(str);
            mAdapter.add(str);
        }
        
        /* fill the remaining slots with default urls */
        for (; i < saveCount; i++) {
            mAdapter.add(Remote.DEF_URLS[i]);
        }
    }
    
    /**
     * Keeps mToSaveUrlList most-recent-first without duplicates and writes its first URL_MAX
     * entries; later entries stay in memory only. For example, with a, b, c saved, choosing c
     * gives c, a, b.
     */
    private void saveUrl(String url) {
    	mToSaveUrlList.remove(url);
    	mToSaveUrlList.add(0, url);
        SharedPreferences pref = this.getSharedPreferences(Remote.PREF_URL, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        int saveCount = mToSaveUrlList.size();
        Log.d(Remote.TAG, "save url count : " + saveCount);
        if (saveCount > URL_MAX) {
            saveCount = URL_MAX;
        }
        
        for (int i = 0; i < saveCount; i++) {
            editor.putString(Remote.URLS[i], mToSaveUrlList.get(i));
            Log.d(Remote.TAG, "save url : " + mToSaveUrlList.get(i));
        }
        editor.commit();
    }
	@Override
	public void onDestroy(){
		Log.d("XJT", "Remote -- onDestroy");
        super.onDestroy();

        unregisterReceiver(mReceiver);
        // On leaving, any state other than DMR_OK is reset to 0.
        if(WifiUtil.sConnectState != WifiUtil.ConnectState.DMR_OK) {
        	WifiUtil.sConnectState = 0;
        }
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The picked item is loaded through getUrlFromIP but saved as shown. Unlike Go, this path
        // leaves the drop-down order unchanged.
        loadUrl(getUrlFromIP(mAdapter.getItem(position)));
        saveUrl(mAdapter.getItem(position));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {   
	    if(requestCode==FILECHOOSER_RESULTCODE){   
	        if (null == mUploadMessage) return;   
	        // A cancel, a failure or a missing intent all hand null to the page. The callback is
	        // then cleared so a new chooser can open.
	        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();   
	        mUploadMessage.onReceiveValue(result);   
	        mUploadMessage = null;   
	    }   
	}
}
