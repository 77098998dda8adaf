/*
 * Shows the app's modal dialogs on one Activity. They are a volume picker that stores the alert
 * level as Volume_level in the general settings, a list that hands a disable preset to
 * PreferenceStore.applyPreset, a scrolling about screen with image links, and a video picker that
 * opens the chosen link. Each show method builds its dialog with AlertDialog.Builder, shows it,
 * and then turns off back-key and outside-touch cancelling, so the user can end it only through
 * its own buttons or items. The open flags are static, so they block duplicates across every
 * DialogHelper instance, not only within one.
 */
package utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import constants.AppConstants;
import models.AppInfo;

import java.util.HashMap;

import notificon.gsy.com.notificon.R;

/**
 * Builds this app's dialogs on the given Activity. Each static flag below stops its dialog from
 * opening twice. The flag is set on show and cleared by that dialog's buttons or item clicks (the
 * about dialog's also when its window goes).
 */
public class DialogHelper {

    private AlertDialog dialog = null;
    /**
     * The Activity that inflates the layouts, reads resources and preferences and starts the link
     * intents; every dialog is built on it.
     */
    private Activity activity;
    private AlertDialog.Builder dialogBuilder = null;

    public static boolean isVolumeDialogOpen = false;
    public static boolean isAlertDialogOpen = false;
    public static boolean isAboutDialogOpen = false;
    public static boolean isVideoDialogOpen = false;
    public static boolean isPromptOpen = false;

    public DialogHelper(Activity activity){
        this.activity = activity;
    }

