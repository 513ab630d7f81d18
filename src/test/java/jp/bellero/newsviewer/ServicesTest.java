/*
 * Checks, on Robolectric, that the list screen wires in its outside services: the ad banner's size
 * and lifecycle, the hits that reach the analytics stubs, and a crash report that is kept on disk
 * and offered for mailing at the next start. Each test starts from the sample feed served before
 * it. The banner and analytics checks read only what the stub AdView, Tracker and
 * FirebaseAnalytics recorded. Those analytics lists are static and shared by every test.
 */
package jp.bellero.newsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;


import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Map;

import jp.bellero.impressviewer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends Host {
    @Before
    public void sample() throws Exception {
        Host.serveSampleFeed();
    }

    /**
     * Finds the banner by casting the admob frame's first child, so this only works while the
     * AdView is the frame's child at index 0.
     */
    private static AdView banner(ActivityController<ListActivity> list) {
        return (AdView) ((FrameLayout) list.get().findViewById(R.id.admob)).getChildAt(0);
    }

    @Test
    public void bannerLoadsOnceItsWidthIsKnownAndFollowsTheActivity() {
        ActivityController<ListActivity> list = Host.startList();
        AdView banner = banner(list);
        // Robolectric's default screen is narrower than 728dp, so the plain BANNER size is
        // expected here, unlike the leaderboard case below.
        assertEquals(AdSize.BANNER, banner.adSize);
        assertEquals("loaded", banner.state);
        list.pause();
        assertEquals("paused", banner.state);
        list.resume();
        assertEquals("resumed", banner.state);
        // The full teardown must also take the banner out of its frame. A child count of 0 proves
        // it was detached, not just told to destroy itself.
        list.pause().stop().destroy();
        assertEquals("destroyed", banner.state);
        assertEquals(0, ((FrameLayout) list.get().findViewById(R.id.admob)).getChildCount());
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp")
    public void bannerIsALeaderboardFrom728dp() {
        assertEquals(AdSize.LEADERBOARD, banner(Host.startList()).adSize);
    }

    @Test
    public void screensAndEventsReachAnalytics() {
        // The recorded lists are static and outlive each test, so they are emptied before the
        // activity logs anything.
        Tracker.sent.clear();
        FirebaseAnalytics.logged.clear();
        ListActivity activity = Host.startList().get();
        ListView list = Host.showTab(activity, 0);
        // Rows arrive asynchronously from the served feed. Waiting for more than one row makes
        // sure position 1 exists before it is clicked.
        Host.idleUntil(() -> list.getCount() > 1);
        // The click must yield an ItemClick event whose action is the row's author and whose label
        // is its title, as checked below.
        list.performItemClick(null, 1, 0);

        // Null screen or category means "any", so this matches any recorded screenview that
        // carries the ListActivity screen name.
        assertTrue(hit("screenview", "ListActivity", null, null));
        assertTrue(Tracker.sent.stream().anyMatch(hit -> "Orientation".equals(hit.get("category"))));
        assertTrue(hit("event", null, "ListCreate", "Technology"));
        assertTrue(Tracker.sent.stream().anyMatch(hit -> "ItemClick".equals(hit.get("category"))
                && "Aiko Tanaka".equals(hit.get("action")) && "Phones with folding screens get cheaper".equals(hit.get("label"))));
        // Index 0 is read, so opening the screen must be the first event the activity logs to
        // Firebase.
        Bundle opened = FirebaseAnalytics.logged.get(0);
        assertEquals("OpenScreen", opened.getString("event"));
        assertEquals("ListActivity", opened.getString(FirebaseAnalytics.Param.ITEM_NAME));
    }

    /**
     * Returns true on the first recorded hit of the given type that matches the given filters. A
     * null screen or category skips that filter. Category and action go together: a category given
     * with a null action throws NullPointerException at action.equals.
     */
    private static boolean hit(String type, String screen, String category, String action) {
        for (Map<String, String> hit : Tracker.sent) {
            if (type.equals(hit.get("type")) && (screen == null || screen.equals(hit.get("screen")))
                    && (category == null || (category.equals(hit.get("category")) && action.equals(hit.get("action"))))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void crashIsReportedAtTheNextStartAndMailed() throws Exception {
        IllegalStateException crash = new IllegalStateException("crash for the report");
        // The exception is thrown on a separate thread so that it reaches the uncaught-exception
        // handler instead of failing the test. The handler runs on that dying thread, so join
        // guarantees it has finished before Host.crashed and the file are read.
        Thread crashing = new Thread(() -> {
            throw crash;
        });
        crashing.start();
        crashing.join();
        assertEquals(crash, Host.crashed);
        File report = RuntimeEnvironment.getApplication().getFileStreamPath("BugReport");
        assertTrue(report.exists());

        // Starting the list again finds the stored report and shows a dialog offering to send it.
        ListActivity activity = Host.startList().get();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sending has not finished when performClick returns; the deleted report file is the sign
        // that it has been handled.
        Host.idleUntil(() -> !report.exists());
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:bugreport@mail.example", mail.getDataString());
        // The mail body must hold the stack trace, whose first line is the exception class
        // followed by its message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.IllegalStateException: crash for the report"));
        assertFalse(report.exists());
    }
}
