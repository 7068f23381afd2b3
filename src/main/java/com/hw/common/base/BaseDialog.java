/*
 * Base dialog whose constructors choose a theme and then run initBaseDialog, which inflates
 * getLayoutId, sizes and dims the window, then calls butterBindDialog and initView. Those hooks
 * run inside the super constructor, before a subclass's own field initializers and constructor
 * body. sizeMode and fullScreen are set before that call, so the sizing can see them.
 */
package com.hw.common.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dallevan.workbench.R;
import com.dallevan.workbench.app.App;

public abstract class BaseDialog extends Dialog {
    // 0 宽度按比例,1 宽度铺满,2 宽度铺满且大屏时高度铺满
    private int sizeMode = 0;
    private boolean fullScreen = false; // 全屏显示

    public BaseDialog(Context context) {
        super(context, R.style.Dialog_Msg_Style);
        initBaseDialog(true);
    }

    public BaseDialog(Context context, int sizeMode) {
        super(context, R.style.Dialog_Msg_Style);
        this.sizeMode = sizeMode;
        initBaseDialog(true);
    }

    public BaseDialog(Context context, boolean fullScreen) {
        super(context, R.style.Dialog_Msg_Style);
        this.fullScreen = fullScreen;
        initBaseDialog(true);
    }

    public BaseDialog(Context context, int themeResId, boolean canceledOnTouchOutside) {
        super(context, themeResId);
        initBaseDialog(canceledOnTouchOutside);
    }

    /**
     * When the window is null the method returns early, so no sizing takes place and
     * butterBindDialog and initView are not called.
     */
    private void initBaseDialog(boolean canceledOnTouchOutside) {
        setContentView(getLayoutId());
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(-1);
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = getGravity();
        // Replaces all existing window flags with dim-behind alone.
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = getDimAmount();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // False also stops the back key from closing the dialog; true enables only outside-touch
        // cancel explicitly.
        if (canceledOnTouchOutside) {
            setCanceledOnTouchOutside(true);
        } else {
            setCancelable(false);
        }
        // On a 1080 px wide display, mode 0 gives 864 px, mode 1 gives 1080, and mode 2 gives 1080
        // wide with full height only when the big-screen flag is set; fullScreen always fills
        // both.
        if (sizeMode == 2 || fullScreen) {
            p.width = d.getWidth();
            if (App.Companion.isBigP() || fullScreen) {
                p.height = d.getHeight();
            }
        } else {
            if (sizeMode == 1) {
                p.width = d.getWidth();
            } else {
                p.width = (int) (d.getWidth() * getDialogWindowWith());
            }
        }
        getWindow().setAttributes(p);

        butterBindDialog();

        initView();
    }

    /**
     * Width ratio used only in size mode 0; override to change it.
     */
    protected float getDialogWindowWith() {
        return 0.8f;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with butterBindDialog, which ran during construction.
        butterUnBindDialog();
    }

    protected void butterBindDialog() {

    }

    protected void butterUnBindDialog() {

    }

    private int getGravity() {
        if (fullScreen) {
            // Full-screen dialogs center only vertically.
            return Gravity.CENTER_VERTICAL;
        }
        return Gravity.CENTER;
    }

    protected float getDimAmount() {
        return 0.7f;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

}
