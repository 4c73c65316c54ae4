/*
 * One saved Wi-Fi access point: SSID, password and a default flag that Config.readConfig sets when
 * the SSID matches the last connected one, ignoring case. SSID and password may be null when their
 * indexed keys are missing from the file.
 */
package com.actions.ipush2.config;

import java.io.Serializable;

public class wifi_ap implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String strSSID;
	private String strPassword;
	private boolean isDefault;
	
	public wifi_ap(String ssid, String pwd, boolean bDefault)
	{
		setStrSSID(ssid);
		setStrPassword(pwd);
		setDefault(bDefault);
	}
	
	public String getStrSSID() {
		return strSSID;
	}
	public void setStrSSID(String strSSID) {
		this.strSSID = strSSID;
	}
	public String getStrPassword() {
		return strPassword;
	}
	public void setStrPassword(String strPassword) {
		this.strPassword = strPassword;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

}
