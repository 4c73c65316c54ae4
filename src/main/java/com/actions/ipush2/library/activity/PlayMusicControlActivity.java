/*
 * Drives a remote music player screen: it shows the track title, album art, elapsed and total time
 * and a seek bar, and turns button, seek bar and key input into commands. Commands leave through
 * static CtrlPt calls, through the SendTrhead queue of SendModle items, and through ActionsHander
 * messages. Each SendModle carries mHandler, so results return to mHandler as messages. mHandler
 * updates the views, starts a PlayControlThread once a file opens, and advances to the next track
 * when a stop arrives near the end. Track order comes from the MediaPlaybackService singleton, and
 * chosen flags and files live in DataList.DMRS entries matched by uuid.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ipush2.R;
import com.actions.ipush2.library.controller.MusicController;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.BitmapModle;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.JavaFile;
import com.actions.ipush2.library.model.NetFile;
import com.actions.ipush2.library.model.SearchFile;
import com.actions.ipush2.library.model.SendModle;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.ActionsHander;
import com.actions.ipush2.library.thread.PlayControlThread;
import com.actions.ipush2.library.thread.SendTrhead;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.library.tools.SearchFileMethod;
import com.ixlavik.dlna.CtrlPt;

import java.util.HashMap;

/**
 * All playback state sits in instance fields that the handler, the listeners and the lifecycle
 * methods read and write; mHandler is built on the thread that constructs the activity, so its
 * messages run there too.
 */
