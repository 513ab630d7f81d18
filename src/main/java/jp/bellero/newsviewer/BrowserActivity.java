package jp.bellero.newsviewer;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import jp.bellero.impressviewer.R;
import jp.bellero.tools.AnalyticsTracker;

/**
 * Shows the selected article in a BrowserFragment, which brings its own toolbar.
 */
public class BrowserActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppController.getFontSizeTheme());
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_browser);
        AppController.applyOrientation(this);
        AnalyticsTracker.getInstance().trackScreen("BrowserActivity");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new BrowserFragment())
                    .commit();
        }
    }
}
