/*
 * One process-wide instance on the application context keeps the registration and purchase state
 * in FbbUtils shared preferences and reaches the server through postToServer. postToServer runs
 * each form POST on a new thread and hands the outcome back through a main-looper Handler, so
 * every listener runs on the main thread. registerUserIfNotYetRegistered makes and keeps an
 * installation id, then stores the user id the server answers.
 * checkAndSyncCurrentAppVersionWithServer needs that stored user id, so registration has to
 * succeed first; its reply sets isRrmVersionOfApp, which lives only in memory and is false again
 * after the process restarts. The purchase state is a single restore-at timestamp that is compared
 * with the clock.
 */
package com.midador.boilerplate.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.midador.boilerplate.base.FbbApplication;
import com.midador.whats_online_app_notify.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registers this installation with the app's server (once the user has agreed to it), keeps the
 * user id it answers, syncs the installed app version with it and keeps the purchase state.
 * Every listener is called on the main thread.
 */
public class UserRegistrationManager {

    public interface RegisterUserListener {
        void onUserRegistrationSuccessful();

        void onUserRegistrationFailed(String errorMessage);
    }

    public interface UpdateUserRegistrationCurrentAppVersionListener {
        void onUpdateUserRegistrationCurrentAppVersionSuccessful();

        void onUpdateUserRegistrationCurrentAppVersionFailed(String errorMessage);
    }

    /**
     * Package-private, so ExceptionManager in the same package can post through postToServer; for
     * each request exactly one of its methods runs, on the main thread.
     */
    interface ServerResponseListener {
        void onServerResponse(JSONObject response);

        void onServerError(String errorMessage);
    }

    /**
     * Saved before the first request and reused, so a registration that failed and is tried again
     * sends the same id.
     */
    private static final String INSTALLATION_ID = "INSTALLATION_ID";
    private static final String USER_ID = "USER_ID";
    private static final String INTERSTITIAL_RESTORE_AT_TIMESTAMP_IN_UTC = "INTERSTITIAL_RESTORE_AT_TIMESTAMP_IN_UTC";
    /**
     * Used for both the connect and the read timeout, so each phase of a stalled request gives up
     * after 15 seconds.
     */
    private static final int TIMEOUT_IN_MILLIS = 15 * 1000;

    private static UserRegistrationManager sharedInstance = null;

    private final Context context;
    /**
     * Bound to the main looper, so callbacks reach the UI thread whichever thread created the
     * instance.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * The server's word from its last version sync reply; false until then.
     */
    private boolean isRrmVersionOfApp = false;

