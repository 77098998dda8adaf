package installedapps;

import activity.ConfigSettingsActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapters.AppListAdapter;

import constants.AppConstants;

import models.AppInfo;
import models.AppNotifSettings;
import models.AppStore;

import java.util.ArrayList;
import java.util.List;

import notificon.gsy.com.notificon.R;

import utilities.PreferenceStore;

public class AppListController {
    /**
     * Static, so every controller shares one store; a later CONFIG_CHANGE or APP_RESUME controller
     * works on the store an earlier one built.
     */
    private static AppStore appStore = null;
    private AppConstants.ChangeType changeType = null;
    private AppConstants.RefreshType refreshType = null;
    private Activity activity = null;
    private String selectedPackage = null;

    //changes applied to the selected app's settings
    private boolean[] refreshFlags = null;  //carries sound,voice,schedule,blocked out

    private String targetPackage = null;    //package of app that was installed, updated or uninstalled
    private ListView appListView = null;
    private PackageManager packageManager = null;

    private String searchString = ""; //if in case the app list is being created during a refined search

    public AppListController(AppConstants.RefreshType refreshType_, AppConstants.ChangeType changeType_, Activity activity_)
    {
        refreshType = refreshType_;
        changeType = changeType_;
        activity = activity_;
    }

    //use when the list is shown during a refined search
    public AppListController(AppConstants.RefreshType refreshType_, AppConstants.ChangeType changeType_, Activity activity_, String searchString_)
    {
        refreshType = refreshType_;
        changeType = changeType_;
        activity = activity_;
        searchString = searchString_;
    }

    //use for notification settings change of a single app
    public AppListController(AppConstants.RefreshType refreshType_, AppConstants.ChangeType changeType_, Activity activity_, String selectedPackage_, boolean[] refreshFlags_)
    {
        refreshType = refreshType_;
        changeType = changeType_;
        activity = activity_;
        // The package and flags are kept only for CONFIG_CHANGE; for any other change type they
        // stay null.
        if(changeType_ == AppConstants.ChangeType.CONFIG_CHANGE)
        {
            selectedPackage = selectedPackage_;
            refreshFlags = refreshFlags_;
        }
    }

