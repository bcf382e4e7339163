/*
 * Keeps one process-wide list of Activity instances, reached through the getDefault singleton;
 * attach appends to it and detach removes from it.
 */
package com.elriren.client.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities: attached in onCreate, detached in onDestroy.
 */
public class ActivityUtils {
    private static final ActivityUtils INSTANCE = new ActivityUtils();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityUtils getDefault() {
        return INSTANCE;
    }

    /**
     * Duplicates are kept, so attaching one activity twice needs two detach calls to clear it.
     */
    public void attach(Activity activity) {
        activities.add(activity);
    }

    public void detach(Activity activity) {
        activities.remove(activity);
    }
}
