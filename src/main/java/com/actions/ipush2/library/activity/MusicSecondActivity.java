/*
 * Shows a three-tab screen whose tabs are a local music browser, a device screen and a remote
 * screen, each hosted as an embedded activity by the TabHost. Three custom frames act as the
 * navigation buttons. init registers this activity as the click and focus listener for the frames
 * and the framework tab indicators, then picks the starting tab from currentChild. A click or
 * focus change on a frame selects its tab by tag and repaints all three frames so one shows its
 * highlighted background. Focus on a tab indicator is moved to its frame. An options menu offers
 * about, help and exit, and Back calls Common's MenuExit.
 */
package com.actions.ipush2.library.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.actions.ipush2.HelpActivity;
import com.actions.ipush2.R;
import com.actions.ipush2.device.Device;
import com.actions.ipush2.library.model.FileUtil;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.remotes.Remote;

public class MusicSecondActivity extends TabActivity implements View.OnClickListener, View.OnFocusChangeListener{
	
	private TabHost tabHost;
	private TabHost tabHost1;
	private final String TAB_SERVER = "tab_server";
	private final String TAB_PLAYER = "tab_player";
	private final String TAB_SEARCH = "tab_search";
	private final String TAB_SETTING = "tab_setting";
	private final String TAB_LIBRARY = "tab_library";
	private final String TAB_DEVICES = "tab_devices";
	private final String TAB_REMOTE = "tab_remote";
	private View servTabView;
	private View playerTabView;
	private View searchTabView;
	private View libTabView;
	private View devicesTabView;
	private View remoteTabView;
	
