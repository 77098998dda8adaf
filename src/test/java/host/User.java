/*
 * Drives the app's screens in Robolectric tests the way a user would. start brings up MainActivity
 * and rows reads its list back as text. openRow, tap and back walk into a per-app settings page
 * and carry its result back to the list; lastPage ties them together, so back must follow the
 * openRow that opened the same page. Each step idles the main looper so posted work has run before
 * the next read, while frames, waitFor and pendingJobs cover animation, background threads and
 * scheduled jobs.
 */
package host;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import activity.ConfigSettingsActivity;
import activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import notificon.gsy.com.notificon.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the app's screens, for the tests.
 */
public final class User {
    /**
     * The Intent that the latest openRow took from MainActivity; back hands it to receiveResult,
     * and being static it stays set between calls.
     */
    private static Intent lastPage = null;

    private User() {
    }

    /** Three stand-in apps installed, then the launcher activity started. */
    public static MainActivity start() {
        Device.setUp("Mail", "com.example.mail", "Chat", "com.example.chat", "Calendar", "com.example.calendar");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup, so callers read a settled screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Each row shown: its label, its three status icons and, when blocked out, "blocked". */
    public static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.appList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so rows that are
            // off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.appname)).getText() + " " + AppStart.icon(row, R.id.ns)
                    + " " + AppStart.icon(row, R.id.vn) + " " + AppStart.icon(row, R.id.sc)
                    + (row.findViewById(R.id.blockoutmessage).getVisibility() == View.VISIBLE ? " blocked" : ""));
        }
        return rows;
    }

    /** Taps a row and opens the per-app page it starts. */
    public static ConfigSettingsActivity openRow(MainActivity activity, int row) {
        ListView list = activity.findViewById(R.id.appList);
        // No view is passed, and the row index serves as both position and id.
        list.performItemClick(null, row, row);
        // Removes and returns the earliest started Intent not yet taken; the page is built from
        // that same Intent, so it gets whatever extras the list put in it.
        lastPage = shadowOf(activity).getNextStartedActivity();
        ConfigSettingsActivity page = Robolectric.buildActivity(ConfigSettingsActivity.class, lastPage).setup().get();
        ShadowLooper.idleMainLooper();
        return page;
    }

    public static PreferenceFragment fragment(android.app.Activity page) {
        // The first fragment the page holds is taken as its settings; any other type there throws
        // ClassCastException.
        return (PreferenceFragment) page.getFragmentManager().getFragments().get(0);
    }

    /** Taps the preference with that key on a settings page. */
    public static void tap(android.app.Activity page, String key) {
        ListView list = fragment(page).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not Preferences are skipped, and only the first key match is tapped.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // With no match, the test fails here instead of carrying on silently.
        throw new AssertionError("no preference " + key);
    }

    /** Opens a row's page, taps the preferences with those keys, and goes back. */
    public static void setUp(MainActivity activity, int row, String... keys) {
        ConfigSettingsActivity page = openRow(activity, row);
        for (String key : keys) {
            tap(page, key);
        }
        // Relies on lastPage having just been set by the openRow call above.
        back(activity, page);
    }

    /** Back from the per-app page: its result reaches the list. */
    public static void back(MainActivity activity, ConfigSettingsActivity page) {
        page.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Result code and data are read from the page after onBackPressed has finished it;
        // Robolectric matches lastPage to the request that started it and calls onActivityResult.
        shadowOf(activity).receiveResult(lastPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Lays the window out at the display's size and draws it while time passes, so animations move on. */
    public static void frames(View view) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs force the view to fill the display, whatever size it asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 30 steps of 20 ms move the clock 600 ms, with a draw after each step.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            view.draw(new Canvas(bitmap));
        }
    }

    /** Lets time pass, also for the app's own background threads. */
    public static void waitFor(long millis) throws InterruptedException {
        // Runs ceil(millis/100) steps: 250 gives t = 0, 100, 200, which is 300 ms of looper time.
        // Each step also sleeps 20 ms of real time so other threads can run.
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    public static int pendingJobs() {
        return RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs().size();
    }
}
