/*
 * Loads the category list and each category's articles through InfoService, writes them into the
 * shared CategoryStore and into Category.articles, then notifies the UI through
 * ListFragment.updateArticles or the list activity's onCategoriesLoaded. Both loads run
 * asynchronously via Retrofit's enqueue and skip the network while the data is still fresh. The
 * store must hold the categories before articles are converted, because toArticle looks each
 * article's category up there. When the server names a different HTTPS API location, later
 * requests go through a new service built for it.
 */
package jp.bellero.newsviewer.data;

import android.content.Context;

import java.util.List;

import jp.bellero.newsviewer.AppController;
import jp.bellero.newsviewer.ListFragment;
import jp.bellero.newsviewer.Retrofit.InfoResponse;
import jp.bellero.newsviewer.Retrofit.InfoResponse.CategoryResponse;
import jp.bellero.newsviewer.Retrofit.InfoService;
import jp.bellero.newsviewer.Retrofit.InfoServiceFactory;
import jp.bellero.tools.AppLog;
import jp.bellero.tools.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

abstract class NewsRepository implements DisplayConfig {
    private final Context context;
    private InfoService infoService;

    /**
     * The base URL comes from the newsviewer.api_url system property, falling back to the built-in
     * address.
     */
    public NewsRepository(Context context) {
        this.context = context;
        infoService = InfoServiceFactory.createInfoService(context,
                System.getProperty("newsviewer.api_url", "https://newsfeed.example/v2/"));
    }

    /**
     * HttpUrl.parse returns null for text that isn't an http or https URL, so such input yields
     * false.
     */
    private static boolean isHttpsUrl(String url) {
        okhttp3.HttpUrl parsed = okhttp3.HttpUrl.parse(url);
        return parsed != null && parsed.isHttps();
    }

    /**
     * Blank article fields fall back to the category: thumbnail to logoUrl, color to the category
     * color, author to the category title, so an empty author in a category titled Tech becomes
     * Tech. The category is found by the article's own category_id.
     */
    private Article toArticle(CategoryResponse.ArticleResponse articleResponse) {
        Category category = AppController.getRepository().findCategory(articleResponse.categoryId);
        String id = articleResponse.id;
        String title = articleResponse.title;
        String url = AppUtils.buildUrl(category.baseUrl, articleResponse.url);
        String thumbUrl = AppUtils.buildUrl(category.baseUrl, articleResponse.thumbnailUrl);
        thumbUrl = AppUtils.isBlank(thumbUrl) ? category.logoUrl : thumbUrl;
        String color = AppUtils.isBlank(articleResponse.color) ? category.color : articleResponse.color;
        String author = AppUtils.isBlank(articleResponse.author) ? category.title : articleResponse.author;
        String summary = articleResponse.summary;
        long timestamp = AppUtils.parseTimestamp(articleResponse.date);
        return new Article(id, title, url, thumbUrl, author, color, summary, timestamp);
    }


    /**
     * A null or still-fresh category skips the request but still calls updateArticles so the list
     * redraws from what it has.
     */
    public void loadArticles(final Category category, final ListFragment fragment) {
        if (category == null || !category.needsRefresh()) {
            fragment.updateArticles();
            return;
        }

        // The v value comes from AppUtils.floorToInterval(900L); while it stays the same, the URL
        // and so the OkHttp cache key stay the same.
        Call<CategoryResponse> call = infoService.getCategory(category.id, AppUtils.floorToInterval(900L));
        call.enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable throwable) {
                String msg = "reqError: " + throwable.getLocalizedMessage();
                AppUtils.showLoadError(context, "onErrorResponse", category, msg);

                // Leaves an empty list, so needsRefresh stays true and the next load retries.
                category.articles.clear();
                fragment.updateArticles();
            }

            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                // Cleared before the body is checked, so a missing or empty body also leaves the
                // category with no articles.
                category.articles.clear();

                if (response == null || response.body() == null || response.body().articles == null || response.body().articles.size() <= 0) {
                    String msg = "reqError: " + response.code() + " " + response.message();
                    AppUtils.showLoadError(context, "onErrorResponse", category, msg);
                } else {
                    for (CategoryResponse.ArticleResponse articleResponse : response.body().articles) {
                        category.articles.add(toArticle(articleResponse));
                    }
                    // Stamped only after a usable body, so needsRefresh's age check counts from
                    // here.
                    category.lastUpdated = AppUtils.currentTimeSeconds();
                }

                fragment.updateArticles();
            }
        });
    }

    public void loadCategories() {
        final CategoryStore store = AppController.getRepository();

        if (store.isStale()) {
            if (!AppController.isNetworkConnected(context)) {
                AppLog.log("Error: IsConnected: false");
            }

            Call<InfoResponse> call = infoService.getInfo(AppUtils.floorToInterval(36000L));
            call.enqueue(new Callback<InfoResponse>() {
                @Override
                public void onFailure(Call<InfoResponse> call, Throwable throwable) {
                    String msg = "reqError: " + throwable.getLocalizedMessage();
                    AppLog.log("onErrorResponse: " + msg);
                    // The list activity is told on every path, failure included, so it is not left
                    // waiting for a result.
                    AppController.getInstance().getListActivity().onCategoriesLoaded();
                }

                @Override
                public void onResponse(Call<InfoResponse> call, Response<InfoResponse> response) {
                    if (response == null || response.body() == null || response.body().categories.size() <= 0) {
                        String msg = "reqError: " + response.code() + " " + response.message();
                        AppLog.log("onErrorResponse: " + msg);
                    } else {
                        // The old Category objects and their articles are dropped and rebuilt from
                        // scratch.
                        store.categories.clear();
                        String apiUrl = response.body().apiUrl;
                        List<CategoryResponse> categoryResponses = response.body().categories;
                        for (CategoryResponse categoryResponse : categoryResponses) {
                            Category category = new Category(categoryResponse.id, categoryResponse.title, categoryResponse.color, categoryResponse.baseUrl, categoryResponse.logoUrl);
                            store.categories.add(category);
                        }
                        // loaded is set only when the response names an API URL and lists at least
                        // one category; nothing here resets it.
                        if (apiUrl != null && apiUrl.length() > 0 && categoryResponses.size() > 0)
                            store.loaded = true;

                        // switch to the HTTPS API location announced by the server
                        if (apiUrl != null && !apiUrl.equals("https://newsfeed.example/v2/") && isHttpsUrl(apiUrl))
                            infoService = InfoServiceFactory.createInfoService(context, apiUrl);

                        // Only a usable response moves lastFetch, so after a failure the store's
                        // staleness is unchanged.
                        store.lastFetch = AppUtils.currentTimeSeconds();
                    }

                    // Runs after both a usable and an unusable response, as after a failure.
                    AppController.getInstance().getListActivity().onCategoriesLoaded();
                }
            });
        } else {
            // A fresh store calls back at once, before loadCategories returns.
            AppController.getInstance().getListActivity().onCategoriesLoaded();
        }
    }
}
