/*
 * Checks the refresh rules of the data classes by setting their timestamps directly against
 * AppUtils.currentTimeSeconds(). It also checks out-of-range category lookups and that articles
 * compare by id alone.
 */
package jp.bellero.newsviewer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jp.bellero.tools.AppUtils;

import org.junit.Test;

public class StalenessTest {
    private static Article article(String id) {
        return new Article(id, "t", "u", "i", "a", "#000000", "x", 0);
    }

    @Test
    public void categoryNeedsRefreshWhenEmptyOrOlderThan900Seconds() {
        Category category = new Category("c", "C", "#000000", "https://c.example/", "https://c.example/logo.png");
        assertTrue(category.needsRefresh());
        category.articles.add(article("1"));
        assertFalse(category.needsRefresh());
        // Exactly 900 seconds old is still fresh; moving back 2 more makes it 902 and stale. The
        // 2-second step leaves slack for the clock ticking during the test.
        category.lastUpdated = AppUtils.currentTimeSeconds() - 900;
        assertFalse(category.needsRefresh());
        category.lastUpdated -= 2;
        assertTrue(category.needsRefresh());
    }

    @Test
    public void storeIsStaleWhenEmptyOrFetchedMoreThan36000SecondsAgo() {
        CategoryStore store = new CategoryStore();
        assertTrue(store.isStale());
        store.categories.add(new Category("c", "C", "#000000", "https://c.example/", ""));
        store.lastFetch = AppUtils.currentTimeSeconds();
        assertFalse(store.isStale());
        // 36002 seconds back is past the 36000 limit, with the same 2-second slack.
        store.lastFetch -= 36002;
        assertTrue(store.isStale());
        // With one category, index 1 is past the end and -1 is below it. Both give null rather
        // than throwing, as does an unknown id.
        assertNull(store.getCategory(1));
        assertNull(store.getCategory(-1));
        assertNull(store.findCategory("other"));
    }

    @Test
    public void articlesAreTheSameWhenTheirIdsAre() {
        assertEquals(article("1"), new Article("1", "other", null, null, null, null, null, 5));
        assertNotEquals(article("1"), article("2"));
    }
}
