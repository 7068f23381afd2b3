/*
 * Plain Dialog that shows the dialog_loading layout centred at its content size. All window
 * attributes are set once in the constructor, and touching outside closes it.
 */
package com.hw.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dallevan.workbench.R;

public class LoadingDialog extends Dialog{
    public LoadingDialog(Context context ) {
        super(context);
        getContext().setTheme(android.R.style.Theme_InputMethod);
        this.setContentView(R.layout.dialog_loading);
        Window dialogWindow = this.getWindow();
        dialogWindow.setWindowAnimations(-1);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Assigning flags replaces any others on the window; with dimAmount 0 the dim flag leaves
        // the background undarkened.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0;
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }
}
