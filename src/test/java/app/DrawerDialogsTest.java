/*
 * Robolectric tests that open each drawer dialog through MainActivity.onItemSelected, then check
 * its effect on views, stores and started activities. Row strings come from the User helper and
 * give each app's sound, voice and schedule icon states.
 */
package app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;

import activity.MainActivity;

import constants.AppConstants;

import host.User;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerDialogsTest {
    /**
     * Position 4 reaches the default branch of onItemSelected, the about dialog.
     */
    private static final int VOLUME = 1, DISABLE = 2, VIDEOS = 3, ABOUT = 4;

    @Test
    public void volumeStartsAtHalfAndOnlySaveStoresIt() {
        MainActivity activity = User.start();
        int shown = ShadowDialog.getShownDialogs().size();
        // Selecting volume twice is expected to add only one shown dialog.
        activity.onItemSelected(null, VOLUME);
        activity.onItemSelected(null, VOLUME);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar seekBar = dialog.findViewById(R.id.volumeSeekbar);
        // The bar starts at half its maximum. The test expects the positive button to leave the
        // stored level at half even after the bar is moved to 3. It expects the negative button to
        // store the bar's value, 11.
        assertEquals(seekBar.getMax() / 2, seekBar.getProgress());
        seekBar.setProgress(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PreferenceStore general = new PreferenceStore(activity, AppConstants.GENERAL_SETTINGS);
        assertEquals(seekBar.getMax() / 2, general.getInt("Volume_level"));

        activity.onItemSelected(null, VOLUME);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.volumeSeekbar)).setProgress(11);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(11, general.getInt("Volume_level"));
    }

    @Test
    public void disableOptionsApplyTheirPresetToEveryAppAndKeepASearch() {
        MainActivity activity = User.start();
        // Chat and Mail get alerts, sound and voice on, while Calendar keeps its defaults.
        for (int row : new int[] {1, 2}) {
            User.setUp(activity, row, "alerts_on", "sound_on", "voice_on");
        }

        // Option 1 turns sound off for every app. The emptied SELECTED_APPS shows it also takes
        // every app off the selected list, while voices stay on.
        disable(activity, 1);
        assertEquals("All notification sounds disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Calendar notifsoundoff voicenotifoff scheduleoff",
                "Chat notifsoundoff voicenotifon scheduleoff", "Mail notifsoundoff voicenotifon scheduleoff"),
                User.rows(activity));
        assertEquals(Collections.emptyList(), new PreferenceStore(activity, AppConstants.SELECTED_APPS).getKeyList());

        ((EditText) activity.findViewById(R.id.searchText)).setText("ma");
        // Lets the search task finish, so the list shows only Mail.
        ShadowLooper.idleMainLooper();
        // Option 0 turns voice off for every app, including Chat, which the filtered list hides;
        // the list stays filtered to Mail.
        disable(activity, 0);
        assertEquals(Collections.singletonList("Mail notifsoundoff voicenotifoff scheduleoff"), User.rows(activity));
        assertFalse(new PreferenceStore(activity, AppConstants.APP_SETTINGS).getObject("com.example.chat")
                .getVoiceSettings().isVoiceEnabled());
    }

    @Test
    public void aboutScrollsAPageAtATimeThenClosesAndImagesOpenTheirLinks() {
        MainActivity activity = User.start();
        activity.onItemSelected(null, ABOUT);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the image starts a view intent for its link.
        dialog.findViewById(R.id.sc3).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://icons8.com/web-app/5569/clock", link.getDataString());

        ScrollView scroll = dialog.findViewById(R.id.scrollView);
        User.frames(dialog.getWindow().getDecorView());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        User.frames(dialog.getWindow().getDecorView());
        assertTrue(dialog.isShowing());
        assertTrue(scroll.getScrollY() > 0);
        // Each positive click is expected to scroll rather than close while text remains. Ten
        // clicks at most are allowed before the dialog must have closed.
        for (int i = 0; i < 10 && dialog.isShowing(); i++) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            User.frames(dialog.getWindow().getDecorView());
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aVideoNameOpensItsLink() {
        MainActivity activity = User.start();
        String[] links = activity.getResources().getStringArray(R.array.VideoLinks);
        activity.onItemSelected(null, VIDEOS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // One list entry per VideoLinks item is expected, and a click at position 1 opens
        // links[1].
        assertEquals(links.length, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(links[1], shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static void disable(MainActivity activity, int option) {
        activity.onItemSelected(null, DISABLE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The index follows DISABLE_OPTIONS: 0 voices, 1 sounds, 2 schedules, 3 all alerts. Idling
        // then runs the work the click posted.
        dialog.getListView().performItemClick(null, option, option);
        ShadowLooper.idleMainLooper();
    }
}
