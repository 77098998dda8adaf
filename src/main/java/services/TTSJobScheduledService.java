/*
 * Keeps one TextToSpeech engine alive from a scheduled job. Each job start creates a new engine in
 * a static field and calls NotificationUtils.scheduleTtsJob. When the system stops the job, the
 * engine is stopped, shut down and cleared. Other code reads the engine through the static getter,
 * which returns null before any job has started and after a stop.
 */
package services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.crashlytics.android.Crashlytics;

import utilities.NotificationUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TTSJobScheduledService extends JobService {
    /**
     * Static, so all instances and callers of getTts share one engine.
     */
    private static TextToSpeech tts = null;

    public static TextToSpeech getTts() {
        return tts;
    }

    /**
     * Initialize the TextToSpeech object
     */
    private void initTts() {
        try {
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {

                }
            });
        } catch (Exception e) {
            // If the constructor throws, the assignment never happens and tts keeps its earlier
            // value.
            Crashlytics.log("TTS initialization issue");
            Crashlytics.logException(e);
        }
    }

    /**
     * Handler method to shut down the TextToSpeech engine
     */
    private static void shutdownTts() {
        if (tts != null) {
            tts.stop();
            // Shutdown failures are caught on their own so that tts is still set to null
            // afterwards.
            try {
                tts.shutdown();
            } catch (Exception e) {
                Crashlytics.log("ClearTTSEngine shutdown issue");
                Crashlytics.logException(e);
            }
            tts = null;
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        initTts();
        NotificationUtils.scheduleTtsJob(getApplicationContext());
        // Returning true tells JobScheduler that the job is still running after this method
        // returns.
        return true;
    }


    @Override
    public boolean onStopJob(final JobParameters params) {
        shutdownTts();
        // Returning true asks JobScheduler to reschedule the job.
        return true;
    }

}
