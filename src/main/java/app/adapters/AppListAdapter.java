/*
 * Turns an array of AppInfo entries into list rows showing each app's icon, its label, and three
 * status icons for sound, voice and schedule settings. Each row is inflated fresh in getView and
 * styled from the app's AppNotifSettings. A null settings object or null sub-settings is shown as
 * off. Apps whose schedule is blocked out are drawn dimmed on gray with a visible message.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import models.AppInfo;

import notificon.gsy.com.notificon.R;

/**
 * Class which adapts AppInfo[] objects for list views.
 */
public class AppListAdapter extends ArrayAdapter<AppInfo>
{
    private final Activity activity;
    /**
     * getView and getCount read this array, not the base adapter's copy.
     */
    private AppInfo[] apps = null;

    /**
     * apps must be non-null, since getCount reads its length.
     */
    public AppListAdapter (Activity activity, AppInfo[] apps)
        {
            super(activity, R.layout.list_item_app, apps);
            this.activity = activity;
            this.apps = apps;
        }

    /**
     * Setter for the application array which is placed on the list view.
     */
    public void setApps(AppInfo[] apps)
        {
            // Only swaps the reference; rows change on the next getCount and getView calls.
            this.apps = apps;
        }

    /**
     * The number of rows follows the array given last.
     */
    @Override
    public int getCount()
        {
            return apps.length;
        }

    /**
     * Provides formatting for the app list view, including icon, names and notification status.
     */
    @Override
    public View getView (int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            // A new row is inflated for every position and convertView is not used, so every
            // branch below sets the row's look from scratch.
            View rowView = inflater.inflate(R.layout.list_item_app, null, true);
            TextView txtTitle = rowView.findViewById(R.id.appname);
            ImageView imageView = rowView.findViewById(R.id.appimg);
            txtTitle.setText( apps[position].getLabel() );
            imageView.setImageDrawable( apps[position].getIcon() );

            // The ns view holds the sound icon. It shows on only if settings, sound settings and
            // isEnabled are all present and true.
            View left = rowView.findViewById(R.id.ns);
            if (apps[position].getNotifSettings() != null &&
                    apps[position].getNotifSettings().getSoundSettings() != null &&
                    apps[position].getNotifSettings().getSoundSettings().isEnabled())
                {
                    left.setBackgroundResource(R.drawable.notifsoundon);
                }
            else
                {
                    left.setBackgroundResource(R.drawable.notifsoundoff);
                }

            // The vn view shows the voice icon, using the same null-safe checks against the voice
            // settings.
            View right = rowView.findViewById(R.id.vn);
            if (apps[position].getNotifSettings() != null &&
                    apps[position].getNotifSettings().getVoiceSettings() != null &&
                    apps[position].getNotifSettings().getVoiceSettings().isVoiceEnabled())
                {
                    right.setBackgroundResource(R.drawable.voicenotifon);
                }
            else
                {
                    right.setBackgroundResource(R.drawable.voicenotifoff);
                }

            // The sc view shows the schedule icon, on only when schedule settings exist and are
            // enabled.
            View third = rowView.findViewById(R.id.sc);
            if (apps[position].getNotifSettings() != null &&
                    apps[position].getNotifSettings().getScheduleSettings() != null &&
                    apps[position].getNotifSettings().getScheduleSettings().isEnabled())
                {
                    third.setBackgroundResource(R.drawable.scheduleon);
                }
            else
                {
                    third.setBackgroundResource(R.drawable.scheduleoff);
                }

            // Checked apart from the schedule's enabled flag, so a row can show the schedule-off
            // icon and still be blocked out.
            if (apps[position].getNotifSettings() != null &&
                    apps[position].getNotifSettings().getScheduleSettings() != null &&
                    apps[position].getNotifSettings().getScheduleSettings().isBlockedOut())
                {
                    // The row drops to 25% opacity on gray, and the block-out message is made
                    // visible.
                    rowView.setAlpha(0.25f);
                    rowView.setBackgroundColor(Color.GRAY);
                    View appMessage = rowView.findViewById(R.id.blockoutmessage);
                    appMessage.setVisibility(View.VISIBLE);
                    appMessage.setAlpha(1);
                }
            else
                {
                    // Restores full opacity and the window background color. It hides the message
                    // with INVISIBLE, so the message keeps its space in the layout.
                    rowView.setAlpha(1);
                    rowView.setBackgroundResource(R.color.windowBackground);
                    rowView.findViewById(R.id.blockoutmessage).setVisibility(View.INVISIBLE);
                }

            return rowView;
        }
}
