/*
 * Tells the user how to add an account for an outside music service, chosen by the
 * music_service_id intent extra, and shows that service's link as tappable text. The title and
 * info strings are format strings filled with the service's name. For any id other than the two
 * handled, including the default -1, they are shown unformatted and the link is empty.
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnetia.pulseflex.R;

public class SLRegisterMediaServiceActivity extends Activity {
	
	private ImageButton mImgBtnBack;
	private TextView mTvTitle, mTvInfo, mTvSuperLink;
	private int mLoginServiceId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slregister_media_service);

		// A missing extra gives -1, which matches no case and falls through to the default.
		mLoginServiceId = getIntent().getIntExtra("music_service_id", -1);
		
		mTvTitle = (TextView)findViewById(R.id.tv_title);
		mTvInfo = (TextView)findViewById(R.id.tv_info);

		mImgBtnBack = (ImageButton)findViewById(R.id.img_btn_back);
		mImgBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mTvSuperLink = (TextView)findViewById(R.id.tv_super_link);

		String title = getResources().getString(R.string.add_music_account_prompt);
		String prompt = getResources().getString(R.string.add_music_account_info);
		String link = "";
		switch(mLoginServiceId){

			// Deezer
			case 37:
				title = String.format(title, getResources().getString(R.string.music_service_deezer));
				prompt = String.format(prompt, getResources().getString(R.string.music_service_deezer));
				link = "http://www.deezer.com/soon";
				break;

			// Spotify
			case 1000:
				title = String.format(title, getResources().getString(R.string.music_service_spotify));
				prompt = String.format(prompt, getResources().getString(R.string.music_service_spotify));
				link = "http://www.spotify.com/soon";
				break;

			default:break;
		}

		mTvTitle.setText(title);
		mTvInfo.setText(prompt);

		// The span covers the whole link, so tapping anywhere on it opens it; an empty link gives
		// a zero-length span and nothing to tap.
		SpannableString ss = new SpannableString(link);
		ss.setSpan(new URLSpan(link), 0, new String(link).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTvSuperLink.setText(ss);
		// LinkMovementMethod is needed for the URLSpan to react to taps.
		mTvSuperLink.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
