/*
 * Application subclass that runs once per process. It stores the application context in a static
 * field that several static helpers read. It initializes file paths, installs a process-wide crash
 * handler, posts the previously saved crash, measures RAM and screen to rank device performance,
 * and syncs the app version with the server. Static helpers schedule or cancel a repeating alarm
 * that starts a sync service, restart the app through an alarm before exiting, check runtime
 * permissions, and keep in-memory flags about cached profile data and an available update. Most
 * static members depend on onCreate having run first.
 */
package com.midador.boilerplate.base;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.midador.boilerplate.media.FileIconLoader;
import com.midador.boilerplate.utils.ExceptionManager;
import com.midador.boilerplate.utils.FbbFileSystem;
import com.midador.boilerplate.utils.FbbUtils;
import com.midador.boilerplate.utils.UserRegistrationManager;
import com.midador.whats_online_app_notify.activities.MainActivity;
import com.midador.whats_online_app_notify.controllers.OnlineHistoryManager;
import com.midador.whats_online_app_notify.services.KickStartSyncFromAlarmManagerService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class FbbApplication extends Application {
    /*To check the app is running RRM / non RRM verision of app */
    public static boolean isRrmVersion() {
        // Gives false until onCreate has set the shared context; after that the answer comes from
        // UserRegistrationManager.
        boolean isRrmVersionOfApp = false;
        if(sharedApplicationContext != null) {
            isRrmVersionOfApp = UserRegistrationManager.getInstance(sharedApplicationContext).isRrmVersionOfApp();
        }

        return isRrmVersionOfApp;
    }

    /**
     * Build variants the app can report. getAppVersionType picks one, and each variant maps to a
     * request key and a header name.
     */
    public enum AppVersionType {
        GLOBAL,
        APPU,
        EVIN,
        ANJU;

        public String getUniqueName() {
            // Every constant is already upper case, so this equals name(); for example, EVIN gives
            // "EVIN".
            return name().toUpperCase();
        }

        public String getApiIdentifierKey() {
            switch (this) {
                case GLOBAL:
                    return "_isGlobalVersion";
                case APPU:
                    return "_isAppuVersion";
                case EVIN:
                    return "_isEvinVersion";
                case ANJU:
                    return "_isAnjuVersion";
            }
            // Reached only by a constant with no case above; each current constant returns
            // earlier.
            return null;
        }

        public String getApiIdentifierHeader() {
            switch (this) {
                case GLOBAL:
                    return "X-Is-Global-Version";
                case APPU:
                    return "X-Is-Appu-Version";
                case EVIN:
                    return "X-Is-Evin-Version";
                case ANJU:
                    return "X-Is-Anju-Version";
            }
            return null;
        }
    }

    private static final String APP_ID ="Whatz Last Seen";

    private static Context sharedApplicationContext = null;
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Filled either by initializeDeviceDetails or lazily by getDeviceScreenInfo.
     */
    public static DisplayMetrics deviceScreenInfo = null;
    public static boolean isAndroidJellyBean4_3OrGreater = false;
    public static boolean isAndroidLollipop5_0OrGreater = false;
    /**
     * Stays at 512 (MiB) if initializeDeviceDetails fails before measuring RAM.
     */
    public static int amountOfRam = 512; // Set default value to normal range
    public static boolean isMlTtFontsSupportedByDevice = true;
    public static boolean isAndroidNougat7_0OrGreater = false;


  /**
   * Held in memory only, so it is false again in each new process, while the sync timestamp in
   * shared preferences survives.
   */
  static   boolean isLatestProfileDataInCache = false;
    private static String LATEST_PROFILE_DATA_LAST_SYNCED_AT = "LATEST_PROFILE_DATA_LAST_SYNCED_AT";
    /**
     * Holds update details only when their hasVersionChanged is true; it is null otherwise.
     */
    static JSONObject newUpdateAvailableAppVersionDetails = null;

    public static AppVersionType getAppVersionType () {

        // Fixed at EVIN, so every caller gets the same variant.
        return AppVersionType.EVIN;

    }

    public static String getAppId() {
        return APP_ID;
    }


    public static boolean isPaidApp() {
        // Returns false in every case.
        boolean isPaidApp = false;
        return isPaidApp;
    }
    public static String getBase64EncodedPublicKey() {
        return BASE_64_ENCODED_PUBLIC_KEY;
    }

    /**
     * Null until initializeDeviceDetails reaches the RAM ranking, and stays null if it fails
     * before then.
     */
    public static PhonePerformanceType currentPhonePerformanceType;



    public static PhonePerformanceType getCurrentPhonePerformanceType() {
        return currentPhonePerformanceType;
    }

    public static Context getSharedApplicationContext() {
        return sharedApplicationContext;
    }

    public static DisplayMetrics getDeviceScreenInfo() {
        // Filled on first call from the shared context, so calling it before onCreate has stored
        // that context fails.
        if (deviceScreenInfo == null) {
            deviceScreenInfo = sharedApplicationContext.getResources().getDisplayMetrics();
        }
        return deviceScreenInfo;
    }



    @Override
    public void onCreate() {
        super.onCreate();

        // Set first because the crash handler, the device details and the registration sync below
        // all read this static context.
        sharedApplicationContext = getApplicationContext();

        // Initialize all the path related variables
        try {
            // A failure here is swallowed and startup continues.
            FbbFileSystem.initializePathVariables(sharedApplicationContext);
        } catch (Exception ex) {
        }

        FbbUtils.log("============ " + FbbApplication.getAppId() + " Started ====  (9.035)  ============= ");

        // Installed before the later startup steps, so a crash in any of them goes through this
        // handler instead of the platform default.
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        try {
                            log("onUncaughtException in thread : \n" + throwable + " \n\n :: \n\n" + throwable.getMessage());
                            String throwableMessage = throwable.getMessage();
                            // A null message is recorded like any other crash. Only messages
                            // containing "divide by zero" are skipped.
                            if (throwableMessage == null || !throwableMessage.contains("divide by zero")) { // If not devide by zero exception, log it

                                ExceptionManager.setLatestUnCaughtExceptionDetails(getApplicationContext(), throwable, (thread.getName() + Arrays.toString(thread.getStackTrace())));


                                // Reads back the saved exception JSON. When present it goes to the
                                // text log indented by four spaces; otherwise the thread's raw
                                // stack trace is written. A JSON parse error writes nothing.
                                String exceptionStr = FbbUtils.getStringFromSharedPreferences(sharedApplicationContext, "LAST_EXCEPTION_SHARED_PREFS", null);
                                if (!TextUtils.isEmpty(exceptionStr)) {
                                    try {
                                        JSONObject exceptionDetailsJson = new JSONObject(exceptionStr);
                                        FbbUtils.logToTextFile("MyApplication", "onUncaughtException :" + throwable + " |\n\n\n| " + exceptionDetailsJson.toString(4));
                                    } catch (JSONException ex) {

                                    }

                                } else {
                                    FbbUtils.logToTextFile("MyApplication", "onUncaughtException :" + throwable + " |\n\n\n| " + Arrays.toString(thread.getStackTrace()));
                                }
                            } else {
                                log("Ignoring Divide by zero crash, as it's intentional");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Runs after the try block finishes or its Exception is caught, so the
                        // process ends with status 0 whether or not the crash was recorded.
                        System.exit(0);
                    }
                });
        try {
            ExceptionManager.postLastSavedExceptionToServerAndClear(getApplicationContext()); // Send the last saved crash log if any
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        /*............  DEVICE DETAILS ................*/
        try {
            // The base initializeDeviceDetails catches its own exceptions, so this catch mainly
            // reports failures from FileIconLoader.
            initializeDeviceDetails();
            FileIconLoader.initialize(sharedApplicationContext);
        } catch (Exception ex) {
            ex.printStackTrace();
            ExceptionManager.processCaughtException(sharedApplicationContext, ex, "At initialize fbb application");
        }


        // The sync result only reaches the log; neither callback changes any state here.
        UserRegistrationManager.getInstance(sharedApplicationContext).checkAndSyncCurrentAppVersionWithServer(new UserRegistrationManager.UpdateUserRegistrationCurrentAppVersionListener() {
            @Override
            public void onUpdateUserRegistrationCurrentAppVersionSuccessful() {
                log("checkAndSyncCurrentAppVersionWithServer onUpdateUserRegistrationCurrentAppVersionSuccessful");
            }

            @Override
            public void onUpdateUserRegistrationCurrentAppVersionFailed(String errorMessage) {
                log("checkAndSyncCurrentAppVersionWithServer onUpdateUserRegistrationCurrentAppVersionFailed : " + errorMessage);
            }
        });
        initializeFacebookSdk();
    }


    public static void doRestart(Context context, boolean shallStartSyncService, boolean shallStartDpSync) {
        try {
            // Sets the extras that make MainActivity start the sync service, schedules that
            // activity to open shortly, then ends the process so the app starts fresh. A failure
            // at any step is only logged.
            log("~~~  doRestart " + shallStartSyncService);
            //check if the context is given
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                //check if we got the PackageManager
                if (pm != null) {
                    //create the intent for the main activity
                    Intent mStartActivity = new Intent(context, MainActivity.class);
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The second extra is added only together with the first; shallStartDpSync
                        // alone adds nothing.
                        if (shallStartSyncService) {
                            mStartActivity.putExtra(MainActivity.SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY, true);
                            if (shallStartDpSync) {
                                mStartActivity.putExtra(MainActivity.SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY_WITH_DP_DOWNLOAD, true);
                            }
                        }
                        int mPendingIntentId = 223344;
                        // FLAG_CANCEL_CURRENT drops any earlier pending intent with this id, so
                        // only the newest extras are delivered.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // RTC does not wake a sleeping device, so the activity opens 500 ms later
                        // or when the device next wakes.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500L, mPendingIntent);
                        // Exits right after scheduling, so the alarm is what brings the app back.
                        System.exit(0);
                    } else {
                        log("Was not able to restart application, mStartActivity null");
                    }
                } else {
                    log("Was not able to restart application, PM null");
                }
            } else {
                log("Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            log("Was not able to restart application");
        }
    }

    public static void removeScheduleAutoStartOfService(Context context) {
        try {
            // Cancels the repeating alarm set by scheduleAutoStartOfService.
            log("~~~  removeScheduleAutoStartOfService ");
            //check if the context is given
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                //check if we got the PackageManager
                if (pm != null) {
                    // Intent, request id 123355, flags 0 and service kind all match
                    // scheduleAutoStartOfService, so the rebuilt PendingIntent equals the
                    // scheduled one and cancel removes it.
                    Intent mStartService = new Intent(sharedApplicationContext, KickStartSyncFromAlarmManagerService.class);
                    int mPendingIntentId = 123355;
                    PendingIntent mPendingIntent;
                    // From Android 8.0 (API 26) background apps are limited in starting plain
                    // services, so the foreground-service form is used there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mPendingIntent = PendingIntent.getForegroundService(context, mPendingIntentId, mStartService, 0);
                    } else {
                        mPendingIntent = PendingIntent.getService(context, mPendingIntentId, mStartService, 0);
                    }
                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    mgr.cancel(mPendingIntent);
                    log("~~~  removeScheduleAutoStartOfService done");
                } else {
                    log("Was not able to remove auto start of service, PM null");
                }
            } else {
                log("Was not able to remove auto start of service, Context null");
            }
        } catch (Exception ex) {
            log("Was not able to  remove auto start of service");
        }
    }

    public static void scheduleAutoStartOfService(Context context) {
        // Cancelling first leaves at most one repeating alarm for this service.
        removeScheduleAutoStartOfService(context);
        try {
            log("~~~  scheduleAutoStartOfService ");
            //check if the context is given
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                //check if we got the PackageManager
                if (pm != null) {
                    Intent mStartService = new Intent(sharedApplicationContext, KickStartSyncFromAlarmManagerService.class);
                    int mPendingIntentId = 123355;
                    PendingIntent mPendingIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mPendingIntent = PendingIntent.getForegroundService(context, mPendingIntentId, mStartService, 0);
                    } else {
                        mPendingIntent = PendingIntent.getService(context, mPendingIntentId, mStartService, 0);
                    }
                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // First run is 15 × 60 × 1000 = 900,000 ms from now, then about every 60 × 60
                    // × 1000 + 60 × 1000 = 3,660,000 ms (61 minutes). Inexact timing lets the
                    // system shift deliveries, and RTC_WAKEUP wakes the device.
                    mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (15 * 60 * 1000), (60 * 60 * 1000 + 60 * 1000), mPendingIntent);
                    log("~~~  scheduleAutoStartOfService done");
                } else {
                    log("Was not able to add auto start of service, PM null");
                }
            } else {
                log("Was not able to add auto start of service, Context null");
            }
        } catch (Exception ex) {
            log("Was not able to add auto start of service");
        }
    }

    public static boolean arePermissionsAlreadyGranted(Context context) {
        // Stays true below Android 6.0 (API 23), where permissions are granted at install.
        // Otherwise it is true only if all four storage and contacts permissions are granted; for
        // example, READ_CONTACTS denied with the other three granted gives false.
        boolean isSuccess = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            log("permission no need to ask");
        } else {
            int readExternalStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeExternalStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int writeContactsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS);
            int readContactsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);


            if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED ||
                    writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED ||
                    writeContactsPermission != PackageManager.PERMISSION_GRANTED ||
                    readContactsPermission != PackageManager.PERMISSION_GRANTED) {
                isSuccess = false;
            } else {
                log("permission already granted before");
            }
        }
        return isSuccess;
    }

    /**
     * Ranks run from weakest to strongest and are chosen from RAM in initializeDeviceDetails.
     */
    public enum PhonePerformanceType {
        NORMAL,
        GOOD,
        VERY_GOOD,
        EXCELLENT,
        DOUBLE_EXCELLENT
    }

    private void initializeFacebookSdk() {
    }


    protected void initializeDeviceDetails() {
        try {
            isAndroidJellyBean4_3OrGreater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
            ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            deviceScreenInfo = sharedApplicationContext.getResources().getDisplayMetrics();
            // The divisions are integer divisions: 3,221,225,472 bytes / 1024 / 1024 = 3072 MiB.
            amountOfRam = (int) (memInfo.totalMem / 1024 / 1024);
            isAndroidLollipop5_0OrGreater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            isAndroidNougat7_0OrGreater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
            // Thresholds are in MiB and checked highest first. For example, 3072 gives
            // DOUBLE_EXCELLENT and 1500 gives VERY_GOOD. Below 1300, any Lollipop or newer device
            // is GOOD: 1024 on Lollipop is GOOD, while 700 on an older release is NORMAL.
            if (amountOfRam >= 2400) {
                currentPhonePerformanceType = PhonePerformanceType.DOUBLE_EXCELLENT;
            } else if (amountOfRam >= 1800) {
                currentPhonePerformanceType = PhonePerformanceType.EXCELLENT;
            } else if (amountOfRam >= 1300) {
                currentPhonePerformanceType = PhonePerformanceType.VERY_GOOD;
            } else if (isAndroidLollipop5_0OrGreater || amountOfRam > 760) {
                currentPhonePerformanceType = PhonePerformanceType.GOOD;
            } else {
                currentPhonePerformanceType = PhonePerformanceType.NORMAL;
            }

            // Check if device supports ML TT fonts
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                isMlTtFontsSupportedByDevice = true;
            } else {
                isMlTtFontsSupportedByDevice = false;
            }
        } catch (Exception ex) {
            // On failure, fields not yet assigned keep their earlier values, such as amountOfRam
            // at 512 and currentPhonePerformanceType possibly null.
            ExceptionManager.processCaughtException(sharedApplicationContext, ex, "In app oncreate initi dev details");
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Passes the trim request to the superclass only when always-on mode is enabled and
        // MainActivity is not running in the foreground, or when the check throws. In every other
        // case the callback ends without calling super.
        try {
            FbbUtils.log("=========== onTrimMemory (" + level + ") ===========");
            if (OnlineHistoryManager.getInstance(sharedApplicationContext).shallRunWaWebInAlwaysOnMode()) {
                if (MainActivity.isRunning() && MainActivity.getSharedInstance().isActivityInForeground()) {

                } else {
                    FbbUtils.log("=========== onTrimMemory (" + level + ") =========== : Needs Action ");
                    super.onTrimMemory(level);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            super.onTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FbbUtils.log("=========== OnLowMemory ===========");

    }

    public static void log(String message) {
        FbbUtils.log(FbbApplication.class.getSimpleName(), message);
    }


    public static boolean isLatestProfileDataInCache() {
        return isLatestProfileDataInCache;
    }

    public static void setAsLatestProfileDataCacheAvailable(Context context) {
        // Sets the in-memory flag and stores the current timestamp as the last sync time.
        isLatestProfileDataInCache = true;
        FbbUtils.saveToSharedPreferences(context, LATEST_PROFILE_DATA_LAST_SYNCED_AT, FbbUtils.getCurrentTimestamp());
    }

    public static void resetSyncLatestProfileDataTimeout(Context context) {
        // Writes 0 without touching the in-memory flag, so getLatestProfileDataLastSyncedAt then
        // reads as if no sync ever happened.
        FbbUtils.saveToSharedPreferences(context, LATEST_PROFILE_DATA_LAST_SYNCED_AT, 0);
    }

    public static long getLatestProfileDataLastSyncedAt(Context context) {
        // Returns 0 when no sync time was ever saved, the same value a reset leaves.
        return FbbUtils.getLongFromSharedPreferences(context, LATEST_PROFILE_DATA_LAST_SYNCED_AT, 0L);
    }

    public static void setAsLatestProfileDataCacheExpired() {
        // Clears only the flag; the saved sync timestamp stays.
        isLatestProfileDataInCache = false;
    }


    public static void setNewUpdateAvailableForAppDetails(JSONObject newUpdateAvailableAppVersionDetails) {
        try {
            if (newUpdateAvailableAppVersionDetails != null) {
                // Kept only when hasVersionChanged is present and true. A missing key, a false
                // value or null input clears the stored details; for example,
                // {"hasVersionChanged":false} leaves null.
                if (newUpdateAvailableAppVersionDetails.has("hasVersionChanged") && newUpdateAvailableAppVersionDetails.getBoolean("hasVersionChanged")) {
                    FbbApplication.newUpdateAvailableAppVersionDetails = newUpdateAvailableAppVersionDetails;
                } else {
                    FbbApplication.newUpdateAvailableAppVersionDetails = null;
                }
            } else {
                FbbApplication.newUpdateAvailableAppVersionDetails = null;
            }
        } catch (JSONException e) {
            // If hasVersionChanged holds something other than a boolean or the strings true/false,
            // getBoolean throws and the previously stored details stay.
            e.printStackTrace();
        }
    }

    public static JSONObject getNewUpdateAvailableForAppDetails() {
        return newUpdateAvailableAppVersionDetails;
    }


}
