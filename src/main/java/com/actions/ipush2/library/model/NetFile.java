/*
 * Wraps one entry of a DLNA content browse as an ICommFile, and lists a container's children by
 * driving CtrlPt. listFiles changes into this entry's path (unless the path is empty), reads
 * ContentList and ContentListResult, and turns each returned string into a child NetFile. Each
 * child gets its name, id, type and URL from the string, plus this entry's path as its parent
 * path. Local file operations are not backed by storage here: they return false, null or 0, and
 * only the name, id, URL, type, directory flag and selection state hold data.
 */
package com.actions.ipush2.library.model;

import android.os.Handler;
import android.util.Log;

import com.actions.ipush2.library.tools.Common;
import com.ixlavik.dlna.CtrlPt;

import java.io.File;
import java.util.List;

public class NetFile implements ICommFile{

	private static final long serialVersionUID = 1L;
	private String TAG ="NetFile";
	
	private String mCurPath="";
	private String mNameStr="";
	private String mUrl="";
    private boolean isDir = false;
    /**
     * Prefixes that mark each listing string: "Container:" makes a directory child and "Item:" a
     * file child; listFiles strips the prefix before splitting the rest on newlines.
     */
    private final String dirLable = "Container:";
    private final String fileLable = "Item:";
    private String fileId="";
    private boolean isSelected=false;
    /**
     * Filled by listFiles with the path of the listing that produced this entry; getParent and
     * getPath do not read it.
     */
    private String mParentPath="";
    private String type="";
      
    public NetFile(){
    	
    }
    
    public NetFile(String path){
    	this.mCurPath = path;
    }
    
    @Override
    public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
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
	public ICommFile[] listSeachFiles(String keyword){
    	return null;
    }

	@Override
	public String getName() {
		return mNameStr;
	}

	public void setName(String str) {
    	mNameStr = str;
    }
	
	@Override
	public String getParent() {
		return null;
	}
	
	public String getmParentPath() {
		return mParentPath;
	}

	public void setmParentPath(String mParentPath) {
		this.mParentPath = mParentPath;
	}
	@Override
	public String getPath() {
		return null;
	}
	
	@Override
    public boolean getSelected(){
    	return isSelected;
    }
    
	@Override
    public String getSuffix(ICommFile file){
    	// Uses this object's own name, not the argument. For "a.b.mp3" the last dot is at 3, so
    	// pos becomes 4 and the result is "mp3". With no dot, lastIndexOf gives -1, pos becomes 0
    	// and the result is "". A trailing dot, as in "x.", gives "".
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
		return 0;
	}

	@Override
	public ICommFile[] listFiles() {
		return null;
	}

	/**
	 * Returns null when CtrlPt reports a nonzero result, and then sends that result code to the
	 * handler. The handler must therefore be non-null whenever the browse fails.
	 */
	@Override
	public ICommFile[] listFiles(Handler handler) {
		Log.e(TAG, "listFiles file mCurPath = "+mCurPath);
		
		String[] list=null;
		// An empty path lists the current CtrlPt location as is; any other path is first passed to
		// cddown, so the listing reflects that path.
		if(Common.stringIsEmpty(mCurPath)){
			list = (String[]) CtrlPt.ContentList();
		}
		else{
			CtrlPt.cddown(mCurPath);
			list = (String[]) CtrlPt.ContentList();
		}
		int result = CtrlPt.ContentListResult();
		ICommFile[] files = null;
		// A nonzero code is forwarded as the message "what" and files stays null. A zero code with
		// a null list also returns null, but sends no message.
		if(result!=0){
			handler.sendEmptyMessage(result);
		}
		else if(result==0 && list!=null)
		{
			Log.e("NetFile", "listFiles file !!!!!!!!!!!!!11 =fileList.length = "+list.length);
			files = new ICommFile[list.length];
			// The output array has the same length as the listing, so slot i always corresponds to
			// list[i].
			for(int i=0;i<list.length;i++){
				NetFile netfile = new NetFile();
				String fileStr = list[i];
				// An entry such as "Item:song.mp3\n42\naudio\n<url>" splits into four parts: name
				// "song.mp3", id "42", type "audio", then the URL.
				if(fileStr.startsWith(fileLable)){
					netfile.setDirectory(false);
					fileStr = fileStr.substring(fileLable.length());
					Log.i(TAG, "fileLable:nameStr="+fileStr);
					String[] name_url = fileStr.split("\n");
					// Needs at least four parts. With fewer, the child is still marked as a file,
					// but its name, id, type and URL stay empty.
					if(name_url!=null && name_url.length>3){
						netfile.setName(name_url[0]);
						netfile.setFileId(name_url[1]);
						netfile.setType(name_url[2]);
						netfile.setmUrl(name_url[3]);
						netfile.setmParentPath(mCurPath);
						Log.i(TAG, "fileLable:name_url[0]="+name_url[0]);
						Log.i(TAG, "fileLable:name_url[1]="+name_url[1]);
						Log.i(TAG, "fileLable:name_url[2]="+name_url[2]);
						Log.i(TAG, "fileLable:name_url[2]="+name_url[3]);
					}
				}
				else if(fileStr.startsWith(dirLable)){
					netfile.setDirectory(true);
					fileStr = fileStr.substring(dirLable.length());
					Log.i(TAG, "dirLable:nameStr="+fileStr);
					String[] name_url = fileStr.split("\n");
					// A container needs at least a name and an id. With fewer, it stays a
					// directory with empty fields.
					if(name_url!=null && name_url.length>1){
						netfile.setName(name_url[0]);
						netfile.setFileId(name_url[1]);
						netfile.setmParentPath(mCurPath);
						Log.i(TAG, "dirLable:name_url[0]="+name_url[0]);
						Log.i(TAG, "dirLable:name_url[1]="+name_url[1]);
					}
				}
				
				// A string with neither prefix still fills its slot, as a default non-directory
				// NetFile with an empty name.
				files[i] = netfile;
			}
		}
		
		return files;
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

}
