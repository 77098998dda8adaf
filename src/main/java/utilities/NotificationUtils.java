/*
 * Static helpers used by the notification service and SoundPlayer. They look up notification
 * ringtones through RingtoneManager's cursor and schedule or cancel the TTS job identified by
 * jobId. They also decide whether an alert may sound now by weekday, by time range and by the
 * device's do-not-disturb filter. Apart from jobId they keep no state.
 */
package utilities;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import constants.AppConstants;
import models.AppNotifSettings;
import models.RingtoneItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import services.TTSJobScheduledService;

public class NotificationUtils {

    /**
     * Id used for every scheduled TTS job; isJobPending and cancelJob look for this same id.
     */
    public static int jobId = 0;

    /**
     * Walks the notification ringtones, comparing the id column (index 0) with ringtoneId. The URI
     * is built from the row's base URI (column 2), then "/", then the id. If no row matches, the
     * default notification sound is returned. ringtoneId must not be null.
     */
    public static Uri getRingtoneUri(Context context, String ringtoneId){

        Uri ringtoneUriId = null;

        RingtoneManager manager = new RingtoneManager(context);

        manager.setType(RingtoneManager.TYPE_NOTIFICATION);

        Cursor cursor = manager.getCursor();

        while (cursor.moveToNext()) {

            String id = cursor.getString(0);

            if(ringtoneId.equals(id)){

                ringtoneUriId = Uri.parse(cursor.getString(2) + "/" + cursor.getString(0));

                cursor.close();
                return ringtoneUriId;
            }
        }

        cursor.close();
        ringtoneUriId = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        return ringtoneUriId;
    }

    /**
     * Returns every notification ringtone in cursor order, as a title (column 1) and id (column 0)
     * pair.
     */
    public static ArrayList<RingtoneItem> getRingtones(Activity activity){

        ArrayList<RingtoneItem> list = new ArrayList<>();
        RingtoneManager manager = new RingtoneManager(activity);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();

        while (cursor.moveToNext()) {

            final String id = cursor.getString(0);
            final String name = cursor.getString(1);

            list.add(new RingtoneItem(name, id));
        }
        cursor.close();
        return list;
    }

    public static void scheduleTtsJob(Context context){

        // Nothing is scheduled below API 23 or while a job with jobId is already pending, so
        // repeated calls don't stack jobs. The job may start after one second and must start
        // within three.
        if(isJobPending(context)==false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            ComponentName serviceName = new ComponentName(context,  TTSJobScheduledService.class);
            JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceName);

            builder.setMinimumLatency(1*1000);
            builder.setOverrideDeadline(3*1000);

            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build()); // schedule the job
        }


    }

    /**
     * daysList is indexed from Sunday: DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
     * Wednesday (4) reads index 3. A non-null array needs at least seven entries.
     */
    public static boolean isDayEnabled(Context context, boolean daysList[]){

        //no day list means all days are active
        if(daysList == null){
            return true;
        }

        return daysList[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static boolean isWithinTimeRange(String start, String end) {

        boolean valid = true;
        // Times are compared as hours and minutes only. now is formatted and parsed back, so it
        // falls on the same day as the parsed bounds and loses its seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        try {

            Date startTime = sdf.parse(start);
            Date endTime = sdf.parse(end);
            Date now = sdf.parse(sdf.format(Calendar.getInstance().getTime()));


            // A start after the end is an overnight range, valid except strictly between end and
            // start; for example, 22:00 to 06:00 allows 23:30 and 03:00 but not 12:00. Otherwise
            // both bounds are inclusive, so 09:00 to 17:00 allows 17:00 but not 17:01. Equal
            // bounds allow only that one minute.
            if (startTime.compareTo(endTime) > 0) {

                if ((startTime.compareTo(now) > 0 || endTime.compareTo(now) > 0) && (startTime.compareTo(now) < 0 || endTime.compareTo(now) < 0)) {
                    valid = false;
                }

            } else if ((startTime.compareTo(now) > 0 || endTime.compareTo(now) < 0)) {
                valid = false;
            }
        }catch(ParseException e){

            e.printStackTrace();

            // A string that isn't HH:mm makes the range fail.
            valid = false;
        }

        return valid;
    }

    public static boolean isJobPending(Context context){

        boolean isJobPending = false;

        // Job scheduling is used only from API 23, so older versions always report no pending job.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();

            for (JobInfo jobInfo : allPendingJobs) {

                int existingJobId = jobInfo.getId();

                if (existingJobId == jobId) {

                    // A job is already pending/scheduled with the given job id
                    isJobPending = true;
                }
            }
        }

        return isJobPending;
    }

    /**
     * Cancels the pending job with jobId if there is one; otherwise does nothing.
     */
    public static void cancelJob(Context context) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();

            for (JobInfo jobInfo : allPendingJobs) {

                int existingJobId = jobInfo.getId();

                if (existingJobId == jobId) {

                    // A job is already pending/scheduled with the given job id
                    jobScheduler.cancel(jobId);
                    return;
                }
            }
        }
    }

    /**
     * Maps the device's interruption filter to a state. All notifications allowed gives FALSE.
     * Alarms-only, priority or none give FALSE_FOR_CURRENT_APP when the app's settings ignore
     * do-not-disturb, and TRUE otherwise. Below API 23, for any other filter code, and on any
     * exception such as a null settings object, the result is FALSE.
     */
    public static AppConstants.InterruptionState getInterruptionState(Context context, final String packageName){

        AppConstants.InterruptionState state = AppConstants.InterruptionState.FALSE;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return state;
        }

        try{

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            final int interruptionFilterCode = notificationManager.getCurrentInterruptionFilter();

            if(interruptionFilterCode == NotificationManager.INTERRUPTION_FILTER_ALL){

                state = AppConstants.InterruptionState.FALSE;
            }else if((interruptionFilterCode == NotificationManager.INTERRUPTION_FILTER_ALARMS ||
                    interruptionFilterCode == NotificationManager.INTERRUPTION_FILTER_PRIORITY ||
                    interruptionFilterCode == NotificationManager.INTERRUPTION_FILTER_NONE)){

                PreferenceStore preferenceObj = new PreferenceStore(context, AppConstants.APP_SETTINGS);

                AppNotifSettings obj = preferenceObj.getObject(packageName);

                if(obj.ignoresDoNotDisturb() == true){

                    state = AppConstants.InterruptionState.FALSE_FOR_CURRENT_APP;
                }else{

                    state = AppConstants.InterruptionState.TRUE;
                }

            }
        }catch(Exception e){

            state = AppConstants.InterruptionState.FALSE;
        }

        return state;
    }

    public static RingtoneItem getDefaultRingtone(Activity activity){

        // Title of the system default notification sound, which is then looked for among the
        // ringtone rows.
        String candidateName = RingtoneManager.getRingtone(activity, Settings.System.DEFAULT_NOTIFICATION_URI).getTitle(activity);

        RingtoneItem match = null;

        RingtoneManager manager = new RingtoneManager(activity);

        manager.setType(RingtoneManager.TYPE_NOTIFICATION);

        Cursor cursor = manager.getCursor();

        while (cursor.moveToNext()) {

            String title = cursor.getString(1);

            final String id = cursor.getString(0);
            final String name = cursor.getString(1);

            // The first row whose title equals the default's title, or appears inside it, wins;
            // for example, a default titled "Default (Chime)" matches a row titled "Chime". Null
            // is returned when no row matches.
            if(title.equals(candidateName) || candidateName.contains(title)){

                match =  new RingtoneItem(name, id);

                break;
            }
        }

        return match;
    }
}
