/*
 * Plays one audio stream on a full-screen view driven by renderer commands. onCreate registers a
 * local broadcast receiver, binds the views and reads the launching intent's url, title and
 * picture address. Each new address gets a fresh MediaPlayer prepared asynchronously; onPrepared
 * starts it, reports playing to PlayerDNRControl and begins a Handler poll (message 93) that
 * refreshes times and bars every 800 ms. Broadcasts swap tracks, pause, resume, seek, report the
 * position, or schedule a delayed shutdown that a new track or "avtransport" can cancel.
 * Completion, errors and teardown report the stopped state back through PlayerDNRControl.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ipush2.R;
import com.actions.ipush2.library.model.BitmapModle;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.tools.Common;
import com.ixlavik.renderer.PlayerDNRControl;

public class PlayMusicDMRActivity extends Activity {
	private ImageView albumeImg;
	/**
	 * Static, so the address outlives a recreated activity. getMessage compares against it to skip
	 * preparing the same stream twice, and onDestroy clears it so a later instance prepares even a
	 * repeated address.
	 */
	private static String url=null;
	private static String title;
	private static String mPic_url;
	private TextView songTxt,timeTextView,timetotal;
	private SeekBar musicSeekBar;
	/**
	 * Formatted position and length of the current track. They are emptied on each track change,
	 * so "getdate" reports nothing until onPrepared or the poll fills them again.
	 */
	private String positionStr="",durationStr="";
	private MediaPlayer mediaPlayer=null;
	/**
	 * The seek bar counts in steps out of seekBarMax (100), so its progress is a percentage of the
	 * track. width and height hold the display size used to scale the album art.
	 */
	private int seekBarMax = 100,width=0,height=0;
	private Bitmap map=null;
	private float seekBarPosition=0;
	private int bufferPercentage = 0;//消冲比
	/**
	 * 0 lets onPrepared start playback. "stop" sets -1, so a preparation that finishes during the
	 * delayed shutdown does not start the player.
	 */
	private int mStop=0;  //记录是否准备完毕
	private String TAG="PlayMusicDMRActivity";
    public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
    
	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
		if(mediaPlayer!=null){
			// A MediaPlayer keeps only one buffering listener, so the last one set wins. Both
			// listeners keep bufferPercentage.
			this.mediaPlayer.setOnBufferingUpdateListener(onBufferingListener);
		}
	}
	
	/**
	 * Returns the last percentage a buffering listener reported, or 0 when there is no player, so
	 * the poll never treats a released player as buffered.
	 */
	public int getBufferPercentage() {
	 
	    if (getMediaPlayer() != null) {
	 
	      return bufferPercentage;
	    } else {
	      return 0;
	    }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   //设置为没有标题栏
		setContentView(R.layout.music_dnr_play);
		Log.e(TAG, "onCreate");
	    registerBroad();
		initShow();
		getMessage();
	}

	   /**
	    * Rebuilds the layout in place. The views are looked up again because setContentView
	    * replaces them. The art is then reloaded for the new display size and, if a track is
	    * loaded, the title and polling are restored.
	    */
	   @Override
	   public void onConfigurationChanged(Configuration newConfig) {
	       super.onConfigurationChanged(newConfig);
	       setContentView(R.layout.music_dnr_play);
	       Log.i(TAG,"onConfigurationChanged");
	       Display disPlay=getWindowManager().getDefaultDisplay();
	       width=disPlay.getWidth();
	       height=disPlay.getHeight();
		    initShow();
		   if(!Common.stringIsEmpty(url)){
			    getMap();
		    	mStop=0;
		    	mHandler.sendEmptyMessage(93);
		    	songTxt.setText(title);
		   }
		   
	   }
	   /**
	    * Binds the view fields and fixes the seek bar to 0..100. It must run after every
	    * setContentView, since the old view references no longer belong to the shown layout.
	    */
	   private void initShow(){
			albumeImg=(ImageView)findViewById(R.id.albumeImg);
			songTxt=(TextView)findViewById(R.id.songTxt);
			musicSeekBar=(SeekBar)findViewById(R.id.musicSeekBar);
			timeTextView=(TextView)findViewById(R.id.timeText); 
			timetotal=(TextView)findViewById(R.id.timetotal);
			seekBarMax = 100;
			musicSeekBar.setMax(seekBarMax);
			musicSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

	   }
	   @Override
		protected void onResume() {
			super.onResume();
			// onStop ends the polling; a track still playing restarts it.
			if(getMediaPlayer()!=null&&getMediaPlayer().isPlaying()){
				mHandler.removeMessages(93);
				mHandler.sendEmptyMessage(93);
			}
		}
		/**
		 * Reads the launching intent and is called once from onCreate. With extras, the art is
		 * always reloaded, but a new player is built only when the url is non-empty and differs
		 * from the static url, so relaunching with the stream already playing leaves it alone.
		 * Without extras, an existing player is resumed and polling restarts.
		 */
		public void getMessage(){
		    Display disPlay=getWindowManager().getDefaultDisplay();
		    width=disPlay.getWidth();
		    height=disPlay.getHeight();
			Bundle bundle = getIntent().getExtras();
			if(bundle!=null){
				String tmpUrl=(String)bundle.getSerializable("url");
				title=(String)bundle.getSerializable("title");
				mPic_url=bundle.getString("pic_url");
				positionStr="";
				durationStr="";
				getMap();
				if(!Common.stringIsEmpty(tmpUrl)&&!(tmpUrl.equals(url))){
					mStop = 0;
					url=tmpUrl;
					try {
						if(getMediaPlayer() != null){
							getMediaPlayer().stop();
							getMediaPlayer().release();
							setMediaPlayer(null);
					    }
						Log.e(TAG, "onResume url = " + url);
						setMediaPlayer(new MediaPlayer());
						getMediaPlayer().setDataSource(url);
						getMediaPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
						getMediaPlayer().setOnPreparedListener(onPreparedListener);
					    // prepareAsync returns at once; onPreparedListener starts playback later,
					    // and only if mStop is still 0.
					    getMediaPlayer().prepareAsync();
					    getMediaPlayer().setOnBufferingUpdateListener(onBufferingUpdateListener);
					    getMediaPlayer().setOnErrorListener(onErrorListener);
					    getMediaPlayer().setOnCompletionListener(onCompletionListener);
					} catch (IllegalArgumentException e) {
						 e.printStackTrace();
					} catch (IllegalStateException e) {
						 e.printStackTrace();
					} catch (java.io.IOException e) {
						 e.printStackTrace();
						 // Cleared so the same address is tried again; the player that could not open
						 // it is released and the renderer is told it stopped.
						 url="";
						 getMediaPlayer().release();
						 setMediaPlayer(null);
						 PlayerDNRControl.SetStopStatus();
					}
					
					songTxt.setText(title);
					
				}
			}else if(getMediaPlayer()!=null){
				if(!getMediaPlayer().isPlaying()){
					getMediaPlayer().start();
				}
				if(getMediaPlayer().isPlaying()){
					mHandler.sendEmptyMessage(93);
				}
			}
		}
		@Override
		protected void onStop() {
			super.onStop();
			Log.i(TAG, "onStop");
			if(mHandler!=null){
				// Only the UI polling stops here; the player keeps playing in the background and
				// onResume restarts the polling.
				mHandler.removeMessages(93);
			}
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
		}
	   /**
	    * Unregistering first keeps broadcasts away from the player being released. The service is
	    * told the activity is gone even if release throws, because that call sits outside the try.
	    */
	   @Override
	   protected void onDestroy() {
	       super.onDestroy();
			Log.i(TAG, "onDestroy");
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
			url="";
		try{
			if(getMediaPlayer() != null){
				getMediaPlayer().stop();
				getMediaPlayer().release();
				setMediaPlayer(null);
		    }
			PlayerDNRControl.SetStopStatus();
    	    if (map != null) {
    	    	map.recycle();
    	    	map=null;
            }
	   }catch(Exception ex){
		   ex.printStackTrace();
	   }
	    MediaPlaybackService.setActivity_is_start(false);
	   }
	   /**
	    * Records only the percentage and leaves the seek bar alone; the track-loading paths
	    * replace it with onBufferingUpdateListener.
	    */
	   private MediaPlayer.OnBufferingUpdateListener onBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		   public void onBufferingUpdate(MediaPlayer mp, int percent) {
               Log.i(TAG,"OnBufferingUpdateListener");
			   bufferPercentage = percent;
		   }
	 	};
	   /**
	    * Switches to the track carried by a "start", "next" or "previous" broadcast. It cancels
	    * any pending shutdown, stops polling, reloads the art and replaces the player with a new
	    * one prepared asynchronously. Unlike getMessage it does not compare addresses, so the same
	    * url is prepared again. Without extras, the previous url and title are reused.
	    */
	   private void playNextMusic(Intent intent){
		   Log.i(TAG, "playNextMusic");
			if(intent!=null){
				// Stays -1 while the old player is torn down and is reset to 0 just before the new
				// one is created, so only the new preparation starts playback.
				mStop=-1;
			    mHandler.removeCallbacks(stopRun);
				Bundle bundle = intent.getExtras();
				if(bundle!=null){
					url=(String)bundle.getSerializable("url");
					title=(String)bundle.getSerializable("title");
					mPic_url=bundle.getString("pic_url");
				}
				Log.d(TAG, "playNextMusic 3url = " + url);
				mHandler.removeMessages(93);
				positionStr="";
				durationStr = "";
				getMap();
				try {
					if(getMediaPlayer() != null){
						getMediaPlayer().stop();
						getMediaPlayer().release();
						setMediaPlayer(null);
				    }
					mStop = 0;
					setMediaPlayer(new MediaPlayer());
					getMediaPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
					getMediaPlayer().setOnBufferingUpdateListener(onBufferingUpdateListener);
					getMediaPlayer().setOnPreparedListener(onPreparedListener);
					getMediaPlayer().setOnErrorListener(onErrorListener);
					getMediaPlayer().setOnCompletionListener(onCompletionListener);
				    getMediaPlayer().setDataSource(url);
				    getMediaPlayer().prepareAsync();
					songTxt.setText(title);
				} catch (IllegalArgumentException e) {
					 e.printStackTrace();
				} catch (IllegalStateException e) {
					 e.printStackTrace();
				} catch (java.io.IOException e) {
					 e.printStackTrace();
					 // The player that could not open the track is released; the title still
					 // shows which track failed, and the renderer is told it stopped.
					 getMediaPlayer().release();
					 setMediaPlayer(null);
					 songTxt.setText(title);
					 PlayerDNRControl.SetStopStatus();
				}
			}
	   }
		/**
		 * Starts playback only when the player exists, no shutdown is pending (mStop 0) and the
		 * activity is not finishing. It then reports playing, fills both time strings and begins
		 * the 800 ms poll.
		 */
		private OnPreparedListener onPreparedListener=new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				  Log.i(TAG, "OnPreparedListener");
				if(getMediaPlayer() != null&&mStop==0&&!isFinishing()){
					Log.i(TAG, "OnPreparedListener===>");
							getMediaPlayer().start();
							PlayerDNRControl.setPlayStatus();
							int pos = getMediaPlayer().getCurrentPosition();    
							int duration = getMediaPlayer().getDuration();  
							positionStr=Common.getTimeFormatValue(pos);
							durationStr=Common.getTimeFormatValue(duration);
							mHandler.sendEmptyMessage(93);
				 }
			}
		};
		/**
		 * The listener the track-loading paths install. Besides storing the percentage, it draws
		 * it as the seek bar's secondary progress, which onProgressChanged uses as the seek limit.
		 */
		private OnBufferingUpdateListener onBufferingUpdateListener = new OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
                   Log.i(TAG,"OnBufferingUpdateListener");
				   bufferPercentage = percent;
				   musicSeekBar.setSecondaryProgress(percent);
 
			}
		};
		private OnSeekBarChangeListener onSeekBarChangeListener=new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
						  // Only user drags seek. The bar value is clamped to the buffered part
						  // when any is known, then scaled to milliseconds: progress 25 of max 100
						  // on a 200000 ms track seeks to 50000 ms. Exceptions, for example with
						  // no player, are swallowed, so the drag then has no effect.
						  if (fromUser == true) {  
							  Log.i(TAG, "1------in the OnSeekBarChangeListener------progress ="
							            + progress);
							  try{
							   // Do not seek beyond the buffered part
							   if(seekBar.getSecondaryProgress()>0){
							    // Example: with 40 buffered and a drag to 60, the bar snaps back
							    // to 40 and the seek goes to 40% of the duration.
							    if(progress>seekBar.getSecondaryProgress()){
							     progress=seekBar.getSecondaryProgress();
							     seekBar.setProgress(progress);
							    	
							    }
							   }
							   
							    int seekPos = (int)((progress*1.0/seekBar.getMax())*getMediaPlayer().getDuration());
							    getMediaPlayer().seekTo(seekPos);
							    timeTextView.setText(Common.getTimeFormatValue(seekPos));
						       }catch(Exception ex){
						              ex.printStackTrace();
						        }
						     }  
			}
		};
		/**
		 * Shows a message chosen by the error kind and reports stopped. Returning true marks the
		 * error handled, so MediaPlayer does not also call onCompletion and the activity stays
		 * open.
		 */
		private OnErrorListener onErrorListener=new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				  Log.i(TAG, "OnErrorListener");
				    if(what==MediaPlayer.MEDIA_ERROR_UNKNOWN){
					   Toast.makeText(PlayMusicDMRActivity.this, R.string.media_unknow,Toast.LENGTH_LONG).show();
					}else if(what==MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK){
						Toast.makeText(PlayMusicDMRActivity.this, R.string.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK,Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(PlayMusicDMRActivity.this, R.string.media_server_died,Toast.LENGTH_LONG).show();
					}
					PlayerDNRControl.SetStopStatus();
			    return true;
			}
		};
		/**
		 * When the track ends on its own, it reports stopped and closes the activity; onDestroy
		 * then releases the player.
		 */
		private OnCompletionListener onCompletionListener=new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
   			   Log.i(TAG,"OnCompletionListener");
				PlayerDNRControl.SetStopStatus();
				finish();
			}
		};
		/**
		 * Message 93 is the progress poll. Each run reads the position and duration, updates the
		 * labels and bars, and reschedules itself 800 ms later. It lapses when the player is
		 * missing, paused or the activity is finishing, which is why play, resume and onPrepared
		 * each send 93 again.
		 */
		private Handler mHandler = new Handler(){
            public void handleMessage(Message msg)
            {
                Log.e(TAG,"msg.what="+msg.what);
                switch(msg.what)
                {
                    case 93:
                        Log.e(TAG,"case 1:msg.what="+msg.what);
                        try{
                          if(getMediaPlayer() !=null  && getMediaPlayer() .isPlaying()&&!isFinishing()){
                        	 int currentPosition=getMediaPlayer().getCurrentPosition();
                        	  if(currentPosition!=0){
                        		 seekBarPosition=currentPosition;  
                        	  }
                              int total = getMediaPlayer().getDuration(); 
                              positionStr=Common.getTimeFormatValue(currentPosition);
                              durationStr=Common.getTimeFormatValue(total);
                              Log.e(TAG,"positionStr = "+positionStr);                         
                              Log.e(TAG,"durationStr = "+durationStr);
                              timetotal.setText(durationStr);
			                  timeTextView.setText(positionStr);
                              if (total>0) {                  	  
			                      // Percent played, in integer math: 30000 ms of 120000 ms gives
			                      // 100*30000/120000 = 25. It is skipped when the duration is 0 or
			                      // negative, which avoids dividing by zero.
			                      musicSeekBar.setProgress(seekBarMax * currentPosition / total); 
			                  }
                              if(currentPosition<total&&getMediaPlayer().isPlaying()&&!isFinishing()&&getBufferPercentage()>0){
                            	  // Keeps the buffered bar from being drawn behind the played
                            	  // position: if it lags, it is raised to the progress, otherwise
                            	  // it takes the latest buffering percentage.
                            	  if(musicSeekBar.getSecondaryProgress()<musicSeekBar.getProgress()){
                            		  musicSeekBar.setSecondaryProgress(musicSeekBar.getProgress());
                            	  }else{
                            		  musicSeekBar.setSecondaryProgress(getBufferPercentage());
                            	  }
                              }
                              // Stop polling once playback has run past its known duration
                              if(total!=0&&((currentPosition>total)||Common.stringIsEmpty(positionStr))){
                            	  
                              }else{
			                      sendEmptyMessageDelayed(93, 800);
                              }
                          }
                        }catch(Exception ex){
                        	ex.printStackTrace();
                        }
                }
            }
        };
        /**
         * Delayed shutdown, posted 1000 ms after a "stop" broadcast. "avtransport" and
         * playNextMusic cancel it, so a stop followed quickly by a new track keeps the activity
         * open. The finally block closes the activity even if releasing the player throws.
         */
        private Runnable stopRun=new Runnable() {
			@Override
			public void run() {
				try{
					if(getMediaPlayer() != null){
						getMediaPlayer().stop();
						getMediaPlayer().release();
						setMediaPlayer(null);
				    }
			    }catch(Exception ex){
			    	ex.printStackTrace();
			    }finally{
				    MediaPlaybackService.setActivity_is_start(false);
			        finish();
			    }
			}
		};
        /**
         * Dispatches renderer commands by action name. An action only arrives if registerBroad
         * also adds it to the filter.
         */
        public BroadcastReceiver receiver = new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			Log.e(TAG, "BroadcastReceiver");
    			Log.e(TAG, "intent.getAction() = " + intent.getAction());
    			if("start".equals(intent.getAction())){
    				playNextMusic(intent);
    			}else if("play".equals(intent.getAction())){
    				// "play" resumes an existing player and restarts polling, which lapsed during
    				// the pause.
    				if(getMediaPlayer() != null){
    					getMediaPlayer().start();
    					PlayerDNRControl.SetStatus("PLAYING");
    					mHandler.sendEmptyMessage(93);
    				}
    			} else if("pause".equals(intent.getAction())){
    				try{
	    				// After a pause the poll lapses on its next run, because isPlaying is
	    				// false.
	    				if(getMediaPlayer() != null){
	    					getMediaPlayer().pause();
	    					PlayerDNRControl.SetStatus("PAUSED");
	    				}
    			     }catch(Exception ex){
    			     }
    			} else if("stop".equals(intent.getAction())){
    				    mStop=-1;
    				    mHandler.postDelayed(stopRun, 1000);
    			}else if("next".equals(intent.getAction())){
    				playNextMusic(intent);
    			}else if("previous".equals(intent.getAction())){
    				playNextMusic(intent);
    			}else if("avtransport".equals(intent.getAction())){
    				 mHandler.removeCallbacks(stopRun);
    			}else if("seek".equals(intent.getAction())){
    				   Bundle bundle=intent.getExtras();
    				   // Seeks only while playing. Common.getTimeFormString converts the position
    				   // string into the milliseconds passed to seekTo.
    				   if(bundle!=null&&getMediaPlayer() != null&&getMediaPlayer().isPlaying()){
    					    String position=bundle.getString("position");
    					    Log.e(TAG,"position = "+position);
    					    try{
    					        if(!Common.stringIsEmpty(position)){
    					              int seekPosition=Common.getTimeFormString(position);
    					              Log.e(TAG, "seekPosition = "+seekPosition);
    					              getMediaPlayer().seekTo(seekPosition);
    					        }
    					     } catch (IllegalArgumentException e) {
    							 e.printStackTrace();
    						} catch (IllegalStateException e) {
    							 e.printStackTrace();
    						} 
    				   }
    			}else if("getdate".equals(intent.getAction())){
    				// Answers with the last formatted position and duration, and stays silent
    				// until both are known.
    				if(!Common.stringIsEmpty(positionStr)&&!Common.stringIsEmpty(durationStr)){
    	   				PlayerDNRControl.writeData(positionStr, durationStr);
    				}
    			}
    		}
        };
        @SuppressWarnings("deprecation")
		private void registerBroad() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("next");
            intentFilter.addAction("pause");
            intentFilter.addAction("play");
            intentFilter.addAction("previous");
            intentFilter.addAction("start");
            intentFilter.addAction("stop");
            intentFilter.addAction("seek");
            intentFilter.addAction("getdate");
            intentFilter.addAction("avtransport");
            try{
                // In-app only: MediaPlaybackService sends these through the same
                // LocalBroadcastManager, so other apps cannot reach this receiver.
                LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
            }catch(Exception ex){
            	ex.printStackTrace();
            }
        }
		/**
		 * Loads the album art for mPic_url into albumeImg and falls back to the cd drawable. The
		 * previous bitmap is recycled only after the view shows the drawable, so the view never
		 * draws a recycled bitmap. The target size scales the display from a 1280x720 layout: on
		 * 1920x1080 it is 1920*373/1280 = 559 by 1080*434/720 = 651.
		 */
		public void getMap(){
			try{
				Log.i(TAG, "DMR getMap()========================");
	     	    if (map != null) {
	     	    	albumeImg.setScaleType(ScaleType.CENTER_INSIDE);
	     	        albumeImg.setImageResource(R.drawable.cd);
	      	        map.recycle();
	      	        map=null;
	              }
	 			if(!Common.stringIsEmpty(mPic_url)){
	 					BitmapModle bmpModle = Common.getImage(mPic_url, width * 373	/ 1280, height * 434 / 720, 211);
	 					if (bmpModle != null) {
	 						Log.i(TAG, "DMR bmpModle != null");
	 						map = bmpModle.getBitmap();
	 					}
	 					if (map != null) {
	 						albumeImg.setImageBitmap(map);
	 					} else {	
	 						Log.i(TAG, "DMR map is null");
	 						albumeImg.setImageResource(R.drawable.cd);
	 					}
	 			}else{
	 				Log.i(TAG, "DMR mPic_url is null");
	 					albumeImg.setImageResource(R.drawable.cd);
		     }
			}catch(Exception ex){
				Log.i(TAG, "DMR Exception get map");
				 albumeImg.setImageResource(R.drawable.cd);
			}catch(OutOfMemoryError error){
				Log.i(TAG, "DMR OutOfMemoryError get map");
			}
		  }
}
