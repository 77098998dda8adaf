/*
 * Main screen: lists the installed apps, filters them by the search field and keeps the list
 * current. Every list change starts a new LoadAppsTask, told by a ChangeType and a RefreshType
 * what happened. These cases are the full fetch at creation, a refined search on each edit of the
 * field, a single-app refresh when the per-app page returns, and an install or removal from the
 * package receiver. The drawer calls onItemSelected by position. The receiver is registered in
 * onCreate and removed in onDestroy.
 */
package activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.tasks.LoadAppsTask;

import constants.AppConstants;
import constants.AppConstants.ChangeType;
import constants.AppConstants.RefreshType;
import constants.AppConstants.TaskType;

import models.AppStore;

import notificon.gsy.com.notificon.R;

import services.UpdateReceiver;

import utilities.DialogHelper;

/**
 * The app's start: the list of launchable apps under a search field, with the toolbar and the
 * navigation drawer.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.DrawerItemListener {
    /**
     * Read by the disable dialog so that it can keep the current search text.
     */
    private EditText searchField = null;

    /**
     * Follows packages installed and removed while the app runs. An update (a removal and an
     * install that replace the same package) changes nothing.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a data URI there is no package name to pass on to the task.
            if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            // Any action other than ADDED counts as a removal, which holds because the filter lets
            // only ADDED and REMOVED through. The package name is the URI's scheme-specific part,
            // so package:com.example.chat gives com.example.chat.
            RefreshType type = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                    ? RefreshType.NEW_PACKAGE_INSTALL : RefreshType.PACKAGE_UNINSTALL;
            new LoadAppsTask(MainActivity.this, ChangeType.APP_RESUME, type,
                    intent.getData().getSchemeSpecificPart()).execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The general settings' declared defaults, so that a fresh install alerts.
        PreferenceManager.setDefaultValues(this, AppConstants.GENERAL_SETTINGS, MODE_PRIVATE,
                R.xml.general_settings, false);

        // The drawer fragment comes from the layout, so setContentView must run first.
        FragmentDrawer drawer = (FragmentDrawer) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        drawer.setupDrawer(R.id.fragment_navigation_drawer,
                findViewById(R.id.drawer_layout), toolbar);
        drawer.setListener(this);

        searchField = findViewById(R.id.searchText);
        // Each edit, including clearing the field, starts its own task with the whole text. Typing
        // "ma" therefore runs one task for "m" and one for "ma".
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                new LoadAppsTask(MainActivity.this, ChangeType.APP_OPEN, RefreshType.REFINED_SEARCH,
                        s.toString()).execute();
            }
        });

        // The first full load of the list, run once per creation of the activity.
        new LoadAppsTask(this, ChangeType.APP_OPEN, RefreshType.GENERAL_REFRESH, TaskType.FETCH).execute();
        UpdateReceiver.refreshTtsService(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    /**
     * Runs the drawer item at the position of its label in nav_drawer_labels.
     */
    @Override
    public void onItemSelected(View view, int position) {
        DialogHelper dialogs = new DialogHelper(this);
        switch (position) {
            case 0:
                startActivity(new Intent(this, GenConfigSettingsActivity.class));
                break;
            case 1:
                dialogs.showVolumeDialog();
                break;
            case 2:
                // The disable dialog needs the cached app list. Before any load has produced it
                // the cache is null and this item does nothing.
                AppStore store = LoadAppsTask.getCachedResult();
                if (store != null) {
                    dialogs.showAlertDisableDialog(store.getChannels(), searchField.getText().toString());
                }
                break;
            case 3:
                dialogs.showVideoDialog();
                break;
            default:
                dialogs.showAboutDialog();
        }
    }

    /**
     * The per-app page (request 1) returns its "Config stats": the row of that app is refreshed,
     * keeping a search under way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the per-app page counts; a cancelled return leaves the
        // list as it is.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The page sends its states as strings. Boolean.parseBoolean makes each "true", in any
        // case, true and anything else false.
        String[] stats = data.getStringArrayExtra("Config stats");
        boolean[] flags = new boolean[stats.length];
        for (int i = 0; i < stats.length; i++) {
            flags[i] = Boolean.parseBoolean(stats[i]);
        }
        // A search under way selects the single-refresh variant that keeps the list filtered. The
        // "Search string" extra and the Query extra both go to the task.
        boolean refined = data.getBooleanExtra("Is during refined search", false);
        LoadAppsTask task = new LoadAppsTask(this, ChangeType.CONFIG_CHANGE,
                refined ? RefreshType.SINGULAR_REFRESH_WHILE_REFINED_SEARCH : RefreshType.SINGULAR_REFRESH,
                data.getStringExtra("Search string"));
        task.setSearchParams(data.getStringExtra(AppConstants.EXTRA_QUERY), flags);
        task.execute();
    }
}
