/*
 * Schedules, checks and cancels a single persisted periodic JobScheduler job, id 1001, that runs
 * KickStartSyncJobService. scheduleJob and removeJob both call isJobServiceOn first, which scans
 * the pending jobs for that id. Scheduling is therefore skipped when the job already exists, and
 * cancelling is skipped when it doesn't. Progress is written to a text log through FbbUtils.
 */
package com.midador.whats_online_app_notify.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.midador.boilerplate.utils.FbbUtils;
import com.midador.whats_online_app_notify.controllers.WAConnectionManager;
import com.midador.whats_online_app_notify.services.KickStartSyncJobService;

public class JobSchedulerUtils {

    public static final int JOB_ID_FOR_SYNC = 1001;

    public static void scheduleJob(Context context) {
        try {
            if (isJobServiceOn(context, JOB_ID_FOR_SYNC)) {
                log("scheduleJob : already exists. Not adding");
            } else {
                WAConnectionManager.getInstance(context);// initializes the connection manager
                log("scheduleJob : Scheduling start");
                ComponentName serviceComponent = new ComponentName(context, KickStartSyncJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(JOB_ID_FOR_SYNC, serviceComponent);
                // The storage-not-low constraint only exists from API 26, so older versions
                // schedule without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setRequiresStorageNotLow(true);
                }
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                // Persisting keeps the job scheduled across device reboots.
                builder.setPersisted(true);
                builder.setRequiresCharging(false);
                // Twelve hours divided by three gives a 4-hour period (14,400,000 ms), and a
                // twelfth of that gives a 20-minute flex window (1,200,000 ms) in which each run
                // may start.
                long expectedIntervalInMills = TWELVE_HOURS_INTERVAL / 3;
                long expectedFlexInMills = expectedIntervalInMills / 12;
                // The period-plus-flex overload exists from API 24; older versions get the period
                // alone.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    builder.setPeriodic(expectedIntervalInMills, expectedFlexInMills);
                } else {
                    builder.setPeriodic(expectedIntervalInMills);
                }
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    // The status is JobScheduler's result code, RESULT_SUCCESS or RESULT_FAILURE.
                    int status = jobScheduler.schedule(builder.build());
                    log("scheduleJob : Scheduled : " + status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isJobServiceOn(Context context, int jobId) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean hasBeenScheduled = false;

        if (jobScheduler != null) {
            // The loop stops at the first pending job whose id matches; a null scheduler reports
            // the job as absent.
            for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
                if (jobInfo.getId() == jobId) {
                    log("Job found : " + jobInfo);
                    hasBeenScheduled = true;
                    break;
                }
            }
        }

        return hasBeenScheduled;
    }

    public static void removeJob(Context context) {
        if (!isJobServiceOn(context, JOB_ID_FOR_SYNC)) {
            log("removeJob not required");
        } else {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(JOB_ID_FOR_SYNC);
                log("scheduleJob : removed");
            }
        }
    }

    private static void log(String data) {
        FbbUtils.logToTextFile(JobSchedulerUtils.class.getSimpleName(), data);
    }

    private static final long ONE_WEEK_INTERVAL = 7 * 24 * 60 * 60 * 1000L;
    private static final long TWELVE_HOURS_INTERVAL = 12 * 60 * 60 * 1000L;
    private static final long ONE_DAY_INTERVAL = 24 * 60 * 60 * 1000L;
}
