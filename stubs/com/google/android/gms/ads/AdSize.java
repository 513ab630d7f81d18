/*
 * Sizes are read as public fields. SMART_BANNER's height is fixed at 50 here, where the real class
 * marks it auto-height (-2).
 */
package com.google.android.gms.ads;

/** Stand-in for the ad service's banner sizes, in dp; -1 is the full width. */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    public final int width;
    public final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
