package jp.bellero.newsviewer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.bellero.impressviewer.R;
import jp.bellero.tools.AdmobLayout;
import jp.bellero.tools.AnalyticsTracker;
import jp.bellero.tools.BillingManager;

/**
 * Hosts SettingsFragment above the ad banner, and hands purchase results to BillingManager.
 */
public class SettingsActivity extends AppCompatActivity {
    private AdmobLayout admob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppController.getFontSizeTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        AppController.applyOrientation(this);
        AnalyticsTracker.getInstance().trackScreen("SettingsActivity");

        admob = (AdmobLayout) findViewById(R.id.admob);
        if (BillingManager.getInstance().hasDonated()) {
            admob.setAvailable(false);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingManager.getInstance().onActivityResult(requestCode, resultCode, data);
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
        super.onDestroy();
    }
}
