/*
 * Shows the user manual in a WebView, picking one of eight localized manual addresses from the
 * system country code. onInit chooses mUrl. onCreateSubActivityView must run after it, because it
 * sets up the WebView and loads that address while a progress dialog is shown. The dialog is
 * dismissed when a page finishes loading or when the activity is destroyed. Only the left
 * title-bar button is handled, and it closes the screen.
 */
package com.galnetia.pulseflex.ui.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLTools;

/**
 * 说明书界面.<br>
 */
public class SLDirectionAboutActivity extends SLBaseActivity {

    private static final String TAG = SLDirectionAboutActivity.class.getSimpleName();

    private WebView mWebView;
    private String mUrl;

    /**
     * Order matters only for the fallback: index 2 is the English page, used when no entry matches
     * the country code.
     */
    private String[] mUrlArray = new String[]{
            "http://portal.example/app/PULSE-FLEX/note/index_CN.html",//中文
            "http://portal.example/app/PULSE-FLEX/note/index_DE.html",//德语
            "http://portal.example/app/PULSE-FLEX/note/index_EN.html",//英文
            "http://portal.example/app/PULSE-FLEX/note/index_ES.html",//西班牙语
            "http://portal.example/app/PULSE-FLEX/note/index_FR.html",// 法语
            "http://portal.example/app/PULSE-FLEX/note/index_IT.html",//意大利语
            "http://portal.example/app/PULSE-FLEX/note/index_NL.html",//荷兰语
            "http://portal.example/app/PULSE-FLEX/note/index_RU.html"//俄语

    };

    @Override
    protected void onInit() {
        // Upper-cased so it matches the suffixes in mUrlArray; for example, "de" becomes "DE".
        String currentSystemCountryCode = SLTools.getCurrentSystemCountryCode().toUpperCase();

        SLLog.e(TAG, "currentSystemCountryCode= " + currentSystemCountryCode);

        String countryKeyWord = "index_" + currentSystemCountryCode;

        /**系统国家编码在网页中查找到相应的说明书地址*/

        mUrl = mUrlArray[2];/** 默认英语*/

        // The first entry whose address contains the keyword wins. Code "FR" builds "index_FR" and
        // selects the French page, while "US" matches nothing and leaves the English default.
        for (String url : mUrlArray) {

            if (url.contains(countryKeyWord)) {

                mUrl = url;

                break;
            }
        }
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onRefreshView() {
    }

    @Override
    protected void onTitleBarBtnClick(View view, SLTitleBarConfig.TitleBtnClickState titleBtnClickState) {

        // Other title-bar events are ignored.
        if (titleBtnClickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED) {

            finish();
        }
    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        return new SLTitleBarConfig().setShowTitleBar(true)
                .setShowLeftBtnInTitleBar(true).setLeftBtnInTitleBarBkgResId(R.drawable.back)
                .setShowTextInTitleBar(true).setTxtOnTitleBar(getString(R.string.title_user_manual));
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
        View root = View.inflate(this, R.layout.activity_directionabout, null);

        mWebView = (WebView) root.findViewById(R.id.wv);

        // A failure from the saved-password setting is only logged, so the rest of the WebView
        // setup still runs.
        try {
            mWebView.getSettings().setSavePassword(false);
        } catch (Exception e) {
            SLLog.e(TAG, e.toString());
        }

        //移除系统注入的JavaScript接口
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");


        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are turned on for the manual page, and loading follows the
        // WebView's normal cache rules.
        webSettings.setJavaScriptEnabled(true);
        //启用webview中的Javascript执行.默认的是false
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//当前Android手机版本对应的默认支持的缓存模式
        webSettings.setDomStorageEnabled(true);
//		LocalStorage API用于在客户端保存键值对。需要明确地激活。

        mWebView.setWebViewClient(new WebViewClient() {//当需要从一个网页跳到另一个网页时，目标网页如果想要获取成功，那么依赖于这个对象，如果不设置，那么默认的是通过系统或第三方浏览器来响应你这个行为，如果设置了这个对象，那么目标网页可以通过webview打开。
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the dialog that was opened just before loadUrl.
                showProgressDialog(false);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });
        // Loads the address chosen in onInit; the dialog stays up until onPageFinished or
        // onDestroy.
        showProgressDialog(true);
        mWebView.loadUrl(mUrl);

        return root;
    }

    /**
     * True opens the base class progress dialog with an empty message, and false dismisses it.
     */
    private void showProgressDialog(boolean flage) {
        if (flage)
            showProgressDialog("");
        else
            dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog that is still open if the user leaves before the page finishes.
        showProgressDialog(false);
    }
}
