package jp.bellero.newsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.bellero.impressviewer.R;
import jp.bellero.newsviewer.data.Article;
import jp.bellero.newsviewer.data.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleListTest extends Host {
    private static final String LOAD_ERROR = "[News Viewer:Title a] Cannot load the data. Please try again later.";

    @Before
    public void clear() throws Exception {
        Host.clearFeed();
        Host.writeInfo("https://newsfeed.example/v2/", "a");
    }

    private static ListView loadedList(ListActivity activity) {
        ListView list = Host.showTab(activity, 0);
        Host.idleUntil(() -> list.getCount() > list.getHeaderViewsCount());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTitleAuthorColourDateThumbnailAndExpiry() throws Exception {
        Host.writeCategory("a", Arrays.asList(Host.article("a1", "a", "Ann", "#FF0000", 60),
                Host.article("a2", "a", null, null, 400 * 24 * 3600L)));
        ListActivity activity = Host.startList().get();
        ListView list = loadedList(activity);
        assertEquals(2, list.getCount() - list.getHeaderViewsCount());

        View first = list.getAdapter().getView(1, null, list);
        assertEquals("Title a1", text(first, R.id.titleTextView));
        assertEquals("Ann", text(first, R.id.authorTextView));
        assertEquals(0xFFFF0000, ((TextView) first.findViewById(R.id.authorTextView)).getCurrentTextColor());
        assertFalse(text(first, R.id.dateTextView).isEmpty());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) first.findViewById(R.id.itemRootView).getBackground()).getColor());
        ImageView image = first.findViewById(R.id.imageView);
        assertEquals(R.drawable.loading, shadowOf(image.getDrawable()).getCreatedFromResId());
        // the thumbnail's address answers 404: Picasso shows the load_failed image
        Host.idleUntil(() -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.load_failed);

        // no author, colour or thumbnail: the category's title, colour and logo; older than the expiry age: greyed
        assertEquals(Host.feed.url() + "logo.png", ((Article) list.getItemAtPosition(2)).imageUrl);
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("Title a", text(second, R.id.authorTextView));
        assertEquals(0xFF123456, ((TextView) second.findViewById(R.id.authorTextView)).getCurrentTextColor());
        assertEquals(0xFFDDDDDD, ((ColorDrawable) second.findViewById(R.id.itemRootView).getBackground()).getColor());
    }

    @Test
    public void refreshPutsNewArticlesOnTopKeepsFiftyAndSkipsShownOnes() throws Exception {
        List<String> articles = new ArrayList<>();
        for (int i = 60; i >= 1; i--) {
            articles.add(Host.article("a" + i, "a", "Ann", null, 600));
        }
        Host.writeCategory("a", articles);
        ListActivity activity = Host.startList().get();
        ListView list = loadedList(activity);
        assertEquals(50, list.getCount() - 1);
        assertEquals("a60", ((Article) list.getItemAtPosition(1)).id);
        assertEquals("a11", ((Article) list.getItemAtPosition(50)).id);

        articles.add(0, Host.article("a62", "a", "Ann", null, 10));
        articles.add(1, Host.article("a61", "a", "Ann", null, 20));
        Host.writeCategory("a", articles);
        ListFragment fragment = Host.fragment(activity, 0);
        Category category = AppController.getRepository().getCategory(0);

        // a fresh category is only redrawn: no request
        long requests = categoryRequests();
        fragment.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, categoryRequests());
        assertEquals("a60", ((Article) list.getItemAtPosition(1)).id);

        // a stale one is loaded again: the new ones on top in the feed's order, none twice, 50 at most
        category.lastUpdated -= 901;
        fragment.onRefresh();
        Host.idleUntil(() -> "a62".equals(((Article) list.getItemAtPosition(1)).id));
        assertEquals(requests + 1, categoryRequests());
        assertEquals("a61", ((Article) list.getItemAtPosition(2)).id);
        assertEquals("a60", ((Article) list.getItemAtPosition(3)).id);
        assertEquals(50, list.getCount() - 1);
    }

    private static long categoryRequests() {
        return Host.feed.requests.stream().filter(path -> path.endsWith("/a.json.gz")).count();
    }

    @Test
    public void emptyOrFailedAnswerShowsTheLoadError() throws Exception {
        Host.writeCategory("a", new ArrayList<>());
        ListActivity activity = Host.startList().get();
        Host.showTab(activity, 0);
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(LOAD_ERROR, ShadowToast.getTextOfLatestToast());
        Category category = AppController.getRepository().getCategory(0);
        assertTrue(category.needsRefresh());

        // no file for the category: 404, the same error, and it is still due
        Host.clearFeed();
        ShadowToast.reset();
        Host.fragment(activity, 0).onRefresh();
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(LOAD_ERROR, ShadowToast.getTextOfLatestToast());
        assertTrue(category.needsRefresh());
    }

    @Test
    public void categoryListThatNeverLoadsTimesOut() throws Exception {
        // categories but no api_url: the store never counts as loaded
        Host.writeInfo(null, "a");
        ListActivity activity = Host.startList().get();
        Host.showTab(activity, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LOAD_ERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowOpensTheArticleInTheBrowser() throws Exception {
        Host.writeCategory("a", Arrays.asList(Host.article("a1", "a", "Ann", null, 60)));
        ListActivity activity = Host.startList().get();
        ListView list = loadedList(activity);
        list.performItemClick(null, 1, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        BrowserActivity browser = org.robolectric.Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        android.webkit.WebView webView = browser.findViewById(R.id.normalWebView);
        assertEquals(Host.feed.url() + "a1.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp")
    public void onAWideScreenTheArticleShowsBesideTheList() throws Exception {
        Host.writeCategory("a", Arrays.asList(Host.article("a1", "a", "Ann", null, 60),
                Host.article("a2", "a", "Ann", null, 90)));
        ListActivity activity = Host.startList().get();
        ListView list = loadedList(activity);
        assertTrue(AppController.getInstance().hasMultiPanels());

        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        BrowserFragment fragment = (BrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        android.webkit.WebView webView = fragment.getView().findViewById(R.id.normalWebView);
        assertEquals(Host.feed.url() + "a1.html", shadowOf(webView).getLastLoadedUrl());

        list.performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(Host.feed.url() + "a2.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void rowMenuOpensInTheBrowserOrShares() throws Exception {
        Host.writeCategory("a", Arrays.asList(Host.article("a1", "a", "Ann", null, 60)));
        ListActivity activity = Host.startList().get();
        ListView list = loadedList(activity);
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        String url = Host.feed.url() + "a1.html";

        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        popupMenu().performItemClick(null, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        popupMenu().performItemClick(null, 1, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Title a1", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thePaddingHeaderTakesNoTapOrLongPress() throws Exception {
        Host.writeCategory("a", Arrays.asList(Host.article("a1", "a", "Ann", null, 60)));
        ListActivity activity = Host.startList().get();
        ListView list = loadedList(activity);
        int y = list.getChildAt(0).getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    private static ListView popupMenu() {
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
