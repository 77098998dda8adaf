/*
 * Builds the per-app settings page from the launching intent and keeps one AppNotifSettings object
 * in step with its lists and switches. onCreate reads the package name from the intent and loads
 * that package's saved settings, or fresh defaults. It hands them to the host, which must be a
 * ConfigSettingsActivity because of the cast, and then fills the sound list, the voice list and
 * the switches from them. Every widget registers this fragment as its change listener, so
 * onPreferenceChange edits the shared settings object and writes the whole object back under the
 * package name at once.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import constants.AppConstants;

import models.AppNotifSettings;
import models.RingtoneItem;

import java.util.List;

import notificon.gsy.com.notificon.R;

import utilities.NotificationUtils;
import utilities.PreferenceStore;

/**
 * The per-app page: shows the settings of the package the list sent, and saves each change at
 * once in the per-app store.
 */
public class ConfigSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Set in onCreate and read by onPreferenceChange; packageName is also the key the settings are
     * stored under.
     */
    private String packageName = null;
    private AppNotifSettings settings = null;
    private PreferenceStore store = null;
    /**
     * Kept so that a chosen id can be mapped back to its RingtoneItem in onPreferenceChange.
     */
    private List<RingtoneItem> ringtones = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        packageName = intent.getStringExtra(AppConstants.PACKAGE_KEY);
        activity.setTitle(intent.getStringExtra(AppConstants.LABEL_KEY));

        store = new PreferenceStore(activity, AppConstants.APP_SETTINGS);
        // A package never saved before yields null here and gets default settings: alerts off, no
        // sound id and the NO_VOICE phrase.
        settings = store.getObject(packageName);
        if (settings == null) {
            settings = new AppNotifSettings();
        }
        ((ConfigSettingsActivity) activity).setSettings(packageName, settings,
                intent.getBooleanExtra("Is during refined search", false),
                intent.getStringExtra("Search string"));

        // The XML must be inflated before the findPreference calls below, which look up keys it
        // declares.
        addPreferencesFromResource(R.xml.config_settings);

        // The sound is chosen among the notification sounds, the device's default at first.
        ringtones = NotificationUtils.getRingtones(activity);
        // names and ids stay index-aligned, so entry i shows the title of ringtones[i] and stores
        // its id as the list's value.
        String[] names = new String[ringtones.size()];
        String[] ids = new String[ringtones.size()];
        for (int i = 0; i < ringtones.size(); i++) {
            names[i] = ringtones.get(i).getName();
            ids[i] = ringtones.get(i).getId();
        }
        // A null id means no sound has been chosen yet. The default ringtone replaces the whole
        // item, so the sound-on flag is copied onto it first to keep the switch's state. Without a
        // default ringtone the id stays null.
        if (settings.getSoundSettings().getId() == null) {
            RingtoneItem defaultRingtone = NotificationUtils.getDefaultRingtone(activity);
            if (defaultRingtone != null) {
                defaultRingtone.setEnabled(settings.getSoundSettings().isEnabled());
                settings.setSoundSettings(defaultRingtone);
            }
        }
        ListPreference sound = (ListPreference) findPreference("sound_choice");
        sound.setEntries(names);
        sound.setEntryValues(ids);
        sound.setValue(settings.getSoundSettings().getId());

        // Each phrase is both label and stored value, in VOICE_MAP's insertion order, so the saved
        // voice is always one of the map's values.
        String[] voices = AppConstants.VOICE_MAP.values().toArray(new String[0]);
        ListPreference voice = (ListPreference) findPreference("voice_choice");
        voice.setEntries(voices);
        voice.setEntryValues(voices);
        voice.setValue(settings.getVoiceSettings().getVoice());

        // These keys must match the cases in onPreferenceChange. Any key missing there falls into
        // its default branch, which sets the Do Not Disturb flag.
        setSwitch("alerts_on", settings.isEnabled());
        setSwitch("sound_on", settings.getSoundSettings().isEnabled());
        setSwitch("voice_on", settings.getVoiceSettings().isVoiceEnabled());
        setSwitch("schedule_on", settings.getScheduleSettings().isEnabled());
        setSwitch("blocked_out", settings.getScheduleSettings().isBlockedOut());
        setSwitch("ignore_silent", settings.ignoresSilentMode());
        setSwitch("ignore_dnd", settings.ignoresDoNotDisturb());
        sound.setOnPreferenceChangeListener(this);
        voice.setOnPreferenceChangeListener(this);
    }

    /**
     * The key must name a SwitchPreference in config_settings, because of the cast.
     */
    private void setSwitch(String key, boolean checked) {
        SwitchPreference preference = (SwitchPreference) findPreference(key);
        preference.setChecked(checked);
        preference.setOnPreferenceChangeListener(this);
    }

    /**
     * Applies the change to the app's settings and saves them.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The Boolean casts rely on the key being a switch; only sound_choice and voice_choice
        // carry String values. A new preference key without a case would land in default and be
        // stored as the Do Not Disturb flag.
        switch (preference.getKey()) {
            case "alerts_on":
                settings.setEnabled((Boolean) newValue);
                break;
            case "sound_on":
                settings.getSoundSettings().setEnabled((Boolean) newValue);
                break;
            case "sound_choice":
                // The chosen ringtone takes over the current sound-on state, because
                // setSoundSettings replaces the whole item. For example, choosing Ding while sound
                // is on stores Ding with enabled true. An id that is not in the list changes
                // nothing.
                for (RingtoneItem ringtone : ringtones) {
                    if (ringtone.getId().equals(newValue)) {
                        ringtone.setEnabled(settings.getSoundSettings().isEnabled());
                        settings.setSoundSettings(ringtone);
                    }
                }
                break;
            case "voice_on":
                settings.getVoiceSettings().setEnabled((Boolean) newValue);
                break;
            case "voice_choice":
                settings.getVoiceSettings().setVoice((String) newValue);
                break;
            case "schedule_on":
                settings.getScheduleSettings().setEnabled((Boolean) newValue);
                break;
            case "blocked_out":
                settings.getScheduleSettings().setBlockedOut((Boolean) newValue);
                break;
            case "ignore_silent":
                settings.setIgnoreSilentMode((Boolean) newValue);
                break;
            default:
                settings.setDndEnabled((Boolean) newValue);
        }
        // The whole object is rewritten on every change. Returning true lets the widget keep its
        // new value.
        store.setObject(packageName, settings);
        return true;
    }
}
