/*
 * Holds one app's schedule: the page's on and block-out switches, plus the allowed days and times
 * from the dialog. The switches start off and are set after construction, which is how
 * AppNotifSettings.setScheduleRule carries them over to a new rule.
 */
package models;

/**
 * When an app may alert: on or off, blocked out altogether, or allowed on the given days (Sunday
 * first) between start and end ("H:m"); always allowed when no times are set.
 */
public class ScheduleRule {
    private boolean enabled = false;
    private boolean blockedOut = false;
    private boolean useDefaultSchedule = true;
    /**
     * alwaysAllowed, the times and the days are fixed at construction. Times are text as "H:m", so
     * 22:00 is "22:0". The days are indexed Sunday first, so index 1 is Monday.
     */
    private boolean alwaysAllowed;
    private String startTime;
    private String endTime;
    private boolean[] daysOfWeek;

    public ScheduleRule(boolean alwaysAllowed, String startTime, String endTime, boolean[] daysOfWeek) {
        this.alwaysAllowed = alwaysAllowed;
        this.startTime = startTime;
        this.endTime = endTime;
        this.daysOfWeek = daysOfWeek;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isBlockedOut() {
        return blockedOut;
    }

    public void setBlockedOut(boolean blockedOut) {
        this.blockedOut = blockedOut;
    }

    public void setUseDefaultSchedule(boolean useDefaultSchedule) {
        this.useDefaultSchedule = useDefaultSchedule;
    }

    public boolean isAlwaysAllowed() {
        return alwaysAllowed;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean[] getDaysOfWeek() {
        return daysOfWeek;
    }
}
