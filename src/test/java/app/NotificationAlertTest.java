/*
 * Tests of the notification alert path. The tests call
 * NotificationTrackingService.onNotificationPosted directly through post and inspect AudioManager
 * volumes, the MediaPlayers created, and the TextToSpeech shadow. setUp fixes the notification
 * volume at 5, the music volume at 2 and the stored Volume_level at 9. It also starts
 * TTSJobScheduledService so a speech engine exists. The expected pattern for a sound alert is that
 * the notification stream drops to 0 and the sound plays on the music stream at 9. Both streams go
 * back to 5 and 2 after a delay. Speech is handled asynchronously, so tests poll for it up to 200
 * times at 10 ms, about 2 s.
 */
package app;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import activity.ConfigSettingsActivity;
import activity.MainActivity;

import constants.AppConstants;

import host.Device;
import host.User;

import models.AppNotifSettings;
import models.ScheduleRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import services.TTSJobScheduledService;

import utilities.NotificationTrackingService;
import utilities.NotificationUtils;
import utilities.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlertTest {
    private MainActivity activity;
    private AudioManager audio;
    private NotificationTrackingService service;
    /**
     * Every MediaPlayer created in a test is collected here by the create listener set in setUp,
     * so tests can count players and read their state.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        activity = User.start();
        audio = activity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // The 9 stored here is the music volume the tests expect while a sound plays.
        new PreferenceStore(activity, AppConstants.GENERAL_SETTINGS).setInt("Volume_level", 9);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Calling onStartJob with null parameters makes the engine that
        // TTSJobScheduledService.getTts returns available before any post.
        Robolectric.buildService(TTSJobScheduledService.class).create().get().onStartJob(null);
        service = Robolectric.buildService(NotificationTrackingService.class).create().get();
    }

    @Test
    public void selectedAppsRingOrSpeakTheirChoiceAndOthersAreLeftAlone() throws Exception {
        // With rows sorted as Calendar, Chat, Mail, row 1 is Chat, set up through User.setUp to
        // ring, and row 2 is Mail, set below to speak.
        User.setUp(activity, 1, "alerts_on", "sound_on");
        ConfigSettingsActivity page = User.openRow(activity, 2);
        User.tap(page, "alerts_on");
        User.tap(page, "voice_on");
        // voice_choice opens a dialog, and its item at position 2 is clicked next. The text
        // asserted for Mail below is what that choice is expected to speak.
        User.tap(page, "voice_choice");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        User.back(activity, page);
        // Players created while configuring are dropped, so only alert players are counted.
        players.clear();

        post("com.example.chat");
        // While Chat's sound plays, the notification stream is expected to be muted and the single
        // player to be started on the music stream at Volume_level.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(players.get(0)).getTheAudioStreamType());
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // After 3 s both streams are expected back at their setUp values, 5 and 2.
        User.waitFor(3000);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        post("com.example.mail");
        ShadowTextToSpeech tts = shadowOf(TTSJobScheduledService.getTts());
        for (int i = 0; i < 200 && tts.getLastSpokenText() == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("You have a new message", tts.getLastSpokenText());
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        User.waitFor(3000);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        // Calendar was never configured, so the notification volume set to 4 here must stay
        // untouched and no new player may appear.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 4, 0);
        post("com.example.calendar");
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(1, players.size());
    }

    @Test
    public void blockOutScheduleDisabledSettingsAndSoundModeSilenceTheAlert() throws Exception {
        // The current hour feeds otherHours, which runs from two to three hours ahead. For
        // example, at hour 23 it is "1:0" to "2:0", which never covers the present hour.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AppNotifSettings blocked = soundOn();
        blocked.getScheduleSettings().setBlockedOut(true);
        boolean[] notToday = {true, true, true, true, true, true, true};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the array index. Only
        // today's flag is cleared, leaving every other day set.
        notToday[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = false;
        AppNotifSettings otherDays = scheduled(new ScheduleRule(true, null, null, notToday));
        AppNotifSettings otherHours = scheduled(new ScheduleRule(false, (hour + 2) % 24 + ":0", (hour + 3) % 24 + ":0", null));
        AppNotifSettings off = soundOn();
        off.setEnabled(false);

        // Each of the four settings in turn replaces Chat's entry, and each must leave the
        // notification volume at 5 after the wait.
        for (AppNotifSettings settings : new AppNotifSettings[] {blocked, otherDays, otherHours, off}) {
            new PreferenceStore(activity, AppConstants.APP_SETTINGS).setObject("com.example.chat", settings);
            post("com.example.chat");
            User.waitFor(2500);
            assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        }
        new PreferenceStore(activity, AppConstants.APP_SETTINGS).setObject("com.example.chat", soundOn());
        // With Sound_mode off, an otherwise ringing app must create no MediaPlayer at all.
        new PreferenceStore(activity, AppConstants.GENERAL_SETTINGS).setBoolean("Sound_mode", false);
        post("com.example.chat");
        User.waitFor(2500);
        assertEquals(0, players.size());
    }

    @Test
    public void timeRangesWrapPastMidnightAndDaysFollowTheWeek() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // before is one hour back, twoBefore is two hours back and after is one hour ahead. At
        // hour 0 these give "23:00", "22:00" and "1:00". before-to-twoBefore wraps past midnight,
        // covering every hour except the one between them.
        String before = (hour + 23) % 24 + ":00", twoBefore = (hour + 22) % 24 + ":00", after = (hour + 1) % 24 + ":00";
        assertTrue(NotificationUtils.isWithinTimeRange(before, after));
        assertTrue(NotificationUtils.isWithinTimeRange(before, twoBefore));
        assertFalse(NotificationUtils.isWithinTimeRange(after, before));
        // A start that cannot be read as a time gives false.
        assertFalse(NotificationUtils.isWithinTimeRange("noon", after));

        boolean[] days = new boolean[7];
        // A null array counts as every day. An all-false array counts as none.
        assertTrue(NotificationUtils.isDayEnabled(activity, null));
        assertFalse(NotificationUtils.isDayEnabled(activity, days));
        days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = true;
        assertTrue(NotificationUtils.isDayEnabled(activity, days));
    }

    @Test
    public void doNotDisturbBlocksAppsThatDoNotIgnoreIt() {
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Policy access is granted so the interruption filter can be set.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        AppNotifSettings ignoring = soundOn();
        ignoring.setDndEnabled(true);
        new PreferenceStore(activity, AppConstants.APP_SETTINGS).setObject("com.example.chat", ignoring);
        new PreferenceStore(activity, AppConstants.APP_SETTINGS).setObject("com.example.mail", soundOn());

        // Before any filter is set, an app without DND ignore is expected not to be blocked.
        assertEquals(AppConstants.InterruptionState.FALSE, NotificationUtils.getInterruptionState(activity, "com.example.mail"));
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        assertEquals(AppConstants.InterruptionState.FALSE_FOR_CURRENT_APP,
                NotificationUtils.getInterruptionState(activity, "com.example.chat"));
        // Under the priority filter, Mail (no DND ignore) is expected to be blocked, Chat to be
        // let through, and an app with no settings to get FALSE.
        assertEquals(AppConstants.InterruptionState.TRUE, NotificationUtils.getInterruptionState(activity, "com.example.mail"));
        assertEquals(AppConstants.InterruptionState.FALSE, NotificationUtils.getInterruptionState(activity, "com.example.none"));
    }

    /**
     * The second alert comes while the first may already have muted the notification stream. The
     * stream must still end at 5, its value before both alerts.
     */
    @Test
    public void alertsOfTwoAppsWithinTheRestoreDelayPutTheNotificationVolumeBack() throws Exception {
        AppNotifSettings alertsOnly = new AppNotifSettings();
        alertsOnly.setEnabled(true);
        new PreferenceStore(activity, AppConstants.APP_SETTINGS).setObject("com.example.chat", alertsOnly);
        new PreferenceStore(activity, AppConstants.APP_SETTINGS).setObject("com.example.mail", alertsOnly);
        post("com.example.chat");
        post("com.example.mail");
        User.waitFor(2500);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void aSoundThatCannotPlayPutsTheMusicVolumeBackAndTheVoiceStillSpeaks() throws Exception {
        // Sound 13 throws an IOException when set as a data source. The new create listener makes
        // any call in an invalid state fail the test, and it also stops players from being added
        // to the list.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Device.SOUND_URI + "/13"), new IOException("no file"));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
        AppNotifSettings missing = soundOn();
        missing.setSoundSettings(new models.RingtoneItem("Pop", "13"));
        missing.getSoundSettings().setEnabled(true);
        missing.getVoiceSettings().setEnabled(true);
        missing.getVoiceSettings().setVoice("Please check your phone");
        new PreferenceStore(activity, AppConstants.APP_SETTINGS).setObject("com.example.chat", missing);
        post("com.example.chat");
        ShadowTextToSpeech tts = shadowOf(TTSJobScheduledService.getTts());
        for (int i = 0; i < 200 && tts.getLastSpokenText() == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("Please check your phone", tts.getLastSpokenText());
        User.waitFor(2500);
        // Even though the sound failed, the music volume is expected back at 2 and the voice must
        // still have spoken.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    @Config(shadows = SpeakingTextToSpeech.class)
    public void speechQueuedBehindAnotherAppsSpeechPutsBackTheMusicVolume() throws Exception {
        for (String app : new String[] {"com.example.chat", "com.example.mail"}) {
            AppNotifSettings voice = new AppNotifSettings();
            voice.setEnabled(true);
            voice.getVoiceSettings().setEnabled(true);
            voice.getVoiceSettings().setVoice("You have a new message");
            new PreferenceStore(activity, AppConstants.APP_SETTINGS).setObject(app, voice);
        }
        // The shadow is cast to SpeakingTextToSpeech because this test's Config installs that
        // shadow for TextToSpeech.
        SpeakingTextToSpeech tts = (SpeakingTextToSpeech) shadowOf(TTSJobScheduledService.getTts());
        post("com.example.chat");
        for (int i = 0; i < 200 && tts.getSpokenTextList().size() < 1; i++) {
            Thread.sleep(10);
        }
        // Chat's text is already recorded, so the engine now reports speaking, and Mail's speech
        // has to wait behind it.
        SpeakingTextToSpeech.speaking = true;
        post("com.example.mail");
        for (int i = 0; i < 200 && tts.getSpokenTextList().size() < 2; i++) {
            Thread.sleep(10);
        }
        // After Mail's text is recorded, the engine keeps reporting speaking for another 100 ms
        // before the flag is cleared. The music volume must then end at 2.
        Thread.sleep(100);
        SpeakingTextToSpeech.speaking = false;
        User.waitFor(2500);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void ringtoneLookupsCloseTheMediaStoreCursor() {
        // CURSORS is static, so it is cleared to count only the cursors from these two lookups. Id
        // 12 exists in Device.SOUNDS and id 99 yields an empty cursor.
        Device.MediaStore.CURSORS.clear();
        NotificationUtils.getRingtoneUri(activity, "12");
        NotificationUtils.getRingtoneUri(activity, "99");
        assertFalse(Device.MediaStore.CURSORS.isEmpty());
        for (android.database.Cursor cursor : Device.MediaStore.CURSORS) {
            assertTrue(cursor.isClosed());
        }
    }

    /** An engine that reports speaking while the test says so. */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        /**
         * Static, so the test body can switch it while the shadow instance created by Robolectric
         * reads it.
         */
        static boolean speaking = false;

        @Implementation
        protected boolean isSpeaking() {
            return speaking;
        }
    }

    /**
     * An enabled app whose sound is "Ding", id 12, switched on.
     */
    private static AppNotifSettings soundOn() {
        AppNotifSettings settings = new AppNotifSettings();
        settings.setEnabled(true);
        settings.setSoundSettings(new models.RingtoneItem("Ding", "12"));
        settings.getSoundSettings().setEnabled(true);
        return settings;
    }

    /**
     * The soundOn settings with the schedule switched on and the given rule attached.
     */
    private static AppNotifSettings scheduled(ScheduleRule rule) {
        AppNotifSettings settings = soundOn();
        settings.getScheduleSettings().setEnabled(true);
        settings.setScheduleRule(rule);
        return settings;
    }

    /**
     * Builds a StatusBarNotification for the package (used as both package and op package, id 1,
     * no tag, this process's uid and user, an empty Notification, the current time) and hands it
     * straight to the service.
     */
    private void post(String packageName) {
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), 0,
                new Notification(), Process.myUserHandle(), null, System.currentTimeMillis()));
    }
}
