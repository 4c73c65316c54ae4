/*
 * Wraps a java.io.File behind ICommFile so that local files can be browsed like server files.
 * Queries pass straight to the wrapped File, and listFiles wraps each child in a new JavaFile. The
 * type is worked out once and then cached. The handler variant of listing ignores its handler,
 * search returns null, and paste returns 0.
 */
package com.actions.ipush2.library.model;

import android.os.Handler;

import java.io.File;
import java.util.List;

/**
 * A local file or folder. Its type is the one set, or else "" for a folder and the type that
 * FileUtil.getMimeType finds for a file.
 */
public class JavaFile implements ICommFile {

	private static final long serialVersionUID = 1L;

	private File file;
	private String type = null;
	private boolean isSelected = false;

	public JavaFile(String pathname) {
		file = new File(pathname);
	}

	@Override
	public ICommFile[] listFiles() {
		File[] files = file.listFiles();
		// File.listFiles gives null when the path is not a directory or cannot be read; that null
		// is passed on rather than turned into an empty array.
		if (files == null) {
			return null;
		}
		ICommFile[] list = new ICommFile[files.length];
		for (int i = 0; i < files.length; i++) {
			// Each child is a fresh JavaFile, so its cached type and selection start unset.
			list[i] = new JavaFile(files[i].getPath());
		}
		return list;
	}

	@Override
	public ICommFile[] listFiles(Handler handler) {
		return listFiles();
	}

	@Override
	public ICommFile[] listSeachFiles(String searchKeyword) {
		return null;
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public String getName() {
		return file.getName();
	}

	/**
	 * Ignores its argument and works on this file's own name: "a.tar.gz" gives "gz", "README"
	 * gives "" and ".profile" gives "profile".
	 */
	@Override
	public String getSuffix(ICommFile file) {
		String name = getName();
		int pos = name.lastIndexOf(".");
		return pos >= 0 ? name.substring(pos + 1) : "";
	}

	@Override
	public boolean delete() {
		return file.delete();
	}

	@Override
	public boolean renameTo(ICommFile newPath) {
		// newPath must expose a File through getFile; the result is whatever File.renameTo
		// returns.
		return file.renameTo(newPath.getFile());
	}

	@Override
	public boolean mkdirs() {
		return file.mkdirs();
	}

	@Override
	public String getPath() {
		return file.getPath();
	}

	@Override
	public String getParent() {
		return file.getParent();
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public boolean isFile() {
		return file.isFile();
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public long lastModified() {
		return file.lastModified();
	}

	@Override
	public long length() {
		return file.length();
	}

	@Override
	public String getType() {
		// Null means not yet worked out; after the first call the result, even "", is kept until
		// setType replaces it.
		if (type == null) {
			type = isDirectory() ? "" : FileUtil.getMimeType(this);
		}
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	@Override
	public boolean getSelected() {
		return isSelected;
	}

	@Override
	public boolean setLastModified(long time) {
		return file.setLastModified(time);
	}

	@Override
	public int paste(String srcPath, List<ICommFile> list, Handler handler, boolean isCut) {
		return 0;
	}
}
