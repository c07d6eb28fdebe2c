/*
 * Shows an introduction page for one media source, chosen by the "type" extra, with a button that
 * opens that source's installed app. onLoadData reads the "type" label and the "packageName"
 * extra, then sets the picture, the title bar text and the button label for the matching label. It
 * writes into views that onCreateSubActivityView binds, so that method must have run first.
 * Clicking the button looks up a launch intent for the stored package name; only if one exists
 * does it start that app and close this page.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.global.SLMusicLabels;

public class SLMusicIntroduceActivity extends SLBaseActivity implements View.OnClickListener{

    private String TAG = getClass().getSimpleName();
    
    private ImageView mIntroduceIv;
    private Button mJumpBtn;
    
    private String packageName;
    @Override
    protected void onInit() {
        
    }

    @Override
    protected void onLoadData() {
        // The label is compared by identity against six constants. Any other value matches no
        // branch and leaves the layout's default picture, title and button text.
        SLMusicLabels item = (SLMusicLabels) getIntent().getExtras().get("type");
        packageName = (String) getIntent().getExtras().get("packageName");
        if(item == SLMusicLabels.QQ){//QQ音乐介绍
            mIntroduceIv.setImageResource(R.drawable.qqmusic_bg);
            setTxtInTitleBar(getString(R.string.qq_music_name));
            // The button text fills the shared jump format string with the same display name shown
            // in the title. Each branch below follows this pattern with its own image and name.
            mJumpBtn.setText(String.format(getString(R.string.music_introduce_jump), getString(R.string.qq_music_name)));
        }else if (item == SLMusicLabels.KUGOU){//酷狗介绍
            mIntroduceIv.setImageResource(R.drawable.kugou_bg);
            mJumpBtn.setText(String.format(getString(R.string.music_introduce_jump), getString(R.string.kugou)));
            setTxtInTitleBar(getString(R.string.kugou));
        }else if (item == SLMusicLabels.WANGYI){
            mIntroduceIv.setImageResource(R.drawable.wangyi_bg);
            mJumpBtn.setText(String.format(getString(R.string.music_introduce_jump), getString(R.string.wangyi)));
            setTxtInTitleBar(getString(R.string.wangyi));
        }else if (item == SLMusicLabels.XIMALAYA){
            mIntroduceIv.setImageResource(R.drawable.ximalaya_bg);
            setTxtInTitleBar(getString(R.string.xiamalaya));
            mJumpBtn.setText(String.format(getString(R.string.music_introduce_jump), getString(R.string.xiamalaya)));
        }else if (item == SLMusicLabels.XIAMI){
            mIntroduceIv.setImageResource(R.drawable.xiami_bg);
            setTxtInTitleBar(getString(R.string.xiami));
            mJumpBtn.setText(String.format(getString(R.string.music_introduce_jump), getString(R.string.xiami)));
        }else if (item == SLMusicLabels.SPOTIFY_PACKAGE_NAME){
            mIntroduceIv.setImageResource(R.drawable.spotify_bg);
            setTxtInTitleBar(getString(R.string.spotify));
            mJumpBtn.setText(String.format(getString(R.string.music_introduce_jump), getString(R.string.spotify)));
        }
    }

    @Override
    protected void onRefreshView() {
        
    }

    @Override
    protected void onTitleBarBtnClick(View view, SLTitleBarConfig.TitleBtnClickState clickState) {
        // Only the left (back) title button is handled; other title button states are ignored.
        if(clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED){
            onBackPressed();
        }
    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        SLTitleBarConfig titleBarConfig = new SLTitleBarConfig();
        titleBarConfig.setShowTitleBar(true);
        titleBarConfig.setShowLeftBtnInTitleBar(true);
        titleBarConfig.setLeftBtnInTitleBarBkgResId(R.drawable.back);
        titleBarConfig.setShowTextInTitleBar(true);
        return titleBarConfig;
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_music_introduce, null);
        mIntroduceIv = (ImageView) view.findViewById(R.id.introduce_iv);
        mJumpBtn = (Button) view.findViewById(R.id.jump_btn);
        mJumpBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.jump_btn:
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry. In that case the click does nothing and the page stays open.
            Intent startapp = getPackageManager().getLaunchIntentForPackage(packageName);
            if (startapp != null) {
                startActivity(startapp);
                // finish takes this page off the back stack, so returning from the launched app
                // does not land here again.
                finish();
            }
            break;

        default:
            break;
        }
    }
}
