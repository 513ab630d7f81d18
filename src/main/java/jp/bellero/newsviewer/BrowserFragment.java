/*
 * Displays one article, either in native text views or in a WebView depending on the configured
 * style, under a toolbar that slides away on downward drags and returns on upward ones. onAttach
 * keeps the activity, and onCreateView inflates the layout and wires the toolbar, then calls
 * setupView before showArticle, because showArticle writes into the views that setupView selected.
 * ListFragment calls showArticle directly to swap articles in a two-panel layout. The toolbar menu
 * changes the font size and restarts activities, opens the URL in an external browser, or shares
 * the title and URL.
 */
package jp.bellero.newsviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;

import jp.bellero.impressviewer.R;
import jp.bellero.newsviewer.data.Article;
import jp.bellero.tools.AnalyticsTracker;
import jp.bellero.tools.AppUtils;

public class BrowserFragment extends Fragment implements ObservableScrollViewCallbacks {
    private static final String TAG = BrowserFragment.class.getSimpleName();

    private Activity activity;
    private View headerView;
    private Toolbar toolbar;
    /**
     * Scroll position where the toolbar last toggled or where the current drag began;
     * onScrollChanged measures drag distance from it.
     */
    private int lastScrollY;
    /**
     * Records the toolbar's intended state, so show and hide calls animate only on an actual
     * change.
     */
    private boolean toolbarShown = true;

    private TextView titleView;
    private TextView authorView;
    private TextView dateView;
    private TextView mainTextView;
    private ImageView mainImageView;

    private WebView webView;
    private ObservableScrollView scrollView;
    private String title;
    private String url;

    private DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    private String nullToEmpty(String text) {
        return (text == null) ? "" : text;
    }

    /**
     * Makes exactly one of the three scroll containers visible and keeps references only to the
     * views that style uses. SIMPLE fills text views and has no WebView. FIXED configures a
     * WebView but leaves scrollView null, so it gets no scroll callbacks and showArticle skips
     * scrolling. Every other style uses the normal WebView inside an observable scroll view.
     */
    private void setupView(View parent, Article article) {
        switch (AppController.getInstance().settings.getStyle()) {
            case SIMPLE:
                parent.findViewById(R.id.simpleScrollView).setVisibility(View.VISIBLE);
                parent.findViewById(R.id.normalScrollView).setVisibility(View.GONE);
                parent.findViewById(R.id.fixedScrollView).setVisibility(View.GONE);
                scrollView = (ObservableScrollView) parent.findViewById(R.id.simpleScrollView);
                titleView = (TextView) parent.findViewById(R.id.titleTextView);
                authorView = (TextView) parent.findViewById(R.id.authorTextView);
                dateView = (TextView) parent.findViewById(R.id.dateTextView);
                mainTextView = (TextView) parent.findViewById(R.id.mainTextView);
                mainImageView = (ImageView) parent.findViewById(R.id.mainImageView);
                break;
            case FIXED:
                parent.findViewById(R.id.simpleScrollView).setVisibility(View.GONE);
                parent.findViewById(R.id.normalScrollView).setVisibility(View.GONE);
                parent.findViewById(R.id.fixedScrollView).setVisibility(View.VISIBLE);
                webView = (WebView) parent.findViewById(R.id.fixedWebView);
                configureWebView(webView, article);
                break;
            default:
                parent.findViewById(R.id.simpleScrollView).setVisibility(View.GONE);
                parent.findViewById(R.id.normalScrollView).setVisibility(View.VISIBLE);
                parent.findViewById(R.id.fixedScrollView).setVisibility(View.GONE);
                scrollView = (ObservableScrollView) parent.findViewById(R.id.normalScrollView);
                webView = (WebView) parent.findViewById(R.id.normalWebView);
                configureWebView(webView, article);
        }
        if (AppController.isHoneycombOrNewer() && scrollView != null) {
            scrollView.setScrollViewCallbacks(this);
        }
    }

