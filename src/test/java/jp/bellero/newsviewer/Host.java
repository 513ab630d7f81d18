package jp.bellero.newsviewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import jp.bellero.impressviewer.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.FeedServer;
import standin.UnpaidBillingService;

/**
 * The host's part, as the device and the Play Store would do it: the feed stand-in on loopback,
 * the API URL setting, Picasso's provider and the billing service. The app's tests extend it.
 */
public abstract class Host {
    public static FeedServer feed;
    public static File feedFolder;
    public static UnpaidBillingService billing;
    public static Throwable crashed;

    /** Starts the feed stand-in once and gives its URL, before the Application is created. */
    @BeforeClass
    public static synchronized void startFeed() throws IOException {
        if (feed == null) {
            feedFolder = Files.createTempDirectory("feed").toFile();
            feed = new FeedServer(feedFolder);
            System.setProperty("newsviewer.api_url", feed.url());
            // As on a device: Retrofit hands its answers to the main looper only on a VM named Dalvik.
            System.setProperty("java.vm.name", "Dalvik");
            // As on a device, the platform's handler of uncaught exceptions is there before the app's.
            Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> crashed = exception);
        }
    }

    /** Serves the sample feed that ships in stubs/feed, and nothing else. */
    public static void serveSampleFeed() throws IOException {
        clearFeed();
        for (File file : new File("stubs/feed").listFiles()) {
            Files.copy(file.toPath(), new File(feedFolder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void clearFeed() {
        for (File file : feedFolder.listFiles()) {
            file.delete();
        }
        feed.requests.clear();
    }

    public static void writeFeed(String name, String json) throws IOException {
        Files.write(new File(feedFolder, name + ".json").toPath(), json.getBytes("UTF-8"));
    }

    /** Serves info.json naming these categories: id, title "Title id", colour #123456, base_url the feed's. */
    public static void writeInfo(String apiUrl, String... ids) throws IOException {
        StringBuilder items = new StringBuilder();
        for (String id : ids) {
            items.append(items.length() == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"title\":\"Title ")
                    .append(id).append("\",\"color\":\"#123456\",\"base_url\":\"").append(feed.url())
                    .append("\",\"logo_url\":\"").append(feed.url()).append("logo.png\"}");
        }
        writeFeed("info", "{" + (apiUrl == null ? "" : "\"api_url\":\"" + apiUrl + "\",") + "\"items\":[" + items + "]}");
    }

    /** One article's JSON, dated ageSeconds ago; a null author or color is left out, and with no author the thumbnail too. */
    public static String article(String id, String category, String author, String color, long ageSeconds) {
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US) {{
            setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        }}.format(new java.util.Date(System.currentTimeMillis() - ageSeconds * 1000));
        return "{\"id\":\"" + id + "\",\"category_id\":\"" + category + "\",\"title\":\"Title " + id + "\","
                + (author == null ? "" : "\"author\":\"" + author + "\",") + (color == null ? "" : "\"color\":\"" + color + "\",")
                + (author == null ? "" : "\"thumbnail_url\":\"" + id + ".png\",") + "\"url\":\"" + id + ".html\",\"date\":\"" + date + "\"}";
    }

    public static void writeCategory(String id, java.util.List<String> articles) throws IOException {
        writeFeed(id, "{\"id\":\"" + id + "\",\"items\":[" + String.join(",", articles) + "]}");
    }

    /** Starts ListActivity as the launcher would, and waits until its tabs are set from the category list. */
    public static ActivityController<ListActivity> startList() {
        return startList(new UnpaidBillingService());
    }

    public static ActivityController<ListActivity> startList(UnpaidBillingService service) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        billing = service;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(bind,
                        new ComponentName("com.android.vending", "BillingService"), billing);
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class).setup();
        idleUntil(() -> ((ViewPager) controller.get().findViewById(R.id.pager)).getAdapter() != null);
        return controller;
    }

    /** Shows tab i, as a swipe would, and gives its list once its fragment's view is made. */
    public static ListView showTab(ListActivity activity, int tab) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
        idleUntil(() -> fragment(activity, tab) != null && fragment(activity, tab).getView() != null);
        return (ListView) fragment(activity, tab).getView().findViewById(R.id.listView);
    }

    public static ListFragment fragment(ListActivity activity, int tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ListFragment && fragment.getArguments().getInt("ARG_SECTION_NUMBER") == tab) {
                return (ListFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Lets the requests that a test started end in that test, so that no answer reaches the next
     * test's application: steps until the feed has had no new request for 40 steps.
     */
    @After
    public void settle() {
        int seen = -1;
        for (int quiet = 0; quiet < 40; quiet++) {
            if (feed.requests.size() != seen) {
                seen = feed.requests.size();
                quiet = 0;
            }
            step();
        }
    }

    /** Steps until the condition holds; ten seconds at most. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            step();
        } while (!condition.getAsBoolean());
    }

    /** Runs the main looper 5 ms on, and gives the other threads (feed, HTTP, Picasso) 5 ms. */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
