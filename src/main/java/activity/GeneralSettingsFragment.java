/*
 * Shows the general settings switches backed by the GENERAL_SETTINGS shared preferences file and
 * records that something changed. The file name is set before inflating, so the widgets read and
 * write that file rather than the default one. Between onCreate and onDestroy a listener sets a
 * static flag, which outlives the fragment until another caller clears it.
 */
package activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import constants.AppConstants;

import notificon.gsy.com.notificon.R;

/**
 * The general settings' switches, kept in the GENERAL_SETTINGS store. Any change sets the changed
 * flag, on which GenConfigSettingsActivity restarts the TTS service or job.
 */
public class GeneralSettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Static so that another screen can read and reset it after this fragment is gone; nothing in
     * this class clears it.
     */
    private static boolean changed = false;

    public static boolean isChanged() {
        return changed;
    }

    public static void setChanged(boolean value) {
        changed = value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(AppConstants.GENERAL_SETTINGS);
        addPreferencesFromResource(R.xml.general_settings);
        // Registered on the same file the widgets write, so every change made on this screen
        // reaches onSharedPreferenceChanged.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setChanged(true);
    }
}
