/*
 * Shows the activity_search_music layout as a plain Activity, without SLBaseActivity's title bar
 * or hooks.
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galnetia.pulseflex.R;

public class SearchMusicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_music);
	}

}
