/*
 * Base dialog that makes its window background transparent, drops the title bar and sizes its
 * window to a fraction of the display each time it is shown. Both constructors call the subclass's
 * init(), then install an internal dismiss listener. When the dialog is dismissed, that listener
 * removes it from its GalnetiaBaseActivity, if the context is one, and then calls any listener
 * given through setOnDismissListener. Subclasses fill in init() and initLayout().
 */
package com.galnetia.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;

public abstract class GalnetiaBaseDialog extends Dialog{
	
	/**
	 * This field is public, static and not final, so changing it resizes every subclass that keeps
	 * the default getWidthScale and getHeightScale.
	 */
	public static float DEFAULT_SCALE = 0.9f;
	private Context mInnerContext;
	private DialogInterface.OnDismissListener mInnerListener = new InnerDismissListener();
	private DialogInterface.OnDismissListener mOutListener;

	public GalnetiaBaseDialog(Context context) {
		super(context);
		this.mInnerContext = context;
		// init() runs inside the super constructor chain, before a subclass's own field
		// initializers, so it cannot rely on those fields.
		init();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// This must call super, because the overridden setOnDismissListener only stores the
		// outside listener; calling it here would never register the internal one.
		super.setOnDismissListener(mInnerListener);
	}

	public GalnetiaBaseDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.mInnerContext = context;
		init();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.setOnDismissListener(mInnerListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉安卓系统标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initLayout();
	}
	
	protected float getWidthScale(){
		return DEFAULT_SCALE;
	}
	
	protected float getHeightScale(){
		return DEFAULT_SCALE;
	}
	
	protected abstract void init();
	
	protected abstract void initLayout();
	
	@Override
	public void show() {
		// Sizing comes after super.show() so it replaces the size the window got when shown; a
		// 1080x1920 display at 0.9 gives 972x1728.
		super.show();
		Window window=getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int width=(int) (display.getWidth()*getWidthScale());
		int height=(int) (display.getHeight()*getHeightScale());
		window.setLayout(width, height);
		
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		// Only one outside listener is kept; a later call replaces it and null clears it. The real
		// dismiss listener stays the internal one.
		this.mOutListener = listener;
	}

	class InnerDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {

			// The dialog is removed from the activity before the outside listener runs, so that
			// listener sees the activity's list already updated.
			if (dialog != null && dialog instanceof GalnetiaBaseDialog && mInnerContext != null && mInnerContext instanceof GalnetiaBaseActivity) {
				GalnetiaBaseActivity activity = (GalnetiaBaseActivity) mInnerContext;
				GalnetiaBaseDialog galnetiaDialog = (GalnetiaBaseDialog) dialog;
				activity.removeDiaglogsSafe(galnetiaDialog);
			}
			if (mOutListener != null) {
				mOutListener.onDismiss(dialog);
			}
		}
	}

}
