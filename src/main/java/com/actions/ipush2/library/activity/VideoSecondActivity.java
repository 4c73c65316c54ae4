/*
 * Hosts three child activities in a TabHost: a VideoBrowseActivity in local mode, Device, and
 * Remote. Tabs are switched from three custom FrameLayout navigation buttons rather than the
 * built-in tab widget. Clicking or focusing a button selects its tab and resets all three button
 * backgrounds, so only that button shows its highlighted drawable. Focus that lands on a built-in
 * tab indicator is forwarded to the matching button, so keyboard navigation follows the same path.
 * The static currentChild picks the tab that init() opens with, and the options menu and back key
 * handle about, help and exit.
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
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.actions.ipush2.HelpActivity;
import com.actions.ipush2.R;
import com.actions.ipush2.device.Device;
import com.actions.ipush2.library.model.FileUtil;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.remotes.Remote;

public class VideoSecondActivity extends TabActivity implements View.OnClickListener, View.OnFocusChangeListener{
	
	/**
	 * Navigation buttons, mapped one to one onto tags: libraryFL to TAB_SERVER, devicesFL to
	 * TAB_PLAYER, remoteFL to TAB_SEARCH.
	 */
	private FrameLayout libraryFL, devicesFL, remoteFL;
	
	private TabHost tabHost;
	/**
	 * Built-in indicator views at TabWidget indexes 0 to 2, kept so that focus on them can be
	 * redirected to the buttons.
	 */
	private View servTabView,playerTabView,searchTabView;
	
	private final String TAB_SERVER = "tab_server";
    private final String TAB_PLAYER = "tab_player";
    private final String TAB_SEARCH = "tab_search";
    
    private final String TAB_LIBRARY = "tab_library";
    private final String TAB_DEVICES = "tab_devices";
    private final String TAB_REMOTE = "tab_remote";
    
    /**
     * Static, so its value is shared by every instance of this activity in the process; init()
     * maps 0, 1 and 2 to a tab, and any other value leaves the TabHost's default tab and the
     * button backgrounds untouched.
     */
    private static int currentChild = 0;

	private TabHost tabHost1;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainfile);
		
		// The notification is shown only when Common reports it is not already shown, so a
		// recreated activity does not post it a second time.
		if(!Common.notifyIsShown()){
			Common.showNotification(this);

		}
		
		 // 主体部分
		init();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		//use menu xml
		MenuInflater inflater = getMenuInflater();
		// Supplies the about, help and exit items dispatched in onOptionsItemSelected; returning
		// true lets the menu be displayed.
		inflater.inflate(R.menu.menu, menu);
		
		return true;
	}

	
	//menu listener
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menu_about:
	        	showAboutDialog();
	            break;
	        case R.id.menu_help:
	        	Intent intentHelp = new Intent(this, HelpActivity.class);
	        	startActivity(intentHelp);
	            break;
	        case R.id.menu_exit:
	        	// Closes only this tab host activity; the child activities go with it.
	        	finish();
	            break;
	    }
	    // Returns false even after handling an item, so the event is reported as not consumed.
	    return false;
	}
	
	private void showAboutDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this)
        .setTitle(R.string.about_title);
        
        adb.setMessage(getString(R.string.about_text));
         // The empty listener is enough, because the dialog dismisses itself when its button is
         // pressed.
         adb.setPositiveButton(R.string.about_btn_ok, 
         new DialogInterface.OnClickListener() { 
                 public void onClick(DialogInterface dialog, int which) {
                 }});
	            
         AlertDialog ad = adb.create();
         ad.show();
     }
	
	 /**
	 * MENU/BACK键监听
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		Log.e("ShowFileActivity", "onKeyDown = "+keyCode);
		// Back is always consumed here: Common's MenuExit replaces the default finish, and an
		// OutOfMemoryError from it is only printed so that true is still returned.
		if( keyCode==KeyEvent.KEYCODE_BACK )
		{
			try{
				 Common.getInstance(this).MenuExit(); 
			}catch (java.lang.OutOfMemoryError e){
				e.printStackTrace();
			}
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU){
			// Menu returns false without reaching super.onKeyDown.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
	}
	
	/**
	 * Requires setContentView to have run, since every findViewById here assumes the mainfile
	 * layout and would otherwise return null and fail on the listener calls.
	 */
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
		
		// The first tab's intent carries a "mode" extra holding the LOCAL enum constant's name as
		// a string.
		Intent intent = new Intent(this, VideoBrowseActivity.class);
		intent.putExtra("mode", FileUtil.FileMode.LOCAL.name());
		// Each indicator's text is the same as its tag string.
		tabHost.addTab(tabHost.newTabSpec(TAB_SERVER).setIndicator(TAB_SERVER).setContent(intent));
		
		tabHost.addTab(tabHost.newTabSpec(TAB_PLAYER).setIndicator(TAB_PLAYER).setContent(new Intent(this, Device.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_SEARCH).setIndicator(TAB_SEARCH).setContent(new Intent(this, Remote.class)));
		
		// Child indexes 0, 1 and 2 follow the addTab order above, so reordering those calls would
		// attach focus forwarding to the wrong tabs.
		TabWidget tw = getTabWidget();
		
		servTabView = tw.getChildTabViewAt(0);
		servTabView.setOnFocusChangeListener(this);
		
		playerTabView = tw.getChildTabViewAt(1);
		playerTabView.setOnFocusChangeListener(this);
		
		searchTabView = tw.getChildTabViewAt(2);
		searchTabView.setOnFocusChangeListener(this);
		
		// For example, a value of 1 selects TAB_PLAYER, gives devicesFL its _hl drawable and gives
		// the other two their _df drawables.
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
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Tests which view currently holds focus and ignores v and hasFocus, so a focus-loss event
		// re-applies the state of whichever button now has focus. When focus is on servTabView,
		// libraryFL.requestFocus() triggers this callback again, and the first branch then selects
		// the tab.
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
		}else if (remoteFL.hasFocus()) {
			tabHost.setCurrentTabByTag(TAB_SEARCH);
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_hl);
		}else if (servTabView.hasFocus()) {
			libraryFL.requestFocus();
		}else if (playerTabView.hasFocus()) {
			devicesFL.requestFocus();
		}else if (searchTabView.hasFocus()) {
			remoteFL.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		// Matches by reference against the three buttons; any other view is ignored.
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
		}else if (v == remoteFL) {
			tabHost.setCurrentTabByTag(TAB_SEARCH);
			
			// Only the remote button also sends a "com.actions.ipush2.CONNECT" broadcast, after it
			// switches to TAB_SEARCH.
			Intent intent = new Intent("com.actions.ipush2.CONNECT");
			this.sendBroadcast(intent);
			
			libraryFL.setBackgroundResource(R.drawable.bg_nav_01_df);
			devicesFL.setBackgroundResource(R.drawable.bg_nav_02_df);
			remoteFL.setBackgroundResource(R.drawable.bg_nav_03_hl);
		}
	}
	
}
