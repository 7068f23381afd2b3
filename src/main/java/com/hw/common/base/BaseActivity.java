/*
 * Base activity that fixes the startup order for each screen: register with ActManager, clamp
 * display density, optionally register with EventBus, lock portrait, inflate getLayoutId, then run
 * initView and initData. Afterwards, on any screen but the main one, it matches its class name
 * against the popup paths cached in App and asks the server for a popup for the logged-in member.
 * It owns a single loading dialog that BaseFragment reuses, passes activity results to the share
 * SDK and pins font scale on every resource lookup. onDestroy undoes the ActManager and EventBus
 * registrations.
 */
package com.hw.common.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dallevan.workbench.app.App;
import com.dallevan.workbench.base.BaseObserver;
import com.dallevan.workbench.bean.PopulBean;
import com.dallevan.workbench.bean.PopulPageBean;
import com.dallevan.workbench.dialog.ForeshowDialog;
import com.dallevan.workbench.dialog.RepeatDialog;
import com.dallevan.workbench.manager.MemberManager;
import com.dallevan.workbench.net.RequestBodyUtil;
import com.dallevan.workbench.net.RetrofitClient;
import com.dallevan.workbench.util.MLog;
import com.hw.common.bean.BaseObjectBean;
import com.hw.common.dialog.LoadingDialog;
import com.hw.common.manager.ActManager;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends RxAppCompatActivity {
    public abstract int getLayoutId();

    public abstract void initView();

    protected abstract String getUmengPageName();

    public Context mCxt;
    /**
     * When true, the next onStop clears it and hides the loading dialog.
     */
    public boolean isSharing = false;
    public String isToTitle = "";
    public boolean isToBack = true;
    public boolean isTagBack = false;
    public LoadingDialog loadingDialog;

    /**
     * Request code for a file chooser; nothing in this class reads it.
     */
    public static final int REQUEST_CODE_CHOOSEFILE = 33341;

    public void setToBack(boolean isToBack) {
        this.isToBack = isToBack;
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (isSharing) {
            isSharing = false;
            disMissLoadingDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to the share SDK, after the normal handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCxt = this;
        ActManager.getInstane().addActivity(this);
        // Density is clamped before setContentView, so the layout inflates with the adjusted
        // configuration.
        setDefaultDisplay();
        // Has to give the same answer as the check in onDestroy, or the subscriber is left
        // registered or unregistered without being registered.
        if (isAddEventBus()) {
            EventBus.getDefault().register(this);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏显示
        setContentView(getLayoutId());
        // initView runs after the layout is set, and initData runs after initView.
        initView();
        initData();
        //获取首页不显示弹窗  未获取到不显示弹窗
        if (!getLocalClassName().equals("activity.MainActivity")) {
            if (!App.populPageBeanArrayList.isEmpty()) {
                yugaoDialog();
            }
        }
    }

    /**
     * 预告弹框
     */
    private void yugaoDialog() {
        // Stays empty when no configured path matches this screen; then no request is sent.
        String PopupWindowPathId = "";
        for (PopulPageBean bean : App.populPageBeanArrayList) {
            // The first bean whose path contains the local class name wins, e.g. a path ending in
            // "activity.LoginActivity" matches a screen whose local name is
            // "activity.LoginActivity".
            if (bean.getFpath().contains(getLocalClassName())) {
                PopupWindowPathId = bean.getId();
                break;
            }
        }


        // A logged-in member is required because its id is sent as sourceId.
        if (PopupWindowPathId.length() > 0 && MemberManager.getInstane().getLoginBean() != null) {
            Map<String, Object> params = new ArrayMap<>();
            params.put("popupWindowPathId", PopupWindowPathId);
            params.put("sourceId", MemberManager.getInstane().getLoginBean().getId());
            // The request runs on the io scheduler, and results come back on the main thread,
            // where the dialogs are shown.
            RetrofitClient.getInstance().getSysApi().currByPath(RequestBodyUtil.getRequestBody(params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<PopulBean>() {

                        @Override
                        protected void onSuccees(BaseObjectBean<PopulBean> populBeanBaseObjectBean) throws Exception {
                            MLog.INSTANCE.v("弹窗信息", populBeanBaseObjectBean);
                            // Null data shows nothing.
                            if (populBeanBaseObjectBean.getData() != null)
                                new ForeshowDialog(BaseActivity.this, populBeanBaseObjectBean.getData()).show();
                        }

                        @Override
                        protected void onFailure(BaseObjectBean<PopulBean> bean) throws Exception {

                        }

                        @Override
                        protected void onFailure(Throwable throwable, boolean b) throws Exception {

                        }

                        // The message-only success callback shows the server text in a
                        // RepeatDialog.
                        @Override
                        protected void onSuccees(String message) throws Exception {
                            new RepeatDialog(BaseActivity.this, message).show();
                        }
                    });
        }

    }

    /**
     * 根据资源id获取字符串
     *
     * @param id
     * @return
     */
    public String getTextById(int id) {
        return getResources().getString(id);
    }

    /**
     * Return true to subscribe; both onCreate and onDestroy read this.
     */
    protected boolean isAddEventBus() {
        return false;
    }

    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActManager.getInstane().removeActivity(this);
        if (isAddEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected LifecycleTransformer baseBindLife() {
        return bindToLifecycle();
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) view = new View(BaseActivity.this);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the shared dialog, then applies cancelabel to both the back key and outside touches.
     */
    public void showLoadingDialog(boolean cancelabel) {
        showLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setCancelable(cancelabel);
            loadingDialog.setCanceledOnTouchOutside(cancelabel);
        }
    }

    /**
     * Builds the dialog once and reuses it afterwards; a finishing activity shows nothing, and
     * exceptions thrown while showing are caught and printed.
     */
    public void showLoadingDialog() {
        try {
            if (isFinishing()) return;

            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(mCxt);
                loadingDialog.show();
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    public void disMissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }


    public boolean isTagBack() {
        return isTagBack;
    }

    public void setTagBack(boolean tagBack) {
        isTagBack = tagBack;
    }

    /**
     * 屏幕密度大于480时限制为480
     */
    public void setDefaultDisplay() {
        // Acts only above API 23; a density over 480 is cut to 480 and App's big-screen flag is
        // set, which BaseDialog reads to fill the height. E.g. 560 dpi becomes 480 with the flag
        // true; 440 dpi stays as it is.
        if (Build.VERSION.SDK_INT > 23) {
            Configuration configuration = getResources().getConfiguration();
            if (configuration.densityDpi > 480) {
                App.Companion.setBigP(true);
                configuration.densityDpi = 480;
            }
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
    }

    /**
     * Reads the initial display density through reflection on WindowManagerGlobal; values below
     * 640 are returned unchanged, 640 or above become 480 (e.g. 560 gives 560, 640 gives 480), and
     * any reflection error gives 320.
     */
    public int getDefaultDisplayDensity() {
        try {
            Class<?> windowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerService = windowManagerGlobal.getMethod("getWindowManagerService");
            getWindowManagerService.setAccessible(true);
            Object windowManagerService = getWindowManagerService.invoke(windowManagerGlobal);

            Method getInitialDisplayDensity = windowManagerService.getClass().getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensity.setAccessible(true);
            Object result = getInitialDisplayDensity.invoke(windowManagerService, Display.DEFAULT_DISPLAY);
            return (Integer) result < 640 ? (Integer) result : 480;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 320;
    }

    /**
     * Every resource lookup, including those in this class, passes through here; fontScale is
     * forced to 1.0 so that the system font size does not scale text.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration configuration = res.getConfiguration();
        configuration.fontScale = 1.0f;
        res.updateConfiguration(null, null);
        return res;
    }
}
