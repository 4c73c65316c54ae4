/*
 * Shows photos for a remote renderer picked by uuid, and lets the user step through a playlist by
 * button, fling or D-pad, or rotate the shown image. Two ImageViews in a ViewFlipper take turns:
 * the hidden one gets the next photo, ibitmap names the slot a pending load belongs to, and
 * gbitmap1/gbitmap2 hold their bitmaps. Each step through the list queues an open request (type
 * 105) on the SendTrhead singleton and a decode request on the ImageThread singleton. Both
 * requests carry mHandler, which shows the bitmap or an error image, reports send failures and
 * finishes on 222. Steps are debounced by 600 ms, and idle bars hide after ten seconds.
 */
package com.actions.ipush2.library.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actions.ipush2.R;
import com.actions.ipush2.library.data.DataList;
import com.actions.ipush2.library.model.ICommFile;
import com.actions.ipush2.library.model.ImageModle;
import com.actions.ipush2.library.model.JavaFile;
import com.actions.ipush2.library.model.NetFile;
import com.actions.ipush2.library.model.SearchFile;
import com.actions.ipush2.library.model.SendModle;
import com.actions.ipush2.library.service.MediaPlaybackService;
import com.actions.ipush2.library.thread.ImageThread;
import com.actions.ipush2.library.thread.SendTrhead;
import com.actions.ipush2.library.tools.Common;
import com.actions.ipush2.library.tools.SearchFileMethod;
import com.ixlavik.dlna.CtrlPt;

import java.util.List;

/**
 * Implements OnGestureListener so the GestureDetector built in initShow reports flings and taps
 * back here; onTouchEvent hands it every touch the activity receives.
 */