    private void configureWebView(WebView webView, Article article) {
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(
            "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48I) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/49.0.2623.91 Mobile Safari/537.36"
        );

        settings.setJavaScriptEnabled(AppSettings.isJavaScriptEnabled());

        // The page's default font size is the theme's textSize attribute, taken in dp through
        // AppController.
        settings.setDefaultFontSize(
            AppController.getInstance().getThemeDimensionDp(
                activity, android.R.attr.textSize
            )
        );

        // A positive virtual width for the URL sets the initial zoom to realWidth / virtualWidth
        // as a percentage; e.g. a 1080 px container and a virtual width of 360 give (int)(1080 /
        // 360 * 100) = 300. Zero or a negative value leaves the WebView's default scale.
        int virtualWidth = AppController.getInstance().settings.getVirtualWidth(article.url);
        if (virtualWidth > 0) {
            View container = activity.findViewById(R.id.container);
            int realWidth = (container != null) ? container.getWidth() : 0;
            // The width is also 0 when the container exists but has not been laid out yet.
            if (realWidth == 0) {
                // Fail to get the container width, then get the screen width as it.
                DisplayMetrics dm = getDisplayMetrics(activity);
                realWidth = dm.widthPixels;
            }
            webView.setInitialScale((int) (realWidth / (float) virtualWidth * 100.0f));
        }

        webView.setVerticalScrollbarOverlay(true);

        WebSettings.LayoutAlgorithm algorithm;
        // On KitKat and newer, the page is laid out on a wide viewport, zoomed out to fit and with
        // text autosizing; older versions use the normal algorithm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);

            algorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING;
        } else {
            algorithm = WebSettings.LayoutAlgorithm.NORMAL;
        }
        settings.setLayoutAlgorithm(algorithm);

