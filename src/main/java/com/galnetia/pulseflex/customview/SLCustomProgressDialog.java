/*
 * Shows a progress dialog with a spinning image and an optional message. onCreate picks a layout
 * with a text line only when a message was passed, then starts the tip animation on the refresh
 * image. The dialog can be closed with Back but not by tapping outside it. The window is centered
 * and, when a message is shown, set to 88% of the screen width.
 */
package com.galnetia.pulseflex.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.pulseflex.R;

public class SLCustomProgressDialog extends Dialog {
    private String mMessage;
    private Context mContext;

    public SLCustomProgressDialog(Context context, int theme, String msg) {
        super(context, theme);
        mContext = context;
        mMessage = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature request has to come before setContentView, so it runs ahead of
        // super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A null message selects the layout without the text view, and no text is set.
        if (mMessage == null) {
            setContentView(R.layout.custom_progressbar);
        } else {
            setContentView(R.layout.custom_progressbar_msg);
            TextView txtMsg = (TextView) findViewById(R.id.tx_progressbar_txt);
            txtMsg.setText(mMessage);
        }
        ImageView mRefreshIv = (ImageView) findViewById(R.id.iv_refresh);
        // 加载动画
        Animation operatingAnim =
                AnimationUtils.loadAnimation(mContext, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            mRefreshIv.startAnimation(operatingAnim);
        }

        // Tapping outside does not dismiss the dialog, but Back still does because it stays
        // cancelable.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (mMessage != null) {
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            // A 1080 px wide screen gives (int) 950.4 = 950 px. Without a message, the width keeps
            // whatever the window attributes already hold.
            lp.width = (int) (screenWidth * 0.88);
        }
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

}
