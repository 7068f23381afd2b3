/*
 * Process-wide registry of live BaseActivity instances in the order they were added, kept through
 * a lazily created singleton. Activities add and remove themselves. Lookups match by simple or
 * full class name, the last entry counts as the top, and the bulk finishing methods skip index 0.
 * backToTagActivity finishes activities from the top down to a tagged one and then posts an
 * EventBus message carrying the given JSON.
 */
package com.hw.common.manager;

import androidx.appcompat.app.AppCompatActivity;

import com.hw.common.base.BaseActivity;
import com.hw.common.event.EventKey;
import com.hw.common.event.EventMsg;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActManager {

    public List<BaseActivity> getActivityList() {
        return activityList;
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance.
     */
    public static ActManager getInstane() {
        if (instane == null) {
            synchronized (ActManager.class) {
                if (instane == null) {
                    instane = new ActManager();
                }
            }
        }
        return instane;
    }

    private static volatile ActManager instane;

    private ActManager() {
    }

    List<BaseActivity> activityList = new ArrayList();

    public void addActivity(BaseActivity activity) {
        activityList.add(activity);
    }

    public AppCompatActivity getActivity(String name) {
        for (BaseActivity activity : activityList) {
            // Compares the simple name, e.g. "MainActivity", whereas isActivityCreatied compares
            // the full name including the package.
            if (activity.getClass().getSimpleName().equals(name)) {
                return activity;
            }
        }
        return null;
    }

    public void removeActivity(BaseActivity activity) {
        try {
            activityList.remove(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at 1, so the activity at index 0 is never finished here.
     */
    public void finishAll() {
        for (int i = 1; i < activityList.size(); i++) {
            activityList.get(i).finish();
        }
    }

    public BaseActivity getTopAct() {
        if (activityList != null && activityList.size() > 0) {
            BaseActivity act = activityList.get(activityList.size() - 1);
            // A null or destroyed top entry falls back to index 0 without checking that one.
            if (act == null || act.isDestroyed()) {
                return activityList.get(0);
            }
            return act;
        }
        return null;
    }

    public boolean isActivityCreatied(String activity) {
        for (AppCompatActivity act : activityList) {
            if (act.getClass().getName().equals(activity)) {
                return true;
            }
        }
        return false;
    }

    public void removeActivityFirst() {
        if (activityList != null && activityList.size() > 1) {
            activityList.remove(activityList.size() - 1);
        }
    }

    public void backToTagActivity(String json){
        for (int i = activityList.size() - 1; i > 0; i--) {
            if (activityList.get(i).isTagBack()){
                EventBus.getDefault().post(new EventMsg(EventKey.WEB_BACK_TO_TAG_ACT_NOTIFICATION,json));
                break;
            }else {
                activityList.get(i).finish();
            }
        }
    }
}
