/*
 * Lets the user pick one default scene to create. The list comes from SLDefaultSceneListManager
 * and is fetched by SLGetDefaultSceneListTask only when the manager holds none. Tapping a row
 * disables further taps; unless a scene with that name exists, it shows a progress dialog and runs
 * SLCreateSceneTask. On success, SLGetSceneListTask reloads the user's scenes into SLDeviceManager
 * and SLMainActivity is brought forward; failures show a toast and re-enable the list. When opened
 * from register or login, the cancel button is hidden and back is blocked.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.adapter.SLDefaultScenesAdapter;
import com.galnetia.pulseflex.info.SLDefaultSceneInfo;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.manager.SLDefaultSceneListManager;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.task.SLCreateSceneTask;
import com.galnetia.pulseflex.task.SLGetDefaultSceneListTask;
import com.galnetia.pulseflex.task.SLGetSceneListTask;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

public class SLAddSceneChoseSceneActivity extends SLBaseActivity implements SLGetDefaultSceneListTask.GetDefaultSceneListListener, SLCreateSceneTask.CreateSceneListener, SLGetSceneListTask.GetSceneListListener {

    // Log tag of current activity.
    private static final String TAG = SLAddSceneChoseSceneActivity.class.getSimpleName();

    // Cancel Add.
    private Button mBtnCancelAdd;
    // Default Scene List.
    private ListView mLvScenes;
    // Adapter of scene list.
    private SLDefaultScenesAdapter mAdapter;
    // Is start from register or login.
    private boolean isFromRegisterOrLogin;

    @Override
    protected void onInit() {
    }

    @Override
    protected void onLoadData() {
        // Start get default scene list.
        if(SLDefaultSceneListManager.getInstance().getDefaultSceneList() == null) {
            SLGetDefaultSceneListTask getDefaultSceneListTask = new SLGetDefaultSceneListTask();
            getDefaultSceneListTask.setListener(this);
            getDefaultSceneListTask.executeLongTask();
        }
        else {
            updateDefaultSceneListUI();
        }
    }

    /**
     * Update UI of default scene list.
     */
    private void updateDefaultSceneListUI() {
        // Update default scene list info.
        List<SLDefaultSceneInfo> sceneList = SLDefaultSceneListManager.getInstance().getDefaultSceneList();
        // The adapter is set again after its data changes, rebinding the list view to the current
        // list.
        mAdapter.setData(sceneList);
        mLvScenes.setAdapter(mAdapter);
    }

    @Override
    protected void onRefreshView() {
    }

    @Override
    protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        // 返回自定义标题栏的配置信息
        SLTitleBarConfig slTitleBarConfig = new SLTitleBarConfig();
        // This screen has no title bar; leaving is handled by its own cancel button and by
        // onBackPressed.
        slTitleBarConfig.setShowTitleBar(false);
        return slTitleBarConfig;
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
        SLLog.d(TAG, "onCreateSubActivityView");
        // 添加子布局的内容
        isFromRegisterOrLogin = getIntent().getBooleanExtra("isFromRegisterOrLogin", false);

        View v = layoutInflater.inflate(R.layout.activity_add_scene_chose_scene, null);
        // 初始化控件对象
        mBtnCancelAdd = (Button) v.findViewById(R.id.btn_cancel_add_scene);
        mLvScenes = (ListView) v.findViewById(R.id.lv_scenes);
        // 列表适配器
        mAdapter = new SLDefaultScenesAdapter(this);
        // 判断从何处进入
        mBtnCancelAdd.setVisibility(isFromRegisterOrLogin ? View.INVISIBLE : View.VISIBLE);
        // 添加事件监听
        if(!isFromRegisterOrLogin) {
            mBtnCancelAdd.setOnClickListener(mBtnCancelOnClickListener);
        }
        mLvScenes.setOnItemClickListener(mLvScenesItemClickListener);
        return v;
    }

    // Cancel adding scene.
    private View.OnClickListener mBtnCancelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {//处理返回信息
            finish();
        }

    };

    // Select default scene and create default scene.
    private AdapterView.OnItemClickListener mLvScenesItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clearing the listener blocks repeat taps while the create and reload tasks run.
            // Every path, here or in the callbacks, sets it back.
            mLvScenes.setOnItemClickListener(null);
            // Get select default scene information.
            List<SLDefaultSceneInfo> sceneList = SLDefaultSceneListManager.getInstance().getDefaultSceneList();
            // position indexes the manager's list directly, the same list handed to the adapter.
            SLDefaultSceneInfo defaultSceneInfo = sceneList.get(position);
            String sceneName = defaultSceneInfo.getName();
            // If a scene with this name exists, nothing is created and taps are simply re-enabled.
            if(!SLDeviceManager.getInstance().isExistingScene(sceneName)) {
                showProgressDialog("");
                // Create current scene.
                SLCreateSceneTask createSceneTask = new SLCreateSceneTask();
                createSceneTask.setListener(SLAddSceneChoseSceneActivity.this);
                createSceneTask.setSceneName(sceneName);
                createSceneTask.executeLongTask();
            }
            else {
                // Re-enable scene selection.
                mLvScenes.setOnItemClickListener(mLvScenesItemClickListener);
            }
        }

    };

    // Runnable to update default scene UI.
    private Runnable mUpdateSceneListRunnable = new Runnable() {

        // onGetDefaultSceneList hands this to post rather than changing the views inside the
        // callback itself.
        @Override
        public void run() {
            updateDefaultSceneListUI();
        }

    };

    @Override
    public void onGetDefaultSceneList(boolean result, int backCode) {
        SLLog.d(TAG, "onGetDefaultSceneList, result = " + result);
        if(result) {
            // Update default scene list info.
            post(mUpdateSceneListRunnable);
        }
        else {
            // On failure the list stays empty and nothing here retries the fetch.
            SLCommonUtility.showToast("Get default scene list failed.");
        }
    }

    @Override
    public void onCreateScene(boolean result, int backCode) {
        SLLog.d(TAG, "onCreateScene, result = " + result);
        // Create current scene on server.
        if(result) {
            // Start get scene list of current user.
            SLGetSceneListTask getTask = new SLGetSceneListTask();
            getTask.setListener(SLAddSceneChoseSceneActivity.this);
            getTask.executeLongTask();
        }
        else {
            // The progress dialog is dismissed here only on failure; on success it stays up until
            // onGetSceneList.
            dismissProgressDialog();
            // Re-enable scene selection.
            mLvScenes.setOnItemClickListener(mLvScenesItemClickListener);
            SLCommonUtility.showToast("Create scene failed.");
        }
    }

    @Override
    public void onGetSceneList(boolean result, int backCode, ArrayList<SLSceneInfo> scenes) {
        SLLog.d(TAG, "onGetSceneList, result = " + result);
        // Get scene list of current user.
        if(result) {
            // The stored scenes are replaced before SLMainActivity is brought forward. CLEAR_TOP
            // with SINGLE_TOP reuses an existing instance in the task and removes the activities
            // above it.
            SLDeviceManager.getInstance().setScenesInfo(scenes);
            Intent intent = new Intent(SLAddSceneChoseSceneActivity.this, SLMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
        else {
            SLCommonUtility.showToast("Get newest scene list of user failed.");
        }
        // Re-enable scene selection.
        mLvScenes.setOnItemClickListener(mLvScenesItemClickListener);
        dismissProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // When opened from register or login, back only shows a hint toast, so the user stays
        // until a scene is chosen.
        if(isFromRegisterOrLogin) {
            // Forbid user to exit.
            showToastSafe(R.string.toast_select_scene, Toast.LENGTH_SHORT);
        }
        else {
            super.onBackPressed();
        }
    }

}
