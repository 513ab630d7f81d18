/*
 * Sends screen views and events to both Google Analytics and Firebase Analytics through one
 * process-wide instance. init must be called once with the Application. Before that, getTracker
 * returns null and the Firebase handle is null, so every tracking call does nothing. Trackers are
 * created lazily per TrackerName from the app_tracker XML config and cached in a map, so each name
 * maps to one Tracker for the life of the process.
 */
package jp.bellero.tools;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import jp.bellero.impressviewer.R;

public class AnalyticsTracker
{
    private static final String logTag = AnalyticsTracker.class.getSimpleName();
    private static AnalyticsTracker instance;

    /**
     * Keys the tracker cache, and only one tracker name exists.
     */
    private enum TrackerName {
        APP_TRACKER,
    }

    private Application application;
    private HashMap<TrackerName, Tracker> trackers = new HashMap<>();
    private FirebaseAnalytics firebaseAnalytics;

    // singleton.
    private AnalyticsTracker() {}

    /**
     * Synchronized so two threads cannot both miss the cache and create separate trackers for the
     * same name.
     */
    private synchronized Tracker getTracker(TrackerName id) {
        if (application == null)
            return null;
        if (!trackers.containsKey(id)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
            Tracker tracker = analytics.newTracker(R.xml.app_tracker);
            trackers.put(id, tracker);
        }
        return trackers.get(id);
    }

    public synchronized static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    private int getScreenOrientation() {
        int orientation = Configuration.ORIENTATION_UNDEFINED;

        if (application != null)
            orientation = application.getResources().getConfiguration().orientation;

        return orientation;
    }

    /**
     * Only the first call takes effect, and later calls with any Application are ignored. Turning
     * dry run off means hits are really sent, and queued hits are dispatched every 300 seconds.
     */
    public void init(Application application) {
        if (this.application == null) {
            this.application = application;

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this.application);
            analytics.setDryRun(false);
            analytics.setLocalDispatchPeriod(300);
            analytics.enableAutoActivityReports(this.application);

            // application is already set at this point, so getTracker returns a tracker here
            // rather than null.
            Tracker tracker = getTracker(TrackerName.APP_TRACKER);
            tracker.enableAdvertisingIdCollection(true);

            // firebase.
            firebaseAnalytics = FirebaseAnalytics.getInstance(this.application);
        }
    }

    public void trackScreen(String screenName) {
        Tracker tracker = getTracker(TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            // The screen name is cleared after the send so later hits from this tracker do not
            // carry this screen.
            tracker.setScreenName(null);
        }

        // firebase.
        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
            // Firebase receives the screen as an OpenScreen event, with the screen name as
            // ITEM_NAME.
            firebaseAnalytics.logEvent("OpenScreen", params);
        }
    }

    public void trackEvent(String category, String eventName) {
        Tracker tracker = getTracker(TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(
                new HitBuilders.EventBuilder().
                    setCategory(category).
                    setAction(eventName).
                    build()
            );
        }

        // firebase.
        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
            // The category becomes the Firebase event name and the action becomes its ITEM_NAME.
            firebaseAnalytics.logEvent(category, params);
        }
    }

    public void trackEventWithLabel(String category, String eventName, String eventLabel) {
        Tracker tracker = getTracker(TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(
                    new HitBuilders.EventBuilder().
                            setCategory(category).
                            setAction(eventName).
                            setLabel(eventLabel).
                            build()
            );
        }

        // firebase.
        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            // Unlike trackEvent, the action goes to ITEM_CATEGORY here and the label takes
            // ITEM_NAME.
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, eventName);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, eventLabel);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
            firebaseAnalytics.logEvent(category, params);
        }
    }

    public void trackOrientation() {
        String orientation = "Undefined";
        // Before init this returns ORIENTATION_UNDEFINED, so the event action is then Undefined,
        // as it is for any value other than landscape or portrait.
        switch (getScreenOrientation()) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = "LANDSCAPE";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = "PORTRAIT";
                break;
            default:
                break;
        }
        trackEvent("Orientation", orientation);
    }
}
