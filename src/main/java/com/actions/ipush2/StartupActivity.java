/*
 * Splash screen that animates a logo and drives startup through message codes on its handler. Each
 * resume restarts the 200 ms frame loop and sends message 1, which starts a WifiConnectThread
 * after 1 s; that thread answers 2 when Wi-Fi is connected or 3 when not. Message 3 shows a dialog
 * whose NO button sends 6, and both 2 and 6 start a RefreshThread after 2 s. Message 86 opens
 * MainActivity and closes this screen, while 85 stops MediaPlaybackService and ends the process.
 */
package com.actions.ipush2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.RefreshThread;
import com.ixlavik.dlna.CtrlPt;
import com.ixlavik.renderer.PlayerDNRControl;

public class StartupActivity extends Activity implements Runnable{

	private String TAG = "StartupActivity";
    private ImageView logoView;
	/**
	 * Frames cycled by run(); logoFrame indexes this array and wraps to 0 when it reaches the
	 * array length.
	 */
	private int[] logo={R.drawable.yj_01,R.drawable.yj_02,R.drawable.yj_03,R.drawable.yj_04,R.drawable.yj_05};
	
	private int logoFrame=0;
	
	private AlertDialog wifiDlg = null;	
	private WifiConnectThread wifiThread = null;
	
	private RefreshThread refreshThread = null;
	
	/**
	 * Runs on the main thread, so the dialogs, toasts and activity starts that worker threads
	 * request through message codes all happen here.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e(TAG, "handleMessage");
			switch(msg.what)
			{
				case 1:
				{
					Log.d(TAG, "handler check wifi");
					startWifiCheckThread();
					break;
				}
				case 2:
				case 6:
				{
					startRefreshThread();
					break;
				}
				// Not connected: show the prompt. YES opens the system Wi-Fi settings, and coming
				// back to this screen calls onResume, which sends 1 and checks again.
				case 3:
					wifiDlg.show();
					break;
				// Stops the playback service and finishes, then ends the whole process 500 ms
				// later through a callback posted on this same handler.
				case 85:
					Toast.makeText(StartupActivity.this, R.string.link_fail, Toast.LENGTH_SHORT).show();
					Intent serviceInt = new Intent(StartupActivity.this, MediaPlaybackService.class);
					Log.e(TAG, "MenuExit- -!");
					stopService(serviceInt);					
					StartupActivity.this.finish();
					mHandler.postDelayed(new Runnable(){
						public void run() {
							System.exit(0);
						}
					}, 500);
					break;
				// arg1 picks the toast: -1 shows isstart, any other nonzero value shows
				// start_fail, and 0 clears the DMC stop flag instead; in every case MainActivity
				// is opened next and this screen finishes.
				case 86:
					if (msg.arg1 == -1 )
					{
						Toast.makeText( StartupActivity.this,  R.string.isstart, Toast.LENGTH_SHORT).show();
					}
					else if(msg.arg1 != 0)
					{
						Toast.makeText( StartupActivity.this,  R.string.start_fail, Toast.LENGTH_SHORT).show();
					}
					else if(msg.arg1 == 0)
					{
						Log.d(TAG, "msg.arg1 == 0 handleMessage->CtrlPt.setDMCStop(false)");
						CtrlPt.setDMCStop(false);
					}
					Intent intent = new Intent(StartupActivity.this, MainActivity.class);
					startActivity(intent);
					Log.e(TAG, "startActivity");
					finish();
					Log.e(TAG, "finish");
					break;
				default:
					break;
			}
		}	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);
		Log.d(TAG, "onCreate");
        if (!checkPlatformLegal())
        {
          	Log.v(TAG, "This is not actions platform, return");
	        PlayerDNRControl.setPlatformCheck(false);
            System.exit(0);
        }
        
        // Built once here and shown only by message 3; NO skips Wi-Fi and goes straight to the
        // refresh step through message 6.
        wifiDlg = new AlertDialog.Builder(this).setTitle("Notice").setMessage("WiFi is not connected,Do you need to connect?").setPositiveButton("YES",
	    		new DialogInterface.OnClickListener() {
	    			
				public void onClick(DialogInterface dialog,
						int which) {	
					startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				}
			}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					mHandler.sendEmptyMessage(6);
				}
			}).create();
        
        PlayerDNRControl.setPlatformCheck(true);
        
        logoView=(ImageView) findViewById(R.id.img1);     
	 }
	
	/**
	 * A new RefreshThread is built on each call, so isAlive() is false and the start is always
	 * scheduled 2 s later on the handler.
	 */
	private void startRefreshThread()
	{
		refreshThread = new RefreshThread(this,mHandler);
		if(!refreshThread.isAlive())
		{
			mHandler.postDelayed(new Runnable(){
				public void run() {
					refreshThread.start();
				}
			}, 2000);
		}
	}
	
	/**
	 * Same pattern with a 1 s delay; each message 1 makes a fresh check thread, since a Thread
	 * object can be started only once.
	 */
	private void startWifiCheckThread()
	{
		wifiThread = new WifiConnectThread(this,mHandler);
		if(!wifiThread.isAlive())
		{
			mHandler.postDelayed(new Runnable(){
				public void run() {
					wifiThread.start();
				}
			}, 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Posting this runnable starts the logo loop; onPause removes it, so the animation runs
		// only while the screen is in front.
		mHandler.postDelayed(this, 200);
		mHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the frame loop is cancelled; delayed thread starts already posted on the handler
		// still run.
		mHandler.removeCallbacks(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows the current frame, advances the index and reposts itself every 200 ms; with five
	 * frames, logoFrame goes from 4 to 5, equals the length and wraps to 0.
	 */
	public void run() {
		logoView.setBackgroundResource(logo[logoFrame]);
		logoFrame++;
		if(logoFrame==logo.length)
			logoFrame=0;		

		mHandler.postDelayed(this, 200);
	}
	

    /**
     * Consumes every key by returning true; BACK finishes the activity and ends the process
     * instead of returning to a previous screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {
		Log.e(TAG, "onKeyDown keyCode = " + keyCode);
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			Log.e(TAG, "MainActivity.this.finish() keyCode = " + keyCode);
			System.exit(0);
			Log.e(TAG, "System.exit(0) keyCode = " + keyCode);
		}
		return true;  
	       
    }
    
    public static boolean checkPlatformLegal()
    {
        Log.v("DLNA_DMRActivity","enter checkPlatformLegal");
    	// The platform check always passes
    	boolean bResult = true;
    	return bResult;
    }
    
	/**
	 * True only when the connectivity service exists and reports the Wi-Fi network's state as
	 * CONNECTED; a missing service or NetworkInfo gives false.
	 */
	private boolean isWifiConnected() {
		boolean bConnected = false;
		ConnectivityManager conMan = (ConnectivityManager)getSystemService (Context.CONNECTIVITY_SERVICE);
		if(conMan!=null)
		{
			NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifiInfo!=null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {	
				bConnected = true;
			}
		}
		return bConnected;
	}
}
