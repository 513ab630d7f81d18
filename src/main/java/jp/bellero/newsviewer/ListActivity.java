package jp.bellero.newsviewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.bellero.impressviewer.R;
import jp.bellero.tools.AdmobLayout;
import jp.bellero.tools.AnalyticsTracker;
import jp.bellero.tools.BillingManager;
import jp.bellero.tools.BugReportHandler;
import jp.bellero.tools.SlidingTabLayout;

/**
 * The launcher: one tab of articles per category, the ad banner, and the menu to the settings.
 */
public class ListActivity extends AppCompatActivity {
    private AdmobLayout admob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppController.getFontSizeTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        AppController.getInstance().listActivity = this;
        AppController.applyOrientation(this);
        AnalyticsTracker.getInstance().trackScreen("ListActivity");
        AnalyticsTracker.getInstance().trackOrientation();

        admob = (AdmobLayout) findViewById(R.id.admob);
        BillingManager.getInstance().connect(this, new Runnable() {
            @Override
            public void run() {
                if (BillingManager.getInstance().hasDonated()) {
                    admob.setAvailable(false);
                }
            }
        });
        BugReportHandler.showBugReportDialog(this);
        AppController.getInstance().settings.loadCategories();
    }

    /**
     * Called by the repository once the category list is in (or could not be loaded).
     */
    public void onCategoriesLoaded() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return ListFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return AppController.getRepository().getCategoryCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return AppController.getRepository().getCategory(position).title;
            }
        });
        ((SlidingTabLayout) findViewById(R.id.sliding_tabs)).setViewPager(pager);
    }

    /**
     * Shows the top of the list, where new articles come in.
     */
    public void adjustListViewScrollPosition(View rootView) {
        ((ListView) rootView.findViewById(R.id.listView)).setSelection(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        admob.resume();
    }

    @Override
    protected void onPause() {
        admob.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        admob.destroy();
        BillingManager.getInstance().disconnect();
        super.onDestroy();
    }
}
