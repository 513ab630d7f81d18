/*
 * Walks the pager tab by tab. Each tab is shown first, because its list only fills once it is on
 * screen. Its rows are printed once loading has put at least one row past the headers.
 */
package jp.bellero.newsviewer;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import jp.bellero.impressviewer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn -q test -Dtest=StartApp): starts the app over the sample feed as its host would
 * and prints what the screen shows, each tab's title and then its rows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends Host {
    /**
     * BeforeClass rather than Before, because the single run needs the feed served only once.
     */
    @BeforeClass
    public static void host() throws Exception {
        Host.serveSampleFeed();
    }

    @Test
    public void start() {
        ListActivity activity = Host.startList().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            System.out.println("[" + pager.getAdapter().getPageTitle(tab) + "]");
            ListView list = Host.showTab(activity, tab);
            // getCount includes header views, so articles have arrived only once the count passes
            // the header count.
            Host.idleUntil(() -> list.getCount() > list.getHeaderViewsCount());
            for (int position = list.getHeaderViewsCount(); position < list.getCount(); position++) {
                // Each row view is built afresh with no recycled view, so every row is inflated
                // and bound, even ones that would be off screen.
                View row = list.getAdapter().getView(position, null, list);
                System.out.println("  " + text(row, R.id.titleTextView) + " | " + text(row, R.id.authorTextView)
                        + " | " + text(row, R.id.dateTextView));
            }
        }
    }

    /**
     * Expects every row to have a TextView under each id; a row without one throws
     * NullPointerException here.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
