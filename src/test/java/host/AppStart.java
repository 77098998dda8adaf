/*
 * Launches MainActivity and reports what it shows. Device.setUp installs Mail, Chat and Calendar,
 * then the activity is built and the main looper idled. Each list row's label, three status
 * drawable names and blocked-out marker are printed, and a screenshot is written. NATIVE graphics
 * mode makes the drawing produce real pixels in the PNG.
 */
package host;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import notificon.gsy.com.notificon.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host would: installs stand-in apps, launches the launcher activity,
 * prints the rows shown and writes a screenshot to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Device.setUp("Mail", "com.example.mail", "Chat", "com.example.chat", "Calendar", "com.example.calendar");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs work posted during setup, so the adapter is filled before it is read.
        shadowOf(activity.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.appList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index, rather than
            // reading on-screen children.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("row " + i + ": " + ((TextView) row.findViewById(R.id.appname)).getText()
                    + " " + icon(row, R.id.ns) + " " + icon(row, R.id.vn) + " " + icon(row, R.id.sc)
                    + (row.findViewById(R.id.blockoutmessage).getVisibility() == View.VISIBLE ? " blocked out" : ""));
        }
        System.out.println("screenshot: " + screenshot(activity.getWindow().getDecorView(), "main"));
    }

    /** The name of the drawable a row's status icon shows. */
    public static String icon(View row, int id) {
        // getCreatedFromResId returns the id the background drawable was loaded from, so this
        // works only for backgrounds set from a resource.
        return row.getResources().getResourceEntryName(shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId());
    }

    /** Lays out the view at a phone's size, draws it and writes target/screens/NAME.png. */
    public static File screenshot(View view, String name) throws Exception {
        // Exact 480x800 specs make the layout independent of the test window's size.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The path is relative to the working directory, and mkdirs creates target/screens if it
        // does not exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
            // the stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
