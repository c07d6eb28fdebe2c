package com.galnetia.pulseflex.manager;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every text view of a screen the app's typeface, the system's sans-serif.
 */
public class SLFontManager {

	/**
	 * Walks the whole tree under the group. Each TextView (buttons and edit texts included) keeps
	 * its bold or italic style.
	 */
	public static void changeFonts(ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView) {
				TextView textView = (TextView) child;
				Typeface old = textView.getTypeface();
				textView.setTypeface(Typeface.SANS_SERIF, old != null ? old.getStyle() : Typeface.NORMAL);
			} else if (child instanceof ViewGroup) {
				changeFonts((ViewGroup) child);
			}
		}
	}
}
