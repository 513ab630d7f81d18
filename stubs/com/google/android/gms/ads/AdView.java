/*
 * A plain View, where the real AdView is a ViewGroup. loadAd skips the real check, which throws
 * when the size or unit id is unset.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad service's banner view, which can't be had here: it shows nothing and keeps
 * what it was asked, for the tests to read.
 */
public class AdView extends View {
    public String adUnitId;
    public AdSize adSize;
    public AdRequest request;
    public String state = "new";

    public AdView(Context context) {
        super(context);
    }

    /** Takes the banner's height, as a loaded banner would. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), adSize == null ? 0 : (int) (adSize.height * density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        state = "loaded";
    }

    public void resume() {
        state = "resumed";
    }

    public void pause() {
        state = "paused";
    }

    public void destroy() {
        state = "destroyed";
    }
}
