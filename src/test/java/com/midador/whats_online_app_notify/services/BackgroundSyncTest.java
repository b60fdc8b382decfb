/*
 * Robolectric tests of the background sync. The tests check that the periodic job and the
 * repeating alarm are each scheduled only once and can be cancelled. They check that the job
 * service and the alarm service each start MainActivity with the auto-start-sync extra, and that
 * MainActivity reschedules both only for a registered user. They also cover the profile-data cache
 * flags and the update-details rules. Each test begins from setUp, whose context comes from
 * resetApp and whose scheduler and alarm shadow are what the assertions inspect.
 */
package com.midador.whats_online_app_notify.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.midador.boilerplate.base.FbbApplication;
import com.midador.whats_online_app_notify.activities.MainActivity;
import com.midador.whats_online_app_notify.utils.JobSchedulerUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static com.midador.whats_online_app_notify.AppTestSupport.markUserRegistered;
import static com.midador.whats_online_app_notify.AppTestSupport.resetApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background sync: the job and the alarm, the services they run, and the restart extras.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    private Context context;
    private JobScheduler jobScheduler;
    /**
     * The shadow is kept rather than the AlarmManager itself, because only the shadow lists the
     * scheduled alarms.
     */
    private ShadowAlarmManager alarmManager;

    @Before
    public void setUp() throws Exception {
        context = resetApp();
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Pops the next started activity from the application's shadow, so each call uses up one
     * start. If nothing was started, the null intent fails the test at getComponent.
     */
    private void assertMainActivityStartedToSync() {
        Intent intent = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(MainActivity.SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY, false));
    }


    @Test
    public void scheduleJobPutsOnePersistedPeriodicJobAndRemoveJobCancelsIt() {
        JobSchedulerUtils.scheduleJob(context);
        // The second call checks that scheduling again replaces the job instead of adding another
        // one.
        JobSchedulerUtils.scheduleJob(context);
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(JobSchedulerUtils.JOB_ID_FOR_SYNC, job.getId());
        assertEquals(KickStartSyncJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPersisted());
        assertTrue(job.isPeriodic());

        JobSchedulerUtils.removeJob(context);
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void scheduleAutoStartOfServiceSetsOneRepeatingAlarmAndRemoveCancelsIt() {
        FbbApplication.scheduleAutoStartOfService(context);
        FbbApplication.scheduleAutoStartOfService(context);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager.getScheduledAlarms();
        assertEquals(1, alarms.size());
        // 61 * 60 * 1000 = 3,660,000 ms, a 61-minute repeat interval.
        assertEquals(61 * 60 * 1000L, alarms.get(0).getIntervalMs());
        PendingIntent operation = alarms.get(0).operation;
        // The alarm's operation must start a foreground service, not a plain service.
        assertTrue(shadowOf(operation).isForegroundService());
        assertEquals(KickStartSyncFromAlarmManagerService.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());

        FbbApplication.removeScheduleAutoStartOfService(context);
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theJobServiceStartsMainActivityToSync() {
        // The job's parameters are null here. Returning false means the job has no work left
        // running after onStartJob.
        assertFalse(Robolectric.setupService(KickStartSyncJobService.class).onStartJob(null));
        assertMainActivityStartedToSync();
    }

    @Test
    public void theAlarmServiceRunsInTheForegroundStartsMainActivityAndStops() {
        // Creates the service and sends one start command with flags 0 and startId 1.
        KickStartSyncFromAlarmManagerService service = Robolectric.buildService(KickStartSyncFromAlarmManagerService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The foreground notification must be posted on the PRESENCE_UPDATE channel.
        assertEquals("PRESENCE_UPDATE", notification.getChannelId());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertMainActivityStartedToSync();
    }

    @Test
    public void mainActivityStartedWithTheExtrasReschedulesTheSyncOfARegisteredUser() {
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra(MainActivity.SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY, true)
                .putExtra(MainActivity.SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY_WITH_DP_DOWNLOAD, true);
        // This first launch comes before markUserRegistered, so it must leave no job pending.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue("not before the user is registered", jobScheduler.getAllPendingJobs().isEmpty());

        markUserRegistered(context);
        // Marks the cache as available so the asserts after the second launch show that the launch
        // cleared it.
        FbbApplication.setAsLatestProfileDataCacheAvailable(context);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals(1, jobScheduler.getAllPendingJobs().size());
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        // After the launch with both extras, the last-synced time is back to 0 and the cache flag
        // is false.
        assertEquals(0L, FbbApplication.getLatestProfileDataLastSyncedAt(context));
        assertFalse(FbbApplication.isLatestProfileDataInCache());
    }

    @Test
    public void profileDataFlagsAndUpdateDetails() throws Exception {
        FbbApplication.setAsLatestProfileDataCacheAvailable(context);
        assertTrue(FbbApplication.isLatestProfileDataInCache());
        assertTrue(FbbApplication.getLatestProfileDataLastSyncedAt(context) > 0);
        FbbApplication.setAsLatestProfileDataCacheExpired();
        assertFalse(FbbApplication.isLatestProfileDataInCache());
        // Resetting the timeout sets the last-synced time to 0, as after the launch in the test
        // above.
        FbbApplication.resetSyncLatestProfileDataTimeout(context);
        assertEquals(0L, FbbApplication.getLatestProfileDataLastSyncedAt(context));

        JSONObject update = new JSONObject().put("hasVersionChanged", true);
        FbbApplication.setNewUpdateAvailableForAppDetails(update);
        assertEquals(update, FbbApplication.getNewUpdateAvailableForAppDetails());
        // A non-boolean hasVersionChanged ("maybe") must leave the details stored before
        // unchanged.
        FbbApplication.setNewUpdateAvailableForAppDetails(new JSONObject().put("hasVersionChanged", "maybe"));
        assertEquals("a malformed reply keeps the details", update, FbbApplication.getNewUpdateAvailableForAppDetails());
        // A false hasVersionChanged clears the stored details, so the getter returns null.
        FbbApplication.setNewUpdateAvailableForAppDetails(new JSONObject().put("hasVersionChanged", false));
        assertNull(FbbApplication.getNewUpdateAvailableForAppDetails());
    }
}
