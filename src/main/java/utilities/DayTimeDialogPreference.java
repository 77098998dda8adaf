/*
 * A dialog preference for editing one app's spoken-alert schedule: an always-allow checkbox, start
 * and end time pickers, and seven day toggles. onCreateDialogView inflates the layout, reads the
 * preference key and AppNotifSettings from the hosting ConfigSettingsActivity, and loads any saved
 * ScheduleRule into the widgets. Listeners on the pickers, the day toggles and the checkbox keep
 * the checkbox, the picker backgrounds and the status text consistent with each other. When OK is
 * pressed, onClick checks the choices. If they are rejected, it keeps the dialog open by setting
 * the dialog's private mShowing flag through reflection. Otherwise it writes a new ScheduleRule
 * both to PreferenceStore and back to the activity.
 */
package utilities;

import activity.ConfigSettingsActivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import constants.AppConstants;

import models.AppNotifSettings;
import models.ScheduleRule;

import java.lang.reflect.Field;

import notificon.gsy.com.notificon.R;

/**
 * Custom preference dialog which displays a dialog showing the day-time selection view for each
 * individual app spoken alert configuration
 */
public class DayTimeDialogPreference extends DialogPreference {
    private CheckBox alwaysAllowBox = null;
    private TimePicker startTimePicker = null, endTimePicker = null;
    private ToggleButton sundayButton = null, mondayButton = null, tuesdayButton = null,
            wednesdayButton = null, thursdayButton = null, fridayButton = null, saturdayButton = null;
    private TextView statusText = null;
    /**
     * Must be a ConfigSettingsActivity, because saveSchedule and onCreateDialogView cast it to
     * that type and to Activity.
     */
    private Context context = null;
    private String prefKey = null;
    /**
     * The settings object being edited. onClick changes its rule in place before it is saved.
     */
    private AppNotifSettings scheduleStore = null;
    private View dialogView = null;

