package com.midador.whats_online_app_notify.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.midador.whats_online_app_notify.activities.MainActivity;

/**
 * Run by the job that JobSchedulerUtils schedules: brings the app's sync up by starting
 * MainActivity with the sync extra.
 */
public class KickStartSyncJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        startActivity(MainActivity.getIntentToStart(this).putExtra(MainActivity.SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY, true));
        // The work is done: the job finishes here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