        // Below Jelly Bean MR2, pages always come from the network with high render priority;
        // newer versions prefer cached copies and fall back to the network.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAppCacheEnabled(false);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setAppCacheEnabled(true);
        }

        settings.setLoadsImagesAutomatically(true);

        settings.setGeolocationEnabled(false);
        settings.setNeedInitialFocus(false);
        settings.setSaveFormData(false);
    }

    /**
     * Loads only URLs starting with "http", which also covers https; a null view, a null URL or
     * any other scheme leaves the current image untouched. Clearing the drawable first keeps the
     * previous article's image from showing while the new one downloads.
     */
    private void loadImage(ImageView imageView, String url) {
        if (imageView != null && url != null && url.startsWith("http")) {
            imageView.setImageDrawable(null);
            Picasso.get()
                   .load(url)
                   .error(R.drawable.load_failed)
                   .into(imageView);
        }
    }

    private void loadUrl(String url, WebView webView) {
        webView.loadUrl(url);
    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Only drags move the toolbar. Within one toolbar height of the top, the toolbar is always
     * shown; elsewhere the drag must move more than half a toolbar height from lastScrollY, upward
     * to show and downward to hide. The baseline moves only when a toggle fires: with a 112 px
     * toolbar, a threshold of 56 and a baseline of 500, scrolling to 560 gives -60 and hides, and
     * the baseline becomes 560; then scrolling to 520 gives 40 and nothing changes.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (!dragging) {
            return;
        }

        // A new drag measures from its own first position, not from where an earlier drag ended.
        if (firstScroll) {
            lastScrollY = scrollY;
        }

        int toolbarHeight = toolbar.getHeight();
        int minToggleHeight = toolbarHeight / 2;

        if (scrollY < toolbarHeight) {
            showToolbar();
            return;
        }

        int dist = lastScrollY - scrollY;
        if (dist > minToggleHeight) {
            showToolbar();
        } else if (dist < -minToggleHeight) {
            hideToolbar();
        } else {
            return;
        }
        lastScrollY = scrollY;
    }

    private boolean isToolbarShown() {
        return toolbarShown;
    }

    private boolean isToolbarHidden() {
        return !isToolbarShown();
    }

    /**
     * Cancels any running header animation before animating back to 0 over 200 ms; if the header
     * is already at 0, only the flag changes.
     */
    private void showToolbar() {
        if (isToolbarHidden()) {
            if (ViewHelper.getTranslationY(headerView) != 0) {
                ViewPropertyAnimator.animate(headerView).cancel();
                ViewPropertyAnimator.animate(headerView).translationY(0).setDuration(200).start();
            }
            toolbarShown = true;
        }
    }

    private void hideToolbar() {
        if (isToolbarShown()) {
            // The header moves up by exactly the toolbar's height.
            float target = -toolbar.getHeight();
            if (ViewHelper.getTranslationY(headerView) != target) {
                ViewPropertyAnimator.animate(headerView).cancel();
                ViewPropertyAnimator.animate(headerView).translationY(target).setDuration(200).start();
            }
            toolbarShown = false;
        }
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Fills the views prepared by setupView with the article; a null article changes nothing. Text
     * and URL fields pass through nullToEmpty, so null values display as empty text. Afterwards
     * the view scrolls to the top and the toolbar is shown, so a new article never opens partway
     * down the page.
     */
    public void showArticle(Article article) {
        if (article == null) {
            return;
        }

        // WebView.resumeTimers acts on every WebView in the process, so a throwaway instance is
        // enough to restart timers that may have been paused.
        new WebView(activity).resumeTimers();

        title = nullToEmpty(article.title);
        url = nullToEmpty(article.url);

        switch (AppController.getInstance().settings.getStyle()) {
            case SIMPLE:
                titleView.setText(title);
                authorView.setText(nullToEmpty(article.author));
                dateView.setText(AppUtils.formatTimestamp(getContext(), article.date));
                mainTextView.setText(nullToEmpty(article.text));
                loadImage(mainImageView, article.imageUrl);
                break;
            case FIXED:
            default:
                // A short Loading page replaces the previous article's content at once, before the
                // real URL starts loading.
                webView.loadDataWithBaseURL(null, "<html><body>Loading...</body></html>", "text/html", "utf-8", null);
                loadUrl(url, webView);
        }

        if (scrollView != null) {
            scrollView.fullScroll(View.FOCUS_UP);
        }

        showToolbar();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browser, container, false);

        headerView = rootView.findViewById(R.id.header);

        toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
        // A back arrow is added only when the host is not ListActivity. Its intent flags bring the
        // existing ListActivity to the front and clear the activities above it, instead of
        // stacking a new copy.
        if (activity.getClass() != ListActivity.class) {
            toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(activity, ListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        }
        toolbar.inflateMenu(R.menu.browser);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                switch (id) {
                    case R.id.action_font_size:
                        AppController.updateFontSizeMenu(item);
                        break;
                    case R.id.action_font_size_xsmall:
                    case R.id.action_font_size_small:
                    case R.id.action_font_size_medium:
                    case R.id.action_font_size_large:
                    case R.id.action_font_size_xlarge:
                        // fontSizeNames must already be filled by AppSettings.init for this lookup
                        // to work. Restarts happen only when the size actually changed: the list
                        // activity always restarts, and in single-panel mode this host activity
                        // restarts too, because in two-panel mode ListFragment adds this fragment
                        // inside the list activity itself.
                        if (AppSettings.setFontSize(AppSettings.fontSizeNames.get(id))) {
                            AppController.restartActivity(AppController.getInstance().getListActivity());
                            if (!AppController.getInstance().hasMultiPanels()) {
                                AppController.restartActivity(activity);
                            }
                        }
                        break;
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
                    default:
                        break;
                }

                return false;
            }
        });

        // The view is built only when a selected article with a non-null title exists; otherwise
        // the layout is returned with nothing set up.
        Article article = AppController.getInstance().getSelectedItem();
        if (article != null && article.title != null) {
            setupView(rootView, article);
            showArticle(article);
        }

        return rootView;
    }
}