    /**
     * Shows a seekbar bounded by the music stream's maximum volume, starting at the stored
     * Volume_level. Dragging only updates the number label. The value reaches preferences only
     * through Save, and Go back leaves the stored level as it stood when the dialog opened.
     */
    public void showVolumeDialog(){
        if(isVolumeDialogOpen == false){

            isVolumeDialogOpen = true;

            View dialogView = activity.getLayoutInflater().inflate(R.layout.volume_config_layout, null);
            final SeekBar seekBar = dialogView.findViewById(R.id.volumeSeekbar);
            final TextView volumeValue = dialogView.findViewById(R.id.volumeValue);

            final AudioManager manager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);

            // The range matches STREAM_MUSIC because SoundPlayer plays alerts on that stream at
            // this stored level.
            seekBar.setMax(manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

            final PreferenceStore prefStore = new PreferenceStore(activity, AppConstants.GENERAL_SETTINGS);
            int volume = prefStore.getInt("Volume_level");

            // A negative stored level counts as unset. The bar then starts at half the maximum by
            // integer division, so a maximum of 15 gives 7. That value is written at once, so
            // later reads find it even if the user presses Go back.
            if(volume < 0){
                seekBar.setProgress(manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2);
                volumeValue.setText(Integer.toString(manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2));
                prefStore.setInt("Volume_level", manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2);
            }else{
                seekBar.setProgress(volume);
                volumeValue.setText(Integer.toString(volume));
            }

            // The label follows the bar on every change, whether it comes from touch or from
            // setProgress.
            seekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                            volumeValue.setText(Integer.toString(progress));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seek) {}

                        @Override
                        public void onStopTrackingTouch(SeekBar seek) {}
                    }
            );

            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(dialogView);

            builder.setTitle(activity.getString(R.string.action_configvolume));

            // The positive slot only dismisses; the negative slot is the one that saves.
            builder.setPositiveButton("Go back", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isVolumeDialogOpen = false;
                }
            });

            builder.setNegativeButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Saves the bar's value at the moment of the click, which setMax has already
                    // kept within 0 and the stream maximum.
                    prefStore.setInt("Volume_level", seekBar.getProgress());
                    Toast.makeText(activity, "Volume set for alerts", Toast.LENGTH_SHORT).show();
                    isVolumeDialogOpen = false;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

        }

    }

    /**
     * Lists AppConstants.DISABLE_OPTIONS. On a tap it passes the matching preset key, together
     * with appsDetails and type, to applyPreset on the app settings store and shows a toast. The
     * map and type are only forwarded, never read here.
     */
    public void showAlertDisableDialog(final HashMap<String, AppInfo> appsDetails, final String type){
        if(isAlertDialogOpen == false){

            isAlertDialogOpen = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Make your selection");
            builder.setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogReference, int id) {
                    isAlertDialogOpen = false;
                }
            });


            builder.setItems(AppConstants.DISABLE_OPTIONS, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogReference, int which) {

                    PreferenceStore preferenceStore = new PreferenceStore(activity, AppConstants.APP_SETTINGS);

                    // Labels are matched by substring in this order, so the first test whose text
                    // appears in the tapped label wins. A label that matches none of the three
                    // falls through to the Disable all preset. The keys keep their trailing space,
                    // and applyPreset receives them exactly so.
                    if(AppConstants.DISABLE_OPTIONS[which].contains("voice notifications ")){
                        preferenceStore.applyPreset(appsDetails, "voice notifications ", type);
                        Toast.makeText(activity, "All voice notifications disabled", Toast.LENGTH_SHORT).show();
                    }else if(AppConstants.DISABLE_OPTIONS[which].contains("notification sounds ")){
                        preferenceStore.applyPreset(appsDetails, "notification sounds ", type);
                        Toast.makeText(activity, "All notification sounds disabled", Toast.LENGTH_SHORT).show();
                    }else if(AppConstants.DISABLE_OPTIONS[which].contains("individual app schedules ")){
                        preferenceStore.applyPreset(appsDetails, "individual app schedules ", type);
                        Toast.makeText(activity, "All individual app schedules disabled", Toast.LENGTH_SHORT).show();
                    }else{
                        preferenceStore.applyPreset(appsDetails, "Disable all ", type);
                        Toast.makeText(activity, "All alerts disabled", Toast.LENGTH_SHORT).show();
                    }

                    // Tapping a list item also dismisses the dialog, so the flag is reset here as
                    // well as in Go back.
                    isAlertDialogOpen = false;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Shows the about content with its text links active, and each image opens a web page in a
     * browsable activity. The positive button gets its own click handler after show. That handler
     * replaces the builder's default one, so a tap no longer closes the dialog by itself.
     */
    public void showAboutDialog(){

        if(isAboutDialogOpen == false){

            isAboutDialogOpen = true;

            View dialogView = activity.getLayoutInflater().inflate(R.layout.fragment_about_text_display_firsttimedialog, null);

            final TextView creditsText = dialogView.findViewById(R.id.credits);
            // LinkMovementMethod makes the links inside the credits text respond to taps; without
            // it they would render but do nothing.
            creditsText.setMovementMethod(LinkMovementMethod.getInstance());

            // Each of the six images opens its own attribution page with an ACTION_VIEW intent in
            // the BROWSABLE category; the listeners differ only in the view and the address.
            ImageView bellPic = dialogView.findViewById(R.id.ns3);
            bellPic.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setData(Uri.parse("https://icons8.com/web-app/32058/Bell"));
                            activity.startActivity(i);
                        }
                    }
            );


            ImageView voiceRecogPic = dialogView.findViewById(R.id.vn3);
            voiceRecogPic.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setData(Uri.parse("https://icons8.com/web-app/19646/voice-recognition-scan"));
                            activity.startActivity(i);
                        }
                    }
            );


            ImageView scheduleImage = dialogView.findViewById(R.id.sc3);
            scheduleImage.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setData(Uri.parse("https://icons8.com/web-app/5569/clock"));
                            activity.startActivity(i);
                        }
                    }
            );


            ImageView speakerPic = dialogView.findViewById(R.id.s1);
            speakerPic.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setData(Uri.parse("https://icons8.com/web-app/7235/speaker"));
                            activity.startActivity(i);
                        }
                    }
            );


            ImageView muteImage = dialogView.findViewById(R.id.s2);
            muteImage.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setData(Uri.parse("https://icons8.com/web-app/10872/no-audio"));
                            activity.startActivity(i);
                        }
                    }
            );


            ImageView supportIcon = dialogView.findViewById(R.id.supportIcon);
            supportIcon.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setData(Uri.parse("https://icons8.com/web-app/6205/support"));
                            activity.startActivity(i);
                        }
                    }
            );


            // The privacy text gets the same link handling as the credits.
            final TextView permissionExplanation = dialogView.findViewById(R.id.privacyPolicyText);
            permissionExplanation.setMovementMethod(LinkMovementMethod.getInstance());

            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(dialogView);

            builder.setTitle(activity.getString(R.string.AppAboutDialogTitle));

            // This empty listener is never the one that runs, because the button's click handler
            // is replaced below once the dialog is shown.
            builder.setPositiveButton("Let's get started!!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });


            final AlertDialog dialog = builder.create();

            // The window also goes when the activity is destroyed while the dialog shows, so the
            // flag is cleared then too.
            dialogView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    isAboutDialogOpen = false;
                }
            });

            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // Both views are looked up here so the click handler can read their laid-out heights
            // at the time of each tap.
            final RelativeLayout contentLayout = dialogView.findViewById(R.id.relativelayout);
            final ScrollView scroll = dialogView.findViewById(R.id.scrollView);

            // The positive button scrolls one page down until the end is reached, then closes the dialog
            Button startButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // getButton returns the button only after show has created the dialog's views, so this
            // must stay after dialog.show().
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Example: content 3000 px tall in a 1000 px viewport scrolls to 1000 on the
                    // first tap and to 2000 on the second. On the third tap the test 2000 < 2000
                    // fails and the dialog closes. Content no taller than the viewport closes on
                    // the first tap.
                    int totalHeight = contentLayout.getHeight();
                    int screenHeight = scroll.getHeight();
                    int currentPos = scroll.getScrollY();

                    if(currentPos < totalHeight-screenHeight){
                        scroll.smoothScrollTo(0, currentPos+screenHeight);
                    }else{
                        dialog.dismiss();
                        // Reaching the end clears isAboutDialogOpen; the dialog cannot be
                        // cancelled otherwise.
                        isAboutDialogOpen = false;
                    }
                }
            });



        }
    }

    /**
     * Lists the names from R.array.VideoNames and opens the link at the same index in
     * R.array.VideoLinks with ACTION_VIEW, so the two arrays must stay aligned index by index.
     */
    public void showVideoDialog(){
        if(isVideoDialogOpen == false){

            isVideoDialogOpen = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle("Select video");

            // select_dialog_item is the platform's row layout for plain dialog lists.
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item);

            String[] videoNames = activity.getResources().getStringArray(R.array.VideoNames);

            for (String name : videoNames) {
                arrayAdapter.add(name);
            }

            final String[] videoLinks = activity.getResources().getStringArray(R.array.VideoLinks);

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    isVideoDialogOpen = false;
                    dialog.dismiss();
                }
            });

            // Tapping an item dismisses a list dialog on its own, so this handler only clears the
            // flag and starts the intent.
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    isVideoDialogOpen = false;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(videoLinks[which]));
                    activity.startActivity(i);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);


        }
    }
}
