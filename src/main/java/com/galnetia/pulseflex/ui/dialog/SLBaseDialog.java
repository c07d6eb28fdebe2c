/*
 * Base dialog that hands the parent's two setup hooks to subclass hooks and applies the app fonts
 * to every content view. init forwards to onInit, and initLayout passes a LayoutInflater for the
 * dialog's context to onInitLayout. All three setContentView overloads run a ViewGroup root
 * through SLFontManager.changeFonts before the platform sets it. The resource-id overload inflates
 * the layout and then calls the View overload, so it gets the same font pass.
 */
package com.galnetia.pulseflex.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnetia.common.ui.dialog.GalnetiaBaseDialog;
import com.galnetia.pulseflex.manager.SLFontManager;

/** 基类Dialog
*/
public abstract class SLBaseDialog extends GalnetiaBaseDialog {

    public SLBaseDialog(Context context) {
        super(context);
    }
    
    public SLBaseDialog(Context context, int theme) {
        super(context, theme);
    }
    
    @Override
    protected void init() {
        onInit();
    }
    
    @Override
    protected void initLayout() {
        onInitLayout(LayoutInflater.from(getContext()));
    }
    
    protected abstract void onInit();
    
    protected abstract void onInitLayout(LayoutInflater layoutInflater);

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with a null parent, so the root's layout_ attributes from the XML
        // are not applied.
        View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // A root that is a plain View, not a ViewGroup, is set unchanged because changeFonts only
        // takes a ViewGroup.
        if (view instanceof ViewGroup) {
            SLFontManager.changeFonts((ViewGroup) view);
        }
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (view instanceof ViewGroup) {
            SLFontManager.changeFonts((ViewGroup) view);
        }
        super.setContentView(view, params);
    }

}
