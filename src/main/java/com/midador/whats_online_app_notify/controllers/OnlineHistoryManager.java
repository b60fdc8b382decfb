/*
 * A lazily built singleton on the application context that reads the always-on setting from
 * FbbUtils shared preferences and makes sure the presence update notification channel exists
 * before handing out its id. The same id is returned on every API level, and below API 26 nothing
 * is created.
 */
package com.midador.whats_online_app_notify.controllers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.midador.boilerplate.utils.FbbUtils;

/**
 * The history of when contacts were online: its settings and the channel its presence updates are
 * notified on.
 */
public class OnlineHistoryManager {

    private static final String NOTIFICATION_CHANNEL_ID_PRESENCE_UPDATE = "PRESENCE_UPDATE";
    /**
     * Stored as the String "true" or "false", not as a boolean preference.
     */
    private static final String SHALL_RUN_WA_WEB_IN_ALWAYS_ON_MODE = "SHALL_RUN_WA_WEB_IN_ALWAYS_ON_MODE";

    private static OnlineHistoryManager sharedInstance = null;

    private final Context context;

    private OnlineHistoryManager(Context context) {
        this.context = context;
    }

    public static synchronized OnlineHistoryManager getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new OnlineHistoryManager(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public boolean shallRunWaWebInAlwaysOnMode() {
        // A missing key reads as "false", and any string other than "true" (case ignored) also
        // gives false.
        return Boolean.parseBoolean(FbbUtils.getStringFromSharedPreferences(context, SHALL_RUN_WA_WEB_IN_ALWAYS_ON_MODE, "false"));
    }

    /**
     * Channels exist from API 26 on; the channel is created there when it is missing.
     *
     * @return the channel's id
     */
    public String createNotificationChannelIfRequired_PresenceUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created only when absent, so repeated calls leave an existing channel as it is.
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_PRESENCE_UPDATE) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID_PRESENCE_UPDATE,
                        "Presence updates", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return NOTIFICATION_CHANNEL_ID_PRESENCE_UPDATE;
    }
}
