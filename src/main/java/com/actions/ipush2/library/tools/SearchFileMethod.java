/*
 * Searches media servers for items whose lowercased name plus media subtype contains a query, by
 * walking each server's folder tree with the native CtrlPt cursor: ContentList lists the current
 * folder, while cddown and cdup move down and up. The one-argument find runs discovery if
 * DataList.DMSS is empty, selects each server, and calls the two-argument find, which resets the
 * counters before the recursive three-argument walk. The walk stops listing at depth 5, after 100
 * folder visits, or once stop is set. cdPath later moves back to a hit's recorded server and
 * parent folder. The counters and parentPath live on the singleton and describe only the current
 * walk.
 */
package com.actions.ipush2.library.tools;

import android.text.TextUtils;
import android.util.Log;

import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.SearchFile;
import com.ixlavik.dlna.CtrlPt;

import java.util.ArrayList;
import java.util.List;

public class SearchFileMethod {
	private static final String TAG = "SearchFileMethod";
	private static SearchFileMethod searchFileMethod = null;
	private final static String dirLable = "Container:";// 文件夹前缀
	private final static String fileLable = "Item:";// 文件前缀
	private int layers = 0;// 递归层数
	/**
	 * Folder listings started in the current walk at any depth, the root included; a walk stops
	 * listing past 100.
	 */
	private int dirNum = 0;
	private boolean stop = false;// 停止递归标志
	/**
	 * Id of the folder currently being listed, stored on each hit so cdPath can return there; it
	 * is "" at the server root.
	 */
	private String parentPath = "";
	public static SearchFileMethod getInstance(){
		if(searchFileMethod == null){
			searchFileMethod = new SearchFileMethod();
		}
		return searchFileMethod;
	}
	public synchronized int  getDirNum() {
		return dirNum;
	}
	public synchronized void setDirNum(int dirNum) {
		this.dirNum = dirNum;
	}
	public synchronized int getLayers() {
		return layers;
	}
	public synchronized void setLayers(int layers) {
		this.layers = layers;
	}
	public synchronized boolean isStop() {
		return stop;
	}
	public synchronized void setStop(boolean stop) {
		this.stop = stop;
	}
	
	/**
	 * 在所有DMS中搜索文件
	 * @param content
	 * @return
	 */
	public List<ICommFile> find(final String content) {
		if (content == null || "".equals(content)) {
			return null;
		}
		List<ICommFile> fileList =new ArrayList<ICommFile>();
		// Discovery runs only when the list exists and is empty; a null list skips both discovery
		// and the loop.
		if(DataList.DMSS!=null && DataList.DMSS.size()==0){
			String []DMSSs = (String[])CtrlPt.discoveryDMS();
			Tool_DMS.parseDMSs(DMSSs);
		}
		for(int index = 0; (DataList.DMSS!=null && index<DataList.DMSS.size()); index++){
			String uuid = DataList.DMSS.get(index).getDMS_uuid();
			// A server that cannot be selected is skipped.
			if(CtrlPt.chooseDMS(uuid)){
				List<ICommFile> tmp=find(content, uuid);
				if(tmp!=null && tmp.size()!=0){
					fileList.addAll(tmp);
				}
			}
		}
		return fileList;
	}
	
	/**
	 * 搜索文件，不适用于大范围查询
	 * @param content
	 * @param uuidDms
	 * @return
	 */
	public List<ICommFile> find(final String content, final String uuidDms) {
		if (content == null || "".equals(content)) {
			return null;
		}
		if (uuidDms == null || "".equals(uuidDms)) {
			return null;
		}
		// Reset so each server's walk starts at depth 0 with no folders counted.
		setLayers(0);
		setDirNum(0);
		parentPath="";
		return find(content, uuidDms,"");
	}
	
