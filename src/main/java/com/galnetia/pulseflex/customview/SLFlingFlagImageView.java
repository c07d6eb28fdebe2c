/*
 * Paints a centered row of page-indicator dots and highlights the one for the current page.
 * initialize fixes four dots of radius 8 px with 18 px gaps and loads both colors. The setters
 * store a value and invalidate, so onDraw repaints with it. onDraw does not call the ImageView
 * superclass, so any image set on the view is not painted.
 */
package com.galnetia.pulseflex.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galnetia.pulseflex.R;

public class SLFlingFlagImageView extends ImageView {

	private int mPageCount;
	private int mCurrentPageIndex;
	private Context mContext;
	private int mFlagColor;
	private Paint mPaint;
	private int mRadius;
	private int mDistanceBetweenFlag;
	private int mOtherFlagColor;

	public SLFlingFlagImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initialize();
	}

	public SLFlingFlagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
	}

	public SLFlingFlagImageView(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	private void initialize() {
		mPageCount = 4;
		mCurrentPageIndex = 0;
		mFlagColor = mContext.getResources().getColor(R.color.color_eb2839);
		mOtherFlagColor = mContext.getResources().getColor(R.color.bg_gray);
		mDistanceBetweenFlag = 18;
		mRadius = 8;
		mPaint = new Paint();
	}

	/**
	 * An index outside 0–3 matches no dot, so every dot takes the other color.
	 */
	public void setCurrentPageIndex(int index) {
		mCurrentPageIndex = index;
		invalidate();
	}
	
	public void setFlagColor(int color) {
		mFlagColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int yCenter = getHeight() / 2;
		int width = getWidth();
		// The row spans 3*18 + 4*16 = 118 px, so a 200 px view starts at 100 - 59 = 41. A view
		// narrower than the row starts at 0.
		int xStartPostion = width / 2 - ((mPageCount - 1) * mDistanceBetweenFlag + mPageCount * mRadius * 2) / 2;
		if (xStartPostion < 0) {
			xStartPostion = 0;
		}
		mPaint.setAntiAlias(true);
		for (int index = 0; index < mPageCount; index++) {
			// Centers are 34 px apart; with start 41 they fall at 49, 83, 117 and 151.
			int xCenter = mRadius + xStartPostion + (mRadius * 2 + mDistanceBetweenFlag) * index;
			// The first dot whose center lies past the right edge ends the loop, so it and every
			// later dot are skipped.
			if (xCenter > width) {
				break;
			}
			if (mCurrentPageIndex == index) {
				mPaint.setColor(mFlagColor);
			} else {
				mPaint.setColor(mOtherFlagColor);
			}
			canvas.drawCircle(xCenter, yCenter, mRadius, mPaint);
		}
	}

}
