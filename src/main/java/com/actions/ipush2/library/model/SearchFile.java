/*
 * Holds one search result as an ICommFile: a plain record of name, path, parent path, UUID, id,
 * URL, type, directory flag and selection state, each filled through its setter. getParent and
 * getPath return the stored parent path and path. File operations and listings return false, null
 * or 0, so they do nothing for these entries.
 */
package com.actions.ipush2.library.model;

import android.os.Handler;

import java.io.File;
import java.util.List;

public class SearchFile implements ICommFile{
	
	private String TAG ="SearchFile";
	
	private String mCurPath="";
	private String mParentPath="";
	private String mNameStr="";
	private String mUrl="";
    private boolean isDir = false;
    private String mUUID="";
    private String fileId="";
    private boolean isSelected=false;
    private String type="";
      
    public SearchFile(){
    	
    }
    
    /**
     * The path argument is not stored; mCurPath stays empty until setmCurPath is called.
     */
    public SearchFile(String path){
    	
    }
    
    public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	
	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	
	public String getmUUID() {
		return mUUID;
	}

	public void setmUUID(String mUUID) {
		this.mUUID = mUUID;
	}
	
	/**
	 * Nothing is deleted; the result is always false.
	 */
	@Override
	public boolean delete() {
		return false;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public String getName() {
		return mNameStr;
	}

	public void setName(String str) {
    	mNameStr = str;
    }
	
	/**
	 * Returns the value given to setmParentPath, or an empty string if it was never set.
	 */
	@Override
	public String getParent() {
		return mParentPath;
	}

	@Override
	public String getPath() {
		return mCurPath;
	}
	
	@Override
    public boolean getSelected(){
    	return isSelected;
    }
    
	public String getmCurPath() {
		return mCurPath;
	}

	public void setmCurPath(String mCurPath) {
		this.mCurPath = mCurPath;
	}

	public String getmParentPath() {
		return mParentPath;
	}

	public void setmParentPath(String mParentPath) {
		this.mParentPath = mParentPath;
	}

	@Override
    public String getSuffix(ICommFile file){
    	// Uses this object's name and ignores the argument. "clip.final.mp4" yields "mp4"; a name
    	// without a dot gives lastIndexOf -1, which becomes 0, so the result is "".
    	int pos = mNameStr.lastIndexOf(".");
        pos += 1;
        return pos != 0 ? mNameStr.substring(pos) : "";
    }
    
	@Override
	public boolean isDirectory() {
		return isDir;
	}
	
	public void setDirectory(boolean b) {
    	this.isDir = b;
    }

	@Override
	public boolean isFile() {
		return !isDir;
	}

	@Override
	public long lastModified() {
		return 0;
	}

	@Override
	public long length() {
		// Always 0. In PhotoAdapter this passes the 10 MiB size check, so these entries still get
		// thumbnail work.
		return 0;
	}

	@Override
	public ICommFile[] listFiles() {
		return null;
	}
	
	@Override
    public ICommFile[] listSeachFiles(String keyword){
    	return null;
    }


	@Override
	public boolean mkdirs() {
		return false;
	}

	@Override
	public int paste(String currentPath, List<ICommFile> pathList,
			Handler handler, boolean isCopy) {
		return 0;
	}

	@Override
	public boolean renameTo(ICommFile newPath) {
		return false;
	}

	@Override
	public boolean setLastModified(long date) {
		return false;
	}

	@Override
	public void setSelected(boolean seleted) {
		isSelected = seleted;
	}

	@Override
	public ICommFile[] listFiles(Handler handler) {
		return null;
	}

	@Override
	public String getType() {
		return type;
	}
	
	@Override
	public void setType(String type) {
		this.type = type;
	}

}
