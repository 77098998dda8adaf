/*
 * Holds one app's alert choices as a single object that the per-app page edits in place and saves
 * whole. A fresh object has alerts, both overrides and the sound and voice flags off. It has no
 * sound id, uses the NO_VOICE phrase, and has an always-allowed schedule with no times or days.
 */
package models;

/**
 * One app's alert settings: alerts on, its sound, its spoken phrase, its schedule, and whether it
 * alerts in silent mode and under Do Not Disturb.
 */
public class AppNotifSettings {
    private boolean enabled = false;
    private boolean ignoreSilentMode = false;
    private boolean ignoreDoNotDisturb = false;
    private RingtoneItem soundSettings = new RingtoneItem(null, null);
    private RingtoneSettings voiceSettings = new RingtoneSettings();
    /**
     * Always allowed, with null times and days, until the schedule dialog supplies a rule.
     */
    private ScheduleRule scheduleSettings = new ScheduleRule(true, null, null, null);

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean ignoresSilentMode() {
        return ignoreSilentMode;
    }

    public void setIgnoreSilentMode(boolean ignoreSilentMode) {
        this.ignoreSilentMode = ignoreSilentMode;
    }

    public boolean ignoresDoNotDisturb() {
        return ignoreDoNotDisturb;
    }

    /**
     * This sets the ignore-Do-Not-Disturb flag that ignoresDoNotDisturb returns.
     */
    public void setDndEnabled(boolean ignoreDoNotDisturb) {
        this.ignoreDoNotDisturb = ignoreDoNotDisturb;
    }

    public RingtoneItem getSoundSettings() {
        return soundSettings;
    }

    public void setSoundSettings(RingtoneItem soundSettings) {
        this.soundSettings = soundSettings;
    }

    public RingtoneSettings getVoiceSettings() {
        return voiceSettings;
    }

    public ScheduleRule getScheduleSettings() {
        return scheduleSettings;
    }

    /**
     * A new rule from the schedule dialog keeps the page's schedule-on and block-out switches.
     */
    public void setScheduleRule(ScheduleRule rule) {
        // Copying the two switches stops a rule from the dialog from resetting them. For example,
        // with the schedule on and blocked out, the new rule arrives with both flags false and is
        // stored with both true. A null rule is stored as it is.
        if (rule != null && scheduleSettings != null) {
            rule.setEnabled(scheduleSettings.isEnabled());
            rule.setBlockedOut(scheduleSettings.isBlockedOut());
        }
        scheduleSettings = rule;
    }
}