	private FrameLayout libraryFL;
	private FrameLayout devicesFL;
	private FrameLayout remoteFL;
	/**
	 * Static, so the value is shared by every instance of this class and outlives recreation of
	 * the activity within the process; init reads it to choose the first tab shown.
	 */
	private static int currentChild = 0;
	private static int currentChild1 = 0;
	private Button severBut;
	private Button playerBut;
	private Button searchBut;
	private Button settingBut;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainfile);

		{
			// The notification is posted only when Common.notifyIsShown() reports false.
			if(!Common.notifyIsShown())
            {
                Common.showNotification(this);
            }
            // init must run after setContentView because it looks up the frames by id in the
            // inflated layout; before that, findViewById returns null.
            init();
		}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
	public void init(){
		libraryFL = (FrameLayout) findViewById(R.id.tab_fl_library);
		libraryFL.setOnClickListener(this);
		libraryFL.setOnFocusChangeListener(this);
		devicesFL = (FrameLayout) findViewById(R.id.tab_fl_devices);
		devicesFL.setOnClickListener(this);
		devicesFL.setOnFocusChangeListener(this);
		remoteFL = (FrameLayout) findViewById(R.id.tab_fl_remote);
		remoteFL.setOnClickListener(this);
		remoteFL.setOnFocusChangeListener(this);
		tabHost = this.getTabHost();
		Intent musicIntent = new Intent(this, MusicBrowseActivity.class);
		// The browser receives the mode as the name string of FileMode.LOCAL, so it has to read
		// the "mode" extra as a String.
		musicIntent.putExtra("mode", FileUtil.FileMode.LOCAL.name());
		// Tabs are added in the order server, player, search, so TabWidget child indices 0, 1 and
		// 2 below match these tags; each indicator shows its tag text.
		tabHost.addTab(tabHost.newTabSpec(TAB_SERVER).setIndicator(TAB_SERVER).setContent(musicIntent));
		tabHost.addTab(tabHost.newTabSpec(TAB_PLAYER).setIndicator(TAB_PLAYER).setContent(new Intent(this, Device.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_SEARCH).setIndicator(TAB_SEARCH).setContent(new Intent(this, Remote.class)));
		TabWidget tw = this.getTabWidget();
	    // Each indicator gets this activity as focus listener so onFocusChange can move focus from
	    // it to the frame at the same index.
	    servTabView = tw.getChildTabViewAt(0); 
	    servTabView.setOnFocusChangeListener(this);
	    playerTabView = tw.getChildTabViewAt(1); 
	    playerTabView.setOnFocusChangeListener(this);
	    searchTabView = tw.getChildTabViewAt(2); 
	    searchTabView.setOnFocusChangeListener(this);
	    Log.e("MainActivity", "1    currentChild = "+currentChild);
	    // Example: currentChild 1 selects TAB_PLAYER, the Device activity, and highlights only
	    // devicesFL; a value outside 0 to 2 leaves the TabHost on its current tab and sets no
	    // frame backgrounds here.
	    switch (currentChild) {
	    case 0:
	    	tabHost.setCurrentTabByTag(TAB_SERVER);
	    	libraryFL.setBackgroundResource(R.drawable.bg_nav_01_hl);
	    	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
	    	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
			break;
		case 1:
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
		default:
			break;
		}
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.menu,menu);
        return true;
        
    }

	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent=null;
        // Every path, handled or not, reaches return false; ids not listed do nothing.
        switch(item.getItemId())
        {
            case R.id.menu_about:
                showAboutDialog();
                break;
            case R.id.menu_help:
            	intent=new Intent(this,HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_exit:
            	this.finish();
                break;
        }
        return false;
    }
    
    private void showAboutDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.about_title);
        builder.setMessage(this.getString(R.string.about_text));
       
        // The OK listener is empty; the dialog is dismissed by the button press itself.
        builder.setPositiveButton(R.string.about_btn_ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
        });
        builder.create().show();
    }
    
    // Back exits the application; the menu key is consumed without action.
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	Log.e("ShowFileActivity", "onKeyDown = "+keyCode);
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Only an OutOfMemoryError from MenuExit is caught and printed; other throwables
			// propagate. Back returns true either way, so the default Back handling in super does
			// not run.
			try {
				Common.getInstance(this).MenuExit();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			ret = true;
		}else if( keyCode == KeyEvent.KEYCODE_MENU){
			ret = false;
        }else {
			// All other keys get the default TabActivity handling.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The arguments are ignored; each frame is asked whether it holds focus, in library,
		// devices, remote order, so the first focused frame wins.
		if (libraryFL.hasFocus()) {
	    	tabHost.setCurrentTabByTag(TAB_SERVER);
	    	libraryFL.setBackgroundResource(R.drawable.bg_nav_01_hl);
	    	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
	    	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
	    }else if (devicesFL.hasFocus()) {
	    	tabHost.setCurrentTabByTag(TAB_PLAYER);
	    	libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
	    	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_hl);
	    	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
	    }else if(remoteFL.hasFocus()) {
	    	tabHost.setCurrentTabByTag(TAB_SEARCH);
	    	libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
	    	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
	    	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_hl);
	    }else if (servTabView.hasFocus()) {
	    	libraryFL.requestFocus();
	    }else if(playerTabView.hasFocus()) {
	    	devicesFL.requestFocus();
	    }else if (searchTabView.hasFocus()) {
	    	remoteFL.requestFocus();
	    }
	}
	@Override
	public void onClick(View v) {
		// Views are compared by reference against the three stored frames; any other view is
		// ignored.
		if (v == libraryFL) {
	    	tabHost.setCurrentTabByTag(TAB_SERVER);
	    	libraryFL.setBackgroundResource(R.drawable.bg_nav_01_hl);
	    	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
	    	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
	    }else if (v == devicesFL) {
	    	tabHost.setCurrentTabByTag(TAB_PLAYER);
	    	libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
	    	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_hl);
	    	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_df);
	    }else if(v == remoteFL){
			tabHost.setCurrentTabByTag(TAB_SEARCH);
	    	// Only the remote frame also sends a broadcast with action com.actions.ipush2.CONNECT,
	    	// on every click, right after its tab is selected.
	    	Intent intent = new Intent("com.actions.ipush2.CONNECT");		
			this.sendBroadcast(intent);
	    	libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
	    	devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
	    	remoteFL.setBackgroundResource(R.drawable.bg_nav_03_hl);
	    }
	}

}
