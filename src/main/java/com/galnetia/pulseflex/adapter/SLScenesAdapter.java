package com.galnetia.pulseflex.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.ui.fragment.SLSceneItemFragment;

import java.util.ArrayList;

/**
 * Pages one SLSceneItemFragment per scene, created from the scene id.
 */
public class SLScenesAdapter extends FragmentPagerAdapter {
	private ArrayList<SLScene> mScenes;
	private long baseId = 0;
	
	public SLScenesAdapter(FragmentManager fm, ArrayList<SLScene> scenes) {
		super(fm);
		mScenes = scenes;
	}

	@Override
	public SLSceneItemFragment getItem(int position) {
		
		// The position must be inside the scene list. The fragment receives only the id, not the
		// SLScene.
		SLScene scene = mScenes.get(position);
		SLSceneItemFragment sceneItemFragment = SLSceneItemFragment
				.newInstance(scene.getId());
		return sceneItemFragment;
	}

	@Override
	public int getCount() {
		return mScenes.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Always report the item as gone so pages are rebuilt on every data change
		return POSITION_NONE;
	}
	
	 /**
     * When the content change have to ensure the fragment will refresh.
     */
	@Override
    public long getItemId(int position) {
        // FragmentPagerAdapter looks up existing fragments by this id. Moving baseId forces new
        // fragments instead of reused ones. Example: 3 scenes use ids 0..2. After addScene the
        // count is 4 and baseId becomes 0+4+1=5, so ids are 5..8.
        return baseId + position;
    }
    
	public void notifyChangeInPosition(int n) {
        // shift the ID returned by getItemId outside the range of all previous fragments
        baseId += getCount() + n; 
    }
	/**
	 * The list changes before baseId moves, because the shift reads the new getCount(). If the
	 * scene is not in the list, ids still shift and every page is rebuilt.
	 */
	public void removeScene(SLScene scene){
		mScenes.remove(scene);
		notifyChangeInPosition(1);
    	notifyDataSetChanged();
	}
	
	public void addScene(SLScene scene){
		mScenes.add(scene);
		notifyChangeInPosition(1);
    	notifyDataSetChanged();
	}
}
