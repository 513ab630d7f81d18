package jp.bellero.newsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.lang.reflect.Field;

import jp.bellero.impressviewer.R;
import jp.bellero.tools.BillingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.UnpaidBillingService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Host {
    /**
     * The list activity that settings was opened from, kept so that tests can check that changes
     * reach it too.
     */
    private ActivityController<ListActivity> list;

    @Before
    public void sample() throws Exception {
        Host.serveSampleFeed();
    }

    /** BillingManager is one for the process: forget what a test taught it. */
    @After
    public void forgetDonation() throws Exception {
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Starts the list with the given billing service and clicks its settings menu item. It then
     * builds SettingsActivity from the exact intent the list started, so settings runs with what
     * the app itself would pass.
     */
    private ActivityController<SettingsActivity> openSettings(UnpaidBillingService billing) {
        list = Host.startList(billing);
        shadowOf(list.get()).clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
    }

    private static Preference preference(ActivityController<SettingsActivity> settings, String key) {
        // Idles the main looper first, so any queued fragment commit or activity recreation has
        // run before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up again on every call, because a recreation replaces it and old
        // preference objects then belong to a destroyed screen.
        return ((SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.container)).findPreference(key);
    }

    @Test
    public void listsShowTheirEntriesAndApplyChangesToBothActivities() {
        ActivityController<SettingsActivity> settings = openSettings(new UnpaidBillingService());
        ListPreference orientation = (ListPreference) preference(settings, "orientation");
        ListPreference fontSize = (ListPreference) preference(settings, "font_size");
        assertEquals("Automatic", orientation.getSummary());
        assertEquals("Medium", fontSize.getSummary());
        assertEquals("News Viewer v1.0", preference(settings, "version").getTitle());

        // Setting the value in code, without opening its dialog, must be enough to change the
        // summary and the orientation that both activities request.
        orientation.setValue("landscape");
        assertEquals("Landscape", orientation.getSummary());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.get().getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, list.get().getRequestedOrientation());

        SettingsActivity first = settings.get();
        ListActivity firstList = list.get();
        fontSize.setValue("small");
        // Idling lets the queued recreation of both activities run. The controllers then hand back
        // new instances, which is why they are compared with the saved ones.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, settings.get());
        assertNotSame(firstList, list.get());
        // Fetched anew from the recreated fragment; the fontSize object above belongs to the old
        // activity.
        assertEquals("Small", ((ListPreference) preference(settings, "font_size")).getSummary());

        preference(settings, "privacy_policy").performClick();
        Intent policy = shadowOf(settings.get()).getNextStartedActivity();
        // The policy opens outside the app through an ACTION_VIEW intent on its address.
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://newsfeed.example/privacy.html", policy.getDataString());
    }

    @Test
    public void unpaidDonationAsksAndStartsNoPurchase() {
        ActivityController<SettingsActivity> settings = openSettings(new UnpaidBillingService());
        Preference donation = preference(settings, "donation");
        assertEquals("Please support the development with a donation.", donation.getSummary());
        donation.performClick();
        assertTrue(Host.billing.calls.contains("getBuyIntent donation"));
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        assertFalse(BillingManager.getInstance().hasDonated());

        // a purchase result without a signature fails the check: no donation
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"donation\"}");
        // Delivers a purchase result straight to the activity, as if a purchase screen had
        // returned OK.
        settings.get().onActivityResult(10001, Activity.RESULT_OK, result);
        assertFalse(BillingManager.getInstance().hasDonated());
        // Without a donation the list keeps its single banner in the admob frame.
        assertEquals(1, ((FrameLayout) list.get().findViewById(R.id.admob)).getChildCount());
    }

    @Test
    public void ownedDonationThanksAndTurnsTheBannersOff() {
        UnpaidBillingService billing = new UnpaidBillingService();
        // Marked owned before the list starts, so the purchase query the app makes at start
        // already reports it.
        billing.setOwned("donation");
        ActivityController<SettingsActivity> settings = openSettings(billing);
        // The app learns of the donation only through this purchase query; no purchase flow is
        // run.
        assertTrue(billing.calls.contains("getPurchases inapp"));
        assertEquals("Thank you for your donation!", preference(settings, "donation").getSummary());
        // Ownership turns the banners off in both activities, leaving both admob frames with no
        // child.
        assertEquals(0, ((FrameLayout) list.get().findViewById(R.id.admob)).getChildCount());
        assertEquals(0, ((FrameLayout) settings.get().findViewById(R.id.admob)).getChildCount());
    }
}
