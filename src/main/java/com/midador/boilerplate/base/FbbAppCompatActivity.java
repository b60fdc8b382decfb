package com.midador.boilerplate.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.midador.boilerplate.utils.FbbUtils;
import com.midador.boilerplate.utils.ThemeSwitcher;

/**
 * Base activity that keeps the most recently created instance in a static field and provides
 * progress dialog and logging helpers.
 */
public abstract class FbbAppCompatActivity extends AppCompatActivity implements FbbFragment.FbbFragmentEvents {

    /**
     * Set in onCreate and cleared in onDestroy of the instance it holds, so destroying an older
     * instance leaves a newer one in place.
     */
    protected static FbbAppCompatActivity sharedInstance = null;

    protected boolean isInitialized = false;
    protected boolean isActivityPaused =false;
    public ProgressDialog progressDialog;

    /**
     * This method is static, so a subclass can only hide it with its own version, not override it.
     * Here it always returns null.
     */
    protected static Intent getIntentToStart(Context context) {
        return null;
    }

    public static boolean isRunning() {
        return (sharedInstance != null);
    }
    public static FbbAppCompatActivity getSharedInstance() {
        return sharedInstance;
    }

    /**
     * The flag starts false, so this is also true before the first onResume. It turns false on
     * onPause and true again on onResume.
     */
    public boolean isActivityInForeground() {
        return !isActivityPaused;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityPaused = false;
    }

    /**
     * Posts the runnable through the shared instance. It returns false without running the
     * runnable when there is no instance or the instance is finishing.
     */
    public static boolean runOnUiThreadV2(Runnable runnable) {
        boolean isSuccess = false;
        if ((sharedInstance != null) && !sharedInstance.isFinishing()) {
            sharedInstance.runOnUiThread(runnable);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     *
     * @Desc Easy to use method to show indeterminate progress dialog
     * <br><br> Mandatory parameters :
     *      title -> title to be shown for this dialog
     *      message -> message to be shown on this dialog
     *
     * <br><br> Methods which may let to crash :
     *      None
     */
    public void showProgressDialog(String title, String message) {
        // Any earlier dialog is dismissed first, so only one progress dialog is held at a time.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     *
     * @Desc Easy to use method to show dialog with progress bar which can be incremented
     * <br><br> Mandatory parameters :
     *      title -> title to be shown for this dialog
     *      message -> message to be shown on this dialog
     *
     * <br><br> Methods which may let to crash :
     *      None
     */
    public void showIncrementableProgressDialog(String title, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // The range is 0 to 100 and starts at 10. updateProgressDialogContent later sets absolute
        // values within this range.
        progressDialog.setMax(100);
        progressDialog.setProgress(10);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Acts only on a dialog that is showing, and returns false otherwise. An empty or null title
     * or message keeps the current text. numberOfCompletedTasks is the new absolute progress, not
     * an increment.
     */
    public boolean updateProgressDialogContent(String title, String message, int numberOfCompletedTasks) {
        boolean isSuccess = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            if(!TextUtils.isEmpty(title)) {
                progressDialog.setTitle(title);
            }
            if(!TextUtils.isEmpty(message)) {
                progressDialog.setMessage(message);
            }
            progressDialog.setProgress(numberOfCompletedTasks);
            progressDialog.show();
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     *
     * @Desc Easy to use method to dismiss the progress dialog
     * <br><br> Mandatory parameters :
     *      None
     *
     * <br><br> Methods which may let to crash :
     *      None
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later update finds no dialog.
        progressDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so isRunning is already true during the rest of
        // creation.
        sharedInstance = this;
        super.onCreate(savedInstanceState);

        // The theme is applied after super.onCreate, inside every subclass onCreate that calls
        // super.
        ThemeSwitcher.onActivityCreateSetTheme(this);
    }


    /**
     *
     * @Desc Called when the corresponding fragment's view creation is complete
     */
    @Override
    public void onCreateViewComplete(FbbFragment mFragment, int position) {

    }

    @Override
    protected void onDestroy() {
        // A dialog still showing would outlive and leak this activity.
        dismissProgressDialog();
        super.onDestroy();
        // Cleared after super.onDestroy, only when this is the instance it holds.
        if (sharedInstance == this) {
            sharedInstance = null;
        }
    }

    /**
     * @Desc
     * <b> initializeVariables method </b> <br>  <br>
     *  Should be used to initialize all the variables inside the activity <br> <br>
     *  Use to intialize <br>
     *  Context | WindowManager | PowerManager | Acoustic Manager | Defalut shared preferences, Tool bar, Floating views
     */
    protected abstract void initializeVariables();

    /**
     * @Desc
     * <b> initialize method </b> <br>  <br>
     *  Should be used to initialize all the views inside the activity <br> <br>
     *  Use to intialize <br>
     * - Arguments and Control flag variables <br>
     * - Models (Non singleton class containers) and ModelManagers (singleton classes which controls a specific business logic of its model data) <br>
     */
    protected abstract void initialize();


    /**
     * @Desc
     * <b> initializeActionBar method </b> <br>  <br>
     *  Should be used to initialize Actionbar <br> <br>
     *  Use to intialize <br>
     *  Actionbar color | background color | title text |  action button | Search view | Action button call back listener | Search view call back listener | Hint text
     */
    protected void initializeActionBar() {

    }




    protected void initializeFragments() {

    }
    protected void initializeTextViews() {

    }
    protected void initializeButtons() {

    }
    protected void initializeSpinners() {

    }
    protected void initializeListViews() {

    }
    protected void initializeRecyclerViews() {

    }
    protected void initializeViewPagers() {

    }
    protected void initializeVideoViews() {

    }
    protected void initializeToolbar() {

    }


    /**
     * Log lines are tagged with the concrete subclass name, not the base class.
     */
    public void log(String message) {
        FbbUtils.log(this.getClass().getSimpleName(),message);
    }

    public void logError(String message) {
        FbbUtils.logError(this.getClass().getSimpleName(),message);
    }

    public void logWarning(String message) {
        FbbUtils.logWarning(this.getClass().getSimpleName(),message);
    }
}
