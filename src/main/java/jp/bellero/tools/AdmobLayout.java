/*
 * Hosts one ad banner inside a frame and picks the banner size from the frame's own measured
 * width. Each size change posts loadBanner to run after layout. loadBanner builds and loads the
 * banner only once a nonzero width is known and no banner exists yet. The host is expected to
 * forward resume, pause and destroy to this view, and setAvailable turns the banner on or off. The
 * held adView is the shared state: non-null means a banner is attached, and destroy resets it so a
 * later load can build a new one.
 */
package jp.bellero.tools;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobLayout extends FrameLayout
{
    private static final String logTag = AdmobLayout.class.getSimpleName();

    // banner view.
    private AdView adView;

    // available state.
    private boolean available = true;

    public AdmobLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * WebView timers are process-wide, so a throwaway WebView is created only to call
     * resumeTimers. Any failure, for example when no WebView can be created, is caught and passed
     * to the log.
     */
    private void resumeWebTimers() {
        try {
            WebView webView = new WebView(getContext());
            webView.resumeTimers();
        }
        catch (Exception ex) {
            AppLog.logTagged(logTag, "ex: " + ex.getMessage());
        }
    }

    private void pauseWebTimers() {
        try {
            WebView webView = new WebView(getContext());
            webView.pauseTimers();
        }
        catch (Exception ex) {
            AppLog.logTagged(logTag, "ex: " + ex.getMessage());
        }
    }

    /**
     * Returns without effect while unavailable, while a banner already exists, or before layout
     * has given a width.
     */
    public void loadBanner()
    {
        if (!available)
            return;
        if (adView != null)
            return; // already showing.

        // check window width.
        float fWidthDP = (getWidth() / getResources().getDisplayMetrics().density);
        // Zero width means layout has not run yet, and onSizeChanged will call again once it has.
        if (fWidthDP <= 0.0)
            return; // do notning.

        // show AdView.
        adView = new AdView(getContext());
        AppLog.logTagged(logTag, "ads window width: " + fWidthDP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // Width in dp decides the size. For example, 1440 px at density 2.0 gives 720 dp,
            // which is below 728 and so selects BANNER on newer systems.
            if (fWidthDP >= 728)
            {
                adView.setAdUnitId("YOUR_LEADERBOARD_AD_UNIT_ID");
                adView.setAdSize(AdSize.LEADERBOARD);
            }
            else
            {
                adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                adView.setAdSize(AdSize.BANNER);
            }
        }
        else
        {
            adView.setAdUnitId("YOUR_SMART_BANNER_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);
        }
        addView(adView);

        // load banner view.
        resumeWebTimers();
        // Timers are resumed before the request in case an earlier pause left them stopped.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    // load the banner once the width is known, after the layout pass.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable()
        {
            @Override
            public void run()
            {
                loadBanner();
            }
        });
    }

    public void resume()
    {
        if (adView != null)
        {
            resumeWebTimers();
            adView.resume();
        }
    }

    public void pause()
    {
        if (adView != null)
        {
            // The banner is paused before the process-wide WebView timers are stopped, the reverse
            // of resume, which restarts timers before resuming the banner.
            adView.pause();
            pauseWebTimers();
        }
    }

    public void destroy()
    {
        if (adView != null)
        {
            pauseWebTimers();
            removeView(adView);
            adView.destroy();
            // Clearing the field lets loadBanner or setAvailable(true) build a fresh banner later.
            adView = null;
        }
    }

    /**
     * Turning on loads only if the width is known and no banner exists. Turning off destroys the
     * banner, and loadBanner then refuses until it is turned on again.
     */
    public void setAvailable(boolean available) {
        this.available = available;
        if (this.available)
            loadBanner();
        else
            destroy();
    }
}
