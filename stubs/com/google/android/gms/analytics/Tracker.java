/*
 * send keeps a copy in the static list instead of dispatching it. Nothing here ever empties that
 * list, so tests clear it themselves.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker: nothing is sent anywhere; every hit of every tracker is
 * kept in sent, oldest first, with the screen name set at the time.
 */
public class Tracker {
    public static final List<Map<String, String>> sent = new ArrayList<>();

    public final int configResId;
    public boolean advertisingIdCollection;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        if (screenName != null) {
            copy.put("screen", screenName);
        }
        sent.add(copy);
    }
}
