/*
 * Base fragment that inflates its layout once and returns the cached root view on later
 * onCreateView calls. It optionally registers with EventBus, tied to onCreate and onDestroy. It
 * forwards loading-dialog calls to the host activity, which has to be a BaseActivity.
 */
package com.hw.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends RxFragment {
    protected abstract int getLayoutId();

    public Context mCxt;
    protected View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read after super.onAttach, so it holds the host context.
        mCxt = getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAddEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isAddEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected abstract void initView(View view);

    /**
     * The activity hosting this fragment; null while the fragment is not attached.
     */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public LifecycleProvider getProvider() {
        return this;
    }

    protected boolean isAddEventBus() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A cached root is returned as is, and initView does not run again.
        if (mRootView != null) {
            return mRootView;
        }
        // Inflated with the activity's inflater and a null parent, so the root element's layout_
        // attributes are not applied.
        mRootView = LayoutInflater.from(getLifecycleActivity()).inflate(getLayoutId(), null);
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    protected LifecycleTransformer baseBindLife() {
        return bindToLifecycle();
    }

    /**
     * Throws ClassCastException when the host is not a BaseActivity, and NullPointerException when
     * the fragment is detached; the same holds for the two methods below.
     */
    public void showLoadingDialog(boolean cancelabel) {
        ((BaseActivity) getLifecycleActivity()).showLoadingDialog(cancelabel);
    }

    public void showLoadingDialog() {
        ((BaseActivity) getLifecycleActivity()).showLoadingDialog();
    }

    public void disMissLoadingDialog() {
        ((BaseActivity) getLifecycleActivity()).disMissLoadingDialog();
    }
}
