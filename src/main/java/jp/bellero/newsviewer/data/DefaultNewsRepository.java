package jp.bellero.newsviewer.data;

import android.content.Context;

/**
 * Fixed display settings: always compact, NORMAL style, priority 0 for every category, JavaScript
 * on by default and no virtual width.
 */
public class DefaultNewsRepository extends NewsRepository {
    public DefaultNewsRepository(Context context) {
        super(context);
    }

    public boolean isCompact() {
        return true;
    }

    public DisplayStyle getStyle() {
        return DisplayStyle.NORMAL;
    }

    public int getPriority(String categoryId) {
        return 0;
    }

    public boolean isJavaScriptEnabledByDefault() {
        return true;
    }

    /**
     * No page gets a virtual width, so the web view keeps its default scale.
     */
    public int getVirtualWidth(String url) {
        return 0;
    }
}
