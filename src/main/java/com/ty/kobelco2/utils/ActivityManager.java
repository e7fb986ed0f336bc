package com.ty.kobelco2.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens so that exit() can close them all.
 */
public class ActivityManager {

    private static ActivityManager instance;
    private List<Activity> activities = new ArrayList<Activity>();

    /**
     * The one shared manager, whichever activity asks for it.
     */
    public static synchronized ActivityManager getActivityManager(Activity activity) {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void putActivity(Activity activity) {
        // The same activity added twice is listed twice, and each removeActivity drops only one
        // entry.
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every registered activity.
     */
    public void exit() {
        // Loops over a copy, so removeActivity calls during the loop do not disturb it.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Entries stay in the list until each activity removes itself.
            activity.finish();
        }
    }
}
