/*
 * Robolectric tests of general settings and of keeping the text-to-speech job scheduled. The tests
 * count jobs with User.pendingJobs. They cancel all jobs with JobScheduler before an action, so
 * the count afterwards shows whether that action scheduled one. The actions covered are leaving
 * the settings screen, running the job service, and boot and package-replaced broadcasts.
 */
package app;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.preference.SwitchPreference;

import activity.GenConfigSettingsActivity;
import activity.MainActivity;

import constants.AppConstants;

import host.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import services.TTSJobScheduledService;
import services.UpdateReceiver;

import utilities.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void generalSettingsAreKeptAndAChangeReschedulesTheTtsJob() {
        MainActivity activity = User.start();
        PreferenceStore general = new PreferenceStore(activity, AppConstants.GENERAL_SETTINGS);
        // After launch, Sound_mode is expected to be true and exactly one job to be pending.
        assertTrue(general.getBool("Sound_mode"));
        assertEquals(1, User.pendingJobs());

        // Drawer item 0 starts the general settings activity, and its intent is reused to build
        // that screen twice.
        activity.onItemSelected(null, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Jobs are cleared so the count after leaving shows that leaving without changes schedules
        // nothing.
        activity.getSystemService(JobScheduler.class).cancelAll();
        GenConfigSettingsActivity settings = Robolectric.buildActivity(GenConfigSettingsActivity.class, intent).setup().get();
        assertTrue(((SwitchPreference) User.fragment(settings).findPreference("Sound_mode")).isChecked());
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(0, User.pendingJobs());

        settings = Robolectric.buildActivity(GenConfigSettingsActivity.class, intent).setup().get();
        // Two switches are toggled. Pressing back must save both values and leave exactly one job
        // pending.
        User.tap(settings, "Sound_mode");
        User.tap(settings, "Notification_alert_on_call_disabled");
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(general.getBool("Sound_mode"));
        assertTrue(general.getBool("Notification_alert_on_call_disabled"));
        assertEquals(1, User.pendingJobs());
    }

    @Test
    public void theJobKeepsTheEngineAndOneJobPending() {
        User.start();
        TTSJobScheduledService job = Robolectric.buildService(TTSJobScheduledService.class).create().get();
        // A second onStartJob still leaves one pending job, and onStopJob clears the static
        // engine.
        job.onStartJob(null);
        job.onStartJob(null);
        assertNotNull(TTSJobScheduledService.getTts());
        assertEquals(1, User.pendingJobs());
        job.onStopJob(null);
        assertNull(TTSJobScheduledService.getTts());
    }

    @Test
    public void bootAndOwnUpdateSetTheJobUpAfreshAndAnotherPackagesUpdateDoesNot() {
        MainActivity activity = User.start();
        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        scheduler.cancelAll();
        // The boot broadcast is limited to the app's own package and is delivered when the main
        // looper idles.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(1, User.pendingJobs());

        scheduler.cancelAll();
        // The legacy receiver is called directly. Replacing another package must schedule nothing,
        // and replacing this app must schedule one job.
        UpdateReceiver.LegacyUpdateReceiver legacy = new UpdateReceiver.LegacyUpdateReceiver();
        legacy.onReceive(activity, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.mail")));
        assertEquals(0, User.pendingJobs());
        legacy.onReceive(activity, new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.parse("package:" + activity.getPackageName())));
        assertEquals(1, User.pendingJobs());
    }
}
