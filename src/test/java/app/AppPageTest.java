/*
 * Robolectric tests that drive the main list and the per-app page through the User helper, then
 * check what is shown and what is saved. The fixture has three apps, listed by label as Calendar,
 * Chat and Mail. Each row string gives a label and the state of its sound, voice and schedule
 * icons. The schedule tests check the dialog's validation toasts and the rule stored under the
 * package name in the per-app store.
 */
package app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import activity.ConfigSettingsActivity;
import activity.MainActivity;

import constants.AppConstants;

import host.User;

import models.AppNotifSettings;
import models.ScheduleRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import notificon.gsy.com.notificon.R;

import utilities.PreferenceStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppPageTest {
    /**
     * Day toggle ids in Sunday-first order, matching the indices of ScheduleRule's days array.
     */
    private static final int[] DAYS = {R.id.sundayBtn, R.id.mondayBtn, R.id.tuesdayBtn, R.id.wednesdayBtn,
            R.id.thursdayBtn, R.id.fridayBtn, R.id.saturdayBtn};

    @Test
    public void changesAreSavedAndBackChangesThatRowsIcons() {
        MainActivity activity = User.start();
        // Row 1 is Chat and row 2 is Mail. Only Chat gets alerts_on, so only Chat is expected in
        // SELECTED_APPS.
        User.setUp(activity, 1, "alerts_on", "sound_on", "blocked_out");
        User.setUp(activity, 2, "voice_on", "schedule_on");

        // Calendar stays at its defaults, Chat shows sound on and blocked, and Mail shows voice
        // and schedule on.
        assertEquals(Arrays.asList("Calendar notifsoundoff voicenotifoff scheduleoff",
                "Chat notifsoundon voicenotifoff scheduleoff blocked",
                "Mail notifsoundoff voicenotifon scheduleon"), User.rows(activity));
        assertEquals(Collections.singletonList("com.example.chat"),
                new PreferenceStore(activity, AppConstants.SELECTED_APPS).getKeyList());
        // Reopening reads the saved settings. The sound stays on and is named Ding, taken from the
        // default ringtone because no sound had been chosen.
        ConfigSettingsActivity page = User.openRow(activity, 1);
        assertEquals("Chat", page.getTitle().toString());
        assertTrue(page.getSettings().getSoundSettings().isEnabled());
        assertEquals("Ding", page.getSettings().getSoundSettings().getName());
        assertTrue(((android.preference.SwitchPreference) User.fragment(page).findPreference("blocked_out")).isChecked());
    }

    @Test
    public void duringASearchTheListStaysFilteredAfterBack() {
        MainActivity activity = User.start();
        ((EditText) activity.findViewById(R.id.searchText)).setText("c");
        // With "c" typed, the filtered rows are Calendar and Chat, so row 1 is still Chat.
        ConfigSettingsActivity page = User.openRow(activity, 1);
        assertEquals("Chat", page.getTitle().toString());
        User.tap(page, "voice_on");
        // Going back must keep the list filtered to the search and show Chat's new voice state.
        User.back(activity, page);

        assertEquals(Arrays.asList("Calendar notifsoundoff voicenotifoff scheduleoff",
                "Chat notifsoundoff voicenotifon scheduleoff"), User.rows(activity));
    }

    @Test
    public void scheduleDialogRejectsNoDayAndEqualTimesAndSavesAValidSchedule() {
        MainActivity activity = User.start();
        ConfigSettingsActivity page = User.openRow(activity, 2);
        User.tap(page, "schedule_on");
        AlertDialog dialog = openSchedule(page);
        // Clicking all seven toggles is expected to leave no day selected, so the dialog is
        // rejected.
        for (int day : DAYS) {
            dialog.findViewById(day).performClick();
        }
        assertRejected(dialog, "None of the days of the week have been selected");

        // Checking indices 1 to 5 again, Monday to Friday, gives the weekday pattern asserted
        // after the save.
        for (int day : Arrays.copyOfRange(DAYS, 1, 6)) {
            dialog.findViewById(day).performClick();
        }
        // Equal start and end times are rejected and the dialog stays open.
        setTimes(dialog, 8, 30, 8, 30);
        assertRejected(dialog, "Start time cannot be same as end time");

        // An overnight span from 22:00 to 06:00 is accepted, and the start is stored as "22:0".
        setTimes(dialog, 22, 0, 6, 0);
        ok(dialog);
        assertFalse(dialog.isShowing());
        assertEquals("Schedule has been saved", ShadowToast.getTextOfLatestToast());
        ScheduleRule saved = new PreferenceStore(activity, AppConstants.APP_SETTINGS)
                .getObject("com.example.mail").getScheduleSettings();
        // The stored rule keeps the schedule_on switch tapped above, carried over by
        // setScheduleRule.
        assertTrue(saved.isEnabled());
        assertEquals("22:0", saved.getStartTime());
        assertArrayEquals(new boolean[] {false, true, true, true, true, true, false}, saved.getDaysOfWeek());

        // Reopening must show the saved days and end hour, with always-allow unchecked.
        dialog = openSchedule(page);
        assertTrue(((ToggleButton) dialog.findViewById(R.id.fridayBtn)).isChecked());
        assertFalse(((ToggleButton) dialog.findViewById(R.id.saturdayBtn)).isChecked());
        assertEquals(6, ((TimePicker) dialog.findViewById(R.id.timePickerEnd)).getHour());
        assertFalse(((CheckBox) dialog.findViewById(R.id.alwaysallow)).isChecked());
    }

    @Test
    public void allDayIsAlwaysAllowedOnEveryDayAndAnAllDayRuleOnSomeDays() {
        MainActivity activity = User.start();
        // Row 0 is Calendar. Confirming the untouched dialog is expected to save an always-allowed
        // rule with no start time.
        ConfigSettingsActivity page = User.openRow(activity, 0);
        AlertDialog dialog = openSchedule(page);
        ok(dialog);
        AppNotifSettings saved = new PreferenceStore(activity, AppConstants.APP_SETTINGS).getObject("com.example.calendar");
        assertTrue(saved.getScheduleSettings().isAlwaysAllowed());
        assertNull(saved.getScheduleSettings().getStartTime());

        dialog = openSchedule(page);
        // Unchecking every day except Monday is expected to save a rule that is not always
        // allowed, covers only index 1 and has the end time "0:0".
        for (int day : DAYS) {
            if (day != R.id.mondayBtn) {
                dialog.findViewById(day).performClick();
            }
        }
        ok(dialog);
        saved = new PreferenceStore(activity, AppConstants.APP_SETTINGS).getObject("com.example.calendar");
        assertFalse(saved.getScheduleSettings().isAlwaysAllowed());
        assertEquals("0:0", saved.getScheduleSettings().getEndTime());
        assertArrayEquals(new boolean[] {false, true, false, false, false, false, false},
                saved.getScheduleSettings().getDaysOfWeek());
    }

    /**
     * Tapping the schedule preference opens the dialog, taken to be the latest one shown.
     */
    private static AlertDialog openSchedule(ConfigSettingsActivity page) {
        User.tap(page, "schedule");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void setTimes(AlertDialog dialog, int startHour, int startMinute, int endHour, int endMinute) {
        TimePicker start = dialog.findViewById(R.id.timePickerStart);
        TimePicker end = dialog.findViewById(R.id.timePickerEnd);
        start.setHour(startHour);
        start.setMinute(startMinute);
        end.setHour(endHour);
        end.setMinute(endMinute);
    }

    /**
     * Idling the main looper runs the work the click posted, such as the save and its toast.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A rejected save shows a toast that starts with the message and leaves the dialog open.
     */
    private static void assertRejected(AlertDialog dialog, String toast) {
        ok(dialog);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(toast));
        assertTrue(dialog.isShowing());
    }
}
