package com.midador.whats_online_app_notify.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.midador.whats_online_app_notify.R;
import com.midador.whats_online_app_notify.activities.MainActivity;
import com.midador.whats_online_app_notify.controllers.OnlineHistoryManager;

/**
 * Started by FbbApplication's repeating alarm: brings the app's sync up by starting MainActivity
 * with the sync extra, then stops itself.
 */
public class KickStartSyncFromAlarmManagerService extends Service {

    private static final int NOTIFICATION_ID = 1002;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From API 26 the alarm starts this as a foreground service, which has to show its
        // notification while it runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = OnlineHistoryManager.getInstance(this).createNotificationChannelIfRequired_PresenceUpdate();
            startForeground(NOTIFICATION_ID, new Notification.Builder(this, channelId)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Starting the sync")
                    .build());
        }
        startActivity(MainActivity.getIntentToStart(this).putExtra(MainActivity.SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY, true));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
