/*
 * Holds the one shared pair of lists that alerts use: visible for alerts on screen and pending for
 * queued ones. AlertView also changes both directly, with no locking.
 */
package com.renvirel.android.base.view.alertview;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示view的管理类
 * 
 */
public class AlertViewManager {
    private static AlertViewManager instance = new AlertViewManager();

    public List<AlertView> visible = new ArrayList<>();

    public List<AlertView> pending = new ArrayList<>();


    private AlertViewManager() {
    }

    /**
     * 返回当前实例
     */
    public static AlertViewManager getInstance() {
        return instance;
    }

    /**
     * 删除弹出框
     * 
     * @param alertView
     */
    public void dismissView(AlertView alertView) {
        // Takes the alert out of both lists before dismissing it so it cannot be picked, then at
        // once shows the highest-priority pending alert, the earliest on ties.
        AlertView next;
        pending.remove(alertView);
        visible.remove(alertView);
        alertView.dismiss();
        if (pending.size() > 0) {
            next = null;
            for (int i = 0; i < pending.size(); i++) {
                if (next == null || next.config.priority < pending.get(i).config.priority) {
                    next = pending.get(i);
                }
            }
            next.show();
            visible.add(next);
            pending.remove(next);
        }
    }

    /**
     * 将view加入显示队列
     * 
     * @param alertView
     */
    public void enqueue(AlertView alertView) {
        if (alertView == null) {
            return;
        }
        // Queues when a layer already exists in the activity; otherwise shows the alert now.
        if (alertView.hasActivityHud()) {
            pending.add(alertView);
        } else {
            visible.add(alertView);
            alertView.show();
        }
    }

}
