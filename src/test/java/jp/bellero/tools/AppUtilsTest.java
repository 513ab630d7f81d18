/*
 * Pins down how AppUtils.buildUrl joins feed links to a base URL and how parseTimestamp turns feed
 * dates into epoch seconds.
 */
package jp.bellero.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AppUtilsTest {
    @Test
    public void buildUrlResolvesAgainstTheBaseUrl() {
        // The space is percent-encoded as %20 in the result.
        assertEquals("https://b.example/news/a%20b.html", AppUtils.buildUrl("https://b.example/news/", "a b.html"));
        // A base without a trailing slash still gets the link placed inside news/, where plain URI
        // resolution would replace the last segment.
        assertEquals("https://b.example/news/a.html", AppUtils.buildUrl("https://b.example/news", "a.html"));
        assertEquals("https://b.example/a.html", AppUtils.buildUrl("https://b.example/", "/a.html"));
        assertEquals("http://other.example/a.html", AppUtils.buildUrl("https://b.example/", "http://other.example/a.html"));
        // Blank and null links give null, not the base URL.
        assertNull(AppUtils.buildUrl("https://b.example/", " "));
        assertNull(AppUtils.buildUrl("https://b.example/", null));
    }

    @Test
    public void parseTimestampReadsUtcAndOffsetDates() {
        assertEquals(1797240600L, AppUtils.parseTimestamp("2026-12-14T09:30:00Z"));
        // A +0900 offset means the same wall time falls 9 hours earlier in UTC, so 9 × 3600
        // seconds are subtracted.
        assertEquals(1797240600L - 9 * 3600, AppUtils.parseTimestamp("2026-12-14T09:30:00+0900"));
        // Unreadable text gives 0 instead of throwing.
        assertEquals(0L, AppUtils.parseTimestamp("yesterday"));
    }
}