public class PlayMusicControlActivity extends Activity{	
	private String TAG = "PlayMusicControlActivity";
	private ImageView albumeImg = null;
	private TextView songTxt = null ;
	private SeekBar musicSeekBar = null ;
	private TextView timeTextView = null ;
	private TextView timetotal = null ;
	private ImageButton page_up = null ;
	private ImageButton play_pause = null ;
	private ImageButton page_down = null ;
	private Button back_but = null ;
	private Toast mVolumeToast;
	private SharedPreferences sp;
	private String mStrVolume;
	/**
	 * Number of position reports (case 1) dropped after a user seek, so reports still carrying the
	 * old position do not snap the bar back.
	 */
	final int MAX_IGNORE_TIMES = 3;
	/**
	 * Static, so the value set from the "uuid" extra is shared by every instance; it selects the
	 * DataList.DMRS entries this screen acts on.
	 */
	private static String uuid = "";
	/**
	 * Scale of the seek bar; progress 0..100 maps linearly onto mDuration in both directions.
	 */
	private int seekBarMax = 100;
	private boolean isPlay = false;
	private PlayControlThread tmpThread = null;
	/**
	 * DPAD_UP sets this and DPAD_DOWN clears it; DPAD_LEFT and DPAD_RIGHT seek only while it is
	 * set.
	 */
	private boolean isSeekBarHasFource = true;
	/**
	 * mDuration is taken from the last accepted case 1 report and stays 0 until then, which makes
	 * every seek target 0.
	 */
	private int mDuration = 0,seekToPosition = 0;
	private Bundle bundle;
	private Bitmap map = null;
	private int width = 0;
	private int height = 0;
	int mCurVolume;
	/**
	 * True once an open succeeded or a playing/paused report arrived; while false, the play/pause
	 * button reopens the file instead of toggling.
	 */
	private boolean isSended = false;
	private String url = "";
	/**
	 * Mirrors the drawable last set on play_pause, because the click handler cannot read a
	 * background back; a toggle is sent only when this agrees with isPlay.
	 */
	private int play_pause_id = -1;
	private String modle = "";
	private String title = "";
	private int mSeekIgnoreCount = 0;
	/**
	 * Set in onStop and by the back button, cleared in onResume; while set, mHandler drops every
	 * message.
	 */
	private boolean mActivityStoped = false;
	/**
	 * Only this path makes onDestroy queue a type -999 item and call CtrlPt.stop.
	 */
	private boolean mExitWithBackButton = false;
	
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Uses the seekToPosition that onProgressChanged computed during the drag, so the seek
			// sent matches the time last shown.
			String seekPositionStr = Common.getTimeFormatValue(seekToPosition);
            timeTextView.setText(seekPositionStr);
            CtrlPt.seek(seekPositionStr);
            // The next three case 1 reports are then skipped while the player reaches the new
            // point.
            mSeekIgnoreCount = MAX_IGNORE_TIMES;
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(fromUser){
				// The 1.0 forces floating point; with int math progress/max would be 0 below the
				// maximum. Example: progress 25, max 100, mDuration 200000 gives 50000.
				seekToPosition = (int)(musicSeekBar.getProgress() * 1.0/musicSeekBar.getMax() * mDuration);
			    String seekPositionStr = Common.getTimeFormatValue(seekToPosition);
			    timeTextView.setText(seekPositionStr);
			}
		}
    };

	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
        	// Set from onStop until the screen is shown again, so late thread results do not touch
        	// a stopped or finishing activity.
        	if(mActivityStoped){
        		return;
        	}
        	switch (msg.what) {
        		// open file result
        		case 105:
        			Log.i(TAG, "OPENFILE");
        			int result = msg.arg1;
        			// Only a result of 0 is treated as success; any other value shows the
        			// send_fail toast and clears isSended.
        			if(result == 0){
        				Log.i(TAG, "OPENFILE  result == 0");
        				play_pause.setBackgroundResource(R.drawable.pause_focus_change);
        				play_pause_id = R.drawable.pause_focus_change;
        				isPlay = true;
        				// A Thread can start only once, so it is created lazily here or in
        				// onResume, and the isAlive/isStart check prevents a second start after
        				// onStop drops it.
        				if(tmpThread == null){
        					tmpThread = new PlayControlThread(PlayMusicControlActivity.this, mHandler);
        				}
        				if(!tmpThread.isAlive() && !tmpThread.isStart()){
        					tmpThread.setStart(true);
        					tmpThread.start();
        				}
        				isSended = true;
        			}
        			else{
        				Log.i(TAG, "ppppppppppp   OPENFILE  result != 0");
        				Toast.makeText(PlayMusicControlActivity.this, R.string.send_fail, Toast.LENGTH_LONG).show();
        				isSended = false;
        			}
        			break;
        		// delayed open of the current music
        		case 298:
        			startThreadOpenFile();
        			break;
        		// music media info (album art)
        		case 102:
        			Log.d("lc","handler getIMage");
        			// Unchecked cast: whoever posts case 102 must put a HashMap<String, String> in
        			// obj.
        			HashMap<String, String> detailMap = (HashMap<String, String>) msg.obj;
        			if(detailMap != null){
        				Log.d("lc","handler getIMage1");
        				String url = detailMap.get("AlbumArtURI");
        				if(!Common.stringIsEmpty(url)){
        					String AlbumArtURI = url.trim();
        					/**
        					 * delete old pic 
        					 */
        					if(map != null){
        						// The old bitmap is recycled only after a new non-empty URI is
        						// known; without a URI the cd image replaces it and the old bitmap
        						// stays referenced.
        						albumeImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        						map.recycle(); 
        						map = null; 
        					}
        					/**
        					 * load new pic 
        					 */
        					if(!Common.stringIsEmpty(AlbumArtURI)){
        						// Target size scales with the screen: width 1280 gives 373 and
        						// height 720 gives 434. Both are 0 until onResume or
        						// onConfigurationChanged reads the display.
        						BitmapModle bmpModle = Common.getImage(AlbumArtURI, width * 373/1280, height * 434/720, 211);
        						if(bmpModle != null){
        							map = bmpModle.getBitmap();
        						}
        						if(map != null){
        							albumeImg.setImageBitmap(map);
        						}
        						else{
        							albumeImg.setImageResource(R.drawable.cd);
        						}
        					}
        				}
        				else{
        					albumeImg.setImageResource(R.drawable.cd);
        				}
        			}
        			break;
        		// playing, arg1 = position, arg2 = duration
        		case 1:
        			Log.d(TAG, "mHandler-->Common.PLAYING:isSended = true");
        			isPlay = true;
        			play_pause.setEnabled(true);
        			isSended = true;
        			play_pause.setBackgroundResource(R.drawable.pause_focus_change);
        			play_pause_id = R.drawable.pause_focus_change;
        			
        			int position = msg.arg1;
					int duration = msg.arg2;
        			// While skipping, the play state above is still refreshed, but position,
        			// duration and bar are left as the user set them.
        			if (mSeekIgnoreCount > 0) {
						mSeekIgnoreCount--;
						break;
					}
        			
					mDuration = duration;
					Log.d(TAG, "seekToPosition=" + seekToPosition + "position=" + position + "duration=" + duration);
					Log.e(TAG, "position = " + position);
					Log.e(TAG, "duration = " + duration);
					// Reports with a zero or negative value, or with position past duration,
					// update mDuration only and leave the labels and bar as they are.
					if(position > 0 && duration > 0 && position <= duration){
						seekToPosition = position;
						String format = Common.getTimeFormatValue(position);
						timeTextView.setText(format);
						timetotal.setText(Common.getTimeFormatValue(duration));
						if(duration > 0){
							// Integer math: position 45000 of 180000 gives 100 * 45000 / 180000 =
							// 25.
							int seekTo = seekBarMax * position / duration;
							Log.e(TAG, "seekTo = " + seekTo);
							
							musicSeekBar.setProgress(seekTo);
						}
					}        			
        			break;
        		// Shows the play icon but keeps isSended true, so the next click sends a play
        		// toggle instead of reopening the file.
        		case -4:
        			isPlay = false;
        			play_pause.setEnabled(true);
        			isSended = true;
        			play_pause.setBackgroundResource(R.drawable.play_focus_change);
        			play_pause_id = R.drawable.play_focus_change;
        			break;
        		// play command result
        		case -40:
        			// obj must be an Integer; 0 sets the flag and any other value leaves it
        			// unchanged.
        			if((Integer)(msg.obj) == 0){
        				isPlay = true;
        			}
        			
        			break;
        		// pause command result
        		case -41:
        			if((Integer)(msg.obj) == 0){
        				isPlay = false;
        			}
        			break;
		        case 99:
		        	Toast.makeText(PlayMusicControlActivity.this, R.string.down_succ, Toast.LENGTH_SHORT).show();
		        	break;
		        case -99:
		        	Toast.makeText(PlayMusicControlActivity.this, R.string.down_fail, Toast.LENGTH_SHORT).show();
		        	break;
		        case -96:
		        	Toast.makeText(PlayMusicControlActivity.this, R.string.down_fail_Insufficient_space, Toast.LENGTH_SHORT).show();
		        	break;
		        // stopped
		        case -6:
		        	Log.v(TAG, "In handleMessage, Common.STOPPED. progress = " + musicSeekBar.getProgress());
		        	// Recovers a position from the bar in the units of mDuration; the bar has only
		        	// 100 steps, so this is approximate.
		        	int curPos = musicSeekBar.getProgress() * mDuration/musicSeekBar.getMax();
		        	// A stop within 10*1000 of a known end, or at 98% or more of the bar, counts as
		        	// the track finishing and advances to the next one. With mDuration 180000 and
		        	// progress 95, curPos is 171000, 9000 short of the end, so it advances.
		        	if(mDuration > 0 && mDuration - curPos < 10 * 1000 || musicSeekBar.getProgress() >= 98){
		        		Log.v(TAG, "play next music");
		        		musicSeekBar.setProgress(0);
		        		String seekPositionStr = Common.getTimeFormatValue(0L);
		        		timeTextView.setText(seekPositionStr);
			        	page_down();
		        	}
		        	else{
		        		// Any other stop counts as the end of playback: isSended goes false, so
		        		// the next click reopens the file through startThreadOpenFile.
		        		play_pause.setEnabled(true);
		        		play_pause.setBackgroundResource(R.drawable.play_focus_change);
		        		play_pause_id = R.drawable.play_focus_change;
		        		isSended = false;
		        		Log.d(TAG, "mHandler-->Common.STOPPED:isSended = false");
		        	}
		        	break;
		        // exit the music control
		        case -999:		        	
		        	Log.v(TAG, "ready to stop this activity");
		        	
		        	// Clears the thread's start flag, calls CtrlPt.stop once per DMRS entry
		        	// matching uuid while un-choosing it, then finishes the activity.
		        	if(tmpThread != null){
		        		tmpThread.setStart(false);
		        	}
		        	
		        	for(int i=0;i<DataList.DMRS.size();i++){
		    			if(DataList.DMRS.get(i).getDMR_uuid().equals(uuid)){
		    				DataList.DMRS.get(i).setChoose(false);
		    				CtrlPt.stop();
		    			}
		    		}
		        	isPlay = false;
		        	play_pause.setBackgroundResource(R.drawable.play_focus_change);
		        	play_pause_id = R.drawable.play_focus_change;
		        	finish();
		        	break;
		        default:
		        	break;
            }
        }        
    };
    
	private void showCurVolume(int volume){
		String strVolume;

		// One Toast is reused, so repeated key presses replace its text instead of queueing new
		// toasts.
		if (null == mVolumeToast){
			mVolumeToast = Toast.makeText(PlayMusicControlActivity.this, "", Toast.LENGTH_SHORT);
		}
		strVolume = String.valueOf(volume);
		// Shows only the local mCurVolume; onKeyUp sends the value to CtrlPt.
		String showVolume = mStrVolume + strVolume;
		mVolumeToast.setText(showVolume);
		mVolumeToast.show();
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// requestWindowFeature must come before setContentView, or the framework throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.music_cotrol_play);
    	initShow();
    	
    	//save volume	
    	mCurVolume = CtrlPt.getCurVolume();
    	Log.d(TAG, "onCreate");
    	mStrVolume = getString(R.string.current_set_volume);
    	
    	// If CtrlPt reports a stop, setup is skipped; onResume then posts -999, which closes the
    	// screen.
    	if(CtrlPt.getDMCStop()){
    		Log.e(TAG, "onCreate, should stop dmc ");
    	}
    	else{
    		bundle=this.getIntent().getExtras();
    		if(bundle != null)
    		{
    			try {
    				uuid = bundle.getString("uuid");
    				Log.e(TAG, "DMC uuid = " + uuid);
    				// A "null_url" extra equal to "null" means a single file from the chosen DMRS
    				// entry with previous and next disabled; otherwise the track comes from the
    				// MediaPlaybackService playlist.
    				if(bundle.getString("null_url") != null && bundle.getString("null_url").equals("null")){
    					page_up.setBackgroundResource(R.drawable.music_pre);
    					page_down.setBackgroundResource(R.drawable.music_next);
    					page_up.setEnabled(false);
    					page_down.setEnabled(false);
    					ICommFile file = null;
    					for(int i=0;i<DataList.DMRS.size();i++){
    						if(DataList.DMRS.get(i) != null){
    							// If several entries are chosen with this uuid, the last one in
    							// the list wins.
    							if(DataList.DMRS.get(i).isChoose() && DataList.DMRS.get(i).getDMR_uuid().equals(uuid)){
    								file = DataList.DMRS.get(i).getFile();
    							}
    						}
    					}
    					// With no matching file, path stays "" and the local album-art branch
    					// below runs with it.
    					String path = "";
    					if(file != null){
    						songTxt.setText(file.getName());
    						if(file instanceof NetFile){
    							url = ((NetFile)file).getFileId();
    							path = ((NetFile)file).getmUrl();
    	        			}
    	        			else if(file instanceof SearchFile){
    	        				// For a SearchFile, cdPath is called with its UUID and parent path
    	        				// before its URL and id are read.
    	        				SearchFileMethod.getInstance().cdPath(((SearchFile)file).getmUUID() , ((SearchFile)file).getmParentPath());
    	        				path = ((SearchFile)file).getmUrl();
    	        				url = ((SearchFile)file).getFileId();
    	        			}
    	        			else{
    	        				// Any file that is neither a NetFile nor a SearchFile is cast to
    	        				// JavaFile, whose path serves as both path and url.
    	        				JavaFile javaFile = (JavaFile) file;
    		        			path = javaFile.getPath();
    		        			url = javaFile.getPath();
    	        			}
    					}
    					SendTrhead sendThread = SendTrhead.getInstance();			
    					Log.d(TAG, "dmc path = " + path);
    	    			Log.d(TAG, "dmc url = " + url);
    					// For http paths only a type 102 item (album art request) is queued; its
    					// result arrives as case 102, and this branch queues no open-file item.
    					if(path.startsWith("http://")){
    						SendModle modle = new SendModle();
    			    		modle.setContent(url);
    						modle.setHandler(mHandler);
    						modle.setType(102);
    						modle.setIsNet(true);
    						sendThread.setSendQueue(modle);
    						// The static flag keeps the singleton send thread from being started
    						// twice.
    						if(! SendTrhead.isSendThreadStart()){
    							SendTrhead.setSendThreadStart(true);
    							sendThread.start();
    						}
    	    			  	return;
    					}
    					// Local art is decoded here; an OutOfMemoryError is caught, leaving the
    					// image view as it was.
    					map = MusicController.getLocalMusicPic(path);
    					try {
							if (map != null) {
								albumeImg.setImageBitmap(map);
							} else {
								albumeImg.setImageResource(R.drawable.cd);
							}	
						
						} catch (OutOfMemoryError e) {
							Log.i(TAG, "OutOfMemoryError get map");
						}					
    				}
    				else{
    					// Plays the service's current index and gets its url back; an empty url
    					// means no title is set and nothing is opened.
    					url = MediaPlaybackService.getInstance().playMusicOnIndex(MediaPlaybackService.getInstance().playCurrentPosition());
    					if(!Common.stringIsEmpty(url)){
    						songTxt.setText(MediaPlaybackService.getInstance().getTitle());
    						startThreadOpenFile();						
    					}
    				}
    			}
    			catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
    /**
     * Binds views and listeners; it runs again after onConfigurationChanged inflates a new layout,
     * since the old view references no longer belong to the window.
     */
    private void initShow(){
    	albumeImg = (ImageView) findViewById(R.id.albumeImg);
    	songTxt = (TextView) findViewById(R.id.songTxt);
    	musicSeekBar = (SeekBar) findViewById(R.id.musicSeekBar);
    	timeTextView = (TextView)findViewById(R.id.timeText);
    	timetotal = (TextView)findViewById(R.id.timetotal);
    	page_up = (ImageButton)findViewById(R.id.page_up);
    	play_pause = (ImageButton)findViewById(R.id.play_pause);
    	// Resets the icon id to pause; callers that know the real state (onConfigurationChanged)
    	// set it again afterwards.
    	play_pause_id = R.drawable.pause_focus_change;
    	page_down = (ImageButton)findViewById(R.id.page_down);
    	back_but = (Button) findViewById(R.id.jump_but);
    	
    	seekBarMax = 100;
    	musicSeekBar.setMax(seekBarMax);
    	
    	ButtonClickListener listener = new ButtonClickListener();
        back_but.setOnClickListener(listener);
        page_up.setOnClickListener(listener);
        play_pause.setOnClickListener(listener);
        page_down.setOnClickListener(listener);
        musicSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }
    
    /**
     * One listener serves all four buttons by comparing the clicked view with each field.
     */
    class ButtonClickListener implements View.OnClickListener{
    	@Override
        public void onClick(View v) {
           if(v == page_up){
        	   page_up();
           }
           else if(v == play_pause){
        	   Log.d(TAG, "click play_pause");
        	   if(! isSended){
        		   Log.d(TAG, "click play_pause isSended=false , so startThreadOpenFile");
        		   startThreadOpenFile();
        	   }
        	   else{
        		   int change = -1;            		
           		   // -41 (pause) and -40 (play) follow the handler's result cases; if isPlay and
           		   // the shown icon disagree, nothing is sent.
           		   if(isPlay && R.drawable.pause_focus_change == play_pause_id){
           			   change = -41;
           		   }
           		   else if(!isPlay && R.drawable.play_focus_change == play_pause_id){
           			   change = -40;
           		   }
           		   if(change != -1){
           			   int type = 100;
           			   ActionsHander actionsHander = ActionsHander.getInstance();
           			   // Removing pending type 100 messages first means rapid clicks send only the
           			   // latest toggle.
           			   actionsHander.removeMessages(type);
           			   Bundle data = new Bundle();
           			   SendModle modle = new SendModle();
           			   modle.setType(change);
           			   modle.setHandler(mHandler);
           			   // putSerializable requires SendModle to implement Serializable.
           			   data.putSerializable("SendModle", modle);
           			   Message msg = new Message();
           			   msg.setData(data);
           			   msg.what = type;
           			   actionsHander.sendMessage(msg);
           		   }
        	   }
           }
           else if(v == page_down){
        	   page_down();
           }
           else if(v == back_but){
        	   mExitWithBackButton = true;
        	   // Set before finish so results still arriving are dropped, and pending open
        	   // messages are removed so no open fires after leaving.
        	   mActivityStoped = true;
        	   
        	   if(tmpThread != null){
	    			tmpThread.setStart(false);
        	   }
        	   
        	   mHandler.removeMessages(105);
        	   mHandler.removeMessages(298);
        	   for(int i=0;i<DataList.DMRS.size();i++){
    			   if(DataList.DMRS.get(i).getDMR_uuid().equals(uuid)){
    				   DataList.DMRS.get(i).setChoose(false);    			         			   
    			   }
    		   }
        	   isPlay = false;
           	   play_pause.setBackgroundResource(R.drawable.play_focus_change);
           	   play_pause_id = R.drawable.play_focus_change;
        	   finish();
           }
        }
    }
    
	@Override  
    public void onConfigurationChanged(Configuration newConfig) {   
        super.onConfigurationChanged(newConfig); 
        // The title is read before setContentView replaces the views, then put back on the new
        // TextView.
        title = "" + songTxt.getText();
        setContentView(R.layout.music_cotrol_play); 
		/***** 获取屏幕宽度,高度 *******/
		Display disPlay = getWindowManager().getDefaultDisplay();
		// Refreshed here because a rotation swaps width and height, which size the album art in
		// case 102.
		width = disPlay.getWidth();
		height = disPlay.getHeight();
        initShow();
        songTxt.setText(title);
        if(map != null){
	        albumeImg.setImageBitmap(map);
		}
        else{
			albumeImg.setImageResource(R.drawable.cd);
		}      
        if(isPlay){
			play_pause.setBackgroundResource(R.drawable.pause_focus_change);
			play_pause_id = R.drawable.pause_focus_change;
		}
        else{
        	play_pause.setBackgroundResource(R.drawable.play_focus_change);
			play_pause_id = R.drawable.play_focus_change;
        }
    }
	
	@Override
	protected void onResume() {
	   super.onResume();
	   // Clears the flag set by onStop so the handler handles messages again, including the -999
	   // posted just below.
	   mActivityStoped = false;
	   if(CtrlPt.getDMCStop()){
		   Log.i(TAG, "onResume, ready to stop PlayVideoControlActivity");
		   Message msg = mHandler.obtainMessage();
		   msg.what = -999;
		   msg.arg1 = 0;
		   mHandler.sendMessage(msg);
		   return ;
	   }
	   
	   // The service reports to this activity's handler from now on.
	   MediaPlaybackService.getInstance().setHandler(mHandler);
	   
	   Display disPlay = getWindowManager().getDefaultDisplay();
	   width = disPlay.getWidth();
	   height = disPlay.getHeight();
	   
	   Log.i(TAG, "into onResume routin");
	   seekToPosition = 0;
	   // The thread is restarted only if a file was already opened; onStop nulled the old one, so
	   // a new instance is built.
	   if(isSended){
		   Log.d(TAG, "onResume create PlayControlThread");
		   if(tmpThread == null){
		   		tmpThread = new PlayControlThread(PlayMusicControlActivity.this, mHandler);
		   }
		   if(!tmpThread.isAlive() && !tmpThread.isStart()){
			   Log.d(TAG, "start PlayControlThread");
			   tmpThread.setStart(true);
			   tmpThread.start();
		   }
	   }			  	   
	}
	
	@Override
	protected void onStop() {	
	   super.onStop();
	   // In playlist mode (no "null_url" extra), the service's current file is written into the
	   // chosen DMRS entry for uuid; the "null_url" branch of onCreate reads that file.
	   bundle=this.getIntent().getExtras();
	   if(bundle != null){
		   	if(bundle.getString("null_url") == null ){
		   		int i = 0;
		    	// The loop exits at once when the service has no current file.
		    	while(MediaPlaybackService.getInstance().getCurrentFile() != null && i < DataList.DMRS.size()){
		    		if(DataList.DMRS.get(i) != null){
		    			 if(DataList.DMRS.get(i).isChoose() && DataList.DMRS.get(i).getDMR_uuid().equals(uuid)){
		    				 DataList.DMRS.get(i).setFile(MediaPlaybackService.getInstance().getCurrentFile());
		    			 }
		    		}
		    		i++;
		    	}
		   	}
	   }
	   if(tmpThread != null){
			// Dropping the reference makes onResume build a fresh thread, since a finished Thread
			// cannot be started again.
			tmpThread.setStart(false);
			tmpThread = null;
	   }
	   
	   mActivityStoped = true;
	   // Removes pending open messages, so a delayed 298 from page_up or page_down does not open a
	   // track after the screen stops.
	   mHandler.removeMessages(105);
       mHandler.removeMessages(298);
	}
	
	@Override
	protected void onDestroy() {	
	   super.onDestroy();
	   
	   // Restores the volume read in onCreate, whichever way the screen closes.
	   CtrlPt.setCurVolume(mCurVolume);//recover volume
	   
	   if(map != null){
		   // The view is switched to a resource before recycle, so it never draws a recycled
		   // bitmap.
		   albumeImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		   albumeImg.setImageResource(R.drawable.cd);
		   map.recycle();
		   map = null;
	   }
	   
	   mActivityStoped = true;
	   // Only the back button sets this; the BACK key and -999 finish without queuing the stop
	   // item.
	   if(mExitWithBackButton){
		   SendTrhead sendThread = SendTrhead.getInstance();			
		   Log.d(TAG, "send stop ");
		   SendModle modle = new SendModle();
		   modle.setContent(url);
		   modle.setHandler(mHandler);
		   modle.setType(-999);
		   sendThread.setSendQueue(modle);
		   
		   CtrlPt.stop();
	   }
	}	
	
	/**
	 * Moves the service to the previous track and pauses it; false shows the firstSong toast. On
	 * success the open is posted as 298 after 1000 ms, replacing any pending one, so quick presses
	 * open only the last track chosen.
	 */
	private void page_up(){
		seekToPosition = 0;
		try {
			boolean flag = MediaPlaybackService.getInstance().playPre();
			MediaPlaybackService.getInstance().pause();
			if(!flag){
				Toast.makeText(PlayMusicControlActivity.this, R.string.firstSong, Toast.LENGTH_SHORT).show();
			}
			else{
				int next = MediaPlaybackService.getInstance().playCurrentPosition();
				url = MediaPlaybackService.getInstance().playMusicOnIndex(next);
				songTxt.setText(MediaPlaybackService.getInstance().getTitle());
				Message message = Message.obtain();
				message.what = 298;
				mHandler.removeMessages(message.what);
		    	mHandler.sendMessageDelayed (message, 1 * 1000);
			}						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as page_up toward the next track, with a 100 ms delay; case -6 also calls it when a
	 * track ends.
	 */
	private void page_down(){
		seekToPosition = 0;		
		try {
			boolean flag = MediaPlaybackService.getInstance().playNext();
			Log.d("zz", "flag:" +flag);
			MediaPlaybackService.getInstance().pause();
			if(!flag){
				Toast.makeText(PlayMusicControlActivity.this, R.string.lastSong, Toast.LENGTH_SHORT).show();
			}
			else{
				int next = MediaPlaybackService.getInstance().playCurrentPosition();
				url = MediaPlaybackService.getInstance().playMusicOnIndex(next);
				songTxt.setText(MediaPlaybackService.getInstance().getTitle());
				Message message = Message.obtain();
				message.what = 298;
				mHandler.removeMessages(message.what);
		    	mHandler.sendMessageDelayed (message, 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}	
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The volume keys send mCurVolume, which onKeyDown already adjusted and clamped, and
        // consume the event; other keys get default handling.
        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            CtrlPt.setVolume(mCurVolume);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            CtrlPt.setVolume(mCurVolume);
        } else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Preferences are read on every key press; "seek_extent" is a percentage of the bar, "5"
		// by default.
		sp = getSharedPreferences("com.ixlavik.dlna_preferences", MODE_PRIVATE);
		String seek_extent = sp.getString("seek_extent", "5");
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			play_pause.requestFocus();
			isSeekBarHasFource = false;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			isSeekBarHasFource = true;
			if(page_up.hasFocus()){
				page_up.clearFocus();
			}
			else if(play_pause.hasFocus()){
				play_pause.clearFocus();
			}
			else if(page_down.hasFocus()){
				page_down.clearFocus();
			}			
			else if(back_but.hasFocus()){
				back_but.clearFocus();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			// Each press, key repeats included, moves the volume by 1 within 0..100; returning
			// true keeps the system from changing its own volume.
			mCurVolume++;
			if (mCurVolume > 100){
				mCurVolume = 100;
			}
			showCurVolume(mCurVolume);
			return ret;
		}
		else if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			mCurVolume--;
			if (mCurVolume < 0){
				mCurVolume = 0;
			}
			showCurVolume(mCurVolume);
			return ret;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			if(isSeekBarHasFource){
				// Example: extent 5, max 100, progress 40 gives 45; setProgress clamps to 0..max.
				// The seek goes out at once, and returning true skips default focus movement.
				musicSeekBar.setProgress((int)(musicSeekBar.getProgress() + Float.parseFloat(seek_extent)/100*musicSeekBar.getMax()));
				seekToPosition = (int)(musicSeekBar.getProgress() * 1.0/musicSeekBar.getMax() * mDuration);
				String seekPositionStr = Common.getTimeFormatValue(seekToPosition);
				CtrlPt.seek(seekPositionStr);
				return ret;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			if(isSeekBarHasFource){
				musicSeekBar.setProgress((int)(musicSeekBar.getProgress() - Float.parseFloat(seek_extent)/100*musicSeekBar.getMax()));
				seekToPosition = (int)(musicSeekBar.getProgress() * 1.0/musicSeekBar.getMax() * mDuration);
				String seekPositionStr = Common.getTimeFormatValue(seekToPosition);
				CtrlPt.seek(seekPositionStr);
				return ret;
			}
		}
		// BACK stops the thread and finishes without setting mExitWithBackButton, so onDestroy
		// does not queue the stop item.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(tmpThread != null){
        		tmpThread.setStart(false);
        	}
			finish();			
		}
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}
    
	/**
	 * Opens the service's current track: http paths queue a type 102 art request, other paths load
	 * art locally. A type 105 open item is then always queued, with isNet following the http
	 * prefix, and its result returns as case 105.
	 */
	private void startThreadOpenFile(){
		SendTrhead sendThread = SendTrhead.getInstance();
		String path = MediaPlaybackService.getInstance().getCurMusicPath();
		if(path.startsWith("http://")){
			SendModle modle = new SendModle();
    		modle.setContent(url);
			modle.setHandler(mHandler);
			modle.setType(102);
			modle.setIsNet(true);
			sendThread.setSendQueue(modle);			
		}
		else{			
			map = MusicController.getLocalMusicPic(path);
			try {
				if (map != null) {
					albumeImg.setImageBitmap(map);
				} else {
					albumeImg.setImageResource(R.drawable.cd);
				}		
			} catch (OutOfMemoryError e) {
				Log.i(TAG, "OutOfMemoryError get map");
			}
		}
		
		SendModle modle = new SendModle();
		modle.setContent(url);
		modle.setHandler(mHandler);
		modle.setType(105);
		modle.setIsNet(false);
		// This overwrites the setIsNet(false) above, so only the http prefix decides.
		if(path.startsWith("http://")){
			modle.setIsNet(true);
		}
		else{
			modle.setIsNet(false);
		}
		sendThread.setSendQueue(modle);
		if(! SendTrhead.isSendThreadStart()){
			SendTrhead.setSendThreadStart(true);
			sendThread.start();
		}	
	}
}
