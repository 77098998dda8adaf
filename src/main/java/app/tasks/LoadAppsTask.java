package app.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import constants.AppConstants;
import constants.AppConstants.ChangeType;
import constants.AppConstants.RefreshType;
import constants.AppConstants.TaskType;

import models.AppStore;

import installedapps.AppListController;

/**
 * Background task to load a list of applications.
 */
public class LoadAppsTask extends AsyncTask<Void, Void, Void>
{
    private Activity activity = null;
    private ProgressDialog progressDialog = null;
    private boolean pending = false;
    private ChangeType trigger = null;
    private RefreshType refreshType = null;
    private TaskType taskType = null;
    private String query = "";
    private boolean failed = false;
    /**
     * Both fields are static and shared by every task. onPreExecute clears the flag and finishLoad
     * sets it unless the load failed, so getCachedResult returns null while a task is running and
     * after a failed load.
     */
    private static boolean resultReady = false;
    private static AppStore cachedResult = null;
    /**
     * These fields are filled through setSearchParams. Only the config-change and refined-refresh
     * branch reads them.
     */
    public boolean[] selection = null;
    public String searchText = null;

    /**
     * Parameterized LoadAppsTask constructor.
     */
    public LoadAppsTask(Activity act, ChangeType type, RefreshType refresh, TaskType task)
    {
        activity = act;
        trigger = type;
        refreshType = refresh;
        taskType = task;
    }

    /**
     * Parameterized LoadAppsTask constructor supporting refined searches.
     */
    public LoadAppsTask(Activity act, ChangeType type, RefreshType refresh, String query)
    {
        // taskType stays null here, so onPreExecute shows no progress dialog.
        activity = act;
        trigger = type;
        refreshType = refresh;
        this.query = query;
    }

    /**
     * Getter method for cached LoadAppsTask result.
     */
    public static AppStore getCachedResult()
    {
        return (resultReady ? cachedResult : null);
    }

    /**
     * Main task executor method.
     */
    protected Void loadInBackground (Void... params)
    {
        try
        {
            // A refined search does not reload the store. It only updates the list on the UI
            // thread.
            if (refreshType == RefreshType.REFINED_SEARCH)
            {
                final AppListController controller =
                        new AppListController(refreshType, trigger, activity, query);
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        controller.updateAppList();
                    }
                });
            }
            else if ((trigger == ChangeType.CONFIG_CHANGE &&
                            (refreshType == RefreshType.SINGULAR_REFRESH ||
                            refreshType == RefreshType.SINGULAR_REFRESH_WHILE_REFINED_SEARCH))
                    || refreshType == RefreshType.GENERAL_REFRESH_WHILE_REFINED_SEARCH)
            {
                final AppListController controller =
                        new AppListController(refreshType, trigger, activity, searchText, selection);
                // The store is reloaded only when no result is flagged ready.
                if (!resultReady)
                {
                    cachedResult = controller.refreshAppStore();
                }
                if (refreshType == RefreshType.SINGULAR_REFRESH_WHILE_REFINED_SEARCH ||
                        refreshType == RefreshType.GENERAL_REFRESH_WHILE_REFINED_SEARCH)
                {
                    // The query is reapplied only for refreshes made during a refined search. With
                    // the first constructor it is "".
                    controller.setSearchString(query);
                }
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        controller.updateAppList();
                    }
                });
            }
            else if (trigger == ChangeType.CONFIG_CHANGE)
            {
                final AppListController controller =
                        new AppListController(refreshType, trigger, activity);
                cachedResult = controller.refreshAppStore();
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        controller.updateAppList();
                    }
                });
            }
            else
            {
                final AppListController controller =
                        new AppListController(refreshType, trigger, activity);
                // For a package install or removal, the query is that package.
                controller.setTargetPackage(query);
                cachedResult = controller.refreshAppStore();
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        controller.updateAppList();
                    }
                });
            }
        }
        catch (Exception e)
        {
            // Errors are printed and swallowed. onPostExecute still runs but leaves the result
            // not ready, so the next task loads the store again.
            failed = true;
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Prepares the current search parameters that could be reused upon activity reactivation.
     */
    public void setSearchParams(String searchText, boolean[] searchSelection)
    {
        this.searchText = searchText;
        this.selection = searchSelection;
    }

    /**
     * Runs after loading completes, dismissing the progress dialog.
     */
    protected void finishLoad(Void result)
    {
        try
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            // The flag is set only if the load and dismissing the dialog did not throw.
            resultReady = !failed;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Forwards progress updates to the base implementation.
     */
    protected void updateProgress(Void... values)
    {
        super.onProgressUpdate(values);
    }

    /**
     * Implementation for use by the Android API.
     */
    @Override
    protected Void doInBackground(Void... params)
    {
        return loadInBackground(params);
    }

    /**
     * Customs tasks to be executed on completion of the required computations.
     */
    @Override
    protected void onPostExecute(Void result)
    {
        finishLoad(result);
    }

    /**
     * Tasks to be executed before the main computation.
     */
    @Override
    protected void onPreExecute()
    {
        resultReady = false;
        // A dialog is shown only for FETCH or UPDATE. Any other or null task type runs with no
        // dialog.
        if (taskType == TaskType.FETCH)
        {
            progressDialog = ProgressDialog.show(activity, "", AppConstants.FETCH_MESSAGE, true);
        }
        else if (taskType == TaskType.UPDATE)
        {
            progressDialog = ProgressDialog.show(activity, "", AppConstants.UPDATE_MESSAGE, true);
        }
        super.onPreExecute();
    }

    /**
     * Handles progress updates.
     */
    protected void onProgressUpdate(Void... values)
    {
        // This goes through updateProgress to the base AsyncTask implementation, which avoids
        // calling back into this method.
        updateProgress(values);
    }
}
