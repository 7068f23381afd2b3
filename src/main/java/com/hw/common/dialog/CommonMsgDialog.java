/*
 * Message dialog with an optional title, a message line and left and right buttons, built on
 * BaseDialog with the dialog_common_msg layout. initView looks up the four text views and sends
 * both button clicks to onClick. The setters use those views, so they must run only after
 * initView. Each button tap first calls the stored listener, if there is one, and then cancels the
 * dialog.
 */
package com.hw.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dallevan.workbench.R;
import com.hw.common.base.BaseDialog;

public class CommonMsgDialog extends BaseDialog implements View.OnClickListener {
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    private TextView tvMsg;
    private TextView tvLeft;
    private TextView tvRight;
    private TextView tvTitleMsg;
    public CommonMsgDialog(Context context, int themeResId,boolean cancel) {
        super(context, themeResId,cancel);
    }
    @Override
    protected void initView() {
        tvTitleMsg = findViewById(R.id.tv_title_msg);
        tvMsg = findViewById(R.id.tv_msg);
        tvRight = findViewById(R.id.tv_right);
        tvLeft = findViewById(R.id.tv_left);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    public void setMessage(String message) {
        tvMsg.setText(message);
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    /**
     * A null listener hides the left button, and nothing here shows it again, so the one-button
     * style depends on passing null.
     */
    public void setLeftClickListener(View.OnClickListener clickListener) {
        leftClickListener=clickListener;
        if(clickListener==null){
            tvLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the left side, a null right listener leaves the button visible; a tap then just
     * closes the dialog.
     */
    public void setRightClickListener(View.OnClickListener clickListener) {
        this.rightClickListener = clickListener;
    }

    /**
     * cancel() runs after the listener in both branches, so the dialog closes even when no
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_left) {
            if (leftClickListener != null) {
                leftClickListener.onClick(tvLeft);
            }
            cancel();
        } else if (id == R.id.tv_right) {
            if (rightClickListener != null) {
                rightClickListener.onClick(tvRight);
            }
            cancel();
        }
    }

    public void showTitleMsg(String titleMsg) {
        tvTitleMsg.setVisibility(View.VISIBLE);
        tvTitleMsg.setText(titleMsg);
        tvTitleMsg.setVisibility(View.VISIBLE);
    }
    /**
     * Returns 0.76F to BaseDialog, which reads it through this override.
     */
    @Override
    protected float getDialogWindowWith() {
        return 0.76F;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_common_msg;
    }

}
