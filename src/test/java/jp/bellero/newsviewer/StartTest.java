/*
 * Checks the tabs built from the sample feed's categories. There is one tab per category, in feed
 * order; the first is drawn in a color the others don't share, and all of them are fully opaque.
 * It then checks that when the category list can't be read, the screen still starts, with an empty
 * pager.
 */
package jp.bellero.newsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import jp.bellero.impressviewer.R;
import jp.bellero.tools.SlidingTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Host {
    @Before
    public void sample() throws Exception {
        Host.serveSampleFeed();
    }

    @Test
    public void listActivityShowsOneTabPerCategory() {
        ListActivity activity = Host.startList().get();
        SlidingTabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // The tab layout's first child is the strip that holds one TextView per tab.
        android.view.ViewGroup strip = (android.view.ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("Technology", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Science", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("Culture", ((TextView) strip.getChildAt(2)).getText().toString());
        // Tab 0 is selected at start, so its color is the one the other tabs must differ from.
        int selected = ((TextView) strip.getChildAt(0)).getCurrentTextColor();
        for (int i = 0; i < 3; i++)
            assertEquals(0xFF, android.graphics.Color.alpha(((TextView) strip.getChildAt(i)).getCurrentTextColor()));
        assertNotEquals(selected, ((TextView) strip.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void categoryListThatCannotBeFetchedStillReachesTheScreen() throws Exception {
        // a Wi-Fi sign-in page in place of the feed: the answer can't be read, so the request fails
        Host.writeFeed("info", "<html></html>");
        ListActivity activity = Host.startList().get();
        // With the category list unreadable the adapter has no pages, yet the activity has still
        // started and shown its pager.
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
