/*
 * Base holder that gets its view from the subclass's onInitView, using an inflater from the
 * application context, applies SLFontManager fonts when the view is a ViewGroup, and passes
 * refreshView on to onRefreshView.
 */
package com.galnetia.pulseflex.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnetia.common.ui.holder.GalnetiaBaseHolder;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.manager.SLFontManager;

/**
 * 项目中Holder父类
 */
public abstract class SLBaseHolder<Data> extends GalnetiaBaseHolder<Data>{

    public SLBaseHolder(Data data) {
        super(data);
    }

    @Override
    protected View initView() {
    	View view = getSubView();
    	// Fonts are changed only for containers; a single plain View is returned unchanged.
    	if(view instanceof ViewGroup){
    		SLFontManager.changeFonts((ViewGroup)view);
    	}
        return view;
    }

    @Override
    protected void refreshView() {
        onRefreshView();
    }
    
    
    /**
     * Throws instead of returning null, so initView always returns a real view.
     */
    private View getSubView() {
		View view = onInitView(LayoutInflater.from(UIUtils.getContext())); 
		if(view == null){
			throw new RuntimeException("getSubView() 函数不能返回NULL!");
		}
		return view;
	}

	protected abstract View onInitView(LayoutInflater layoutInflater);
    
	protected abstract void onRefreshView();
}
