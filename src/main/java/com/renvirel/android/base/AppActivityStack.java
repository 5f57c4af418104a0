package com.renvirel.android.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, so the app can finish them all at once.
 */
public class AppActivityStack {
    private static AppActivityStack instance = new AppActivityStack();

    private List<Activity> activities = new ArrayList<>();

    private AppActivityStack() {
    }

    public static AppActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity added so far. One started but not yet created is not affected.
     */
    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
