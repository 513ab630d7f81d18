/*
 * newTracker only keeps the resource id, where the real one reads the tracker's settings from that
 * XML resource.
 */
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Google Analytics service, which can't be had here: one instance that keeps its
 * settings and hands out trackers that record their hits.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public boolean dryRun;
    public int localDispatchPeriod;
    public Application autoActivityReports;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public void enableAutoActivityReports(Application application) {
        autoActivityReports = application;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
