/*
 * Static helpers that every part of the app calls with a Context, keeping no state of their own
 * beyond one private shared preferences file and the log text file. The log methods write to
 * logcat, and logToTextFile also appends a dated line to the file that FbbFileSystem sets up.
 * Preference writes use commit, so the value is on disk when the call returns. The rest wraps date
 * formatting by a fixed pattern enum, dp to pixel conversion, browser and WhatsApp intents, toasts
 * and alert dialog builders. logToTextFile is synchronized on the class, so lines from different
 * threads are appended one at a time.
 */
package com.midador.boilerplate.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.midador.whats_online_app_notify.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers used all over the app: logging, shared preferences, dates, screen units, intents and
 * dialogs.
 */
public class FbbUtils {

    /**
     * Tag of the one-argument log only; every other log method takes the caller's own tag.
     */
    private static final String LOG_TAG = "Fbb";
    /**
     * Every getter and saver here reads and writes this one file, so keys from different classes
     * (USER_ID, LAST_EXCEPTION_SHARED_PREFS and others) must not collide.
     */
    private static final String SHARED_PREFERENCES_NAME = "FbbSharedPreferences";

    /**
     * Each constant holds a SimpleDateFormat pattern; in an English locale this one renders a date
     * as, for example, "Mon, 05 Feb 03:07 PM".
     */
    public enum DATE_FORMATS {
        DDD_dd_MMM_hh_mm_a("EEE, dd MMM hh:mm a");

        private final String pattern;

        DATE_FORMATS(String pattern) {
            this.pattern = pattern;
        }
    }

    public static void log(String message) {
        Log.d(LOG_TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * Logs the line and appends it, dated, to the app's log text file once FbbFileSystem has set
     * its folder up. A failed write is only logged.
     */
    public static synchronized void logToTextFile(String tag, String message) {
        // Logcat gets the line first, so it is seen even when the file is not set up yet or the
        // write fails.
        log(tag, message);
        File logTextFile = FbbFileSystem.getLogTextFile();
        // Null until FbbFileSystem.initializePathVariables has run; lines logged before that reach
        // logcat only.
        if (logTextFile != null) {
            // Append mode keeps earlier lines, and try-with-resources closes the writer after each
            // single line.
            try (FileWriter writer = new FileWriter(logTextFile, true)) {
                writer.write(new Date() + " " + tag + " : " + message + "\n");
            } catch (IOException e) {
                logError(tag, "Could not write to the log text file : " + e);
            }
        }
    }

    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringFromSharedPreferences(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * SharedPreferences.getLong throws ClassCastException if the key was saved as a String, so
     * each key must always be saved with one type.
     */
    public static long getLongFromSharedPreferences(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    /**
     * Written at once (commit), so a value saved just before the process exits is kept. A null
     * value removes the key.
     */
    public static void saveToSharedPreferences(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static void saveToSharedPreferences(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).commit();
    }

    /**
     * Milliseconds since the epoch, the same unit as the interstitial restore-at time it is
     * compared with.
     */
    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    public static Date getDateFromTimestampInMillis(long timestampInMillis) {
        return new Date(timestampInMillis);
    }

    public static String formatDate(DATE_FORMATS dateFormat, Date date) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; the default
        // locale decides the day and month names.
        return new SimpleDateFormat(dateFormat.pattern, Locale.getDefault()).format(date);
    }

    public static int convertDpToPixels(Context context, int dp) {
        // Rounds to the nearest pixel: at density 2.625, 10 dp is 26.25 and gives 26; 0 dp gives
        // 0.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void openWebsiteInBrowser(Context context, String url) {
        // Uri.parse adds no scheme, so the url must carry its own, and with no app able to open it
        // startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * One of the supporters' WhatsApp numbers that the app ships, or null when it ships none.
     */
    public static String getAnyAvailableSupportNumber(Context context) {
        String[] supportNumbers = context.getResources().getStringArray(R.array.supportWhatsAppNumbers);
        if (supportNumbers.length == 0) {
            return null;
        }
        // A random pick spreads the chats over the numbers; with a single number it is always that
        // one.
        return supportNumbers[new Random().nextInt(supportNumbers.length)];
    }

    /**
     * Opens WhatsApp's click-to-chat link, which takes the number with its digits only.
     */
    public static void openWhatsAppConversationWindowOfPhoneNumber(Context context, String phoneNumber) {
        // Every non-digit is stripped, so "+12 (345) 678-90" becomes "1234567890".
        openWebsiteInBrowser(context, "https://wa.me/" + phoneNumber.replaceAll("[^0-9]", ""));
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null button text leaves that button out.
     */
    public static AlertDialog.Builder createSimpleAlertDialog(Context context, String title, String message, boolean cancelable,
                                                              String positiveText, DialogInterface.OnClickListener positiveListener,
                                                              String negativeText, DialogInterface.OnClickListener negativeListener) {
        // The builder is returned without being shown, so the caller can still add to it and then
        // call show or create.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder;
    }
}