public class ShowPhotoControlActivity extends Activity implements
		android.view.GestureDetector.OnGestureListener {

	private String TAG = "ShowPhotoControlActivity";

	private LinearLayout mTopLayout;
	private Button mBack;
	private RelativeLayout mBottomLayout;
	private Button mLeft;
	private TextView mNumText;
	private Button mRight;
	private ImageView image1;
	private ImageView image2;
	/**
	 * Set by getCurrViewCenter to the flipper's current child before each rotation; showNext and
	 * showPre use a local of the same name instead.
	 */
	private ImageView currView;
	
	private Button mRotateLeft;
	private Button mRotateRight;
	/**
	 * Reused for every rotation: it is reloaded from the view's current image matrix before each
	 * postRotate, so turns add up on the view rather than in this field.
	 */
	private Matrix matrix = new Matrix();
	private float imgTop, imgLeft, imgRight, imgBottom;
	/**
	 * Center in the view's own coordinates, half its width and height; a view spanning left 0 to
	 * right 720 gives x = 360.
	 */
	private float[] imgCenter;

	/**
	 * Error image, decoded lazily on a -100 message and recycled on rotation or destroy.
	 */
	private Bitmap defaultBmp;
	/**
	 * Bitmap shown in image1; cleanBmp recycles it before slot 1 receives a new one.
	 */
	private Bitmap gbitmap1;
	/**
	 * Bitmap shown in image2; cleanBmp recycles it before slot 2 receives a new one.
	 */
	private Bitmap gbitmap2;
	private String defaultBmpKey = "defaultBmp";
	/**
	 * Visible while a decode is pending; rotate clicks are ignored while it shows, and any handled
	 * message hides it.
	 */
	private LinearLayout loading_layout;

	/**
	 * Message code that hides the bars when the ten-second timer fires.
	 */
	private final int MOBILE_QUERY = 201;
	/**
	 * Tags telling the shared NextRunable which direction to load.
	 */
	private final int PRE = 203;
	private final int NEXT = 204;

	// 图片文件名
	private static List<ICommFile> fileList = null;
	/**
	 * Static, so it outlives this instance; index into fileList, -1 until a playlist is opened,
	 * and wrapped at both ends by delayPostPre and delayPostNext.
	 */
	private static int mPosition = -1;
	private static String uuid = "";
	private static String path = "";
	private ViewFlipper viewFlipper = null;
	/**
	 * Slot, 1 or 2, that a 100 message fills and that cleanBmp clears; set before each showPhoto
	 * call.
	 */
	private int ibitmap = 1;
	/**
	 * Read by mHandler to drop decode results that arrive after onDestroy.
	 */
	private boolean mDestroyed = false;
	private int zoom_count = 0;
	private GestureDetector gestureDetector = null;
	/**
	 * Minimum horizontal fling travel in pixels: width / 8 in landscape, width / 4 in portrait,
	 * e.g. 1280 wide gives 160 and 720 wide gives 180.
	 */
	private float wDistance;

	private EffectInVisiableHandler mtimeHandler;
	
	private ProgressDialog mProgressDialog = null;

	/**
	 * Content of the type-105 request: the file id for NetFile and SearchFile, the path for
	 * JavaFile.
	 */
	private static String sendUrl = "";
	/**
	 * Filled from the intent's "modle" extra when a 105 message arrives.
	 */
	private static String modle = "";

	/**
	 * Measures the display, binds the views, then resolves the photo from the intent. With a
	 * service playlist it takes the index from "position" and queues an open request. Without one
	 * it uses the file attached to the matching chosen renderer and leaves fileList null, which
	 * turns off navigation. The load goes to whichever flipper child is current, and the hide
	 * timer starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery_control_show);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Common.window_width = display.getWidth();
		Common.window_height = display.getHeight();

		// Landscape screens use a shorter fling threshold relative to width than portrait ones.
		if (Common.window_width > Common.window_height) {
			wDistance = Common.window_width / 8;
		} else {
			wDistance = Common.window_width / 4;
		}
		Log.e(TAG, "wDistance = " + wDistance);

		// Must run before viewFlipper and mNumText are used below.
		initShow();

		Bundle bundle = getIntent().getExtras();
		Log.e(TAG, "onCreate -> bundle = " + bundle);
		if (bundle != null) {
			uuid = bundle.getString("uuid");
			// A null playlist means single-photo mode: only the renderer's own file is shown.
			List<ICommFile> tmpList = MediaPlaybackService.getInstance().getPhotoPlayList();
			if(tmpList == null) {
				fileList = null;
				ICommFile file = null;
				// If several chosen renderers match the uuid, the last one's file wins.
				for (int i = 0; i < DataList.DMRS.size(); i++) {
					if (DataList.DMRS.get(i) != null
							&& DataList.DMRS.get(i).isChoose()) {
						if (DataList.DMRS.get(i).getDMR_uuid().equals(uuid)) {
							file = DataList.DMRS.get(i).getFile();
						}
					}
				}

				if (file != null) {
					if (file instanceof NetFile) {
						path = ((NetFile) file).getmUrl();

					} else if (file instanceof SearchFile) {
						// The SearchFile's UUID and parent path are passed to cdPath before its
						// URL is read; showNext and showPre keep the same order.
						SearchFileMethod.getInstance().cdPath(
								((SearchFile) file).getmUUID(),
								((SearchFile) file).getmParentPath());
						path = ((SearchFile) file).getmUrl();

					} else {
						// Anything that is neither NetFile nor SearchFile is cast to JavaFile, so
						// another ICommFile type would throw ClassCastException.
						JavaFile javaFile = (JavaFile) file;
						path = javaFile.getPath();
					}
				}
				
			}else {
				fileList = tmpList;
				// Bundle.getInt returns 0 when "position" is absent, so the first item is used.
				mPosition = bundle.getInt("position");
				if(fileList.get(mPosition) instanceof NetFile) {
					path = ((NetFile) fileList.get(mPosition)).getmUrl();
					sendUrl = ((NetFile) fileList.get(mPosition)).getFileId();
					isNetFile = true;
				} else if(fileList.get(mPosition) instanceof SearchFile) {
					SearchFileMethod.getInstance().cdPath(((SearchFile) (fileList.get(mPosition))).getmUUID(), ((SearchFile) (fileList.get(mPosition))).getmParentPath());
					path = ((SearchFile) fileList.get(mPosition)).getmUrl();
					sendUrl = ((SearchFile) fileList.get(mPosition)).getFileId();
					isNetFile = true;
				} else {
					path = fileList.get(mPosition).getPath();
					isNetFile = false;
					sendUrl = ((JavaFile) fileList.get(mPosition)).getPath();
				}
				
				// Reads sendUrl and path, so it must come after they are set.
				startThreadOpenFile();
			}
			
			Log.i(TAG, "fileList = " + fileList);
			Log.i(TAG, "mPosition = " + mPosition);

		}
		

		// The current child decides the slot, so the load fills what the user sees.
		if (viewFlipper.getCurrentView() == image1) {
			ibitmap = 1;
			showPhoto(image1, ibitmap, path);

		} else if (viewFlipper.getCurrentView() == image2) {
			ibitmap = 2;
			showPhoto(image2, ibitmap, path);
		}

		if(fileList != null) {
			// Shows a 1-based counter: index 2 in a list of 5 reads "3/5".
			mNumText.setText(new StringBuilder(String.valueOf(mPosition + 1))
			.append("/").append(fileList.size()).toString());
		} else {
			mNumText.setText("");
		}

		mtimeHandler = new EffectInVisiableHandler();
		Message msg = mtimeHandler.obtainMessage(MOBILE_QUERY);
		// Bars hide ten seconds after opening unless resetTime restarts the timer.
		mtimeHandler.sendMessageDelayed(msg, 10 * 1000);
	}

	/**
	 * Rebuilds the layout for the new orientation. initShow binds fresh views and shows the bars,
	 * all bitmaps are detached and recycled, and the current path is decoded again into the
	 * current slot.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.gallery_control_show);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Common.window_width = display.getWidth();
		Common.window_height = display.getHeight();

		if (Common.window_width > Common.window_height) {
			wDistance = Common.window_width / 8;
		} else {
			wDistance = Common.window_width / 4;
		}
		Log.e(TAG, "wDistance = " + wDistance);

		initShow();
		Common.setContinue(false);

		// Detaches bitmaps from the views before recycling them, so no view draws a recycled
		// bitmap.
		image1.setImageBitmap(null);
		image2.setImageBitmap(null);

		if (defaultBmp != null && !defaultBmp.isRecycled()) {
			defaultBmp.recycle();
			defaultBmp = null;
		}
		if (gbitmap1 != null && !gbitmap1.isRecycled()) {
			gbitmap1.recycle();
			gbitmap1 = null;
		}
		if (gbitmap2 != null && !gbitmap2.isRecycled()) {
			gbitmap2.recycle();
			gbitmap2 = null;
		}
		if (viewFlipper.getCurrentView() == image1) {
			ibitmap = 1;
			showPhoto(image1, ibitmap, path);

		} else if (viewFlipper.getCurrentView() == image2) {
			ibitmap = 2;
			showPhoto(image2, ibitmap, path);
		}

		if (fileList != null) {
			mNumText.setText(new StringBuilder(String.valueOf(mPosition + 1))
					.append("/").append(fileList.size()).toString());
		}

		zoom_count = 0;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The slot in use is the view shown, where a pending load lands.
		ibitmap = viewFlipper.getCurrentView() == image2 ? 2 : 1;
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();

		mBack.requestFocus();
	}

	/**
	 * Writes the current playlist item back to the chosen renderer with this uuid, so its entry
	 * tracks the last photo viewed. The loop stops at once when fileList is null, and the size
	 * check skips an index past the end.
	 */
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");

		super.onStop();
		for (int i = 0; fileList != null && i < DataList.DMRS.size(); i++) {
			if (DataList.DMRS.get(i) != null && DataList.DMRS.get(i).isChoose()) {
				if (DataList.DMRS.get(i).getDMR_uuid().equals(uuid)) {
					if (mPosition < fileList.size()) {
						DataList.DMRS.get(i).setFile(fileList.get(mPosition));
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		// Set first so handler messages handled after this point recycle their bitmap instead of
		// showing it.
		mDestroyed = true;
		ibitmap = 1;

		image1.setImageBitmap(null);
		image2.setImageBitmap(null);

		if (defaultBmp != null && !defaultBmp.isRecycled()) {
			defaultBmp.recycle();
			defaultBmp = null;
		}
		if (gbitmap1 != null && !gbitmap1.isRecycled()) {
			gbitmap1.recycle();
			gbitmap1 = null;
		}
		if (gbitmap2 != null && !gbitmap2.isRecycled()) {
			gbitmap2.recycle();
			gbitmap2 = null;
		}
		// The flipper's children are removed after their bitmaps are cleared and recycled.
		viewFlipper.removeAllViews();
		// Drops queued steps and thread results, so none runs on the destroyed screen.
		mHandler.removeCallbacksAndMessages(null);

		System.gc();
	}

	/**
	 * Looks views up in the current content view, so it must follow setContentView. Each call also
	 * creates a new GestureDetector and one shared click listener for all buttons.
	 */
	private void initShow() {
		image1 = (ImageView) this.findViewById(R.id.image1);
		image2 = (ImageView) this.findViewById(R.id.image2);
		mNumText = (TextView) this.findViewById(R.id.numText);
		mLeft = (Button) this.findViewById(R.id.btn_pre);
		mRight = (Button) this.findViewById(R.id.btn_next);
		mBack = (Button) this.findViewById(R.id.btn_exit);
		mRotateLeft = (Button) this.findViewById(R.id.btn_rotate_left);
		mRotateRight = (Button) this.findViewById(R.id.btn_rotate_right);
		mTopLayout = (LinearLayout) this.findViewById(R.id.topLayout);
		mBottomLayout = (RelativeLayout) this.findViewById(R.id.bottomLayout);
		loading_layout = (LinearLayout) this.findViewById(R.id.loading_layout);

		viewFlipper = (ViewFlipper) this.findViewById(R.id.viewflipper);
		viewFlipper.setFocusable(true);
		viewFlipper.setFocusableInTouchMode(true);

		gestureDetector = new GestureDetector(this);

		ButtonClickListener listener = new ButtonClickListener();
		mBack.setOnClickListener(listener);
		mLeft.setOnClickListener(listener);
		mRight.setOnClickListener(listener);
		mRotateLeft.setOnClickListener(listener);
		mRotateRight.setOnClickListener(listener);
		mBottomLayout.setOnClickListener(listener);

		mTopLayout.setVisibility(View.VISIBLE);
		mBottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides both bars; it runs when the MOBILE_QUERY timer fires.
	 */
	private void midLayoutInVisable() {
		mTopLayout.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
	}

	/**
	 * Created in onCreate on the main thread, so hiding the bars runs there too.
	 */
	private class EffectInVisiableHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MOBILE_QUERY: {
				midLayoutInVisable();
				Log.i("", "run**********************");
				break;
			}
			}
		}
	}

	/**
	 * Drops the pending hide before posting a new one, so at most one is queued and the bars hide
	 * ten seconds after the last input.
	 */
	public void resetTime() {
		mtimeHandler.removeMessages(MOBILE_QUERY);
		Message msg = mtimeHandler.obtainMessage(MOBILE_QUERY);
		mtimeHandler.sendMessageDelayed(msg, 10 * 1000);
	}

	/**
	 * Every click first restarts the hide timer.
	 */
	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			resetTime();
			// Exit sequence. It clears the send queue, queues a type -999 request carrying the
			// uuid, registers mHandler for the reply and shows a progress dialog. The activity
			// finishes only when mHandler receives 222.
			if (v == mBack) {
				Common.setContinue(false);
				// A photo step still waiting would send its file after the exit request.
				mHandler.removeCallbacks(nextRunable);
				SendTrhead sendThread = SendTrhead.getInstance();
				if (SendTrhead.getSendList() != null) {
					// Removing the list from itself empties it, so queued opens are not sent ahead
					// of the exit request.
					SendTrhead.getSendList().removeAll(SendTrhead.getSendList());
					Log.e("SendTrhead", "onClick sendThread.getSendList().size() = " + SendTrhead.getSendList().size());
				}
				SendModle modle = new SendModle();
				modle.setContent(uuid);
				modle.setType(-999);
				sendThread.setSendQueue(modle);
				sendThread.setmPhotoCHandler(mHandler);
				// The static flag keeps the singleton thread from being started twice.
				if(!SendTrhead.isSendThreadStart()) {
					SendTrhead.setSendThreadStart(true);
					sendThread.start();
				}
				
				mProgressDialog = new ProgressDialog(ShowPhotoControlActivity.this);
				mProgressDialog.setMessage(getResources().getString(R.string.photo_dmc_back));
				mProgressDialog.show();

				Log.i("zhoulei--", "3");
			} else if (v == mLeft) {
				delayPostPre();
			} else if (v == mRight) {
				delayPostNext();
			}  else if (v == mBottomLayout) {
				// Tapping the bottom bar only restarts the hide timer
			} else if(loading_layout.getVisibility() == View.GONE) {
				if (v == mRotateLeft) {
					getCurrViewCenter();
					// Starts from the view's current matrix, so the -90 degree turn adds to
					// earlier turns about the view's center, then passes "rotateleft" to
					// CtrlPt.scale.
					matrix.set(currView.getImageMatrix());
					matrix.postRotate(-90f, imgCenter[0], imgCenter[1]);
					currView.setImageMatrix(matrix);
					currView.invalidate();
					CtrlPt.scale("rotateleft");
				} else if (v == mRotateRight) {
					getCurrViewCenter();
					// Same as rotate left with +90 degrees and "rotateright".
					matrix.set(currView.getImageMatrix());
					matrix.postRotate(90f, imgCenter[0], imgCenter[1]);
					currView.setImageMatrix(matrix);
					currView.invalidate();
					CtrlPt.scale("rotateright");
				}
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Switches the current view to MATRIX scale type so setImageMatrix takes effect, then takes
	 * the center from the view's bounds. For top 100 and bottom 1100, y = 500.
	 */
	public void getCurrViewCenter() {
		currView = (ImageView) viewFlipper.getCurrentView();
		currView.setScaleType(ImageView.ScaleType.MATRIX);
		imgLeft = currView.getLeft();
		imgTop = currView.getTop();
		imgRight = currView.getRight();
		imgBottom = currView.getBottom();
		imgCenter = new float[] { ((imgRight - imgLeft) / 2),
				((imgBottom - imgTop) / 2) };
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * An IllegalArgumentException thrown while detaching is caught, and the flipper is stopped
	 * instead of letting it propagate.
	 */
	@Override
	public void onDetachedFromWindow() {
		Log.d(TAG, "***************************");
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException iae) {
			if (viewFlipper != null)
				viewFlipper.stopFlipping();
		}
	}

	/**
	 * True for NetFile and SearchFile, false for JavaFile; showPhoto only logs it.
	 */
	boolean isNetFile = false; 
	/**
	 * A rightward drag longer than wDistance goes back and a leftward one goes forward. With
	 * wDistance 160, x from 500 to 300 is -200, so next. Shorter drags only reset the timer, and a
	 * null event returns false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.e(TAG, "onFling");
		boolean result = true;
		if (e1 != null && e2 != null) {
			if (e2.getX() - e1.getX() > wDistance) {
				viewFlipper.setFocusable(true);
				viewFlipper.setFocusableInTouchMode(true);
				delayPostPre();
			} else if (e2.getX() - e1.getX() < -wDistance) {
				viewFlipper.setFocusable(true);
				viewFlipper.setFocusableInTouchMode(true);
				delayPostNext();
			}
			resetTime();
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Toggles the bars: both reappear only when both are gone; otherwise both are hidden.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(mBottomLayout.getVisibility() == View.GONE && mTopLayout.getVisibility() == View.GONE) {
			mTopLayout.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.VISIBLE);
		}else {
			mTopLayout.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.GONE);
		}
		resetTime();
		return true;
	}

	/**
	 * One instance is reused; SetNext picks PRE or NEXT, and the default of -1 does nothing.
	 */
	class NextRunable implements Runnable {
		private int next = -1;

		public void SetNext(int next) {
			this.next = next;
		}

		@Override
		public void run() {
			switch (next) {
			case PRE:
				showPre();
				break;

			case NEXT:
				showNext();
				break;

			default:
				break;
			}

		}
	}

	private NextRunable nextRunable = new NextRunable();

	/**
	 * Moves back with wrap-around: index 0 in a list of 5 becomes 4 and shows "5/5". The counter
	 * updates at once, but the pending load is cancelled and re-posted. Rapid presses therefore
	 * produce one load 600 ms after the last, using the final mPosition. Does nothing without a
	 * playlist.
	 */
	private void delayPostPre() {
		if(fileList != null) {
			Common.setContinue(false);
			Log.e(TAG, "delayPostPre()");
			if (mPosition > 0) {
				mPosition--;
			} else if (fileList != null) {
				mPosition = fileList.size() - 1;
			}
	
			mNumText.setText(new StringBuilder(String.valueOf(mPosition + 1))
					.append("/").append(fileList.size()).toString());
			mHandler.removeCallbacks(nextRunable);
			nextRunable.SetNext(PRE);
			mHandler.postDelayed(nextRunable, 600);
		}

	}

	/**
	 * Moves forward with wrap-around: index 4 in a list of 5 becomes 0 and shows "1/5". The
	 * debounce works as in delayPostPre.
	 */
	private void delayPostNext() {
		if(fileList != null) {
			Common.setContinue(false);
			Log.e(TAG, "delayPostNext()");
			if (fileList != null && mPosition < fileList.size() - 1) {
				mPosition++;
			} else {
				mPosition = 0;
			}
	
			mNumText.setText(new StringBuilder(String.valueOf(mPosition + 1))
					.append("/").append(fileList.size()).toString());
			mHandler.removeCallbacks(nextRunable);
			nextRunable.SetNext(NEXT);
			mHandler.postDelayed(nextRunable, 600);
		}

	}

	/**
	 * Resolves path and sendUrl for mPosition and queues the open request. It loads into the child
	 * that is not current, setting ibitmap first so the result lands there. Flipping then makes
	 * that child current.
	 */
	private void showNext() {
		if(fileList != null) {
			if(fileList.get(mPosition) instanceof NetFile) {
				path = ((NetFile) fileList.get(mPosition)).getmUrl();
				sendUrl = ((NetFile) fileList.get(mPosition)).getFileId();
				Log.d(TAG, "showNext_url = " +((NetFile) fileList.get(mPosition)).getFileId());
				isNetFile = true;
			} else if(fileList.get(mPosition) instanceof SearchFile) {
				SearchFileMethod.getInstance().cdPath(((SearchFile) (fileList.get(mPosition))).getmUUID(), ((SearchFile) (fileList.get(mPosition))).getmParentPath());
				path = ((SearchFile) fileList.get(mPosition)).getmUrl();
				sendUrl = ((SearchFile) fileList.get(mPosition)).getFileId();
			} else {
				path = fileList.get(mPosition).getPath();
				sendUrl = ((JavaFile) fileList.get(mPosition)).getPath();
				isNetFile = false;
			}
			
			startThreadOpenFile();
	
			View currView = viewFlipper.getCurrentView();
			if (currView == image1) {
				ibitmap = 2;
				showPhoto(image2, ibitmap, path);
			} else if (currView == image2) {
				ibitmap = 1;
				showPhoto(image1, ibitmap, path);
			}
			Animation lInAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_left_in);
			Animation lOutAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_left_out);
			viewFlipper.setInAnimation(lInAnim);
			viewFlipper.setOutAnimation(lOutAnim);
			viewFlipper.showNext();
	
			zoom_count = 0;
		}

	}

	/**
	 * Mirror of showNext with right-side animations and showPrevious; with two children either
	 * call flips to the other one.
	 */
	private void showPre() {
		if(fileList != null) {
			if(fileList.get(mPosition) instanceof NetFile) {
				path = ((NetFile) fileList.get(mPosition)).getmUrl();
				sendUrl = ((NetFile) fileList.get(mPosition)).getFileId();
				Log.d(TAG, "showPre_url = " +((NetFile) fileList.get(mPosition)).getFileId());
				isNetFile = true;
			} else if(fileList.get(mPosition) instanceof SearchFile) {
				SearchFileMethod.getInstance().cdPath(((SearchFile) (fileList.get(mPosition))).getmUUID(), ((SearchFile) (fileList.get(mPosition))).getmParentPath());
				path = ((SearchFile) fileList.get(mPosition)).getmUrl();
				sendUrl = ((SearchFile) fileList.get(mPosition)).getFileId();
				Log.d(TAG, "showPre_url = " +((SearchFile) fileList.get(mPosition)).getFileId());
				isNetFile = true;
			} else {
				path = fileList.get(mPosition).getPath();
				sendUrl = ((JavaFile) fileList.get(mPosition)).getPath();
				isNetFile = false;
			}
			
			startThreadOpenFile();
	
			View currView = viewFlipper.getCurrentView();
			if (currView == image1) {
				ibitmap = 2;
				showPhoto(image2, ibitmap, path);
			} else if (currView == image2) {
				ibitmap = 1;
				showPhoto(image1, ibitmap, path);
			}
			Animation rInAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_right_in);
			Animation rOutAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_right_out);
			viewFlipper.setInAnimation(rInAnim);
			viewFlipper.setOutAnimation(rOutAnim);
			viewFlipper.showPrevious();
	
			zoom_count = 0;
		}

	}
	
	private void startThreadOpenFile() {
		SendTrhead sendThread = SendTrhead.getInstance();
		SendModle modle = new SendModle();
		modle.setContent(sendUrl);
		modle.setHandler(mHandler);
		modle.setType(105);
		modle.setIsNet(false);
		if(path.startsWith("http://")) {
			modle.setIsNet(true);
		}else {
			modle.setIsNet(false);
		}
		sendThread.setSendQueue(modle);
		if(!SendTrhead.isSendThreadStart()) {
			SendTrhead.setSendThreadStart(true);
			sendThread.start();
		}
	}

	/**
	 * Removes queued 100 and -100 messages so an earlier result still waiting on the handler is
	 * not shown over this one. It then blanks the view, shows the loading layout and queues the
	 * path on ImageThread. The thread is started when its flag is false or it is not alive.
	 */
	public void showPhoto(ImageView img, int index, String path) {

		mHandler.removeMessages(100);
		mHandler.removeMessages(-100);

		img.setImageBitmap(null);
		if (isNetFile) {
			Log.e(TAG, "getView isNetFile = " + isNetFile);
			Log.e(TAG, "getView path = " + path);

		}
		else {
			Log.e(TAG, "getView isNetFile = " + isNetFile);
			Log.e(TAG, "getView path = " + path);

		}

		Log.e(TAG, "before start ImageThread");
		loading_layout.setVisibility(View.VISIBLE);
		ImageThread thread = ImageThread.getInstance();
		ImageModle modle = new ImageModle();
		modle.setPath(path);
		modle.setHandler(mHandler);
		thread.addPhotoQueue(modle);
		if (!thread.isImageThreadStart() || !thread.isAlive()) {
			thread.setImageThreadStart(true);
			thread.start();
		}
	}

	/**
	 * CENTER_INSIDE replaces the MATRIX type a rotation set, so a new photo appears unrotated and
	 * fitted.
	 */
	private void showBmp(String url, ImageView img, Bitmap bitmap) {
		Log.e(TAG, "showBmp -> bitmap = " + bitmap);

		img.setImageBitmap(bitmap);
		Log.e(TAG, "setScaleType == CENTER_INSIDE");
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	/**
	 * The bitmap may be null when decoding the error image ran out of memory, leaving the view
	 * empty.
	 */
	private void showDefaultBmp(ImageView img, Bitmap bitmap, int reason) {

		img.setImageBitmap(bitmap);
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "before handleMessage and show bitmap");
			// A load that ends after destroy is not shown; its bitmap is recycled.
			if (mDestroyed && (msg.what == 100 || msg.what == -100)) {
				Bitmap late = msg.getData().getParcelable("Bitmap");
				if (late != null && !late.isRecycled()) {
					late.recycle();
				}
				return;
			}
			// Every message past the late-result check hides the loading layout, including 105 and
			// 222.
			loading_layout.setVisibility(View.GONE);
			switch (msg.what) {
			case -100:
				Log.e(TAG, "It will show default bitmap");
				cleanBmp();
				if (defaultBmp == null || defaultBmp.isRecycled()) {
					try {
						defaultBmp = BitmapFactory.decodeResource(
								getResources(), R.drawable.photo_error);
					} catch (OutOfMemoryError e) {
						System.gc();
						Log.e(TAG,
								"create defaultBmp fail because of OOM");
						e.printStackTrace();
					}

				}
				Log.e(TAG, "defaultBmp = " + defaultBmp);

				// Goes to the current child, which after showNext or showPre is the slot ibitmap
				// names.
				showDefaultBmp((ImageView) viewFlipper.getCurrentView(),
						defaultBmp, msg.arg1);
				break;

			case 100:
				Log.e(TAG, "It will show true bitmap");
				cleanBmp();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					// The slot is chosen by ibitmap when the message arrives, not when the request
					// was queued.
					if (ibitmap == 1) {
						gbitmap1 = bundle.getParcelable("Bitmap");
						String url = bundle.getString("url");
						showBmp(url, image1, gbitmap1);
					} else {
						gbitmap2 = bundle.getParcelable("Bitmap");
						String url = bundle.getString("url");
						showBmp(url, image2, gbitmap2);
					}
				}

				break;
			case 105:
				Bundle bundle1 = getIntent().getExtras();
				// A nonzero arg1 means the open request failed and shows a toast.
				int result = msg.arg1;
				if (bundle1 != null) {
					modle = bundle1.getString("modle");
				}
				if (result != 0) {
					Toast.makeText(ShowPhotoControlActivity.this, R.string.send_fail, Toast.LENGTH_LONG).show();
				}
				break;
			// Reply to the exit request: closes the dialog and ends the activity.
			case 222:
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				finish();
				
				break;
			default:
				break;
			}

		}
		
	};

	/**
	 * Left and right navigate only while the flipper has focus; from the back button they return
	 * focus to the flipper. Down moves focus to the back button while the bar is visible. Enter,
	 * center and menu toggle the bars. Only the back key returns true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		resetTime();
		Log.e(TAG, "onKey = " + keyCode);
		if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
			if(viewFlipper.hasFocus()) {
				delayPostPre();
			} else if(mBack.hasFocus()) {
				viewFlipper.requestFocus();
			}
			
		} else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
			if(viewFlipper.hasFocus()) {
				delayPostNext();
			} else if(mBack.hasFocus()) {
				viewFlipper.requestFocus();
			}
		
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Finishes at once, without the -999 exit request the on-screen back button sends.
			Common.setContinue(false);
			finish();
			return true;
		}else if(viewFlipper.hasFocus() && KeyEvent.KEYCODE_DPAD_DOWN == keyCode && mBottomLayout.getVisibility() == View.VISIBLE) {
			mBack.requestFocus();
		} else if(!viewFlipper.hasFocus() && KeyEvent.KEYCODE_DPAD_UP == keyCode) {
			viewFlipper.requestFocus();
		} else if(KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_MENU == keyCode){
			if(mBottomLayout.getVisibility() == View.GONE && mTopLayout.getVisibility() == View.GONE) {
				mTopLayout.setVisibility(View.VISIBLE);
				mBottomLayout.setVisibility(View.VISIBLE);
			}else {
				mTopLayout.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.GONE);
			}
		}
		return false;
	}

	/**
	 * Clears and recycles only the slot ibitmap names, so the other slot's photo stays in place
	 * while the flip animates.
	 */
	private void cleanBmp() {
		if (ibitmap == 1) {
			image1.setImageBitmap(null);
			if (gbitmap1 != null && !gbitmap1.isRecycled()) {
				gbitmap1.recycle();
			}
			gbitmap1 = null;
		} else if (ibitmap == 2) {
			image2.setImageBitmap(null);
			if (gbitmap2 != null && !gbitmap2.isRecycled()) {
				gbitmap2.recycle();
			}
			gbitmap2 = null;
		}
	}
}
