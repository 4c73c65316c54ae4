/*
 * Hosts the main screen, a TabHost whose three pages are LibraryActivity, Device and Remote,
 * driven by three FrameLayouts that act as the visible navigation bar. Clicking or focusing a
 * FrameLayout switches the tab and swaps backgrounds so that only the chosen entry gets its _hl
 * drawable; focus that lands on a built-in tab indicator is passed on to the matching FrameLayout.
 * The selected tab index is kept in a static field so a recreated activity reopens the same page.
 * On resume it may start a RefreshThread, and it handles that thread's outcome messages on
 * mHandler.
 */
package com.actions.ipush2;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.Toast;

import com.actions.ipush2.device.Device;
import com.actions.ipush2.library.activity.LibraryActivity;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.RefreshThread;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.remotes.Remote;
import com.ixlavik.dlna.CtrlPt;

public class MainActivity extends TabActivity implements OnClickListener,OnFocusChangeListener {
   private final String TAG ="MainActivity";
   private final String TAB_SERVER = "tab_server";
   private final String TAB_PLAYER = "tab_player";
   private final String TAB_SEARCH = "tab_search";
   private final String TAB_SETTING = "tab_setting";
   private final String TAB_LIBRARY = "tab_library";
   private final String TAB_DEVICES = "tab_devices";
   private final String TAB_REMOTE = "tab_remote";
   private TabHost tabHost;
   private TabHost tabHost1;
   /**
    * This is the selected tab index, static so it outlives this activity instance. init reads it
    * to restore the page and the tab change listener writes it; values 0 to 2 follow the add order
    * in init.
    */
   private static int currentChild = 0;
   private static int currentChild1 = 0;
   private FrameLayout libraryFL;
   private FrameLayout devicesFL;
   private FrameLayout remoteFL; 
   private Button searchBut;
   private Button severBut;
   private Button playerBut;
   private Button settingBut;
   
   private View servTabView;
   private View playerTabView;
   private View searchTabView;
   private View libTabView;
   private View devicesTabView;
   private View remoteTabView;
   
