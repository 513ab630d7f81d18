package jp.bellero.newsviewer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;

import java.util.Map;

import jp.bellero.impressviewer.R;
import jp.bellero.newsviewer.data.Article;
import jp.bellero.newsviewer.data.CategoryStore;
import jp.bellero.newsviewer.data.DefaultNewsRepository;
import jp.bellero.tools.AnalyticsTracker;
import jp.bellero.tools.BugReportHandler;

/**
 * The Application: holds the repository, its category store, the list activity and the selected
 * article, and sets up settings, analytics and the crash handler at start.
 */
public class AppController extends Application {
    private static AppController instance;

    public DefaultNewsRepository settings;
    private CategoryStore repository;
    ListActivity listActivity;
    private Article selectedItem;

    public static AppController getInstance() {
        return instance;
    }

    public static CategoryStore getRepository() {
        return instance.repository;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        repository = new CategoryStore();
        settings = new DefaultNewsRepository(this);
        AppSettings.init(this);
        AnalyticsTracker.getInstance().init(this);
        Thread.setDefaultUncaughtExceptionHandler(new BugReportHandler(this));
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isHoneycombOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public ListActivity getListActivity() {
        return listActivity;
    }

    /**
     * True when the list activity's layout has a container for the browser beside the list.
     */
    public boolean hasMultiPanels() {
        return listActivity != null && listActivity.findViewById(R.id.container) != null;
    }

    public Article getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Article selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * The theme attribute's dimension in dp, e.g. the theme's android:textSize of 16sp gives 16.
     */
    public int getThemeDimensionDp(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (TypedValue.complexToDimension(value.data, metrics) / metrics.density);
    }

    /**
     * The theme for the stored font size; each activity takes it before it is created.
     */
    public static int getFontSizeTheme() {
        switch (AppSettings.getFontSize()) {
            case "xsmall": return R.style.AppTheme_XSmall;
            case "small": return R.style.AppTheme_Small;
            case "large": return R.style.AppTheme_Large;
            case "xlarge": return R.style.AppTheme_XLarge;
            default: return R.style.AppTheme_Medium;
        }
    }

    /**
     * Checks the font size submenu item of the stored size.
     */
    public static void updateFontSizeMenu(MenuItem item) {
        // The items are exclusive: checking one unchecks the others.
        for (Map.Entry<Integer, String> entry : AppSettings.fontSizeNames.entrySet()) {
            if (entry.getValue().equals(AppSettings.getFontSize())) {
                item.getSubMenu().findItem(entry.getKey()).setChecked(true);
            }
        }
    }

    public static void restartActivity(Activity activity) {
        activity.recreate();
    }

    public static void applyOrientation(Activity activity) {
        switch (AppSettings.getOrientation()) {
            case "portrait":
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "landscape":
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
