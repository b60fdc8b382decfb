package com.midador.boilerplate.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * Keeps the details of an uncaught exception until the next start, posts them to the app's server
 * then, and logs caught exceptions to the app's log text file.
 */
public class ExceptionManager {

    private static final String LAST_EXCEPTION_SHARED_PREFS = "LAST_EXCEPTION_SHARED_PREFS";

    /**
     * Saves the crash as JSON, written at once, since the process exits right after.
     */
    public static void setLatestUnCaughtExceptionDetails(Context context, Throwable throwable, String threadDetails) {
        try {
            JSONObject exceptionDetails = new JSONObject();
            exceptionDetails.put("exception", throwable.toString());
            exceptionDetails.put("stackTrace", Log.getStackTraceString(throwable));
            exceptionDetails.put("threadDetails", threadDetails);
            exceptionDetails.put("occurredAt", FbbUtils.getCurrentTimestamp());
            FbbUtils.saveToSharedPreferences(context, LAST_EXCEPTION_SHARED_PREFS, exceptionDetails.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved crash is cleared only once the server took it; otherwise it is sent again at the
     * next start.
     */
    public static void postLastSavedExceptionToServerAndClear(final Context context) {
        String exceptionDetails = FbbUtils.getStringFromSharedPreferences(context, LAST_EXCEPTION_SHARED_PREFS, null);
        if (TextUtils.isEmpty(exceptionDetails)) {
            return;
        }

        UserRegistrationManager.getInstance(context).postToServer("exceptions", Collections.singletonMap("exception", exceptionDetails),
                new UserRegistrationManager.ServerResponseListener() {
                    @Override
                    public void onServerResponse(JSONObject response) {
                        FbbUtils.saveToSharedPreferences(context, LAST_EXCEPTION_SHARED_PREFS, (String) null);
                    }

                    @Override
                    public void onServerError(String errorMessage) {
                    }
                });
    }

    public static void processCaughtException(Context context, Exception exception, String where) {
        FbbUtils.logToTextFile(ExceptionManager.class.getSimpleName(), where + " : " + Log.getStackTraceString(exception));
    }
}
