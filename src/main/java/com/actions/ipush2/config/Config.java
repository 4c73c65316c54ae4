/*
 * Persists app settings in a Java Properties file, iPush.properties, inside
 * iPushData.APPS_DIR_CONFIG_PATH, and mirrors them in one SettingResult. The constructor creates
 * the directories and, when the file is missing, writes defaults. readConfig then loads the file
 * into the SettingResult, callers change that object through getSettingResult, and writeConfig
 * saves it back. One Properties instance is shared by all three steps, so keys loaded or set
 * earlier stay in it and are stored again on every write.
 */
package com.actions.ipush2.config;

import android.content.Context;

import com.actions.ipush2.R;
import com.actions.ipush2.library.data.iPushData;
import com.actions.ipush2.library.tools.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Config {

	private Context mContext;
	private static final String DEBUG_TAG = "iPush";
	private Properties mProp;
	private String fileName;
	private SettingResult mSettingValue;
	
	public Config(Context ctx)
	{
		mContext = ctx;
		mSettingValue = new SettingResult();
		mProp = new Properties();
		checkPropertiesFile();
	}
	
	/**
	 * IOExceptions are logged and swallowed, so the constructor completes even if the file could
	 * not be created; readConfig then fails to open it and the SettingResult keeps its defaults.
	 */
	private void checkPropertiesFile()
	{
		try
		{
			if(!iPushData.APPS_DIR_ROOT.exists())
			{
				MyLog.v(DEBUG_TAG, "in checkPropertiesFile, create root file: ");
				iPushData.APPS_DIR_ROOT.mkdirs();
			}
			if(!iPushData.APPS_DIR_CONFIG.exists())
			{
				MyLog.v(DEBUG_TAG, "in checkPropertiesFile, create config file: ");
				iPushData.APPS_DIR_CONFIG.mkdirs();
			}
			
			fileName = iPushData.APPS_DIR_CONFIG_PATH + "/" + "iPush.properties";
			MyLog.v(DEBUG_TAG, "in checkPropertiesFile, create file: " + fileName);
			File myFile = new File(fileName);
			MyLog.v(DEBUG_TAG,"file exist: " + myFile.exists());
			// Defaults are written only for a new file: zero access points, empty strings and HDMI
			// off. The SSID name and password keys here carry no index, so the indexed lookups in
			// readConfig do not read them.
			if(!myFile.exists())
			{	
				myFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(myFile);	
			     
				MyLog.v(DEBUG_TAG,"in checkPropertiesFile, " + "save default cofig value into file");
				mProp.setProperty(mContext.getString(R.string.config_key_wifi_ap_number), "0");
				mProp.setProperty(mContext.getString(R.string.config_key_wifi_ssid_name), "");
				mProp.setProperty(mContext.getString(R.string.config_key_wifi_ssid_password), "");
				mProp.setProperty(mContext.getString(R.string.config_key_wifi_ssid_name_connected), "");
				mProp.setProperty(mContext.getString(R.string.config_key_wifi_ssid_password_connected), "");
				mProp.setProperty(mContext.getString(R.string.config_key_last_photo_file), "");
				mProp.setProperty(mContext.getString(R.string.config_key_last_music_file), "");
				mProp.setProperty(mContext.getString(R.string.config_key_last_movie_file), "");
				mProp.setProperty(mContext.getString(R.string.config_key_last_folder_path), "");
				mProp.setProperty(mContext.getString(R.string.config_key_HDMI_enable), "false");
				mProp.store(fos, "create initial configuration");
				fos.close();
			}
		}
		catch(IOException ex)
		{
			MyLog.v(DEBUG_TAG, "in checkPropertiesFile, error ");
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Loads the file into mProp and copies each key that is present into the SettingResult; absent
	 * keys leave its current values. A non-numeric AP count makes Integer.valueOf throw
	 * NumberFormatException, which the IOException handler does not catch.
	 */
	public void readConfig()
	{
		try
		{
			fileName = iPushData.APPS_DIR_CONFIG_PATH + "/" + "iPush.properties";
			MyLog.v(DEBUG_TAG, "enter readConfig: " + fileName);
			FileInputStream fis = new FileInputStream(fileName);	
			mProp.load(fis);
			fis.close();
			
			if(mProp.containsKey(mContext.getString(R.string.config_key_wifi_ap_number)))
			{
				MyLog.v(DEBUG_TAG, "read config, wifi ap number: " +  mProp.getProperty(mContext.getString(R.string.config_key_wifi_ap_number)));
				mSettingValue.setnTotalWifiApNumber(Integer.valueOf(mProp.getProperty(mContext.getString(R.string.config_key_wifi_ap_number))));
			}
			if(mProp.containsKey(mContext.getString(R.string.config_key_wifi_ssid_name_connected)))
			{
				MyLog.v(DEBUG_TAG, "read config, dlna security level: " +  mProp.getProperty(mContext.getString(R.string.config_key_wifi_ssid_name_connected)));
				mSettingValue.setStrLastConnectedAP(mProp.getProperty(mContext.getString(R.string.config_key_wifi_ssid_name_connected)));
			}
			if(mProp.containsKey(mContext.getString(R.string.config_key_wifi_ssid_password_connected)))
			{
				MyLog.v(DEBUG_TAG, "read config, last connected ap password loaded");
				mSettingValue.setStrLastConnectedAPPwd(mProp.getProperty(mContext.getString(R.string.config_key_wifi_ssid_password_connected)));
			}
			
			// Access points are stored under indexed keys: with a count of 2 the loop reads the
			// name and password keys suffixed 0 and 1. A missing indexed key leaves that SSID or
			// password null, and entries are appended to the list already held.
			int total = mSettingValue.getnTotalWifiApNumber();
			for(int i = 0; i < total; i++)
			{
				String strSSID = null;
				String strPwd = null;
				if(mProp.containsKey(mContext.getString(R.string.config_key_wifi_ssid_name) + String.valueOf(i)))
					strSSID = mProp.getProperty(mContext.getString(R.string.config_key_wifi_ssid_name) + String.valueOf(i));
				if(mProp.containsKey(mContext.getString(R.string.config_key_wifi_ssid_password) + String.valueOf(i)))
					strPwd = mProp.getProperty(mContext.getString(R.string.config_key_wifi_ssid_password) + String.valueOf(i));	
				
				MyLog.v(DEBUG_TAG, "read config, wifi ap + " + i + " ssid: " +  strSSID);
				// Marks the entry whose SSID matches the last connected one, ignoring case; a null
				// SSID or a null last-connected name never matches.
				boolean bDefault = false;
				if(strSSID != null && strSSID.equalsIgnoreCase(mSettingValue.getStrLastConnectedAP()))
				{
					bDefault = true;
				}
				wifi_ap ap = new wifi_ap(strSSID, strPwd, bDefault);
				mSettingValue.getListItems().add(ap);
			}
			
			if(mProp.containsKey(mContext.getString(R.string.config_key_last_photo_file)))
			{
				MyLog.v(DEBUG_TAG, "read config, dlna security level: " +  mProp.getProperty(mContext.getString(R.string.config_key_last_photo_file)));
				mSettingValue.setStrLastPhotoFile(mProp.getProperty(mContext.getString(R.string.config_key_last_photo_file)));
			}
			if(mProp.containsKey(mContext.getString(R.string.config_key_last_music_file)))
			{
				MyLog.v(DEBUG_TAG, "read config, wifi ap number: " +  mProp.getProperty(mContext.getString(R.string.config_key_last_music_file)));
				mSettingValue.setStrLastMusicFile(mProp.getProperty(mContext.getString(R.string.config_key_last_music_file)));
			}
			if(mProp.containsKey(mContext.getString(R.string.config_key_last_movie_file)))
			{
				MyLog.v(DEBUG_TAG, "read config, last visited movie: " +  mProp.getProperty(mContext.getString(R.string.config_key_last_movie_file)));
				mSettingValue.setStrLastMovieFile(mProp.getProperty(mContext.getString(R.string.config_key_last_movie_file)));
			}
			if(mProp.containsKey(mContext.getString(R.string.config_key_last_folder_path)))
			{
				MyLog.v(DEBUG_TAG, "read config, last visited folder: " +  mProp.getProperty(mContext.getString(R.string.config_key_last_folder_path)));
				mSettingValue.setStrLastVisitedFolder(mProp.getProperty(mContext.getString(R.string.config_key_last_folder_path)));
			}
			if(mProp.containsKey(mContext.getString(R.string.config_key_HDMI_enable)))
			{
				MyLog.v(DEBUG_TAG, "read config, HDMI enabled: " +  mProp.getProperty(mContext.getString(R.string.config_key_HDMI_enable)));
				// Boolean.valueOf gives true only for "true" in any letter case; any other text
				// becomes false.
				mSettingValue.setbHDMIEnabled(Boolean.valueOf(mProp.getProperty(mContext.getString(R.string.config_key_HDMI_enable))));
			}
			MyLog.v(DEBUG_TAG, "check HDMI enabled: " + mSettingValue.isbHDMIEnabled());
		}
		catch(IOException ex)
		{
			MyLog.e(DEBUG_TAG, "readConfig error, " + ex);
		}
	}
	
	/**
	 * The list must hold at least getnTotalWifiApNumber() entries, or get(i) throws, and every
	 * string written must be non-null, because Properties rejects null values with
	 * NullPointerException. The file is truncated on open and rewritten from all of mProp.
	 */
	public void writeConfig()
	{
		FileOutputStream fos = null;
		try
		{
			fileName = iPushData.APPS_DIR_CONFIG_PATH + "/" + "iPush.properties";
			MyLog.v(DEBUG_TAG, "enter writeConfig: " + fileName);
			fos = new FileOutputStream(fileName);	
		     
			mProp.setProperty(mContext.getString(R.string.config_key_wifi_ap_number), Integer.toString(mSettingValue.getnTotalWifiApNumber()));
			int total = mSettingValue.getnTotalWifiApNumber();
			// Only indices below the current count are set; higher indices left in mProp from a
			// larger earlier count are stored again but ignored by readConfig.
			for(int i = 0; i < total; i++)
			{
				wifi_ap ap = mSettingValue.getListItems().get(i);
				mProp.setProperty(mContext.getString(R.string.config_key_wifi_ssid_name) + String.valueOf(i), ap.getStrSSID());
				mProp.setProperty(mContext.getString(R.string.config_key_wifi_ssid_password) + String.valueOf(i), ap.getStrPassword());
			}
			mProp.setProperty(mContext.getString(R.string.config_key_wifi_ssid_name_connected), mSettingValue.getStrLastConnectedAP());
			mProp.setProperty(mContext.getString(R.string.config_key_wifi_ssid_password_connected), mSettingValue.getStrLastConnectedAPPwd());
			mProp.setProperty(mContext.getString(R.string.config_key_last_photo_file), mSettingValue.getStrLastPhotoFile());
			mProp.setProperty(mContext.getString(R.string.config_key_last_music_file), mSettingValue.getStrLastMusicFile());
			mProp.setProperty(mContext.getString(R.string.config_key_last_movie_file), mSettingValue.getStrLastMovieFile());
			mProp.setProperty(mContext.getString(R.string.config_key_last_folder_path), mSettingValue.getStrLastVisitedFolder());
			mProp.setProperty(mContext.getString(R.string.config_key_HDMI_enable), String.valueOf(mSettingValue.isbHDMIEnabled()));
			mProp.store(fos, "create initial configuration");
		}
		catch(IOException ex)
		{
			MyLog.e(DEBUG_TAG, "readConfig error, " + ex);
		}
		finally
		{
			// Closing in finally releases the stream whether or not store succeeded.
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch(IOException ex)
				{
					MyLog.e(DEBUG_TAG, "writeConfig close error, " + ex);
				}
			}
		}
	}
	
	/**
	 * Returns the live object, not a copy, so changes made by callers are what writeConfig saves.
	 */
	public SettingResult getSettingResult()
	{
		return mSettingValue;
	}
}
