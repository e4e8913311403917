/*
 * An EditText that can hold a reference to the game's GL surface view, set through setMainView. It
 * also has a public textLimitNum field that starts at -1. Neither is read within this class.
 */
package com.milerix.FinaleOfThrone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CrazyEditText extends EditText {
	
	private CrazyGLSurfaceView mView;
	
	public int textLimitNum = -1;
	
	public CrazyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CrazyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CrazyEditText(Context context) {
		super(context);
	}
	
	public void setMainView(CrazyGLSurfaceView view) {
		mView = view;
	}

}
