/*
 * Compound view that inflates an image button and a caption into itself and forwards the enabled
 * state, background, click listener and text to those children.
 */
package com.actions.ipush2.library.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actions.ipush2.R;

/**
 * 带文字说明的 ImageButton 按键
 * 
 */
public class ImageButHasText  extends LinearLayout{

	
	private ImageButton imgBut ;
	private TextView showTxt ;

	/**
	 * This constructor inflates nothing, so imgBut and showTxt stay null. The setters skip null
	 * views, and getImageButton returns null.
	 */
	public ImageButHasText(Context context) {
		super(context);
	}

	public ImageButHasText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this view as root, so both children are added to this layout and found
		// through the returned view.
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.but_txt, this);
		imgBut = (ImageButton) view.findViewById(R.id.img);
		showTxt = (TextView) view.findViewById(R.id.txt);
	}
	
	public ImageButton getImageButton()
	{
		return imgBut ;
	}
	
	public void setEnabled(boolean isEnable)
	{
		if(imgBut!=null)
			imgBut.setEnabled(isEnable);
		// Both the inner button and this layout change state.
		super.setEnabled(isEnable);
	}
	
	public void setBackgroundResource(int id)
	{
		// Only the inner button gets the background; since super is not called, this layout's own
		// background stays as it was.
		if(imgBut!=null)
			imgBut.setBackgroundResource(id);
	}
	
	public void setOnClickListener(OnClickListener listener)
	{
		// Clicks are taken only from the inner button, so taps on the caption reach no listener
		// set here.
		if(imgBut!=null)
			imgBut.setOnClickListener(listener);
	}
	
	public void setText(int id)
	{
		if(showTxt!=null)
			showTxt.setText(id);
	}
	public void setTextColor(int color)
	{
		if(showTxt!=null)
			showTxt.setTextColor(color) ;
	}

}