    public DayTimeDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The framework does not store a value for this preference; saveSchedule does all the
        // saving.
        setPersistent(false);
        this.context = context;
    }

    /**
     * Apply styling to the day toggle button based on its selected state
     * @param btn day toggle button
     */
    private void styleDayButton(ToggleButton btn) {
        // Sunday is italic in both states so that it stays visually distinct from the other days.
        if (btn.isChecked()) {
            btn.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            btn.setBackgroundResource(R.drawable.day_btn_checked);
            if (btn.getId() == R.id.sundayBtn) {
                btn.setTypeface(null, Typeface.BOLD_ITALIC);
            } else {
                btn.setTypeface(null, Typeface.BOLD);
            }
        } else {
            btn.setTextColor(Color.BLACK);
            btn.setBackgroundResource(R.drawable.day_btn_unchecked);
            if (btn.getId() == R.id.sundayBtn) {
                btn.setTypeface(null, Typeface.ITALIC);
            } else {
                btn.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Build a list storing the days of the week, starting with Sunday, denoting whether the
     * corresponding days have been selected for this alert
     * @return array of the checked states of the days of the week
     */
    private boolean[] getCheckedDays() {
        // Index 0 is Sunday and 6 is Saturday. onCreateDialogView reads saved arrays back in the
        // same order.
        return new boolean[] {sundayButton.isChecked(), mondayButton.isChecked(),
                tuesdayButton.isChecked(), wednesdayButton.isChecked(), thursdayButton.isChecked(),
                fridayButton.isChecked(), saturdayButton.isChecked()};
    }

    /**
     * Fetch the day name of the day toggle button. This is displayed in the Toast
     * message when the button is long pressed.
     * @param btn day toggle button
     * @return day name of the button
     */
    private String getDayName(ToggleButton btn) {
        // An id that matches no day leaves the name empty, so the toast reads just " selected" or
        // " deselected".
        String dayName = "";

        switch (btn.getId()) {
            case R.id.sundayBtn:
                dayName = "Sunday";
                break;
            case R.id.mondayBtn:
                dayName = "Monday";
                break;
            case R.id.tuesdayBtn:
                dayName = "Tuesday";
                break;
            case R.id.wednesdayBtn:
                dayName = "Wednesday";
                break;
            case R.id.thursdayBtn:
                dayName = "Thursday";
                break;
            case R.id.fridayBtn:
                dayName = "Friday";
                break;
            case R.id.saturdayBtn:
                dayName = "Saturday";
                break;
            default:
        }

        return dayName;
    }

    /**
     * Utility method to reset both time pickers to 00:00
     */
    private void resetTimes() {
        // setHour and setMinute exist from API 23; older devices use the deprecated setCurrentHour
        // and setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startTimePicker.setHour(0);
            startTimePicker.setMinute(0);
            endTimePicker.setHour(0);
            endTimePicker.setMinute(0);
        } else {
            startTimePicker.setCurrentHour(0);
            startTimePicker.setCurrentMinute(0);
            endTimePicker.setCurrentHour(0);
            endTimePicker.setCurrentMinute(0);
        }
        startTimePicker.setIs24HourView(true);
        endTimePicker.setIs24HourView(true);
    }

    /**
     * Utility method to save the shared preference
     */
    private void saveSchedule() {
        // Writes the settings to disk under prefKey, then passes the same object to the activity
        // so its in-memory copy matches what was saved.
        new PreferenceStore((Activity) context, AppConstants.PREFS_NAME)
                .setObject(prefKey, scheduleStore);
        ((ConfigSettingsActivity) context).setSettings(prefKey, scheduleStore);
    }

    /**
     * Utility method which checks if the given time interval is valid. The interval is invalid iff
     * the start time equals the end time.
     * @return true if the interval is valid
     */
    private boolean hasValidInterval() {
        int startHour = 0, startMinute = 0, endHour = 0, endMinute = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startHour = startTimePicker.getHour();
            startMinute = startTimePicker.getMinute();
            endHour = endTimePicker.getHour();
            endMinute = endTimePicker.getMinute();
        } else {
            startHour = startTimePicker.getCurrentHour();
            startMinute = startTimePicker.getCurrentMinute();
            endHour = endTimePicker.getCurrentHour();
            endMinute = endTimePicker.getCurrentMinute();
        }

        // Only equal start and end times count as invalid. For example, 9:30 to 9:30 is rejected,
        // while 22:00 to 6:00 passes, so intervals that run past midnight are allowed.
        return !((startHour == endHour) && (startMinute == endMinute));
    }

    /**
     * Method which checks all of the days of the week
     */
    private void checkAllDays() {
        // setChecked does not fire the click listener, so the styling has to be applied by hand
        // after checking the days.
        sundayButton.setChecked(true);
        mondayButton.setChecked(true);
        tuesdayButton.setChecked(true);
        wednesdayButton.setChecked(true);
        thursdayButton.setChecked(true);
        fridayButton.setChecked(true);
        saturdayButton.setChecked(true);
        styleDayButton(sundayButton);
        styleDayButton(mondayButton);
        styleDayButton(tuesdayButton);
        styleDayButton(wednesdayButton);
        styleDayButton(thursdayButton);
        styleDayButton(fridayButton);
        styleDayButton(saturdayButton);
    }

    /**
     * Utility method to find out the days of the week toggle button's checked state
     * @return NONE_CHECKED, SOME_CHECKED, or ALL_CHECKED
     */
    private AppConstants.DayCheckState getCheckedState() {
        // The first test catches all seven unchecked, the second catches any unchecked, and only
        // all seven checked reaches ALL_CHECKED.
        if (!sundayButton.isChecked() && !mondayButton.isChecked() && !tuesdayButton.isChecked() &&
                !wednesdayButton.isChecked() && !thursdayButton.isChecked() && !fridayButton.isChecked() &&
                !saturdayButton.isChecked()) {
            return AppConstants.DayCheckState.NONE_CHECKED;
        } else if (!(sundayButton.isChecked() && mondayButton.isChecked() && tuesdayButton.isChecked() &&
                wednesdayButton.isChecked() && thursdayButton.isChecked() && fridayButton.isChecked() &&
                saturdayButton.isChecked())) {
            return AppConstants.DayCheckState.SOME_CHECKED;
        } else {
            return AppConstants.DayCheckState.ALL_CHECKED;
        }
    }

    /**
     * Utility method to check if the interval is 24 hours
     * @return true if the interval is all-time
     */
    private boolean isAllTime() {
        // 00:00 to 00:00 means all-time. That interval also fails hasValidInterval, so callers
        // have to test for it separately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return startTimePicker.getHour() == 0 && startTimePicker.getMinute() == 0 &&
                    endTimePicker.getHour() == 0 && endTimePicker.getMinute() == 0;
        } else {
            return startTimePicker.getCurrentHour() == 0 && startTimePicker.getCurrentMinute() == 0 &&
                    endTimePicker.getCurrentHour() == 0 && endTimePicker.getCurrentMinute() == 0;
        }
    }

    /**
     * Display whether the selected time interval is valid
     */
    private void updateIntervalStatus() {
        String updatedText = "";

        // Order matters: 00:00 to 00:00 fails the first test, so it is reported as all-time rather
        // than invalid only because isAllTime is checked before the final branch.
        if (hasValidInterval()) {
            updatedText = "Valid time interval for alert";
        } else if (isAllTime()) {
            updatedText = "All-time alert";
        } else {
            updatedText = "Invalid time interval for alert";
        }

        // Text and colour are changed only when the message actually differs from what is shown.
        if (!(updatedText.equals(statusText.getText().toString()))) {
            statusText.setText(updatedText);

            // The colour depends on the exact message text, so any change to that string has to be
            // made here as well.
            if (updatedText.equals("Invalid time interval for alert")) {
                statusText.setTextColor(Color.RED);
            } else {
                statusText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
        }
    }

    /**
     * Click listener which saves the alert configuration to disk when the 'OK' button
     * is clicked
     * @param dialog dialog object
     * @param which action being performed
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ScheduleRule rule = null;

        // An earlier rejected OK press may have left the flag false. Without resetting it to true,
        // Cancel could not close the dialog.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // restore the showing flag so that the dialog can be dismissed
            try {
                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                // dialog closes since it is set to true
                field.set(dialog, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (which == DialogInterface.BUTTON_POSITIVE) {
            boolean validInterval = hasValidInterval();
            boolean allTime = isAllTime();
            AppConstants.DayCheckState checkState = getCheckedState();

            // With always-allow unchecked, a choice is rejected when no day is selected, or when
            // start equals end but is not 00:00. For example, Mon–Fri with 08:00–08:00 is
            // rejected, while Mon–Fri with 00:00–00:00 is accepted as all-time on those days. If
            // the reflection step fails, the exception is printed and the dialog closes as usual.
            if (!alwaysAllowBox.isChecked() && (!validInterval ||
                    (checkState == AppConstants.DayCheckState.NONE_CHECKED)) &&
                    ((checkState == AppConstants.DayCheckState.NONE_CHECKED) || !allTime)) {
                // No selected days takes priority in the message, because that case is rejected
                // whatever the times are.
                if (checkState == AppConstants.DayCheckState.NONE_CHECKED) {
                    Toast.makeText(context, "None of the days of the week have been " +
                            "selected. Please select days of the week to allow alerts", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Start time cannot be same as end time. Please set " +
                            "the values properly", Toast.LENGTH_SHORT).show();
                }
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // dialog stays open since it is set to false
                    field.set(dialog, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else {
                // restore the showing flag so that the dialog can be dismissed
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // dialog closes since it is set to true
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // write the new schedule into the settings
                if ((prefKey != null) && (scheduleStore != null)) {
                    String startTime = null, endTime = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Times are not zero-padded: 7:05 is stored as "7:5". Loading splits on
                        // ':' and uses parseInt, so the value still reads back correctly.
                        startTime = startTimePicker.getHour() + ":" + startTimePicker.getMinute();
                        endTime = endTimePicker.getHour() + ":" + endTimePicker.getMinute();
                    } else {
                        startTime = startTimePicker.getCurrentHour() + ":" + startTimePicker.getCurrentMinute();
                        endTime = endTimePicker.getCurrentHour() + ":" + endTimePicker.getCurrentMinute();
                    }

                    // 00:00–00:00 on all seven days is treated as always-allow. Checking the box
                    // here also fires its listener, which calls checkAllDays and resetTimes, but
                    // startTime and endTime have already been read.
                    if (allTime && (checkState == AppConstants.DayCheckState.ALL_CHECKED)) {
                        alwaysAllowBox.setChecked(true);
                    }
                    // if "always allow" checkbox is checked, then set interval to null
                    if ((alwaysAllowBox != null) && alwaysAllowBox.isChecked()) {
                        // An always-allow rule stores no times and no days. Loading treats null
                        // times as always-allow.
                        rule = new ScheduleRule(true, null, null, null);
                    } else if (!alwaysAllowBox.isChecked()) { // else set it to what has been set by user
                        rule = new ScheduleRule(false, startTime, endTime, getCheckedDays());
                    }
                    this.scheduleStore.setScheduleRule(rule);
                    // save the schedule to disk
                    saveSchedule();
                    Toast.makeText(context, "Schedule has been saved", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Method to actually create the DialogPreference view
     * @return DialogPreference view
     */
    @Override
    protected View onCreateDialogView() {
        // The result of the super call is not used; the dialog's view comes from inflating
        // day_time_layout.
        super.onCreateDialogView();
        dialogView = LayoutInflater.from(context).inflate(R.layout.day_time_layout, null);

        // find the button and textviews
        alwaysAllowBox = dialogView.findViewById(R.id.alwaysallow);
        startTimePicker = dialogView.findViewById(R.id.timePickerStart);
        endTimePicker = dialogView.findViewById(R.id.timePickerEnd);
        sundayButton = dialogView.findViewById(R.id.sundayBtn);
        mondayButton = dialogView.findViewById(R.id.mondayBtn);
        tuesdayButton = dialogView.findViewById(R.id.tuesdayBtn);
        wednesdayButton = dialogView.findViewById(R.id.wednesdayBtn);
        thursdayButton = dialogView.findViewById(R.id.thursdayBtn);
        fridayButton = dialogView.findViewById(R.id.fridayBtn);
        saturdayButton = dialogView.findViewById(R.id.saturdayBtn);
        statusText = dialogView.findViewById(R.id.timeintervalStatText);

        // click registration
        sundayButton.setOnClickListener(dayClickListener);
        mondayButton.setOnClickListener(dayClickListener);
        tuesdayButton.setOnClickListener(dayClickListener);
        wednesdayButton.setOnClickListener(dayClickListener);
        thursdayButton.setOnClickListener(dayClickListener);
        fridayButton.setOnClickListener(dayClickListener);
        saturdayButton.setOnClickListener(dayClickListener);

        // long click registration
        sundayButton.setOnLongClickListener(dayLongClickListener);
        mondayButton.setOnLongClickListener(dayLongClickListener);
        tuesdayButton.setOnLongClickListener(dayLongClickListener);
        wednesdayButton.setOnLongClickListener(dayLongClickListener);
        thursdayButton.setOnLongClickListener(dayLongClickListener);
        fridayButton.setOnLongClickListener(dayLongClickListener);
        saturdayButton.setOnLongClickListener(dayLongClickListener);

        // This applies default styling from the layout's checked states; the buttons are styled
        // again if saved days are loaded.
        styleDayButton(sundayButton);
        styleDayButton(mondayButton);
        styleDayButton(tuesdayButton);
        styleDayButton(wednesdayButton);
        styleDayButton(thursdayButton);
        styleDayButton(fridayButton);
        styleDayButton(saturdayButton);

        // Key and settings are fetched again each time the dialog view is created, so reopening it
        // shows what was last saved.
        prefKey = ((ConfigSettingsActivity) context).getQuery();
        scheduleStore = ((ConfigSettingsActivity) context).getSettings();

        // load the earlier dialog settings, if present
        if ((scheduleStore != null) && (scheduleStore.getScheduleSettings() != null)) {
            boolean[] daysOfTheWeek = scheduleStore.getScheduleSettings().getDaysOfWeek();

            // A saved array must have exactly seven entries. If it is null or has any other
            // length, all days are checked instead.
            if ((daysOfTheWeek != null) && (daysOfTheWeek.length == 7)) {
                sundayButton.setChecked(daysOfTheWeek[0]);
                mondayButton.setChecked(daysOfTheWeek[1]);
                tuesdayButton.setChecked(daysOfTheWeek[2]);
                wednesdayButton.setChecked(daysOfTheWeek[3]);
                thursdayButton.setChecked(daysOfTheWeek[4]);
                fridayButton.setChecked(daysOfTheWeek[5]);
                saturdayButton.setChecked(daysOfTheWeek[6]);
                styleDayButton(sundayButton);
                styleDayButton(mondayButton);
                styleDayButton(tuesdayButton);
                styleDayButton(wednesdayButton);
                styleDayButton(thursdayButton);
                styleDayButton(fridayButton);
                styleDayButton(saturdayButton);
            } else {
                checkAllDays();
            }

            String startTime = scheduleStore.getScheduleSettings().getStartTime();
            String endTime = scheduleStore.getScheduleSettings().getEndTime();
            String[] timeValues = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A saved schedule with a missing start or end time is shown as always-allow, with
                // both pickers at 00:00.
                if ((startTime == null) || (endTime == null)) {
                    alwaysAllowBox.setChecked(true);
                    resetTimes();
                } else {
                    // When always-allow is saved together with times, the pickers are not set or
                    // reset and keep the values they had after inflation.
                    if (scheduleStore.getScheduleSettings().isAlwaysAllowed()) {
                        alwaysAllowBox.setChecked(true);
                    } else {
                        alwaysAllowBox.setChecked(false);
                        // start time
                        timeValues = startTime.split(":");
                        startTimePicker.setHour(Integer.parseInt(timeValues[0]));
                        startTimePicker.setMinute(Integer.parseInt(timeValues[1]));
                        // end time
                        timeValues = endTime.split(":");
                        endTimePicker.setHour(Integer.parseInt(timeValues[0]));
                        endTimePicker.setMinute(Integer.parseInt(timeValues[1]));
                    }
                }
            } else {
                if ((startTime == null) || (endTime == null)) {
                    alwaysAllowBox.setChecked(true);
                    resetTimes();
                } else {
                    if (scheduleStore.getScheduleSettings().isAlwaysAllowed()) {
                        alwaysAllowBox.setChecked(true);
                    } else {
                        alwaysAllowBox.setChecked(false);
                        // start time
                        timeValues = startTime.split(":");
                        startTimePicker.setCurrentHour(Integer.parseInt(timeValues[0]));
                        startTimePicker.setCurrentMinute(Integer.parseInt(timeValues[1]));
                        // end time
                        timeValues = endTime.split(":");
                        endTimePicker.setCurrentHour(Integer.parseInt(timeValues[0]));
                        endTimePicker.setCurrentMinute(Integer.parseInt(timeValues[1]));
                    }
                }
            }

            startTimePicker.setIs24HourView(true);
            endTimePicker.setIs24HourView(true);

            // grey out the time pickers for an all-time interval
            if (isAllTime()) {
                startTimePicker.setBackgroundResource(R.color.inactiveBackgrnd);
                endTimePicker.setBackgroundResource(R.color.inactiveBackgrnd);
            } else {
                startTimePicker.setBackgroundResource(R.color.lightPrimary);
                endTimePicker.setBackgroundResource(R.color.lightPrimary);
            }

        } else {
            // With no saved schedule, the dialog defaults to always-allow at 00:00. The checkbox
            // listener is not attached yet, so the day toggles keep their layout states here.
            alwaysAllowBox.setChecked(true);
            resetTimes();

            startTimePicker.setBackgroundResource(R.color.inactiveBackgrnd);
            endTimePicker.setBackgroundResource(R.color.inactiveBackgrnd);
        }

        updateIntervalStatus();

        // always allow checkbox selection sets the default time to all-time, all days of the week
        alwaysAllowBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkAllDays();
                    resetTimes();
                }
            }
        });

        // the start time change hook
        startTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // When start reaches 00:00 and end is also 00:00, both pickers turn grey, and
                // always-allow follows whether all seven days are checked. Any other start time
                // clears always-allow and restores the active background. When end is not 00:00,
                // the backgrounds are left as they are.
                if ((hourOfDay == 0) && (minute == 0)) {
                    AppConstants.DayCheckState checkState = getCheckedState();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (endTimePicker.getHour() == 0 && endTimePicker.getMinute() == 0) {
                            startTimePicker.setBackgroundResource(R.color.inactiveBackgrnd);
                            endTimePicker.setBackgroundResource(R.color.inactiveBackgrnd);
                            if (checkState == AppConstants.DayCheckState.ALL_CHECKED) {
                                alwaysAllowBox.setChecked(true);
                            } else {
                                alwaysAllowBox.setChecked(false);
                            }
                        } else {
                            alwaysAllowBox.setChecked(false);
                        }
                    } else {
                        if (endTimePicker.getCurrentHour() == 0 && endTimePicker.getCurrentMinute() == 0) {
                            startTimePicker.setBackgroundResource(R.color.inactiveBackgrnd);
                            endTimePicker.setBackgroundResource(R.color.inactiveBackgrnd);
                            if (checkState == AppConstants.DayCheckState.ALL_CHECKED) {
                                alwaysAllowBox.setChecked(true);
                            } else {
                                alwaysAllowBox.setChecked(false);
                            }
                        } else {
                            alwaysAllowBox.setChecked(false);
                        }
                    }
                } else {
                    alwaysAllowBox.setChecked(false);
                    startTimePicker.setBackgroundResource(R.color.lightPrimary);
                    endTimePicker.setBackgroundResource(R.color.lightPrimary);
                }
                // The status text is refreshed after every change, including changes that alter
                // the checkbox.
                updateIntervalStatus();
            }
        });

        // the end time change hook
        endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Mirrors the start-time hook, with the roles of the two pickers swapped.
                if ((hourOfDay == 0) && (minute == 0)) {
                    AppConstants.DayCheckState checkState = getCheckedState();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (startTimePicker.getHour() == 0 && startTimePicker.getMinute() == 0) {
                            startTimePicker.setBackgroundResource(R.color.inactiveBackgrnd);
                            endTimePicker.setBackgroundResource(R.color.inactiveBackgrnd);
                            if (checkState == AppConstants.DayCheckState.ALL_CHECKED) {
                                alwaysAllowBox.setChecked(true);
                            } else {
                                alwaysAllowBox.setChecked(false);
                            }
                        } else {
                            alwaysAllowBox.setChecked(false);
                        }
                    } else {
                        if (startTimePicker.getCurrentHour() == 0 && startTimePicker.getCurrentMinute() == 0) {
                            startTimePicker.setBackgroundResource(R.color.inactiveBackgrnd);
                            endTimePicker.setBackgroundResource(R.color.inactiveBackgrnd);
                            if (checkState == AppConstants.DayCheckState.ALL_CHECKED) {
                                alwaysAllowBox.setChecked(true);
                            } else {
                                alwaysAllowBox.setChecked(false);
                            }
                        } else {
                            alwaysAllowBox.setChecked(false);
                        }
                    }
                } else {
                    alwaysAllowBox.setChecked(false);
                    startTimePicker.setBackgroundResource(R.color.lightPrimary);
                    endTimePicker.setBackgroundResource(R.color.lightPrimary);
                }
                updateIntervalStatus();
            }
        });
        return dialogView;
    }

    // click listener for the day button toggles
    private View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToggleButton btn = (ToggleButton) v;
            // The toggle has already flipped its state when this runs, so styling reflects the new
            // value.
            styleDayButton(btn);

            // Checking a day turns on always-allow only when this completes all seven days and the
            // interval is 00:00–00:00. Unchecking any day always clears the box.
            if (btn.isChecked()) {
                AppConstants.DayCheckState checkState = getCheckedState();
                if ((checkState == AppConstants.DayCheckState.ALL_CHECKED)  && isAllTime()) {
                    alwaysAllowBox.setChecked(true);
                }
            } else {
                alwaysAllowBox.setChecked(false);
            }
        }
    };

    // long click listener for the day button toggles, setting up the Toast
    private View.OnLongClickListener dayLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ToggleButton btn = (ToggleButton) v;

            if (btn.isChecked()) {
                Toast.makeText(context, getDayName(btn) + " selected", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, getDayName(btn) + " deselected", Toast.LENGTH_SHORT).show();
            }

            // Returning true consumes the long press, so the toggle does not also flip on release.
            return true;
        }
    };
}
