package jp.bellero.newsviewer.data;

import android.content.Context;

/**
 * Fixed display settings: always compact, NORMAL style, and priority 0 for every category.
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
}
