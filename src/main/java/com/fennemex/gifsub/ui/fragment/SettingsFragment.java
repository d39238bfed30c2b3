/*
 * Shows the settings screen built from the preference_setting XML resource.
 */
package com.fennemex.gifsub.ui.fragment;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.fennemex.gifsub.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // This is set before the preferences are inflated so that they read and write the
        // app_settings file instead of the default one.
        getPreferenceManager().setSharedPreferencesName("app_settings");
        setPreferencesFromResource(R.xml.preference_setting, rootKey);
    }
}
