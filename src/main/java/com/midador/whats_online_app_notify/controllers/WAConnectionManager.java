package com.midador.whats_online_app_notify.controllers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.midador.boilerplate.base.FbbApplication;
import com.midador.boilerplate.utils.FbbUtils;

/**
 * The app's connection to WhatsApp Web: whether it may be used for free, that is the premium
 * version and the free trial, counted in whole days from the app's first install.
 */
public class WAConnectionManager {

    private static final int FREE_TRIAL_LENGTH_IN_DAYS = 7;
    private static final long ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;

    private static WAConnectionManager sharedInstance = null;

    private final Context context;

    private WAConnectionManager(Context context) {
        this.context = context;
    }

    public static synchronized WAConnectionManager getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new WAConnectionManager(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public boolean shallShowPurchasePremiumVersionOption() {
        return !FbbApplication.isPaidApp();
    }

    public boolean isFreeTrialExpired() {
        return getNoOfDaysRemainingForFreeTrial() <= 0;
    }

    public String getNoOfDaysRemainingForFreeTrialFormattedText() {
        long noOfDaysRemaining = getNoOfDaysRemainingForFreeTrial();
        if (noOfDaysRemaining <= 0) {
            return "Your free trial has expired";
        }
        return "Free trial: " + noOfDaysRemaining + (noOfDaysRemaining == 1 ? " day" : " days") + " remaining";
    }

    /**
     * An install time that can't be read counts as the start of time, so the trial is over.
     */
    private long getNoOfDaysRemainingForFreeTrial() {
        long firstInstallTime = 0;
        try {
            firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return FREE_TRIAL_LENGTH_IN_DAYS - (FbbUtils.getCurrentTimestamp() - firstInstallTime) / ONE_DAY_IN_MILLIS;
    }
}
