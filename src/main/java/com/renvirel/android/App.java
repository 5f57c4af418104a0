/*
 * Initialises the xUtils and blankj utility libraries with the application context when the app
 * starts.
 */
package com.renvirel.android;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

import org.xutils.x;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        Utils.init(this);
    }
}
