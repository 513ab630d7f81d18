/*
 * Events are kept in a static list. getInstance hands out a new object on every call, unlike the
 * real shared instance.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics, which needs a Firebase project and Play services: nothing is
 * sent anywhere; every logged event is kept in logged, its name under "event".
 */
public class FirebaseAnalytics {
    public static final List<Bundle> logged = new ArrayList<>();

    public static class Param {
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Bundle event = new Bundle(params);
        event.putString("event", name);
        logged.add(event);
    }
}
