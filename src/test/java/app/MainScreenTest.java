/*
 * Robolectric tests of the main screen: the app list built from launchable packages and saved
 * per-app settings, the search box, the navigation drawer, and how the list reacts to package
 * broadcasts. Each test starts the activity with User.start, then drives views or sends
 * broadcasts, and compares User.rows against expected strings. The tests share state only through
 * the PreferenceStore under AppConstants.APP_SETTINGS and the package manager. Each expected row
 * string is a label followed by three status words, with " blocked" added for blocked-out apps.
 */
package app;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import activity.ConfigSettingsActivity;
import activity.GenConfigSettingsActivity;
import activity.MainActivity;

import constants.AppConstants;

import host.Device;
import host.User;

import models.AppNotifSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import notificon.gsy.com.notificon.R;

import utilities.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Status words expected after the label of an app whose saved settings are all defaults.
     */
    private static final String OFF = " notifsoundoff voicenotifoff scheduleoff";

    @Test
    public void listShowsLaunchableAppsWithSavedSettingsAndDropsStaleOnes() {
        // Settings are written before User.start, so the list has to read them when it launches.
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication(), AppConstants.APP_SETTINGS);
        AppNotifSettings chat = new AppNotifSettings();
        chat.getSoundSettings().setEnabled(true);
        chat.getScheduleSettings().setBlockedOut(true);
        store.setObject("com.example.chat", chat);
        // com.example.gone gets a settings entry but is absent from the expected rows, so the list
        // must skip it and also delete its entry.
        store.setObject("com.example.gone", new AppNotifSettings());

        MainActivity activity = User.start();

        // Rows are expected in label order (Calendar, Chat, Mail). Only Chat shows its sound on,
        // and its blocked-out schedule adds the word "blocked".
        assertEquals(Arrays.asList("Calendar" + OFF, "Chat notifsoundon voicenotifoff scheduleoff blocked", "Mail" + OFF),
                User.rows(activity));
        assertEquals(null, store.getObject("com.example.gone"));
    }

    @Test
    public void searchFiltersRowsAndTapOpensTheFilteredApp() {
        MainActivity activity = User.start();
        EditText search = activity.findViewById(R.id.searchText);

        // "CA" matches Calendar but not Chat or Mail, so matching ignores case.
        search.setText("CA");
        assertEquals(Arrays.asList("Calendar" + OFF), User.rows(activity));
        search.setText("nothing");
        assertEquals(new ArrayList<String>(), User.rows(activity));
        // Clearing the text brings back all three rows.
        search.setText("");
        assertEquals(3, User.rows(activity).size());

        search.setText("ma");
        // After filtering on "ma", index 0 is Mail, not Calendar, so a tap is resolved against the
        // filtered rows.
        ConfigSettingsActivity page = User.openRow(activity, 0);
        assertEquals("Mail", page.getTitle().toString());
        assertEquals("com.example.mail", page.getQuery());
    }

    @Test
    public void drawerOpensFromTheToolbarAndATapRunsTheItemAndClosesIt() {
        MainActivity activity = User.start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View decor = activity.getWindow().getDecorView();
        // Every ImageButton child of the toolbar is clicked, which includes its navigation button,
        // to open the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Drawer visibility is checked only after User.frames has been run over the decor view,
        // both when opening and when closing.
        User.frames(decor);
        assertTrue(drawer.isDrawerVisible(Gravity.START));

        RecyclerView items = activity.findViewById(R.id.drawerList);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            labels.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        // Each drawer row is itself a TextView, and the labels must match the nav_drawer_labels
        // array in order.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.nav_drawer_labels)), labels);

        View first = items.getChildAt(0);
        // x is half the child's width, taking the first child as starting at the list's left edge.
        // y is the child's vertical centre in the list's coordinates.
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point make a tap, which reaches the
        // list's touch handling instead of performClick.
        items.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        items.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        User.frames(decor);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        // The first drawer item is expected to start GenConfigSettingsActivity.
        assertEquals(GenConfigSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installsAndRemovalsWhileRunningFollowTheList() {
        MainActivity activity = User.start();
        // Chat gets a saved entry while running, so the removal below can be checked to delete it.
        new PreferenceStore(activity, AppConstants.APP_SETTINGS).setObject("com.example.chat", new AppNotifSettings());

        Device.install("Notes", "com.example.notes", true);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        // Helper has no launcher entry, so it is expected not to appear in the list.
        Device.install("Helper", "com.example.helper", false);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.helper")));
        // The broadcasts are handled only when the main looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Calendar" + OFF, "Chat" + OFF, "Mail" + OFF, "Notes" + OFF), User.rows(activity));
        shadowOf(activity.getPackageManager()).removePackage("com.example.chat");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("Calendar" + OFF, "Mail" + OFF, "Notes" + OFF), User.rows(activity));
        assertEquals(null, new PreferenceStore(activity, AppConstants.APP_SETTINGS).getObject("com.example.chat"));
    }
}
