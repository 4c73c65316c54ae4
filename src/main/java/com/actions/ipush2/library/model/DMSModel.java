package com.actions.ipush2.library.model;

import java.io.Serializable;

/**
 * Serializable record of a media server's name and uuid. Both start empty.
 */
public class DMSModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String devName = "";
	private String DMS_uuid = "";

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getDMS_uuid() {
		return DMS_uuid;
	}

	public void setDMS_uuid(String DMSUuid) {
		DMS_uuid = DMSUuid;
	}
}
