/*
 * Shows at most one CommonMsgDialog at a time, held in a static field. Every showMessage overload
 * and the double-button and call helpers lead into the eight-argument showMessage. That method
 * closes any current dialog, builds a new one, applies texts and listeners, shows it, and clears
 * the field when that dialog is dismissed. A null left listener gives a single-button dialog, so
 * helpers that want two buttons pass an empty listener instead.
 */
package com.hw.common.utils;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.dallevan.workbench.R;
import com.hw.common.base.BaseActivity;
import com.hw.common.dialog.CommonMsgDialog;

public class DialogUtlis {
    /**
     * Only reference to the current dialog; dismissMsgDialog and the dismiss listener set it back
     * to null.
     */
    private static CommonMsgDialog msgDialog;

    /**
     * No listeners, so only the right button shows and tapping it just closes the dialog.
     */
    public static void showMessage(BaseActivity context, String msg) {
        showMessage(context, msg,null,null,null, null,"",true);
    }

    /**
     * The empty left listener keeps the left button visible; tapping it only closes the dialog.
     */
    public static void showDoubleBtnMessage(BaseActivity context, String msg, View.OnClickListener rightClickListener
            , String titleMsg){
        showMessage(context,msg,null,null,new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        },rightClickListener,titleMsg,true);

    }

    /**
     * Same single-button form with a title, but passes false as the BaseDialog cancel flag, where
     * the other overloads pass true.
     */
    public static void showMessage(BaseActivity context, String msg,String titleMsg, View.OnClickListener rightClickListener) {
        showMessage(context, msg,null,null,null, rightClickListener,titleMsg,false);
    }

    public static void showMessage(BaseActivity context, String msg, View.OnClickListener rightClickListener) {
        showMessage(context, msg,null,null,null, rightClickListener,"",true);
    }

    public static void showMessage(BaseActivity context, String msg,String leftText,String rightText,  View.OnClickListener leftClickListener,View.OnClickListener rightClickListener) {
        showMessage(context, msg,leftText,rightText, leftClickListener, rightClickListener,"",true);
    }
    public static void showMessage(BaseActivity context, String msg,String titleMsg,String leftText,String rightText,  View.OnClickListener leftClickListener,View.OnClickListener rightClickListener) {
        showMessage(context, msg,leftText,rightText, leftClickListener, rightClickListener,titleMsg,true);
    }

    /**
     * Returns silently for a null, finishing or destroyed activity, because showing a dialog on
     * such an activity's window fails. Exceptions are printed, not thrown.
     */
    public static void showMessage(BaseActivity context, String msg, String leftText, String rightText, View.OnClickListener leftClickListener,View.OnClickListener rightClickListener, final String titleMsg,boolean cancel) {
        try {
            if(context==null){
                return;
            }
            if (context.isFinishing() || context.isDestroyed()) {
                return;
            }
            if (msgDialog != null) {
                dismissMsgDialog();
            }
            if (context.isFinishing() || context.isDestroyed()) {
                return;
            }
            // The field is still set here only if dismissMsgDialog threw before clearing it; the
            // call then shows nothing rather than stacking a second dialog.
            if (msgDialog != null) {
                return;
            }
            msgDialog = new CommonMsgDialog(context, R.style.Dialog_Msg_Style,cancel);

            msgDialog.setMessage(msg);
            // Empty texts keep the labels from the layout.
            if (!TextUtils.isEmpty(leftText)) {
                msgDialog.setLeftText(leftText);
            }
            if (!TextUtils.isEmpty(rightText)) {
                msgDialog.setRightText(rightText);
            }

            if (context.isFinishing() || context.isDestroyed()) {
                return;
            }

            msgDialog.setLeftClickListener(leftClickListener);
            msgDialog.setRightClickListener(rightClickListener);
            msgDialog.show();
            // The title view is made visible only for a non-empty title.
            if (!TextUtils.isEmpty(titleMsg)) {
                msgDialog.showTitleMsg(titleMsg);
            }
            // Clears the static reference, if it still holds this dialog, on any dismissal, including button taps and touches
            // outside. Without this, the next call would try to dismiss a dialog that is already
            // gone.
            msgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (msgDialog == dialog) {
                        msgDialog = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setMsgDialogCanceledOnTouchOutside(boolean cut){
        if (msgDialog!=null) {
            msgDialog.setCanceledOnTouchOutside(cut);
        }
    }

    public static void dismissMsgDialog() {
        try {
            if (msgDialog != null) {
                msgDialog.dismiss();
                msgDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * The right button is labelled 拨打电话; both listeners are empty, so each button only closes the
     * dialog.
     */
    public static void showCallDialog(BaseActivity context, String msg){
        showMessage(context,msg,null,"拨打电话",new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        },new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        },"",true);
    }
}