	/**
	 * 搜索文件，不适用于大范围查询
	 * @param content
	 * @param uuidDms
	 * @param uuidPath
	 * @return
	 */
	public List<ICommFile> find(final String content, final String uuidDms,final String uuidPath) {
		// Raised before the guard, so the root call is depth 1 and folders four levels down are
		// still listed; dirNum lets the root plus 99 more folders be listed.
		setLayers(getLayers()+1);
		setDirNum(getDirNum()+1);
		Log.e(TAG, "getLayers()= " + getLayers());
		Log.e(TAG, "getDirNum()= " + getDirNum());
		List<ICommFile> found;
		if (content == null || "".equals(content) || uuidDms == null || "".equals(uuidDms)||uuidPath==null||(getLayers() > 5) || isStop()==true
				||getDirNum()>100) {
			Log.e(TAG,"find == null");
			return null;
		}
		
		// Lists whatever folder the native cursor points at; uuidPath is checked only for null and
		// does not choose the folder.
		String[] fileList =  (String[]) CtrlPt.ContentList();// 获取文件目录
		Log.d(TAG, "fileList=" + fileList);
		found = null;
		if (fileList != null) {
			found = new ArrayList<ICommFile>();
			for (int i = 0; i < fileList.length; i++) {
				SearchFile file = new SearchFile();
				String pathStr=fileList[i];
				// An item needs at least four lines after its prefix: name, id, a type such as
				// "audio/mp3", and URL. Shorter entries are skipped.
				if (pathStr.startsWith(fileLable)) {// 如果是文件
					file.setDirectory(false);
					pathStr = pathStr.substring(fileLable.length());
					String[] name_url = pathStr.split("\n");//服务器端传出来的格式
					if(name_url!=null&&name_url.length>3){
						file.setName(name_url[0]);
						file.setFileId(name_url[1]);
						file.setType(name_url[2]);
						file.setmUrl(name_url[3]);
						String typestring = file.getType();
					    String[] stringarray = null ;
						if (typestring!=null){
								stringarray = typestring.split("/");
							}
						String searchStr = "";
						if(stringarray!= null&&stringarray.length>=2) {
							// Match text is the name plus the type after '/', lowercased: "Song"
							// with "audio/mp3" gives "songmp3". SearchThread lowercases the query.
							searchStr = file.getName()+stringarray[1];
							Log.i(TAG, "type--->"+stringarray[1]);
						} else {
							searchStr = file.getName();
							Log.i(TAG, "type-->null");
						}
						if (searchStr != null) {
							searchStr = searchStr.toLowerCase();
						}
						// A hit records its server and parent folder so that it can be reopened
						// later.
						if (searchStr != null && searchStr.contains(content)) {
							file.setmUUID(uuidDms);
							file.setmParentPath(parentPath);
							found.add(file);
						}
					}
				} else if (pathStr.startsWith(dirLable)) {// 如果是文件夹
					// The walk enters each folder, searches it, then steps back out and restores
					// parentPath, so the folder's siblings record the right parent.
					file.setDirectory(true);
					pathStr = pathStr.substring(dirLable.length());
					String[] name_url = pathStr.split("\n");//服务器端传出来的格式
					if(name_url!=null&&name_url.length>1){
						file.setName(name_url[0]);
						file.setFileId(name_url[1]);
						file.setmParentPath(parentPath);
						file.setmCurPath(name_url[1]);
						parentPath = file.getFileId();
						CtrlPt.cddown(file.getFileId());
						List<ICommFile> tmpfile = find(content, uuidDms,file.getFileId());
						// The callee raised layers when it was entered; lowering it here keeps
						// depth equal to nesting, while dirNum keeps counting up.
						setLayers(getLayers()-1);
						if (tmpfile != null && tmpfile.size() > 0) {
							found.addAll(tmpfile);
						}
						CtrlPt.cdup();
						parentPath = file.getmParentPath();
					}
				} 
			}
		}
		Log.e(TAG, "find end---");
		
		return found;
	}
	
	/**
	 * Selects the server when a uuid is given and returns -1 if that fails. It then descends into
	 * path from the cursor's current position and returns 0 without checking cddown.
	 */
	public int cdPath(String uuid,String path) {
		Log.e(TAG, "uuid = "+uuid);
		Log.e(TAG, "path = "+path);
		if(!TextUtils.isEmpty(uuid)){
			if(!CtrlPt.chooseDMS(uuid)){
				Log.e(TAG,"chooseDMS failed");
				return -1;
			}
			Log.e(TAG,"chooseDMS success");
		}
		Log.e(TAG, "path = "+path);
		CtrlPt.cddown(path);
		return 0;
	}

}
