/*
 * Gallery that handles touches only while focusable; otherwise onTouchEvent returns true,
 * consuming each event unprocessed so the gallery neither scrolls nor hands the touch to its
 * parent.
 */
package com.galnetia.pulseflex.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class FlexGallery extends Gallery {
	public FlexGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlexGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlexGallery(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isFocusable()) {
			return super.onTouchEvent(event);
		}
		return true;
	}

}
