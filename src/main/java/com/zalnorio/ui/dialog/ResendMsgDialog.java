/*
 * Offers to resend one message. Tapping resend hands the stored MsgItem to the given MsgListener,
 * and the dialog then closes.
 */
package com.zalnorio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import com.zalnorio.R;
import com.zalnorio.entity.MsgItem;
import com.zalnorio.service.MsgListener;

public class ResendMsgDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private final MsgItem message;
    private final MsgListener resendListener;

    public ResendMsgDialog(@NonNull Context context, MsgItem message, MsgListener resendListener) {
        super(context, R.style.DialogTheme);
        // initView runs before message and resendListener are set, and it must not use them.
        initView();
        this.message = message;
        this.resendListener = resendListener;
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_resend);
        // An outside tap closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        setOnDismissListener(this);
        // Only these two views react to taps, and both are handled in onClick.
        findViewById(R.id.tv_resend_msg).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onClick(View v) {
        // Resend hands the message back through onResend. Any click, resend or cancel,
        // then dismisses the dialog.
        if (v.getId() == R.id.tv_resend_msg) {
            // resendListener must be non-null here; it is called before the dialog is dismissed.
            resendListener.onResend(message);
        }
        this.dismiss();
    }
}
