/*
 * Serializable description of a renderer device: its name, uuid, ip address and type string, a
 * flag marking whether it is chosen, and the file list and single file associated with it. The
 * strings start as "" and the file fields as null, and each setter stores the given reference as
 * is. Serializing a model with files also needs the concrete ICommFile objects to be serializable.
 */
package com.actions.ipush2.library.model;

import java.io.Serializable;
import java.util.List;

public class DMRModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String devName = "";
	private String DMR_uuid = "";
	private String DMR_ip = "";
	private String type = "";
	private boolean isChoose = false;
	private List<ICommFile> fileList = null;
	private ICommFile file = null;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getDMR_uuid() {
		return DMR_uuid;
	}

	public void setDMR_uuid(String DMRUuid) {
		DMR_uuid = DMRUuid;
	}

	public String getDMR_ip() {
		return DMR_ip;
	}

	public void setDMR_ip(String DMRIp) {
		DMR_ip = DMRIp;
	}

	public List<ICommFile> getFileList() {
		return fileList;
	}

	public void setFileList(List<ICommFile> fileList) {
		this.fileList = fileList;
	}

	public ICommFile getFile() {
		return file;
	}

	public void setFile(ICommFile file) {
		this.file = file;
	}

}
