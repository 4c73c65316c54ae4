/*
 * Shows a fixed list of three streaming-app packages, and tapping a row either launches that app
 * or opens a market search for it. onCreate wires StreamingAdapter to the ListView; the adapter
 * and the click listener both index StreamingArray by row position, so row order and array order
 * must match. A tap runs checkNetWork first, then launchApp. A separate install path copies a
 * bundled asset of the same name to /sdcard/ipush via getAssetFile and hands it to the package
 * installer through the dialog built in initDiag.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.DataSetObserver;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ipush2.R;
import com.actions.ipush2.device.DeviceListView;
import com.actions.ipush2.library.tools.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StreamingActivity extends Activity {
	protected static final String TAG = "Streaming";
	/**
	 * Row order, icon and label choice in getView, and the alternate-package fallback in launchApp
	 * all depend on these entries by index, so reordering or inserting entries changes all three
	 * together.
	 */
	private String[] StreamingArray = { "com.tencent.qqlive",
										"com.sohu.sohuvideo",
										"com.pplive.androidphone" };
	
	/**
	 * Filled only by getAppByPkg, which appends without clearing, so calling it twice lists each
	 * installed package twice.
	 */
	private List<String> StreamingApps;
	private AssetManager assetManager;
	private ListAdapter StreamingAdapter;
	private ListView StreamingList;

	private AlertDialog installDialog;//提示安装对话框
	private String appPkg; //封包名字
	
	 /**
	  * Message what 1 finishes the activity; 0 and any other value are ignored.
	  */
	 private Handler mHandler = new Handler() {    
	    	@Override    
	        public void handleMessage(Message msg) {    
	            switch (msg.what) {
	            case 1:
	            	finish();
	            	break;
	            case 0:	
	            	break;
	            default:    
	            	break; 
	            }    
	        }    
	    };
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.streaming);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Screen size is published through static fields on Common so other code can read it
		// without a Context.
		Common.window_width = display.getWidth();
		Common.window_height = display.getHeight();
		
		StreamingApps = new ArrayList<String>();
		assetManager = this.getAssets();
		
		//安装提示对话框
		initDiag();
		
		StreamingList = (ListView) findViewById(R.id.local_ser_list);
		StreamingAdapter = new StreamingAdapter();		
		StreamingList.setAdapter(StreamingAdapter);
		StreamingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				// Position is range-checked against the array because getCount and the click share
				// only the array, not a copied list.
				if (StreamingArray != null){
					if (postion < StreamingArray.length){
						//check if no wifi, no internet connection
						if (checkNetWork())
							launchApp(StreamingArray[postion]);
						else
							Toast.makeText(StreamingActivity.this, R.string.internet_unable_access, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	//check if no wifi, no internet connection
	public Boolean checkNetWork(){
		// Reports the network as usable only when a Wi-Fi SSID is known and, once passed through
		// DeviceListView.removeDoubleQuotes, does not start with "iPush-LN-". A null SSID or the
		// "<unknown ssid>" placeholder both count as no network, so mobile data alone also fails
		// this check.
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		String SSID = wifiManager.getConnectionInfo().getSSID();
     	if ((SSID != null) && !"<unknown ssid>".equals(SSID) && (!DeviceListView.removeDoubleQuotes(SSID).startsWith("iPush-LN-"))){
     		return true;
    	}else
     		return false;
	}
	
	/**
	 * Caches the row's text and image views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView local_group_txt;
		ImageView groupIndicator_img;
	}	
	
	/**
	 * The list never changes, so observer registration is a no-op and isEmpty is fixed at false;
	 * getItem returns the position itself rather than a package name.
	 */
	class StreamingAdapter implements ListAdapter {
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
	
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	
		@Override
		public int getCount() {
			return StreamingArray.length;
		}
	
		@Override
		public Object getItem(int position) {
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
	
		@Override
		public int getViewTypeCount() {
			return 1;
		}
	
		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(StreamingActivity.this).inflate(R.layout.streaming_item, null);
				viewHolder.local_group_txt = (TextView) convertView.findViewById(R.id.local_server_txt);
				viewHolder.groupIndicator_img = (ImageView)convertView.findViewById(R.id.streaming_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}	
			
			// Picks the icon and label by comparing the row's package to each array slot; a
			// package matching none leaves resId 0 and a null label. Any exception is swallowed,
			// so the row keeps whatever content the inflated or recycled view already had.
			try {				
				if (StreamingArray != null) {		
					if (position < StreamingArray.length){
						int resId = 0;
						String label = null;
						String pkg = StreamingArray[position];
						if (pkg.equals(StreamingArray[0])){
							resId = R.drawable.qqlive;
							label = "QQLive";
						}else if (pkg.equals(StreamingArray[1])){
							resId = R.drawable.sohu;		
							label = "SohuVideo";
						}else if (pkg.equals(StreamingArray[2])){
							resId = R.drawable.pptv;
							label = "PPTV";
						}
						viewHolder.local_group_txt.setText(label);		
						viewHolder.groupIndicator_img.setImageResource(resId);
					}
				}
			} catch (Exception ex) {				
			}
			return convertView;			
		}
	}
	
	/**
	 * Called by the system when the instance is destroyed
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}

	@Override
	protected void onPause() {
		super.onPause();		
	}

	@Override
	protected void onResume() {
		super.onResume();
	};


	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
    public void getAppByPkg(){
		// Each installed package is added at most once, because the inner loop stops at the first
		// match.
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		for(int i=0;i<packages.size();i++) {
			PackageInfo packageInfo = packages.get(i);
			for(int k=0; k<StreamingArray.length; k++){
				if(packageInfo.packageName.equals(StreamingArray[k])){
					StreamingApps.add(StreamingArray[k]);
					break;
				}
			}
		}
		for(int i=0;i<StreamingApps.size();i++){
			Log.d(TAG, "StreamingApps[" + i + "]:" + StreamingApps.get(i));
		}
	}

    public void launchApp(String packageName) {
    	PackageManager pm = this.getPackageManager(); 
    	PackageInfo pi = null;
    	// Resolution falls back once: if the requested package is missing and it is the third
    	// array entry, a second package name is tried before giving up.
    	boolean pkgfound = true;
    	try { 
    		pi = this.getPackageManager().getPackageInfo(packageName, 0); 
    	} catch (PackageManager.NameNotFoundException e) { 
    		Log.v("Streaming", "NameNotFoundException:" + e); 
    		pkgfound = false;
    	}
    	if (pkgfound == false){
    		if (packageName.equals(StreamingArray[2])){
    			pkgfound = true;
    	    	try { 
    	    		pi = this.getPackageManager().getPackageInfo("com.pplive.androidpad", 0); 
    	    	} catch (PackageManager.NameNotFoundException e) { 
    	    		Log.v("Streaming", "NameNotFoundException:" + e); 
    	    		pkgfound = false;
    	    	}
    		}    		
    	}
    	if (pkgfound){
    		// Restricting the launcher query to the found package returns only that app's entry
    		// activities; the first one is started in a new task, and if none exist nothing
    		// happens.
    		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
    		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    		resolveIntent.setPackage(pi.packageName);
    		List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
    		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
    		if (ri != null) {
    			String pkgName = ri.activityInfo.packageName;
    			String className = ri.activityInfo.name;
    			Intent intent2 = new Intent(Intent.ACTION_MAIN);
    			intent2.addCategory(Intent.CATEGORY_LAUNCHER);
    			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			ComponentName cn = new ComponentName(pkgName, className);
    			intent2.setComponent(cn);
    			this.startActivity(intent2);
    		}     		
    	}else{
    		// When neither name resolves, a market search URI for the original package name is
    		// opened instead of launching.
    		Uri uri = Uri.parse("market://search?q=pname:" + packageName);  
    		Intent marketIntent = new Intent(Intent.ACTION_VIEW,uri);
    		startActivity(marketIntent);
    	}
    }	
    
    public int getAssetFile(String file){
        InputStream is = null;
        FileOutputStream fos = null;
        int ret = -1;
		try {
			is = assetManager.open(file);
            File dir = new File("/sdcard/ipush");
            if (!dir.exists()) {
            	boolean bMkDir = dir.mkdirs();
            	Log.v("Streaming", "create "+dir.getPath()+" :" + bMkDir); 
            }
            File dstFile = new File(dir.getPath(), file);
            fos = new FileOutputStream(dstFile);
            byte[] buf = new byte[1024];
            int count;
            ret = 0;
            while ((count = is.read(buf)) != -1) {
               fos.write(buf, 0, count);
            }
            fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			ret = -1;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				ret = -1;
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				ret = -1;
			}
		}
		return ret;
    }
	
    /**
     * The install button reads appPkg when it is clicked, not when the dialog is built, so the
     * field must hold the package name before the dialog is shown; the ignore button only
     * dismisses.
     */
    private void initDiag(){
    	//提示对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("App not install");
        builder.setPositiveButton("install now",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {							
							installApp(appPkg);
                    }
                });
        builder.setNeutralButton("ignore", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {                      
            }
        });
        installDialog = builder.create();          
    }      
    
    /**
     * Does nothing unless getAssetFile returns 0. Otherwise it renames the copied file by adding a
     * .apk extension and opens it with the package-archive MIME type so the system installer
     * handles it.
     */
    private void installApp(String packageName){
    	int result = getAssetFile(packageName);
    	if (result == 0){
            File originFile = new File("/sdcard/ipush/"+packageName);
            File apkFile = new File("/sdcard/ipush/"+packageName + ".apk");
            originFile.renameTo(apkFile);
            Uri uri = Uri.fromFile(apkFile);            
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
    	}
    }    
    

}