   private RefreshThread refreshThread;
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       Log.v(TAG,"onCreate");
       this.requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.mainfile);

	// The notification is skipped when Common reports it already shown, so a recreated activity
	// does not ask for it again.
	if (!Common.notifyIsShown()) {
		Common.showNotification(this);
	}
       init();       
   }
   
   @Override
   public void onResume(){
	   super.onResume();
	   Log.v(TAG,"onResume");
	   // refresh thread
	   if(CtrlPt.getDMCStop()){
		   // A new Thread object is needed on each qualifying resume because a Java thread can be
		   // started only once.
		   refreshThread = new RefreshThread(MainActivity.this, mHandler);
		   if(!refreshThread.isAlive())
			   mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, "RefreshThread start");
						refreshThread.start();
				}
			}, 0);
	   }
   }
   /**
    * This Handler is created while the activity is constructed on the main thread, so it runs
    * messages on the main looper. It is handed to RefreshThread, and anything handled here runs
    * where Toasts and finish() may be called.
    */
   private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e(TAG, "handleMessage");
			switch (msg.what) {
			case 85: {
				// refresh failed to start: stop the service and exit
				Toast.makeText(MainActivity.this,R.string.link_fail , Toast.LENGTH_SHORT)
						.show();
				Intent serviceInt = new Intent(MainActivity.this,
						MediaPlaybackService.class);
				Log.e(TAG, "MenuExit- -!");
				stopService(serviceInt);
				finish();
				// The process ends half a second later, which gives finish() and stopService()
				// time to be processed first.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						System.exit(0);
					}
				}, 500);
				break;
			}
			case 86: {
				// Boot failed, show msg
				if (msg.arg1 == -1) {
					Log.e(TAG,
							"Boot failed, show msg, network does not exist");
					Toast.makeText(MainActivity.this, R.string.isstart,
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 != 0) {
					Log.e(TAG, "Boot failed, device has already started");
					Toast.makeText(MainActivity.this, R.string.start_fail,
							Toast.LENGTH_SHORT).show();
				}
				Log.d(TAG, "handleMessage->CtrlPt.setDMCStop(false)");
				// This runs for every arg1, so after any boot outcome the next onResume starts no
				// refresh thread unless the flag is set again.
				CtrlPt.setDMCStop(false);
				Log.e(TAG, "restart dlna service finish");
				break;
			}
			default:
				break;
			}
		}
	};
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
	   	super.onConfigurationChanged(newConfig);
   	}
   public void init(){

       libraryFL = (FrameLayout)findViewById(R.id.tab_fl_library);
       libraryFL.setOnClickListener(this);
       libraryFL.setOnFocusChangeListener(this);
       
       devicesFL = (FrameLayout)findViewById(R.id.tab_fl_devices);
       devicesFL.setOnClickListener(this);
       devicesFL.setOnFocusChangeListener(this);
       
       remoteFL = (FrameLayout)findViewById(R.id.tab_fl_remote);
       remoteFL.setOnClickListener(this);
       remoteFL.setOnFocusChangeListener(this);
       
       tabHost = getTabHost();
       tabHost.addTab(tabHost.newTabSpec(TAB_SERVER).setIndicator(TAB_SERVER).setContent(new Intent(this, LibraryActivity.class)));
       tabHost.addTab(tabHost.newTabSpec(TAB_PLAYER).setIndicator(TAB_PLAYER).setContent(new Intent(this, Device.class)));
       tabHost.addTab(tabHost.newTabSpec(TAB_SEARCH).setIndicator(TAB_SEARCH).setContent(new Intent(this, Remote.class)));
       // getChildTabViewAt follows the add order above: 0, 1 and 2 are the server, player and
       // search indicators, matching the values of currentChild.
       TabWidget tw = this.getTabWidget();
       this.servTabView = tw.getChildTabViewAt(0);
       this.servTabView.setOnFocusChangeListener(this);
       
       this.playerTabView = tw.getChildTabViewAt(1);
       this.playerTabView.setOnFocusChangeListener(this);
    
       this.searchTabView = tw.getChildTabViewAt(2);
       this.searchTabView.setOnFocusChangeListener(this);

       Log.e("MainActivity", "1    currentChild = " + currentChild);
       // This restores the saved page. For example, after leaving on the Device page currentChild
       // is 1, so the player tab shows and devicesFL gets its _hl background. Any other value
       // leaves the first added tab current, with the layout's own backgrounds.
       switch (currentChild) {
       case 0:
       	tabHost.setCurrentTabByTag(TAB_SERVER);

       	libraryFL.setBackgroundResource(R.drawable.bg_nav_01_hl);
       	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
       	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
       	
       	break;
       case 1://打开PLAY
       	tabHost.setCurrentTabByTag(TAB_PLAYER);
       	libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
       	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_hl);
       	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
       	
       	break;
       case 2:
       	tabHost.setCurrentTabByTag(TAB_SEARCH);

       	libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
       	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
       	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_hl);
       	break;
      
       }
       // The listener is registered after the restore above, and it stores the index from
       // getCurrentTab, not the tag.
       tabHost.setOnTabChangedListener(new OnTabChangeListener() {
       	public void onTabChanged(String tabId) {
       		Log.e("MainActivity","2 currentChild = " + currentChild + "");
       		currentChild = tabHost.getCurrentTab();
       		Log.e("MainActivity","3 currentChild = " + currentChild + "");
       	}
       });
      
     
      
  }
   @Override
   protected void onDestroy() {
   	super.onDestroy();
   }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Both arguments are ignored; the branches test which view holds focus now, FrameLayouts
		// first. Focus on a tab indicator is moved to its FrameLayout, whose own focus change
		// comes back here and takes one of the first three branches.
		if(this.libraryFL.hasFocus()){
			tabHost.setCurrentTabByTag(TAB_SERVER);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_hl);
	       	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
	       	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
		}
		else if(this.devicesFL.hasFocus()){
			tabHost.setCurrentTabByTag(TAB_PLAYER);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
	       	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_hl);
	       	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);

		}
		else if(this.remoteFL.hasFocus()){
			tabHost.setCurrentTabByTag(TAB_SEARCH);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
	       	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
	       	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_hl);
		}
		else if(this.servTabView.hasFocus()){
			this.libraryFL.requestFocus();
			
		}
		else if(this.playerTabView.hasFocus()){
			this.devicesFL.requestFocus();
		}
		else if(this.searchTabView.hasFocus()){
			this.remoteFL.requestFocus();
		}
		
		
	}
	@Override
	public void onClick(View v) {
		// Clicks mirror the FrameLayout focus branches. Only the remote entry also sends the
		// com.actions.ipush2.CONNECT broadcast, once on every click.
		if (v == libraryFL) {
			tabHost.setCurrentTabByTag(TAB_SERVER);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_hl);
	       	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
	       	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
		} else if (v == devicesFL) {
			tabHost.setCurrentTabByTag(TAB_PLAYER);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
	       	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_hl);
	       	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
		} else if (v == remoteFL) {
			tabHost.setCurrentTabByTag(TAB_SEARCH);
            Intent intent = new Intent("com.actions.ipush2.CONNECT");
            sendBroadcast(intent);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
	       	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
	       	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_hl);
		}
		
	}

	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        
        return true;
    }
   @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true lets the menu that onCreateOptionsMenu inflated show each time,
        // unchanged.
        return true;
    }
   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path returns false. Exit here only finishes this activity, while the back key goes
        // through Common.MenuExit.
        switch (item.getItemId()) {

        case R.id.menu_about:
            showAboutDialog();
            break;
        case R.id.menu_help:
            startActivity(new Intent(this, HelpActivity.class));
        	break;
        case R.id.menu_exit:
        	finish();
        	break;
        default:
            break;

        }
        return false;
    }
    
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.about_title);

        builder.setMessage(getString(R.string.about_text));

        // The listener is empty; AlertDialog closes itself when a button is pressed, so OK only
        // dismisses the dialog.
        builder.setPositiveButton(R.string.about_btn_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    	boolean result = true;
    	Log.e("ShowFileActivity", "onKeyDown = " + keyCode);
    	// Back is consumed because result stays true, and it is handed to Common.MenuExit instead
    	// of the default finish. An OutOfMemoryError there is printed, not thrown. Every other key
    	// gets the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		try {
					Common.getInstance(this).MenuExit();
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}
    	}
    	else {
    		result = super.onKeyDown(keyCode, event);
    	}
    	
    	return result;
 	}
   
}
