/*
 * Preference screen loaded from R.xml.settings that shows each list choice as its summary, runs
 * the donation purchase, and shows the app version and a privacy policy link. The hosting activity
 * is stored in onAttach, which runs before onCreatePreferences, so the init steps can use it. A
 * shared-preferences listener is live only between onResume and onPause and pushes orientation and
 * font size changes to both this activity and the list activity that AppController holds.
 */
package jp.bellero.newsviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import jp.bellero.impressviewer.R;
import jp.bellero.tools.AdmobLayout;
import jp.bellero.tools.AppLog;
import jp.bellero.tools.BillingManager;

public class SettingsFragment extends PreferenceFragmentCompat {

    private Activity activity;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings);
        initOrientation();
        initFontSize();
        initDonation();
        initVersion();
        initPrivacyPolicy();
    }

    /**
     * Shows the label of the selected entry as the summary; the key must name a ListPreference in
     * the settings XML or the cast fails, and getEntry gives null when the stored value matches no
     * entry.
     */
    private void updateListSummary(String key) {
        ListPreference preference = (ListPreference) findPreference(key);
        preference.setSummary(preference.getEntry());
    }

    private void initOrientation() {
        updateListSummary("orientation");
    }

    private void initFontSize() {
        updateListSummary("font_size");
    }

    /**
     * A user who has donated gets the thank-you summary and no click handler; otherwise a click
     * starts the purchase and the callback decides the outcome.
     */
    private void initDonation() {
        final Preference prefDonation = findPreference("donation");

        if (BillingManager.getInstance().hasDonated())
            prefDonation.setSummary(R.string.settings_donation_summary_thank_you);
        else {
            prefDonation.setSummary(R.string.settings_donation_summary_please);
            prefDonation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // The Runnable checks hasDonated again, since the purchase flow can end
                    // without a donation, in which case only a log line is written.
                    BillingManager.getInstance().purchaseDonation(activity, new Runnable() {
                        @Override
                        public void run() {
                            if (BillingManager.getInstance().hasDonated()) {
                                // On success the ad layouts in this activity and in the list
                                // activity are both turned off, and the listener is removed so
                                // later clicks start no new purchase.
                                AdmobLayout admob = activity.findViewById(R.id.admob);
                                admob.setAvailable(false);
                                AdmobLayout admobList = AppController.getInstance().getListActivity().findViewById(R.id.admob);
                                admobList.setAvailable(false);

                                preference.setOnPreferenceClickListener(null);
                                preference.setSummary(R.string.settings_donation_summary_thank_you);
                            } else {
                                AppLog.logTagged("SettingsFragment", "donation error.");
                            }
                        }
                    });
                    // Returning false reports the click as not handled by this listener.
                    return false;
                }
            });
        }
    }

    private void initVersion() {
        PackageManager pm = activity.getPackageManager();
        // Starts empty, so a failed lookup still gives a title ending in " v".
        String versionName = "";

        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findPreference("version").setTitle(getResources().getString(R.string.app_name) + " v" + versionName);
    }

    private void initPrivacyPolicy() {
        findPreference("privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the address from resources in whatever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(getResources().getString(R.string.privacy_policy_uri));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the register call in onResume, so the listener fires only while this screen
        // is in front.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * An orientation change refreshes its summary and is applied to both activities at once; a
     * font size change restarts the list activity first and then this one.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("orientation")) {
                updateListSummary(key);
                AppController.applyOrientation(activity);
                AppController.applyOrientation(AppController.getInstance().getListActivity());
            } else if (key.equals("font_size")) {
                AppController.restartActivity(AppController.getInstance().getListActivity());
                AppController.restartActivity(activity);
            } else if (key.equals("")) {
            }
        }
    };

}
