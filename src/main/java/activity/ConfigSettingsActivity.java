/*
 * Hosts the per-app notification settings screen and carries its state back to the caller when the
 * user leaves. onCreate fills the content area with a ConfigSettingsFragment. The setSettings
 * overloads fill the query, AppNotifSettings and refined-search fields, and the getters read them.
 * onBackPressed packs the sound, voice, schedule and block-out flags of those settings, together
 * with the query and search state, into a result Intent and finishes. Until setSettings is called,
 * settings and query stay null and every packed flag is "false".
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import constants.AppConstants;
import models.AppNotifSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the app configuration page.
 */
public class ConfigSettingsActivity extends PreferenceActivity
    {
        /**
         * Null until setSettings is called; onBackPressed treats null as all four options off.
         */
        private AppNotifSettings settings = null;
        private String query = null;
        /**
         * Only the four-argument setSettings changes these two, so otherwise the result carries
         * false and the empty string.
         */
        private boolean refinedSearch = false;
        private String searchString = "";

        /**
         * Getter for the query.
         */
        public String getQuery()
        {
            return query;
        }

        /**
         * Setter for the query and AppNotifSettings object.
         */
        public void setSettings(String query, AppNotifSettings obj)
        {
            // Leaves refinedSearch and searchString at whatever values they already hold.
            this.query = query;
            settings = obj;
        }

        /**
         * Setter for the query, AppNotifSettings object, and search bar text.
         */
        public void setSettings(String query, AppNotifSettings obj, boolean refinedSearch, String searchString)
        {
            this.query = query;
            settings = obj;
            this.refinedSearch = refinedSearch;
            this.searchString = searchString;
        }

        /**
         * Getter for the current AppNotifSettings object.
         */
        public AppNotifSettings getSettings()
        {
            return this.settings;
        }

        /**
         * Returns the settings state and query to the calling activity.
         */
        @Override
        public void onBackPressed()
            {
                Intent data = new Intent();
                // Holds four strings in a fixed order: sound on, voice on, schedule on, schedule
                // blocked out. The receiver reads them by index.
                List<String> optionList = new ArrayList<String>();
                // Each check short-circuits on a null settings or null sub-settings object and
                // records false instead of throwing.
                if (settings != null &&
                        settings.getSoundSettings() != null &&
                        settings.getSoundSettings().isEnabled()) {
                    optionList.add(String.valueOf(true));
                }
                else {
                    optionList.add(String.valueOf(false));
                }
                if (settings != null &&
                        settings.getVoiceSettings() != null &&
                        settings.getVoiceSettings().isVoiceEnabled()) {
                    optionList.add(String.valueOf(true));
                }
                else {
                    optionList.add(String.valueOf(false));
                }
                if (settings != null &&
                        settings.getScheduleSettings() != null &&
                        settings.getScheduleSettings().isEnabled()) {
                    optionList.add(String.valueOf(true));
                }
                else {
                    optionList.add(String.valueOf(false));
                }
                if (settings != null &&
                        settings.getScheduleSettings() != null &&
                        settings.getScheduleSettings().isBlockedOut())
                    {
                        optionList.add(String.valueOf(true));
                    }
                else
                    {
                        optionList.add(String.valueOf(false));
                    }

                // For settings with only voice enabled the array is {"false", "true", "false",
                // "false"}; with settings still null all four are "false".
                String[] optionArray = new String[optionList.size()];
                optionList.toArray(optionArray);
                // The receiver must read these extras by the same literal keys; only the query key
                // comes from AppConstants.
                data.putExtra("Config stats", optionArray);
                data.putExtra(AppConstants.EXTRA_QUERY, query);
                data.putExtra("Is during refined search", refinedSearch);
                data.putExtra("Search string", searchString);
                // The result is set before finish so it is delivered to the activity that started
                // this one for a result.
                setResult(RESULT_OK, data);
                finish();
                super.onBackPressed();
            }

        /**
         * Preps the activity for display with the ConfigSettingsFragment.
         */
        @Override
        public void onCreate (Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                // The tag lets the fragment be looked up later by name. replace swaps out anything
                // already in the content area.
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new ConfigSettingsFragment(), "ConfigSettingsTag")
                        .commit();
            }

        @Override
        protected void onDestroy()
            {
                super.onDestroy();
            }
    }
