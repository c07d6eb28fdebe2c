/*
 * Message dialog with confirm and cancel buttons. onInitLayout inflates the layout through the
 * font-applying setContentView, finds the message text and both buttons, and gives both buttons
 * one shared click listener. That listener turns the clicked view into a ClickState and passes it
 * to the single registered DialogConfirmCancleListener. It never dismisses the dialog itself.
 * setDialogMessage writes into the text view found in onInitLayout, so the layout must be built
 * first.
 */
package com.galnetia.pulseflex.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnetia.pulseflex.R;

/**
 * 带取消和确定按钮
 */
public class SLConfirmCancleDialog extends SLBaseDialog {

    /**
     * Holds one listener only, so a later registration replaces the earlier one; when it is null,
     * button clicks are ignored.
     */
    private DialogConfirmCancleListener mListener;

    private TextView mTxtMsg;
    private Button mBtnConfirm, mBtnCancle;

    public SLConfirmCancleDialog(Context context) {
        super(context);
    }

    public SLConfirmCancleDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onInit() {

    }

    @Override
    protected void onInitLayout(LayoutInflater layoutInflater) {
        setContentView(R.layout.dialog_confirm_or_cancle);
        this.mTxtMsg = (TextView) this.findViewById(R.id.dialogConfirmOrCancle_txtMsg);
        this.mBtnConfirm = (Button) this.findViewById(R.id.dialogConfirmOrCancle_btnConfirm);
        this.mBtnCancle = (Button) this.findViewById(R.id.dialogConfirmOrCancle_btnCancle);

        this.mBtnConfirm.setOnClickListener(mClickListener);
        this.mBtnCancle.setOnClickListener(mClickListener);

    }

    /**
     * 所有按钮点击事件
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is read at click time, so it can be registered after the layout is
            // built; any view other than mBtnConfirm is reported as BTN_CANCLE_CLICKED.
            if (mListener != null)
                mListener.onDialogConfirmCancleClick((v == mBtnConfirm) ? ClickState.BTN_CONFIRM_CLICKED
                                : ClickState.BTN_CANCLE_CLICKED);
        }
    };

    /**
     * 设置消息内容
     *
     * @param message
     *            消息内容
     */
    public void setDialogMessage(CharSequence message) {        
        // Needs onInitLayout to have run, since mTxtMsg is null until then.
        this.mTxtMsg.setText(message);
    }

    /**
     * 设置消息内容
     *
     * @param resId
     *            消息内容的资源id
     */
    public void setDialogMessage(int resId) {
        // resId must name a string resource, because TextView.setText(int) resolves it as text.
        this.mTxtMsg.setText(resId);
    }

    
    public enum ClickState {
        /**
         * 确定按钮点击
         */
        BTN_CONFIRM_CLICKED, 
        /**
         * 取消按钮点击
         */
        BTN_CANCLE_CLICKED;
    }
    
    public interface DialogConfirmCancleListener {
        /**
         * 按钮点击回调
         * @param state
         *            被点击的按钮
         */
        void onDialogConfirmCancleClick(ClickState state);
    }
    
    /**
     * Replaces any earlier listener; passing null stops click callbacks.
     */
    public void setDialogConfirmCancleListener(DialogConfirmCancleListener listener) {
        this.mListener = listener;
    }

}
