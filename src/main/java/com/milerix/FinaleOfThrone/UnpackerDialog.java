/*
 * Shows the prestart layout and draws a progress bar by cropping a full-width bitmap to the
 * current percent, with the number shown beside it.
 */
package com.milerix.FinaleOfThrone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milerix.FinaleOfThrone.malaysia.en.R;

public class UnpackerDialog {
	private Activity mActivity;
	
	private ImageView mImageView;
	private TextView mTextView;
	private Bitmap mSourceBitmap;
	
	private int mPercent;
	
	public UnpackerDialog(Activity activity)
	{
		mActivity = activity;
		mActivity.setContentView(R.layout.prestart);
		
		mImageView = mActivity.findViewById(R.id.imageViewPercent);
		mSourceBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.jindutiao);
		
		mTextView = mActivity.findViewById(R.id.textViewContent); 
	}
	
	public void ShowDialog()
	{
	}
	
	/**
	 * The bitmap is cropped to a share of its width, e.g. 400 px at 25% gives 100. At zero width
	 * the bar is hidden, and a new bitmap is made only when the clamped percent changes.
	 */
	public void setPercent(final int percent)
	{
		//解压缩进度限定0-100
		int p = percent;
		if(p < 0)
			p = 0;
		else if(p > 100)
			p = 100;
		int width = mSourceBitmap.getWidth() * p / 100;
		if (width <= 0) {
			mImageView.setVisibility(View.INVISIBLE);
		} else {
			mImageView.setVisibility(View.VISIBLE);
			if (mPercent != p) {
				mPercent = p;
				Bitmap bitmap = Bitmap.createBitmap(mSourceBitmap, 0, 0, width,
						mSourceBitmap.getHeight(), null, false);
				mImageView.setImageBitmap(bitmap);
			}
		}
		mTextView.setText(p + "%");

	}

}
