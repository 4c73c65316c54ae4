/*
 * Serializable in-memory record of the settings Config reads and writes: the saved access-point
 * list with its count, the last connected access point and its password, the last photo, music and
 * movie files, the last folder, and the HDMI flag.
 */
package com.actions.ipush2.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingResult implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from the list size; Config reads and writes exactly this many entries, so callers
	 * must keep it in step with list_wifi_items.
	 */
	private int nTotalWifiApNumber;
	private List<wifi_ap> list_wifi_items;
	private String strLastConnectedAP;
	private String strLastConnectedAPPwd;
	private String strLastPhotoFile;
	private String strLastMusicFile;
	private String strLastMovieFile;
	private String strLastVisitedFolder;
	
	private boolean bHDMIEnabled;
	
	/**
	 * Strings start null and stay so until readConfig sets them, unlike the file defaults, which
	 * are empty strings.
	 */
	public SettingResult()
	{
		setnTotalWifiApNumber(0);
		list_wifi_items = new ArrayList<wifi_ap>();
		setStrLastConnectedAP(null);
		setStrLastConnectedAPPwd(null);
		setStrLastPhotoFile(null);
		setStrLastMusicFile(null);
		setStrLastMovieFile(null);
		setStrLastVisitedFolder(null);	
		setbHDMIEnabled(false);
	}

	public int getnTotalWifiApNumber() {
		return nTotalWifiApNumber;
	}
	public void setnTotalWifiApNumber(int nTotalWifiApNumber) {
		this.nTotalWifiApNumber = nTotalWifiApNumber;
	}
	
	public String getStrLastPhotoFile() {
		return strLastPhotoFile;
	}
	public void setStrLastPhotoFile(String strLastPhotoFile) {
		this.strLastPhotoFile = strLastPhotoFile;
	}
	public String getStrLastMusicFile() {
		return strLastMusicFile;
	}
	public void setStrLastMusicFile(String strLastMusicFile) {
		this.strLastMusicFile = strLastMusicFile;
	}

	public String getStrLastVisitedFolder() {
		return strLastVisitedFolder;
	}
	public void setStrLastVisitedFolder(String strLastVisitedFolder) {
		this.strLastVisitedFolder = strLastVisitedFolder;
	}

	public boolean isbHDMIEnabled() {
		return bHDMIEnabled;
	}
	public void setbHDMIEnabled(boolean bHDMIEnabled) {
		this.bHDMIEnabled = bHDMIEnabled;
	}

	public String getStrLastMovieFile() {
		return strLastMovieFile;
	}
	public void setStrLastMovieFile(String strLastMovieFile) {
		this.strLastMovieFile = strLastMovieFile;
	}

	public String getStrLastConnectedAP() {
		return strLastConnectedAP;
	}
	public void setStrLastConnectedAP(String strLastConnectedAP) {
		this.strLastConnectedAP = strLastConnectedAP;
	}

	public String getStrLastConnectedAPPwd() {
		return strLastConnectedAPPwd;
	}
	public void setStrLastConnectedAPPwd(String strLastConnectedAPPwd) {
		this.strLastConnectedAPPwd = strLastConnectedAPPwd;
	}

	/**
	 * Returns the live list, so adding or removing entries changes this object directly.
	 */
	public List<wifi_ap> getListItems() {
		return list_wifi_items;
	}
	
}
