/*
 * An ImageView that tints its drawable while pressed and strokes a rectangular border around
 * itself. onTouchEvent raises a pressed flag on DOWN, lowers it on UP or CANCEL, and invalidates
 * each time. onDraw then applies or clears an XOR color filter on the drawable before the image is
 * painted, and draws the border last so it sits on top. A drawable must be set, since onDraw calls
 * getDrawable() without a check.
 */
package com.galnetia.pulseflex.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galnetia.pulseflex.R;

public class SLStokedImageView extends ImageView {

	private int mBorderWidth = 1;
	private int mBorderColor = 0;
	private Context mContext;
	private boolean mIsClickDown;

	public SLStokedImageView(Context context) {
		super(context);
		mContext = context;
	}

	public SLStokedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SLStokedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
		invalidate();
	}

	public void setBorderWidth(int widthPx) {
		mBorderWidth = widthPx;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mIsClickDown) {
			Drawable drawable = getDrawable();
			// The filter goes on before super.onDraw so that this frame paints the image with it.
			drawable.setColorFilter(mContext.getResources().getColor(R.color.music_covers_layer), PorterDuff.Mode.XOR);
		} else {
			getDrawable().clearColorFilter();
		}
		super.onDraw(canvas);
		// The border follows the clip bounds, with the bottom and right edges pulled in by
		// mBorderWidth; a 100x100 clip with width 1 gives a rectangle from 0,0 to 99,99.
		Rect rec = canvas.getClipBounds();
		rec.bottom -= mBorderWidth;
		rec.right -= mBorderWidth;
		// The stroke is painted in mBorderColor, which stays 0 until setBorderColor is called.
		Paint paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rec, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// The pressed flag changes only on DOWN, UP and CANCEL, and super still handles clicks.
		case MotionEvent.ACTION_DOWN:
			mIsClickDown = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsClickDown = false;
			invalidate();
			break;
		}
		return super.onTouchEvent(event);
	}
}
