package jp.bellero.newsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.time.Duration;
import java.util.Arrays;

import jp.bellero.impressviewer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends Host {
    private ActivityController<ListActivity> list;
    private ActivityController<BrowserActivity> browser;
    private Menu menu;

    /** Taps the category's one article in the list, and opens the browser it asks for. */
    @Before
    public void openArticle() throws Exception {
        Host.clearFeed();
        Host.writeInfo("https://newsfeed.example/v2/", "a");
        Host.writeCategory("a", Arrays.asList(Host.article("a1", "a", "Ann", null, 60)));
        list = Host.startList();
        ListView listView = Host.showTab(list.get(), 0);
        Host.idleUntil(() -> listView.getCount() > 1);
        listView.performItemClick(null, 1, 0);
        browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        menu = ((Toolbar) browser.get().findViewById(R.id.tool_bar)).getMenu();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void fontSizeMenuChecksTheStoredSizeAndAChangeRestartsBothActivities() {
        BrowserActivity first = browser.get();
        ListActivity firstList = list.get();
        assertEquals(16, ((WebView) first.findViewById(R.id.normalWebView)).getSettings().getDefaultFontSize());
        menu.performIdentifierAction(R.id.action_font_size, 0);
        assertTrue(menu.findItem(R.id.action_font_size_medium).isChecked());
        assertFalse(menu.findItem(R.id.action_font_size_large).isChecked());

        // the size already stored restarts nothing
        menu.findItem(R.id.action_font_size).getSubMenu().performIdentifierAction(R.id.action_font_size_medium, 0);
        idle();
        assertSame(first, browser.get());

        menu.findItem(R.id.action_font_size).getSubMenu().performIdentifierAction(R.id.action_font_size_large, 0);
        idle();
        assertEquals("large", AppSettings.getFontSize());
        assertNotSame(first, browser.get());
        assertNotSame(firstList, list.get());
        assertEquals(18, ((WebView) browser.get().findViewById(R.id.normalWebView)).getSettings().getDefaultFontSize());
        ListView listView = Host.showTab(list.get(), 0);
        Host.idleUntil(() -> listView.getCount() > 1);
        TextView title = listView.getAdapter().getView(1, null, listView).findViewById(R.id.titleTextView);
        assertEquals(18 * browser.get().getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
    }

    @Test
    public void toolbarOpensInTheBrowserSharesAndGoesBack() {
        String url = Host.feed.url() + "a1.html";
        menu.performIdentifierAction(R.id.action_browser, 0);
        Intent view = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        menu.performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(browser.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Title a1", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));

        Toolbar toolbar = browser.get().findViewById(R.id.tool_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Intent back = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertNull(shadowOf(browser.get()).getNextStartedActivity());
    }

    @Test
    public void draggingHidesTheHeaderPastHalfAToolbarAndShowsItBackUpOrNearTheTop() {
        BrowserFragment fragment = (BrowserFragment) browser.get().getSupportFragmentManager().findFragmentById(R.id.container);
        View header = browser.get().findViewById(R.id.header);
        int height = browser.get().findViewById(R.id.tool_bar).getHeight();
        int half = height / 2;
        assertTrue(height > 0);

        fragment.onScrollChanged(200, true, true);
        fragment.onScrollChanged(200 + half, false, true);
        idle();
        assertEquals(0f, header.getTranslationY(), 0);
        fragment.onScrollChanged(201 + half, false, true);
        idle();
        assertEquals(-height, header.getTranslationY(), 0);

        // not dragging: ignored; back up by half a toolbar from the new baseline: still hidden
        fragment.onScrollChanged(0, false, false);
        fragment.onScrollChanged(201, false, true);
        idle();
        assertEquals(-height, header.getTranslationY(), 0);
        fragment.onScrollChanged(200, false, true);
        idle();
        assertEquals(0f, header.getTranslationY(), 0);

        // a new drag starts its own baseline; within a toolbar height of the top it shows
        fragment.onScrollChanged(500, true, true);
        fragment.onScrollChanged(501 + half, false, true);
        idle();
        assertEquals(-height, header.getTranslationY(), 0);
        fragment.onScrollChanged(height - 1, false, true);
        idle();
        assertEquals(0f, header.getTranslationY(), 0);
    }
}
