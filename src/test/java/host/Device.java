package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part under Robolectric: installed apps and the notification sounds of the media
 * store. Background tasks run at once on the calling thread.
 */
public final class Device {
    /** The stand-in notification sounds: id and title. */
    public static final String[][] SOUNDS = {{"11", "Chime"}, {"12", "Ding"}, {"13", "Pop"}};

    /**
     * A sound's URI is this base plus "/" and its id, for example ".../media/12".
     */
    public static final String SOUND_URI = "content://media/internal/audio/media";

    private Device() {
    }

    /** Direct tasks, the stand-in sounds, and the given apps installed as launchable apps. */
    public static void setUp(String... labelsAndPackages) {
        // Runnable::run makes AsyncTask work run synchronously on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MediaStore.class, "media");
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.NOTIFICATION_SOUND, SOUND_URI + "/" + SOUNDS[1][0]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Settings.System.DEFAULT_NOTIFICATION_URI.toString()),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        for (String[] sound : SOUNDS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND_URI + "/" + sound[0]),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        // Arguments come in label, package pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last label.
        for (int i = 0; i < labelsAndPackages.length; i += 2) {
            install(labelsAndPackages[i], labelsAndPackages[i + 1], true);
        }
    }

    /** Installs an app, with a launcher entry or without one. */
    public static void install(String label, String packageName, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        // nonLocalizedLabel is the value PackageManager returns as the app's label.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        if (launchable) {
            // Registering a ResolveInfo for a MAIN/LAUNCHER intent tied to this package is what
            // makes the app launchable. Apps installed with launchable false have no such entry.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
            ResolveInfo resolved = new ResolveInfo();
            resolved.activityInfo = new ActivityInfo();
            resolved.activityInfo.packageName = packageName;
            // The activity name is built from the package, for example com.example.mail.Main.
            resolved.activityInfo.name = packageName + ".Main";
            resolved.activityInfo.applicationInfo = info.applicationInfo;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, resolved);
        }
    }

    /** The media store's notification sounds, answered for whatever columns are asked. */
    public static class MediaStore extends ContentProvider {
        /** Every cursor answered, so a test can see that each is closed. */
        public static final java.util.List<Cursor> CURSORS = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection falls back to the _id, title and title_key columns.
            String[] columns = projection == null ? new String[] {"_id", "title", "title_key"} : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            // Each cursor is recorded before any return, so empty cursors are counted as well.
            CURSORS.add(cursor);
            // Only URIs whose first segment is "internal" get rows. Others, such as "external",
            // get an empty cursor.
            if (!uri.getPathSegments().get(0).equals("internal")) {
                return cursor;
            }
            for (String[] sound : SOUNDS) {
                // A numeric last segment limits the answer to the matching id: ".../media/12"
                // gives one row, ".../media/99" none, and ".../media" all three.
                if (uri.getLastPathSegment().matches("\\d+") && !uri.getLastPathSegment().equals(sound[0])) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // "_id" takes the sound's id, and a column starting with a quote is returned
                    // as that text without quotes. Any other column takes the title. For example,
                    // projection {"_id", "\"x\"", "title"} gives {"12", "x", "Ding"}.
                    row[i] = columns[i].equals("_id") ? sound[0]
                            : columns[i].startsWith("\"") ? columns[i].replace("\"", "") : sound[1];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same MIME type.
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
