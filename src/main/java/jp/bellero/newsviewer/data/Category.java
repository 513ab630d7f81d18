/*
 * One news category: fixed display fields taken from the info JSON, its article list, and the time
 * its articles were last loaded.
 */
package jp.bellero.newsviewer.data;

import java.util.ArrayList;
import java.util.List;

import jp.bellero.tools.AppUtils;

public class Category {
    public final String id;
    public final String title;
    public final String baseUrl;
    public final String logoUrl;
    public final String color;

    public long lastUpdated;

    public final List<Article> articles = new ArrayList<Article>();

    public Category(String id, String title, String color, String baseUrl, String logoUrl) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.baseUrl = baseUrl;
        this.logoUrl = logoUrl;
        this.lastUpdated = AppUtils.currentTimeSeconds();
    }

    /**
     * A new category needs a refresh because its list starts empty; 900 is also the interval
     * loadArticles floors its query value to.
     */
    public boolean needsRefresh() {
        return articles == null || articles.size() == 0 || AppUtils.isExpired(lastUpdated, 900L);
    }
}
