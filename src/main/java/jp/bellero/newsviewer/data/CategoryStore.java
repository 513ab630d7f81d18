/*
 * Holds the category list that NewsRepository.loadCategories fills through the package-level
 * fields, with lastFetch and loaded recording the last usable fetch.
 */
package jp.bellero.newsviewer.data;

import java.util.ArrayList;
import java.util.List;

import jp.bellero.tools.AppUtils;

public class CategoryStore {
    protected long lastFetch = 0;

    protected boolean loaded = false;

    protected final List<Category> categories = new ArrayList<Category>();

    /**
     * Gives null for any index outside 0..size-1, negatives included.
     */
    public Category getCategory(int index) {
        if(categories != null && index >=0 && (categories.size() > index))
            return categories.get(index);
        else
            return null;
    }

    /**
     * Linear scan returning the first category whose id equals categoryId, or null when none does.
     */
    public Category findCategory(String categoryId) {
        if(categories != null && categories.size() > 0) {
            for(Category category : categories) {
                if(category.id.equals(categoryId)) return category;
            }
        }

        return null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getCategoryCount() {
        return categories.size();
    }

    /**
     * 36000 matches the interval loadCategories floors its query value to; an empty list counts as
     * stale whatever lastFetch holds.
     */
    public boolean isStale() {
        return (categories == null || categories.size() == 0 || AppUtils.isExpired(lastFetch, 36000L));
    }
}
