/*
 * Lists the entries of a current folder in the background and hands them to a UI Handler. It also
 * launches the music, video or photo screens for a tapped file, together with a playlist of its
 * siblings. The singleton keeps the latest Context in a static field, which the static getMimeType
 * and the preference lookups rely on, so getInstance must run before them. A load builds a list of
 * folders followed by files and posts it to the Handler. The open methods first filter an
 * adapter's list to entries of the tapped file's major type and find the tapped file's index. They
 * then store that list in MediaPlaybackService and start an activity with that position.
 */
package com.actions.ipush2.library.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.actions.ipush2.R;
import com.actions.ipush2.library.activity.PlayMusicActivity;
import com.actions.ipush2.library.activity.PlayVideoActivity;
import com.actions.ipush2.library.activity.ShowPhotoActivity;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.tools.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class FileUtil {

	private static final String TAG = "FileUtil" ; 
	
	/**
	 * Replaced on every getInstance call, so all members use the Context passed most recently; it
	 * is static so getMimeType can reach it without an instance.
	 */
	public static Context mContext = null ;
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static FileUtil fileUtil = null ;
	
	/**
	 * 当前文件夹路径
	 */
	private String currentPath = "" ;
	/**
	 * 异步加载
	 */
	private LoadAsyncTask loadAsyncTask = null ;
	/**
	 * 当前文件夹下的所有文件
	 */
	private List<ICommFile> fileList = new ArrayList<ICommFile>() ;

	
	/**
	 * The only sort mode shown; LoadAsyncTask passes it to FileCompare.
	 */
	public static final int SORT_BY_NAME = 0 ;

	
	/***
	 * 获取fileUtil实例
	 * @param context 上下文
	 */
	public static FileUtil getInstance(Context context) {
		
		mContext = context ;
		if (fileUtil == null) {
			fileUtil = new FileUtil() ;
		}
		
		return fileUtil ;
	}
	
	/**
	 * 设置当前路径路径
	 * @param path
	 */
    public void setCurrentPath(String path) {
		
    	currentPath = path ;
	}
	
    
    /**
	 * 获取当前路径
	 */
    public String getCurrentPath() {
		
    	return currentPath ;
	}
	
    /**
     * 异步加载数据
     */
    public void getShowFileList(int filterFileType, Handler handler, boolean isNetFile) {
    	
    	// Cancels any earlier load before starting a new one; AsyncTask calls onCancelled instead
    	// of onPostExecute for a cancelled task, so a superseded load posts nothing.
    	if (loadAsyncTask != null && !loadAsyncTask.isCancelled()) {
    		loadAsyncTask.cancel(true);
    		loadAsyncTask = null;
    	}
    	
    	loadAsyncTask = new LoadAsyncTask(filterFileType, handler) ;
    	Log.e(TAG, "getShowFileList  isNetFile = "+ isNetFile);
    	// Must be set before execute, because doInBackground reads it to choose a network or a
    	// local listing.
    	loadAsyncTask.setIsNetFile(isNetFile);
    	// The fresh empty list becomes params[0], which doInBackground clears, fills and returns
    	// as the result posted to the Handler.
    	loadAsyncTask.execute(new List[]{new ArrayList<ICommFile>()}) ;

	}
	
    
    /**
     * Says where a media path comes from: createReflection decodes LOCAL paths with
     * getNativeImage, NET and SEARCH paths with getImage, and NONE not at all.
     */
    public enum FileMode{
    	LOCAL, NET, SEARCH, NONE;
    	public boolean isLocal(){
    		return this == LOCAL;
    	}
    	public boolean isNet(){
    		return this == NET;
    	}
    	public boolean isSearch(){
    		return this == SEARCH;
    	}
    }
    
    
    /**
     * @param path
     * @param mode 是网络、搜索还是本地文件
     */
    public static void createReflection(String path,FileMode mode){
    	try{
	    	Bitmap imageBit = null;
	    	Bitmap imageBit_original = null;
	      	// A cached thumbnail is reused, and nothing is decoded or cached again.
	      	if(MediaPlaybackService.getInstance().getThumbCache().get(path) != null){
	      		imageBit = MediaPlaybackService.getInstance().getThumbCache().get(path);
	      	}
	    	Log.d("zz","mode.isNet():"+mode.isNet());
	    	Log.d("zz","mode.isSearch():"+mode.isSearch());
	    	if(imageBit == null ){
		    	// NONE falls through both branches, so imageBit_original stays null and nothing is
		    	// stored.
		    	if(!(mode.isNet() || mode.isSearch())){
		    		if(mode.isLocal()){
			    		Log.d("zz","path:"+path);
			    		Log.d("zz","Common.window_width:"+Common.window_width);
			    		Log.d("zz"," Common.window_height"+Common.window_height);
			    		BitmapModle bmpModle = Common.getNativeImage( path, Common.window_width, Common.window_height, 212 );
			    		if(null != bmpModle)
			    			imageBit_original = bmpModle.getBitmap();
			    	}	
		    	}else{
		    		Log.d("zz","path:"+path);
		    		Log.d("zz","Common.window_width:"+Common.window_width);
		    		Log.d("zz"," Common.window_height"+Common.window_height);
			    	BitmapModle bmpModle = Common.getImage( path, Common.window_width, Common.window_height, 212 );
			    	if(null != bmpModle)
			    		imageBit_original = bmpModle.getBitmap();
		    	}
		    	if(null != imageBit_original){
		    		Log.d("zz","start");
		    		imageBit = imageBit_original;
		    		Log.d("zz","end");
		    		if(null != imageBit){
		    			// The decoded bitmap is cached under its path, and an ImageModle with
		    			// position 0 and the current time is registered with the service.
		    			MediaPlaybackService.getInstance().getThumbCache().put(path,imageBit);
		    			ImageModle modle = new ImageModle();
			    		modle.setPath(path);
			    		modle.setPosition(0);
			    		modle.setTime(System.currentTimeMillis());
			    		MediaPlaybackService.getInstance().addThumbImage(modle);
					}
		    	}
		}
	 }catch (Exception e) {
		// Any exception is logged with the path and swallowed; the caller sees only that no
		// thumbnail was cached.
		Log.e("zz", "createReflection " + path, e);
	}
   }

    /**
     * 加载数据异步线程
     */
    class LoadAsyncTask extends AsyncTask<List<ICommFile>, Integer, List<ICommFile>> {
    	
    	/**
    	 * 0 keeps every file; another value selects which extension preferences isFilter checks.
    	 */
    	int filterFileType = 0 ; //默认不过滤
    	int sortMode = SORT_BY_NAME ; //默认根据文件名称排序
    	Handler handler = null ;
    	public LoadAsyncTask(int filterType, Handler mhandler)
    	{
    		filterFileType = filterType ;
    		handler = mhandler ;
    	}
    	
    	/**
    	 * Set by onCancelled; doInBackground checks it before each entry and returns null once it
    	 * is true.
    	 */
    	boolean hasCancel = false ;
    	boolean isNetFile = false;
    	
    	public void setIsNetFile(boolean isNet){
    		isNetFile = isNet;
    	}
    	
    	@Override
    	protected List<ICommFile> doInBackground(List<ICommFile>... params) {

    		ICommFile[] fileArray = null ;
    		// Network listings take the Handler while local listings do not; both read currentPath
    		// when the background step runs, not when the task was created.
    		if(isNetFile){
    			//如果是网络文件 则从网络中读取
    			fileArray = CommFileFactory.createInstance(currentPath, CommFileFactory.NET_FILE).listFiles(handler);
    		}else{
    			//非网络
    			fileArray = CommFileFactory.createInstance(currentPath, CommFileFactory.LOCAL_FILE).listFiles();
    		}
    		// Each TreeSet keeps its entries sorted by FileCompare; as with any TreeSet, an entry
    		// the comparator ranks equal to one already present is not added.
    		TreeSet<ICommFile> fileList= new TreeSet<ICommFile>(new FileCompare(sortMode));
    		TreeSet<ICommFile> folderList = new TreeSet<ICommFile>(new FileCompare(sortMode));
    		if (fileArray != null) {
    			// Looked up once per load; with filterFileType 0 it is never consulted, because
    			// the || below short-circuits.
    			SharedPreferences share = getPreferences(filterFileType);
    			for (ICommFile file : fileArray) {
    				if (hasCancel) {
    					Log.d("hasCancel", "hasCancel!!!!!!!!!!!");
    					return null;
    				}
    				// Folders are kept whatever the filter.
    				if (file.isDirectory()) {
    					folderList.add(file);
    					Log.d("isDirectory", "isDirectory!!!!!!!!!!!");
    				} else {
    					// Example: if getSuffix returns a value stored as a key in the audio
    					// preferences, the file is kept under the audio filter; otherwise it is
    					// dropped.
    					if (filterFileType == 0 || isFilter(file, share)) {
    						fileList.add(file);
    					}
    				}

    			}
    		}
    		// Folders go in first, then files, each in comparator order; a null listing leaves the
    		// list empty, and that empty list is still posted.
    		params[0].clear();
    		params[0].addAll(Arrays.asList(folderList.toArray(new ICommFile[0])));
    		params[0].addAll(Arrays.asList(fileList.toArray(new ICommFile[0]))) ;
    		return params[0] ;
		}
    	
    	@Override
    	protected void onPostExecute(List<ICommFile> result) {
    		Log.i(TAG, "onPostExecute enter");
    		// A null result, returned when the load stopped on hasCancel, posts nothing.
    		if(result != null){
    			Log.i(TAG, "onPostExecute result.size = " + result.size());
    			 
    			
    			Message msg = new Message();
    			// The receiving Handler has to check for what 89 and cast obj back to
    			// List<ICommFile>.
    			msg.what = 89;
    			msg.obj = result;
    			handler.sendMessage(msg);
    		}
    		
    	}
    	
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    		super.onProgressUpdate(values);
    	}
    	
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		hasCancel = true;
    	}
    	
    }
    
    
	/**
	 * Starts the viewer for a file tapped in the FileAdapter list and hands MediaPlaybackService
	 * every file in that list of the same major type as the playlist. The position extra counts
	 * only those files, not folders or other types.
	 */
	public void openFile(ICommFile file)
	{
		Intent intent = new Intent();
		String fileType = file.getType();
		List<ICommFile> mfileList =Collections.synchronizedList(new ArrayList<ICommFile>());
		ICommFile mfile;
		int position=0;
		// Example: with the list [Music folder, a.mp3 (audio/mpeg), b.jpg, c.mp3 (audio/mpeg)] and
		// c.mp3 tapped, only a.mp3 and c.mp3 are kept, and position becomes 1.
		for(int i=0;i<FileAdapter.getInstance(mContext).getFileList().size(); i++)
		{
			mfile = FileAdapter.getInstance(mContext).getFileList().get(i);
			String[] mType = mfile.getType().split("/");
			// mType[0] is the part before the first slash, and it is matched as a prefix of the
			// tapped type.
			if(mfile.isFile() && fileType.startsWith(mType[0])){
				mfileList.add(mfile);
				// Matched by reference, so the tapped object must be the very instance the adapter
				// holds; otherwise position stays 0.
				if(mfile==file){
					position=mfileList.size()-1;
				}
			}
		}
		
	
	    String path;
		if (fileType.startsWith("audio")) {
			intent = new Intent(mContext, PlayMusicActivity.class);
			MediaPlaybackService.getInstance().setPlayList(mfileList);
			try {
				// The path comes from the list entry at position, cast according to the tapped
				// file's class; any exception here is printed, and the activity still starts
				// below.
				if (file instanceof NetFile){
					path = ((NetFile) mfileList.get(position)).getmUrl();
				}
				else
				{
					path = ((JavaFile) mfileList.get(position)).getPath();
				}
    	    	Log.d("FileUtil", "path1=" + path);
    	    	Log.d("FileUtil", "MediaPlaybackService.getInstance().getCurMusicPath()1"+MediaPlaybackService.getInstance().getCurrentPath());
    	    	PlayMusicActivity.setIsPause(0);

					// The service gets both the index and the path before PlayMusicActivity
					// starts.
					MediaPlaybackService.getInstance().setCurrentPosition(position);
		    		MediaPlaybackService.getInstance().setCurrentPath(path);
		    	
	    	}
			 catch (Exception e) {
				e.printStackTrace();
			}

		}else if(fileType.startsWith("image")){
			intent = new Intent(mContext,ShowPhotoActivity.class);		
			/*
			 * sent filelist to the MediaService
			 */
			  MediaPlaybackService.getInstance().setPhotoPlayList(mfileList);
			

		}else if (fileType.startsWith("video")) {
			intent = new Intent(mContext, PlayVideoActivity.class);
			MediaPlaybackService.getInstance().setPlayList(mfileList);

		} 
		else {
			Log.d("other type", "other type");
			// For other types only a Toast is shown; the launch below still runs inside its try,
			// with the Intent created at the top.
			Toast.makeText(mContext, R.string.uknown, Toast.LENGTH_LONG).show();
		}

		Log.d("aaaaaaaaaaaaaaaaaaa", "bbbbbbbbbbbbbbb");
		Log.d("FileUtil", "MediaPlaybackService.getInstance().getCurMusicPath()"+MediaPlaybackService.getInstance().getCurrentPath());
		// Every started activity gets the full MIME type and the index within the filtered list.
		intent.putExtra("filetype", fileType);
		intent.putExtra("position", position);
		Log.i("FileUtil", "pwh position = " + position);
		Log.i("FileUtil", "pwh cur position = " + MediaPlaybackService.getInstance().playCurrentPosition());
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
		e.printStackTrace();
		}

	}
	
	/**
	 * Same steps as openFile, but the list to filter and index comes from VideoAdapter.getList().
	 */
	public void openVideo(ICommFile file)
	{
		Intent intent = new Intent();
		String fileType = file.getType();
		List<ICommFile> mfileList =Collections.synchronizedList(new ArrayList<ICommFile>());
		ICommFile mfile;
		int position=0;
		for(int i=0;i<VideoAdapter.getInstance(mContext).getList().size(); i++)
		{
			mfile = VideoAdapter.getInstance(mContext).getList().get(i);
			String[] mType = mfile.getType().split("/");
			if(mfile.isFile() && fileType.startsWith(mType[0])){
				mfileList.add(mfile);
				if(mfile==file){
					position=mfileList.size()-1;
				}
			}
		}
		
	
	    String path;
		if (fileType.startsWith("audio")) {
			intent = new Intent(mContext, PlayMusicActivity.class);
			MediaPlaybackService.getInstance().setPlayList(mfileList);
			try {
				if (file instanceof NetFile){
					path = ((NetFile) mfileList.get(position)).getmUrl();
				}
				else
				{
					path = ((JavaFile) mfileList.get(position)).getPath();
				}
    	    	Log.d("FileUtil", "path1=" + path);
    	    	Log.d("FileUtil", "MediaPlaybackService.getInstance().getCurMusicPath()1"+MediaPlaybackService.getInstance().getCurrentPath());
    	    	PlayMusicActivity.setIsPause(0);

					MediaPlaybackService.getInstance().setCurrentPosition(position);
		    		MediaPlaybackService.getInstance().setCurrentPath(path);
		    	
	    	}
			 catch (Exception e) {
				e.printStackTrace();
			}

		}else if(fileType.startsWith("image")){
			intent = new Intent(mContext,ShowPhotoActivity.class);		
			/*
			 * sent filelist to the MediaService
			 */
			  MediaPlaybackService.getInstance().setPhotoPlayList(mfileList);
			

		}else if (fileType.startsWith("video")) {
			Log.d("debug", "FileUtil type=video");
			intent = new Intent(mContext, PlayVideoActivity.class);
			MediaPlaybackService.getInstance().setPlayList(mfileList);

		} 
		else {
			Log.d("other type", "other type");
			Toast.makeText(mContext, R.string.uknown, Toast.LENGTH_LONG).show();
		}

		Log.d("aaaaaaaaaaaaaaaaaaa", "bbbbbbbbbbbbbbb");
		Log.d("FileUtil", "MediaPlaybackService.getInstance().getCurMusicPath()"+MediaPlaybackService.getInstance().getCurrentPath());
		intent.putExtra("filetype", fileType);
		intent.putExtra("position", position);
		Log.i("FileUtil", "pwh position = " + position);
		Log.i("FileUtil", "pwh cur position = " + MediaPlaybackService.getInstance().playCurrentPosition());
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
		e.printStackTrace();
		}

	}
	
	
	/**
	 * Plays a tapped audio file, taking its playlist from the AudeoAdapter list. Unlike openFile
	 * it handles only audio types, and it leaves the service's position and path unchanged when
	 * the chosen path equals getCurMusicPath.
	 */
	public void openAudio(ICommFile file)
	{
		Intent intent = new Intent();
		String fileType = file.getType();
		List<ICommFile> mfileList =Collections.synchronizedList(new ArrayList<ICommFile>());
		ICommFile mfile;
		
		List<ICommFile> allFileList = AudeoAdapter.getInstance(mContext).getFileList();
		int position=0;
		for(int i=0;i<allFileList.size(); i++)
		{
			mfile = allFileList.get(i);
			String tempFileType = mfile.getType();
			String[] mType = tempFileType.split("/");
			
			Log.d(TAG, "tmpFileType:" +tempFileType);
			Log.d(TAG, "1tmpFile===" + mfile.getName() + ";path="+mfile.getPath());
			Log.d(TAG, "tmpFile.isFile()===" + mfile.isFile()+ ";path="+mfile.getPath());
			if(mfile.isFile() && fileType.startsWith(mType[0])){
				Log.d(TAG, "tmpFile===" + mfile.getName() + ";path="+mfile.getPath());
				mfileList.add(mfile);
				if(mfile==file){
					position=mfileList.size()-1;
				}
			}
		}
		
	
	    String path;
		if (fileType.startsWith("audio")) {
			Log.d(TAG, "Audio enter~~~~~~~~");
			intent = new Intent(mContext, PlayMusicActivity.class);
			try {
				if (file instanceof NetFile){
					Log.d(TAG, "Audio enter~~~~~~~~2");
					path = ((NetFile) mfileList.get(position)).getmUrl();
				}
				else
				{
					Log.d(TAG, "Audio enter~~~~~~~~3" + "position=" + position);
					Log.d(TAG, "fileList.size()=" + mfileList.size());
					path = ((JavaFile) mfileList.get(position)).getPath();
				}
				Log.d(TAG, "file instanceof NetFile6" + (file instanceof NetFile));
    	    	Log.d("FileUtil", "path1=" + path);
    	    	Log.d("FileUtil", "MediaPlaybackService.getInstance().getCurMusicPath()1"+MediaPlaybackService.getInstance().getCurrentPath());
    	    	// Re-opening the track the service already reports as its music path skips
    	    	// setIsPause, setCurrentPosition and setCurrentPath; only the playlist below is
    	    	// replaced.
    	    	if (path.equals(MediaPlaybackService.getInstance().getCurMusicPath())){
    	    	} else         
		    	{ 
		    		Log.d("FileUtil", "path2=" + path);
		    		Log.d("FileUtil", "MediaPlaybackService.getInstance().getCurMusicPath()2"+MediaPlaybackService.getInstance().getCurrentPath());
		    		PlayMusicActivity.setIsPause(0);
					MediaPlaybackService.getInstance().setCurrentPosition(position);
		    		MediaPlaybackService.getInstance().setCurrentPath(path);
		    	}
				// Here the playlist is set after the position and path, whereas openFile sets it
				// first.
				MediaPlaybackService.getInstance().setPlayList(mfileList);
				Log.d("FileUtil", "MediaPlaybackService.getInstance().getCurMusicPath()"+MediaPlaybackService.getInstance().getCurrentPath());
				intent.putExtra("filetype", fileType);
				intent.putExtra("position", position);
				// Started inside the try, so a failed cast, an out-of-range index or a launch
				// error shows the file_isnot_exist Toast and opens nothing.
				mContext.startActivity(intent);
	    	}
			 catch (Exception e) {
				 Toast.makeText(mContext, R.string.file_isnot_exist, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		} 
		else {
			Log.d("other type", "other type");
			// Non-audio files only get a Toast; no activity is started.
			Toast.makeText(mContext, R.string.uknown, Toast.LENGTH_LONG).show();
		}


	}
	
	
	/**
	 * Opens ShowPhotoActivity for a tapped image and sends every image-type file in PhotoAdapter's
	 * list to the service as the photo playlist; position indexes that filtered list.
	 */
	public void openPhoto(ICommFile file)
	{
		Intent intent = new Intent();
		String fileType = file.getType();
		List<ICommFile> mfileList =Collections.synchronizedList(new ArrayList<ICommFile>());
		ICommFile mfile;
		
		int listsize = PhotoAdapter.getInstance(mContext).getFileList().size();
		int position=0;
		for(int i=0;i<listsize; i++)
		{
			mfile = PhotoAdapter.getInstance(mContext).getFileList().get(i);
			String[] mType = mfile.getType().split("/");
			if(mfile.isFile() && fileType.startsWith(mType[0])){
				mfileList.add(mfile);
				if(mfile==file){
					position=mfileList.size()-1;
				}
			}
		}

		if(fileType.startsWith("image")){
			intent = new Intent(mContext,ShowPhotoActivity.class);		
			/*
			 * sent filelist to the MediaService
			 */
			MediaPlaybackService.getInstance().setPhotoPlayList(mfileList);


		} 
		else {
			Log.d("other type", "other type");
			// Other types get a Toast, and the launch below still runs inside its try with the
			// bare Intent.
			Toast.makeText(mContext, R.string.uknown, Toast.LENGTH_LONG).show();
		}


		Log.d("aaaaaaaaaaaaaaaaaaa", "bbbbbbbbbbbbbbb");
		Log.d("FileUtil", "MediaPlaybackService.getInstance().getCurMusicPath()"+MediaPlaybackService.getInstance().getCurrentPath());
		intent.putExtra("filetype", fileType);
		intent.putExtra("position", position);
		Log.i("FileUtil", "pwh position = " + position);
		Log.i("FileUtil", "pwh cur position = " + MediaPlaybackService.getInstance().playCurrentPosition());
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	
	public void openSearchFile(ICommFile file ,int position)
	{
	}
	
	public static String getMimeType(ICommFile file) 
	{ 

		
		String type = "*/*";
		// Lower-cased and trimmed here, whereas isFilter looks up the raw getSuffix value.
		String suffix = file.getSuffix(file).toLowerCase().trim();
		
		SharedPreferences shareImage = null;
		SharedPreferences shareAudio = null;
		SharedPreferences shareVideo = null;
		// Uses the static mContext, so getInstance must have run first.
		shareImage = mContext.getSharedPreferences("image", Context.MODE_PRIVATE);
		String mIsImage =shareImage.getString(suffix, null);
		shareAudio = mContext.getSharedPreferences("audio", Context.MODE_PRIVATE);
		String mIsAudio =shareAudio.getString(suffix, null);
		shareVideo = mContext.getSharedPreferences("video", Context.MODE_PRIVATE);
		String mIsVideo =shareVideo.getString(suffix, null);
		
		if (mIsAudio != null) 
		{ 
			type = "audio/*";
		} 
		else if(mIsVideo != null)
		{
			type = "video/*";
		}
		else if (mIsImage != null) {
			type = "image/*";
		} 

	
		return type; 
	} 

	
	
	/**
	 * True when the file's suffix, exactly as getSuffix returns it, is a key in the given
	 * preferences.
	 */
	private boolean isFilter(ICommFile file, SharedPreferences sharedPreferences) {
		boolean isFilter = false;
		if (sharedPreferences.contains(file.getSuffix(file))) {
			isFilter = true;
		}
		return isFilter;
	}

	/**
	 * Picks the preference file named image, audio or video for the matching FileType index; any
	 * other value yields null.
	 */
	private SharedPreferences getPreferences(int fileFilterType) {
		SharedPreferences preferences = null;
		switch (fileFilterType) {
		case FileType.IMAGE_FILE_INDEX:
			preferences = mContext.getSharedPreferences("image",
					Context.MODE_PRIVATE);
			break;
		case FileType.AUDIO_FILE_INDEX:
			preferences = mContext.getSharedPreferences("audio",
					Context.MODE_PRIVATE);
			break;
		case FileType.VIDEO_FILE_INDEX:
			preferences = mContext.getSharedPreferences("video",
					Context.MODE_PRIVATE);
			break;
		default:
			break;
		}
		return preferences;
	}
	
	
	/**
	 * Sums file lengths under a folder by recursing into subfolders, and a null listing counts as
	 * 0. Example: a folder holding a 100-byte file and a subfolder with a 50-byte file gives 150.
	 */
	public long getFolderSize(ICommFile file) {
		long size = 0;
		ICommFile[] fileList = file.listFiles();
		if(fileList != null)
		{
			for (ICommFile f : fileList) {
				if(f.isDirectory()) {
					size = size + getFolderSize(f);
					}
				else {
					size = size + f.length();
				}
			}
		}
		return size;
	}
}
