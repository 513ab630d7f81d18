/*
 * Shows one category's articles in a pull-to-refresh list and routes taps to the article view.
 * onCreateView resolves the category from the section number and starts checkCategoryLoaded, which
 * polls the repository every 10 ms until it reports loaded and then asks the settings object to
 * load articles for this fragment. updateArticles merges fresh category articles into the adapter,
 * newest on top and capped at 50, and stops the spinner. A tap stores the selection in
 * AppController and either starts BrowserActivity or, in two-panel layouts, shows the article in a
 * BrowserFragment within the same activity.
 */
package jp.bellero.newsviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.bellero.impressviewer.R;
import jp.bellero.newsviewer.data.Article;
import jp.bellero.newsviewer.data.Category;
import jp.bellero.tools.AnalyticsTracker;
import jp.bellero.tools.AppLog;
import jp.bellero.tools.AppUtils;

public class ListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ListFragment.class.getSimpleName();

    private Activity activity;
    private Category category;
    private ArticleAdapter adapter;
    /**
     * The list handed to the adapter when the adapter is created; filterNewArticles checks
     * candidates against it to skip duplicates.
     */
    private List<Article> articles;
    private int refreshAttempts = 0;
    /**
     * Together with retryDelayMs, this bounds polling to 3000 checks 10 ms apart, about 30 s,
     * before the load is reported as timed out.
     */
    private final int maxAttempts = 3000;
    private final long retryDelayMs = 10;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private Handler handler;

    /**
     * Looks at no more than the first 50 incoming articles and keeps those not already in
     * articles, using Article's equals through List.contains. Each kept item goes to the front of
     * the result, reversing the order, and updateArticles reverses it again: incoming [A, B, C]
     * gives [C, B, A], and inserting C, B and A each at index 0 puts A, B, C on top in their
     * original order.
     */
    private List<Article> filterNewArticles(List<Article> newArticles) {
        List<Article> filteredList = new ArrayList<>();

        List<Article> subList = newArticles.subList(0, Math.min(newArticles.size(), 50));
        for (Article item: subList) {
            if (!articles.contains(item)) {
                filteredList.add(0, item);
            }
        }

        return filteredList;
    }

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static ListFragment newInstance(int sectionNumber) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_SECTION_NUMBER", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * In two-panel layouts with an article already selected, adds a BrowserFragment to the
     * container if none is there yet. The new fragment reads the selection from AppController in
     * its onCreateView. Setting the activity intent first matches what a tap does in the same
     * situation.
     */
    private void showBrowserIfNeeded() {
        AppController app = AppController.getInstance();
        if (app.hasMultiPanels() && app.getSelectedItem() != null) {
            // Check BrowserFragment
            BrowserFragment browserFragment =
                    (BrowserFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                            .findFragmentById(R.id.container);
            if (browserFragment == null) {
                Intent intent = new Intent(activity, BrowserActivity.class);
                activity.setIntent(intent);
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, new BrowserFragment())
                        .commit();
            }
        }
    }

    /**
     * Each call made while the repository is not loaded counts one attempt and reschedules itself
     * after retryDelayMs, on a handler created the first time it is needed. Once the repository is
     * loaded, the counter resets and loading is handed to the settings object along with this
     * fragment. After maxAttempts the timeout branch runs instead: 10 * 3000 / 1000 gives a note
     * of "30s.", and the spinner stops.
     */
    private void checkCategoryLoaded() {
        if (refreshAttempts < maxAttempts) {

            if (!AppController.getRepository().isLoaded()) {
                ++refreshAttempts;
                if (handler == null) {
                    handler = new Handler();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkCategoryLoaded();
                    }
                }, retryDelayMs);
                return;
            }

            AppLog.log("valid check count: " + refreshAttempts);
            refreshAttempts = 0;
            AppController.getInstance().settings.loadArticles(category, this);
            return;
        }

        // The elapsed time uses long arithmetic with integer division, so fractions of a second
        // are dropped.
        String note = "Load timeout: info file. " + retryDelayMs * refreshAttempts / 1000 + "s.";
        AppUtils.showLoadError(getContext(), "RefreshError", category, note);
        swipeRefresh.setRefreshing(false);
        refreshAttempts = 0;
    }

    private void prepareAdapter() {
        for (int i = 0, itemCount = adapter.getCount(); i < itemCount; i++) {
        }
    }

    @Override
    public void onRefresh() {
        checkCategoryLoaded();
    }

    /**
     * Shows the item popup anchored on the long-pressed row. The reflection block looks for the
     * popup's private mPopup helper and calls its setForceShowIcon(true); if the field or method
     * is absent, the exception is printed and the menu still appears, only without forced icons.
     */
    void showItemMenu(View view, int menuResourceID, final int position) {
        final View anchorView = view;
        PopupMenu popup = new PopupMenu(activity, view);
        // Force the popup menu to show its icons
        try {
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class classPopupHelper = Class
                            .forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.getMenuInflater().inflate(menuResourceID, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = "";
                String url = "";
                // Position 0 is the padding header, so only positions above 0 read an article;
                // otherwise the title and URL stay empty. The row's parent is cast to the ListView
                // that holds the adapter items.
                if (anchorView != null && position > 0) {
                    Article selectedItem =
                            (Article) ((ListView) anchorView.getParent()).getItemAtPosition(position);
                    title = selectedItem.title;
                    url = selectedItem.url;
                }

                switch (item.getItemId()) {
                    case R.id.action_browser:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        AnalyticsTracker.getInstance().trackEvent("Open Browser", title);
                        break;
                    case R.id.action_share:
                        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
                        builder.setChooserTitle(R.string.action_share_title);
                        builder.setSubject(title);
                        builder.setText(url);
                        builder.setType("text/plain");
                        builder.startChooser();
                        AnalyticsTracker.getInstance().trackEvent("Share", title);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Merges new articles only when the category has a non-empty list. A null category or a null
     * list reports a load error instead, and an empty list only stops the refresh. The spinner is
     * turned off on every path.
     */
    public void updateArticles() {
        if (category != null && category.articles != null && category.articles.size() > 0) {
            List<Article> filteredList = filterNewArticles(category.articles);
            if (filteredList.size() > 0) {
                prepareAdapter();
                for (Article article : filteredList) {
                    adapter.insert(article, 0);
                    // Remove exceeding items if need
                    if (adapter.getCount() > 50) {
                        adapter.remove(adapter.getItem(50));
                    }
                }
            }
            // notifyDataSetChanged runs even when nothing was added. The following cast requires
            // the host to be a ListActivity; any other host throws ClassCastException here.
            adapter.notifyDataSetChanged();
            ((ListActivity) activity).adjustListViewScrollPosition(rootView);
        } else if (category == null) {
            Category unknownCategory = new Category("id", "Unknown Category", "color", "baseUrl", "logoUrl");
            AppUtils.showLoadError(getContext(), "ListFragment.categoryUpdated",
                                   unknownCategory, "mCategory is null");
        } else if (category.articles == null) {
            AppUtils.showLoadError(getContext(), "ListFragment.categoryUpdated",
                                   category, "mCategory.items is null");
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the polling; onCreateView starts it again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        activity = _activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int sectionNumber = args.getInt("ARG_SECTION_NUMBER");
        // If this yields null, tracking is skipped, and updateArticles later reports the missing
        // category.
        category = AppController.getRepository().getCategory(sectionNumber);
        if (category != null) {
            AnalyticsTracker.getInstance().trackEvent("ListCreate", category.title);
        }
        articles = new ArrayList<>();
        adapter = new ArticleAdapter(activity, articles);

        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition counts the header row, so the tapped position maps to the
                // right article.
                Article selectedItem = (Article) ((ListView) parent).getItemAtPosition(position);
                Intent intent = new Intent(activity, BrowserActivity.class);
                // The selection is stored before any browser view starts, because
                // BrowserFragment's onCreateView reads it from AppController.
                AppController.getInstance().setSelectedItem(selectedItem);
                AnalyticsTracker.getInstance().trackEventWithLabel(
                        "ItemClick", selectedItem.author, selectedItem.title);

                if (!AppController.getInstance().hasMultiPanels()) {
                    startActivity(intent);
                } else {
                    BrowserFragment browserFragment =
                            (BrowserFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                                    .findFragmentById(R.id.container);
                    // An existing BrowserFragment just switches article; otherwise a new one is
                    // added and picks up the stored selection when it creates its view.
                    if (browserFragment != null) {
                        browserFragment.showArticle(selectedItem);
                    } else {
                        activity.setIntent(intent);
                        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                                .add(R.id.container, new BrowserFragment())
                                .commit();
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showItemMenu(view, R.menu.list_popup_menu, position);
                return true;
            }
        });
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        checkCategoryLoaded();

        ObservableListView observableListView = (ObservableListView) rootView.findViewById(R.id.listView);

        // ListView needs padding view because it can't handle initial paddingTop.
        final View paddingView =
                inflater.inflate(R.layout.padding, null);
        // Not selectable: it holds no article, so it takes no tap or long press.
        observableListView.addHeaderView(paddingView, null, false);

        // Resolves the theme's action bar height and places the refresh spinner relative to it,
        // starting at a quarter and ending at one and a half of that height; e.g. 168 px gives 42
        // and 252.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        int actionBarSize = getResources().getDimensionPixelSize(typedValue.resourceId);
        int triggerDistance = (int) ((double) actionBarSize / 4);
        int endTarget = (int) ((double) actionBarSize * 1.5);
        swipeRefresh.setProgressViewOffset(false, triggerDistance, endTarget);
        // Scroll callbacks and an initial position apply only when the host activity implements
        // ObservableScrollViewCallbacks. The position is applied once the list has been laid out.
        if (activity instanceof ObservableScrollViewCallbacks) {
            if (args != null) {
                if (args.containsKey("ARG_INITIAL_POSITION")) {
                    final int position = args.getInt("ARG_INITIAL_POSITION", 0);
                    ScrollUtils.addOnGlobalLayoutListener(observableListView, new Runnable() {
                        @Override
                        public void run() {
                            observableListView.setSelection(position);
                        }
                    });
                }
            }
            if (AppController.isHoneycombOrNewer()) {
                observableListView.setScrollViewCallbacks((ObservableScrollViewCallbacks) activity);
            }
        }

        // The adapter is set after addHeaderView, the order that ListView required before KitKat.
        listView.setAdapter(adapter);

        showBrowserIfNeeded();

        return rootView;
    }
}
