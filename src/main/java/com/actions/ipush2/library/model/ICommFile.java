/*
 * Common contract for the local or network files that FileUtil lists, types and opens, covering
 * listing, naming, type, selection state, file operations and pasting.
 */
package com.actions.ipush2.library.model;

import android.os.Handler;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public interface ICommFile extends Serializable
{	
	public ICommFile[] listFiles();
	/**
	 * FileUtil uses this variant for network listings and passes its UI Handler.
	 */
	public ICommFile[] listFiles(Handler handler);
	public ICommFile[] listSeachFiles(String searchKeyword);
	public boolean exists();
	public String getName();
	/**
	 * Takes the file to inspect as an argument; FileUtil passes the file itself.
	 */
	public String getSuffix(ICommFile file);
	public boolean delete();
	public boolean renameTo(ICommFile newPath);
	public boolean mkdirs();
	public String getPath();
	public String getParent();
	public File getFile();
	public boolean isFile();
	public boolean isDirectory();
	public long lastModified();
	public long length();
	/**
	 * FileUtil splits this at '/' and matches the part before the slash.
	 */
	public String getType();
	public void setType(String type);
	public void setSelected(boolean selected);
	public boolean getSelected();
	public boolean setLastModified(long time);
	public int paste(String srcPath,List<ICommFile> list,Handler handler,boolean isCut);
}