    /**
     * Keeps only apps that have a launch intent; an app whose lookup throws is left out. The
     * packageManager field must be set before this runs.
     */
    private List<ApplicationInfo> filterLaunchable(List<ApplicationInfo> appList)
    {
        List<ApplicationInfo> filteredAppList = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : appList) {
            try { if (packageManager.getLaunchIntentForPackage(info.packageName) != null) { filteredAppList.add(info); } }
            catch (Exception e) { e.printStackTrace(); }
        }
        return filteredAppList;
    }

    /**
     * Adds to the static store, so the caller must assign a new AppStore before calling this.
     */
    private void loadInstalledApps()
    {
        //returns a list of "ApplicationInfo" objects
        packageManager = activity.getPackageManager();
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        //we filter out UI less apps, so as to include only apps that users can launch
        apps = filterLaunchable(apps);

        String pkgName, pkgLabel = null;
        Drawable pkgImage = null;
        for (ApplicationInfo packageInfo : apps) {
            //get info about each app
            pkgName=packageInfo.packageName;
            pkgLabel = packageInfo.loadLabel(packageManager).toString();
            pkgImage = packageInfo.loadIcon(packageManager);

            AppNotifSettings pkgSettings = new AppNotifSettings();
            AppInfo app = new AppInfo(pkgLabel,pkgName,pkgImage,pkgSettings);
            appStore.add(app);
        }

        //below removes this app itself from the store
        appStore.remove(activity.getApplicationContext().getPackageName());
    }

    /**
     * Adds the entry with default AppNotifSettings. Does nothing without a store, or unless the
     * package manager resolves the package and it has a launch intent.
     */
    private void loadSingleApp()
    {
        //same logic as loadInstalledApps but handles just 1 app

        if(appStore==null) return;

        // Local variable; the packageManager field is left as it was.
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = packageManager.getApplicationInfo(targetPackage, 0);
            if (packageManager.getLaunchIntentForPackage(targetPackage) == null) return;
        } catch (final PackageManager.NameNotFoundException e) {
            return;
        }

        final String pkgLabel = appInfo.loadLabel(packageManager).toString();
        Drawable pkgImage = appInfo.loadIcon(packageManager);
        AppNotifSettings pkgSettings = new AppNotifSettings();
        AppInfo app = new AppInfo(pkgLabel,targetPackage,pkgImage,pkgSettings);
        appStore.add(app);
    }
    
    /**
     * When the package is not in the store, its preference key is left in place as well.
     */
    private void removeUninstalledApp()
    {
        //removes the uninstalled app from store(if present)
        if(appStore==null||appStore.get(targetPackage)==null) return;
        appStore.remove(targetPackage);

        //removes the uninstalled app from shared pref
        PreferenceStore pStore = new PreferenceStore(activity,AppConstants.PREFS_NAME);
        pStore.removeKey(targetPackage);
    }

    private void persistStore() //saves the store's channels in shared pref and removes the ones no longer in the store
    {
        PreferenceStore pStore = new PreferenceStore(activity,AppConstants.PREFS_NAME);
        // Current channels are written before stale ones are removed, and the same channel list
        // drives both steps.
        pStore.loadChannels(appStore.getChannels());
        pStore.removeMissing(appStore.getChannels());
    }

    // use before the list view creation to make a new store and reflect it in store view
    public AppStore refreshAppStore()
    {
        // Only APP_OPEN, and CONFIG_CHANGE with GENERAL_REFRESH, build a new store. APP_RESUME
        // edits the existing one. Any other combination returns null and leaves the store
        // untouched.
        if(changeType == AppConstants.ChangeType.APP_OPEN)
        {
            //when app is opened newly
            appStore = new AppStore();
            loadInstalledApps();
            persistStore();
        }
        else if(changeType == AppConstants.ChangeType.CONFIG_CHANGE && refreshType == AppConstants.RefreshType.GENERAL_REFRESH)
        {
            //when app configs are changed
            appStore = new AppStore();
            loadInstalledApps();
            persistStore();
        }
        else if(changeType == AppConstants.ChangeType.CONFIG_CHANGE && refreshType != AppConstants.RefreshType.GENERAL_REFRESH)
        {
            //there is no change in the store, the existing one is kept
            return appStore;
        }
        else if(changeType == AppConstants.ChangeType.APP_RESUME && refreshType == AppConstants.RefreshType.NEW_PACKAGE_INSTALL)
        {
            //this is for new package install
            loadSingleApp();
        }
        else if(changeType == AppConstants.ChangeType.APP_RESUME && refreshType == AppConstants.RefreshType.PACKAGE_UNINSTALL)
        {
            //this is for package uninstall
            removeUninstalledApp();
        }
        else
        {
            return null;
        }
        return appStore;
    }

    public void setTargetPackage(String targetPackage_)
    {
        //the package that was installed or uninstalled
        targetPackage = targetPackage_;
    }

    public void setSearchString(String searchString_)
    {
        //relevant when changetype is APP OPEN, and search is used
        searchString = searchString_;
    }


    // use after store creation to make the view/list and display it
    public void updateAppList ()
    {
        // Any exception ends the update after its stack trace is printed; nothing is rethrown.
        try {//the views (and contents) holding the app info that will be displayed in the list
            AppInfo[] apps = null;
            appListView = activity.findViewById(R.id.appList);

            // Singular refreshes edit one app's settings in place from refreshFlags. The array
            // must hold at least four entries: sound, voice, schedule and blocked out.
            if (changeType == AppConstants.ChangeType.CONFIG_CHANGE && (refreshType == AppConstants.RefreshType.SINGULAR_REFRESH || refreshType == AppConstants.RefreshType.SINGULAR_REFRESH_WHILE_REFINED_SEARCH)) {
                    //only app in question needs to be updated, rest of store is same
                    if(appStore==null) appStore = refreshAppStore();
                    if(appStore==null) return;

                    AppInfo app = appStore.get(selectedPackage);
                    if(app==null) return;
                    AppNotifSettings appNotifSettings = app.getNotifSettings();
                    if(appNotifSettings==null) return;

                    if(appNotifSettings.getSoundSettings()!=null) appNotifSettings.getSoundSettings().setEnabled(refreshFlags[0]);
                    if(appNotifSettings.getVoiceSettings()!=null) appNotifSettings.getVoiceSettings().setEnabled(refreshFlags[1]);
                    if(appNotifSettings.getScheduleSettings()!=null)
                    {
                        appNotifSettings.getScheduleSettings().setEnabled(refreshFlags[2]);
                        appNotifSettings.getScheduleSettings().setBlockedOut(refreshFlags[3]);
                    }


                    //for update of single app
                    if(appListView.getAdapter()==null) return;

                    AppInfo [] newApps = null;
                    if (refreshType == AppConstants.RefreshType.SINGULAR_REFRESH) newApps = appStore.getAll();
                    else if (refreshType == AppConstants.RefreshType.SINGULAR_REFRESH_WHILE_REFINED_SEARCH) newApps = appStore.getFiltered(searchString);

                    // newApps stays null for any other refresh type, and the adapter is then left
                    // unchanged.
                    if (newApps!=null)
                    {
                        ((AppListAdapter) appListView.getAdapter()).setApps(newApps);
                        ((AppListAdapter) appListView.getAdapter()).notifyDataSetChanged();
                    }
            }
            else if (refreshType == AppConstants.RefreshType.REFINED_SEARCH || refreshType == AppConstants.RefreshType.GENERAL_REFRESH_WHILE_REFINED_SEARCH)
            {
                // Search modes always set a new adapter over the filtered array.
                if(appStore==null) appStore = refreshAppStore();
                apps = appStore.getFiltered(searchString);
                AppListAdapter customAppListAdapter = new AppListAdapter(activity, apps);
                appListView.setAdapter(customAppListAdapter);

            }
            else
            {
                //fresh store has been created
                apps = appStore.getAll();

                // This branch expects the store to exist already and does not rebuild it. The
                // first call installs an adapter; later calls swap its data and notify it instead
                // of replacing it.
                if(appListView.getAdapter()==null)
                {
                    //first time the list is shown
                    AppListAdapter customAppListAdapter = new AppListAdapter(activity, apps);
                    appListView.setAdapter(customAppListAdapter);
                }
                else
                {
                    //set the latest apps in the adapter and ask it to provide everything
                    ((AppListAdapter) appListView.getAdapter()).setApps(apps);
                    ((AppListAdapter) appListView.getAdapter()).notifyDataSetChanged();
                }
            }

            // Clicks are wired only for APP_OPEN.
            if(changeType == AppConstants.ChangeType.APP_OPEN)
            {
                //making the list elements click-able only when app is being newly opened
                appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(activity, ConfigSettingsActivity.class);

                        if(appStore==null) appStore = refreshAppStore();
                        AppInfo app;
                        // position indexes the array the adapter was given, so this must make the
                        // same filtered-or-all choice as the adapter branches above. The array is
                        // read again at click time.
                        if (refreshType == AppConstants.RefreshType.REFINED_SEARCH || refreshType == AppConstants.RefreshType.GENERAL_REFRESH_WHILE_REFINED_SEARCH) app =  appStore.getFiltered(searchString)[position];
                        else app =  appStore.getAll()[position];

                        if(app==null) return;

                        intent.putExtra(AppConstants.PACKAGE_KEY, app.getPackageName());
                        intent.putExtra(AppConstants.LABEL_KEY, app.getLabel());

                        // Search extras are sent only for REFINED_SEARCH, not for
                        // GENERAL_REFRESH_WHILE_REFINED_SEARCH.
                        if(refreshType == AppConstants.RefreshType.REFINED_SEARCH) {
                            intent.putExtra("Is during refined search",true);
                            intent.putExtra("Search string",searchString);
                        }
                        else intent.putExtra("Is during refined search",false);

                        // The result comes back under request code 1.
                        activity.startActivityForResult(intent,1);
                    }
                });
            }


        } catch (Exception e) { e.printStackTrace(); }
    }

}
