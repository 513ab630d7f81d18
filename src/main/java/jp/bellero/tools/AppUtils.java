/*
 * Static helpers that keep times as whole seconds since the Unix epoch, turning them into
 * milliseconds only for Android date formatting and out of parsed ISO-8601 strings. They also join
 * relative URLs onto a base, show a load-error toast for a category, and check ages against a
 * limit.
 */
package jp.bellero.tools;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.bellero.impressviewer.R;
import jp.bellero.newsviewer.data.Category;

public class AppUtils {
    
    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
    
    public static long currentTimeSeconds() {
        return new Date().getTime() / 1000;
    }
    
    /**
     * Rounds the current time down to a multiple of the interval: now 1000 with interval 300 gives
     * 1000 - 100 = 900. An interval of zero throws ArithmeticException from the remainder.
     */
    public static long floorToInterval(long intervalSeconds) {
        long now = new Date().getTime() / 1000;
        return now - now % intervalSeconds;
    }
    
    public static String formatTimestamp(Context context, long timestamp) {
        return DateUtils.formatDateTime(context, timestamp * 1000,
                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
    }
    
    public static String buildUrl(String baseUrl, String url) {
        if (isBlank(url)) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1); // remove "/"
            }
            if (!url.startsWith("/")) {
                baseUrl = baseUrl + '/'; // add "/"
            }
            url = baseUrl + url;
        }
        // Only spaces are escaped; every other character is left as it is.
        return url.replace(" ", "%20"); // encode spaces
    }
    
    public static void showLoadError(Context context, String logTag, Category category, String errorMessage) {
        try {
            // Any exception here, such as one from a null category, is caught below and goes only
            // to the log, with no toast.
            String app = "[" + context.getResources().getString(R.string.app_name) + ":" + category.title + "] ";
            String message = app + context.getResources().getString(R.string.error_cannot_load_data);
            AppLog.logTagged(logTag, message);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            AppLog.logTagged(logTag, "Unkown error: " + errorMessage + " " + e.getMessage());
        }
    }
    
    public static boolean isExpired(long timestamp, long expiration) {
        return exceedsAge(currentTimeSeconds(), timestamp, expiration);
    }
    
    public static boolean exceedsAge(long target, long timestamp, long maxAge) {
        // The comparison is strict, so an age of exactly maxAge does not count as exceeded.
        return target - timestamp > maxAge;
    }
    
    public static boolean isBlank(String str) {
        return str == null || str.trim().equals("");
    }
    
    public static Date parseIso8601Date(String dateString) throws ParseException {
        // A trailing "Z" is matched as literal text and read as GMT through the parser's time
        // zone. Any other ending must be a numeric offset for the Z pattern.
        String format = dateString.endsWith("Z") ? "yyyy-MM-dd'T'HH:mm:ss'Z'" : "yyyy-MM-dd'T'HH:mm:ssZ";
        return parseDate(format, dateString);
    }
    
    public static Date parseDate(String format, String dateString) throws ParseException {
        // A new formatter is built on each call, and Locale.US keeps digit parsing independent of
        // the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.parse(dateString);
    }
    
    public static long parseTimestamp(String dateString) {
        // Returns 0 when the string cannot be parsed. Only ParseException is caught here.
        long d = 0;
        try {
            d = AppUtils.parseIso8601Date(dateString).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }
}