    private UserRegistrationManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads cannot build two instances; the context passed on later
     * calls is ignored.
     */
    public static synchronized UserRegistrationManager getInstance(Context context) {
        if (sharedInstance == null) {
            // The application context, so the long-lived singleton keeps no activity in memory.
            sharedInstance = new UserRegistrationManager(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public boolean isUserRegistered() {
        // Registered means that a USER_ID is stored, and only a server reply carrying a userId
        // writes one.
        return FbbUtils.getStringFromSharedPreferences(context, USER_ID, null) != null;
    }

    /**
     * A registered user gets the success at once, with no request.
     */
    public void registerUserIfNotYetRegistered(final RegisterUserListener listener) {
        if (isUserRegistered()) {
            listener.onUserRegistrationSuccessful();
            return;
        }

        String installationId = FbbUtils.getStringFromSharedPreferences(context, INSTALLATION_ID, null);
        // Generated only on the first attempt, so a failed request leaves a stable id for the next
        // try.
        if (installationId == null) {
            installationId = UUID.randomUUID().toString();
            FbbUtils.saveToSharedPreferences(context, INSTALLATION_ID, installationId);
        }

        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("installationId", installationId);
        parameters.put("appVersionCode", String.valueOf(getAppVersionCode()));
        postToServer("users/register", parameters, new ServerResponseListener() {
            @Override
            public void onServerResponse(JSONObject response) {
                String userId = response.optString("userId", null);
                // A reply without a userId counts as a failure and stores nothing, so the next
                // call registers again with the same installation id.
                if (userId == null) {
                    listener.onUserRegistrationFailed("The server answered no user id");
                } else {
                    FbbUtils.saveToSharedPreferences(context, USER_ID, userId);
                    listener.onUserRegistrationSuccessful();
                }
            }

            @Override
            public void onServerError(String errorMessage) {
                listener.onUserRegistrationFailed(errorMessage);
            }
        });
    }

    /**
     * Sends the installed version code; the server's reply goes to
     * FbbApplication.setNewUpdateAvailableForAppDetails. An unregistered user fails at once.
     */
    public void checkAndSyncCurrentAppVersionWithServer(final UpdateUserRegistrationCurrentAppVersionListener listener) {
        if (!isUserRegistered()) {
            listener.onUpdateUserRegistrationCurrentAppVersionFailed("The user is not registered yet");
            return;
        }

        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("userId", FbbUtils.getStringFromSharedPreferences(context, USER_ID, null));
        parameters.put("appVersionCode", String.valueOf(getAppVersionCode()));
        postToServer("users/version", parameters, new ServerResponseListener() {
            @Override
            public void onServerResponse(JSONObject response) {
                // Read as false when the reply lacks the key.
                isRrmVersionOfApp = response.optBoolean("isRrmVersion", false);
                FbbApplication.setNewUpdateAvailableForAppDetails(response);
                listener.onUpdateUserRegistrationCurrentAppVersionSuccessful();
            }

            @Override
            public void onServerError(String errorMessage) {
                listener.onUpdateUserRegistrationCurrentAppVersionFailed(errorMessage);
            }
        });
    }

    public boolean isRrmVersionOfApp() {
        return isRrmVersionOfApp;
    }

    /**
     * The interstitial stays removed while the restore-at time of the completed purchase lies in
     * the future.
     */
    public boolean isInterstitialRemovedByPurchase() {
        // Strictly later than now: a restore-at of 1000 with the clock at 900 keeps the
        // interstitial removed, while a clock at 1000 or later, or the default of 0, shows it
        // again.
        return getInterstitialRestoreAtTimestampInUtc() > FbbUtils.getCurrentTimestamp();
    }

    /**
     * In milliseconds since the epoch; 0 when nothing was purchased.
     */
    public long getInterstitialRestoreAtTimestampInUtc() {
        return FbbUtils.getLongFromSharedPreferences(context, INTERSTITIAL_RESTORE_AT_TIMESTAMP_IN_UTC, 0L);
    }

    public void setInterstitialRestoreAtTimestampInUtc(long restoreAtTimestampInUtc) {
        FbbUtils.saveToSharedPreferences(context, INTERSTITIAL_RESTORE_AT_TIMESTAMP_IN_UTC, restoreAtTimestampInUtc);
    }

    private int getAppVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The server then receives 0 as the version code.
            return 0;
        }
    }

    /**
     * Posts the form parameters, with the app version type's API identifier as a header and as a
     * body key, on a thread of its own. A JSON reply with a 2xx status is a response; anything
     * else, the server's refusal or a network failure, is an error with a message.
     */
    void postToServer(final String path, final Map<String, String> parameters, final ServerResponseListener listener) {
        // The path is appended as it is, so serverBaseUrl has to end with a slash for
        // "users/register" to form a proper path.
        final String url = context.getString(R.string.serverBaseUrl) + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exactly one of the two gets set: response for a JSON reply with a status below
                // 300, errorMessage in every other case.
                JSONObject response = null;
                String errorMessage = null;
                try {
                    FbbApplication.AppVersionType appVersionType = FbbApplication.getAppVersionType();
                    // Only the values are URL-encoded, and they follow the map's order; for
                    // example {installationId=a b} gives the API identifier key followed by
                    // "=true&installationId=a+b".
                    StringBuilder body = new StringBuilder(appVersionType.getApiIdentifierKey() + "=true");
                    for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                        body.append('&').append(parameter.getKey()).append('=').append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
                    }

                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_IN_MILLIS);
                    connection.setReadTimeout(TIMEOUT_IN_MILLIS);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty(appVersionType.getApiIdentifierHeader(), "true");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }

                    // A status below 300 counts as success and is read from the input stream; 300
                    // and above is read from the error stream.
                    int status = connection.getResponseCode();
                    // A reply that is not JSON throws JSONException, and the catch turns it into
                    // the connection failure message.
                    JSONObject reply = new JSONObject(readAll(status < 300 ? connection.getInputStream() : connection.getErrorStream()));
                    connection.disconnect();
                    if (status < 300) {
                        response = reply;
                    } else {
                        // The server's own "error" text when it sends one, otherwise for example
                        // "The server answered 500".
                        errorMessage = reply.optString("error", "The server answered " + status);
                    }
                } catch (Exception e) {
                    // Catches every exception, including timeouts, encoding and JSON errors, so
                    // the listener is always called.
                    errorMessage = "Failed to connect to server : " + e.getMessage();
                }

                final JSONObject finalResponse = response;
                final String finalErrorMessage = errorMessage;
                // On the main thread the error path first writes the path and the message to the
                // log text file, then calls the listener.
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResponse != null) {
                            listener.onServerResponse(finalResponse);
                        } else {
                            FbbUtils.logToTextFile(UserRegistrationManager.class.getSimpleName(), path + " : " + finalErrorMessage);
                            listener.onServerError(finalErrorMessage);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads to the end in 4 KB chunks, closes the stream and decodes the bytes as UTF-8.
     */
    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try (InputStream input = in) {
            for (int n; (n = input.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }
}
