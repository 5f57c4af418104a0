/*
 * Holds an alert's display settings: mode takes an AlertDisplay.Mode value and priority takes an
 * AlertDisplay.Type value, and AlertView reads both.
 */
package com.renvirel.android.base.view.alertview;

/**
 * Alert view的配置类，显示方式、优先级
 * 
 */
public class AlertConfig {
    public int mode;
    public int priority;

    public AlertConfig(int mode, int priority) {
        this.mode = mode;
        this.priority = priority;
    }

    static public AlertConfig createDefault() {
        return new AlertConfig(AlertDisplay.Mode.SINGLE, AlertDisplay.Type.DEFAULT);
    }
}
