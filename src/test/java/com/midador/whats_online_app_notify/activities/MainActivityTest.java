/*
 * Tests MainActivity as Robolectric starts it, after a reset of the singletons and billing state
 * before each test. Each launch idles the main looper so that work posted during start-up runs,
 * then the test drives the views by click. Assertions check the current pager page, toasts,
 * started intents, dialogs and scheduled jobs and alarms. markUserRegistered lets a test reach the
 * registered user's views without a server, while a trial test moves the package's first install
 * time back by whole days.
 */
package com.midador.whats_online_app_notify.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.midador.boilerplate.utils.UserRegistrationManager;
import com.midador.whats_online_app_notify.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import billing.BillingStandIn;
import server.ServerStandIn;

import static com.midador.whats_online_app_notify.AppTestSupport.INSTALLED_VERSION_CODE;
import static com.midador.whats_online_app_notify.AppTestSupport.markUserRegistered;
import static com.midador.whats_online_app_notify.AppTestSupport.resetApp;
import static com.midador.whats_online_app_notify.AppTestSupport.startServer;
import static com.midador.whats_online_app_notify.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity as Android starts it: the welcome tutorial, the consent and the sync settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same day length that WAConnectionManager divides by, so the install-time shifts line up
     * with its day count.
     */
    private static final long ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = resetApp();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what onCreate posted to the main looper before the test inspects the views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private MainActivity launchOnConsentPage() {
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.vpWelcomeTutorial)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static int currentPage(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.vpWelcomeTutorial)).getCurrentItem();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls in one test read
     * successive starts.
     */
    private Intent nextStartedActivity(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theStartScreenMovesOnAfterTwelveSeconds() {
        MainActivity activity = launch();
        assertEquals(0, currentPage(activity));
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        // After 11 seconds the first page is still shown; one more second moves it on, so the
        // delay is more than 11 seconds and at most 12.
        assertEquals(0, currentPage(activity));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, currentPage(activity));
    }

    @Test
    public void nextMovesOnOnlyFromTheFirstPage() {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.vpWelcomeTutorial);
        View next = activity.findViewById(R.id.btnGoToNextScreen);
        next.performClick();
        assertEquals(1, currentPage(activity));
        // Back on the first page, the auto-advance that the tap took the place of moves nothing.
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        // Twelve seconds pass with no move, so the tap's earlier advance left no pending one
        // behind.
        assertEquals(0, currentPage(activity));

        pager.setCurrentItem(2, false);
        next.performClick();
        // On the consent page, next does not move the pager.
        assertEquals(2, currentPage(activity));
    }

    @Test
    public void pagesThatTheSystemRecreatesStillTellTheirHost() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys the activity and rebuilds it from saved state, so the pager's
        // fragments come back through the system, and the tap must still reach the new host.
        controller.recreate();
        controller.get().findViewById(R.id.btnGoToNextScreen).performClick();
        assertEquals(1, currentPage(controller.get()));

        markUserRegistered(context);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        controller.get().findViewById(R.id.btnPurchasePremiumVersionNow).performClick();
        // After recreation the purchase button still reaches the activity; billing is unpaid after
        // resetApp, so it shows the not-paid toast.
        assertEquals("The purchase was not paid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreeingRegistersShowsTheSettingsPageAndSchedulesTheSync() throws Exception {
        final MainActivity activity = launchOnConsentPage();
        // The server starts after launch but before the tap, and the finally block stops it even
        // if the wait times out.
        ServerStandIn server = startServer(INSTALLED_VERSION_CODE, false);
        try {
            activity.findViewById(R.id.btnAgreeDataConsent).performClick();
            assertTrue(activity.progressDialog.isShowing());
            // The view is absent until the settings page has been inflated, so its appearance
            // marks a finished registration.
            waitUntil(() -> activity.findViewById(R.id.llPremiumVersionInfo) != null);
        } finally {
            server.stop();
        }
        assertTrue(UserRegistrationManager.getInstance(context).isUserRegistered());
        assertEquals(View.GONE, activity.findViewById(R.id.vpWelcomeTutorial).getVisibility());
        // Exactly one pending job and one alarm, so agreeing schedules each sync start once.
        assertEquals(1, ((android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());
        assertEquals(1, shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void agreeingWhileTheServerIsDownStaysOnTheConsentPage() throws Exception {
        MainActivity activity = launchOnConsentPage();
        activity.findViewById(R.id.btnAgreeDataConsent).performClick();
        // Without a server the failure arrives as a toast, which the test waits for.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to connect to server. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, currentPage(activity));
        // The dialog must be gone or never created, and the pager stays on consent, so the user
        // can try again.
        assertFalse(activity.progressDialog != null && activity.progressDialog.isShowing());
        assertFalse(UserRegistrationManager.getInstance(context).isUserRegistered());
    }

    @Test
    public void decliningAndConfirmingExitClosesTheApp() {
        MainActivity activity = launchOnConsentPage();
        activity.findViewById(R.id.btnDeclineDataConsent).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining only asks; the activity keeps running until the exit is confirmed.
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePrivacyPolicyLinkOpensTheBrowser() {
        MainActivity activity = launchOnConsentPage();
        activity.findViewById(R.id.tvViewFullPrivacyPolicy).performClick();
        Intent intent = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(context.getString(R.string.privacyPolicyWebsite), intent.getDataString());
    }

    private void installedDaysAgo(int days) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - days * ONE_DAY_IN_MILLIS - 1000;
    }

    @Test
    public void aRegisteredUserSeesTheDaysLeftOfTheTrial() {
        markUserRegistered(context);
        installedDaysAgo(1);
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNonPurchasedCustomer).getVisibility());
        TextView trialInfo = activity.findViewById(R.id.tvFreeTrailInfo);
        assertEquals("Free trial: 6 days remaining", trialInfo.getText().toString());
        // While days remain the text is not red.
        assertFalse(trialInfo.getCurrentTextColor() == Color.RED);
    }

    @Test
    public void anExpiredTrialIsShownInRed() {
        markUserRegistered(context);
        installedDaysAgo(7);
        TextView trialInfo = launch().findViewById(R.id.tvFreeTrailInfo);
        assertEquals("Your free trial has expired", trialInfo.getText().toString());
        assertEquals(Color.RED, trialInfo.getCurrentTextColor());
    }

    @Test
    public void anUnpaidPurchaseIsToldAndAPaidOneThanksTheUser() {
        markUserRegistered(context);
        MainActivity activity = launch();
        View purchase = activity.findViewById(R.id.btnPurchasePremiumVersionNow);
        purchase.performClick();
        assertEquals("The purchase was not paid", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNonPurchasedCustomer).getVisibility());

        // Paid until 30 days from now, so the next purchase tap finds the purchase paid.
        BillingStandIn.setPaidForTest(System.currentTimeMillis() + 30 * ONE_DAY_IN_MILLIS);
        purchase.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.llNonPurchasedCustomer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAlreadyPurchasedCustomer).getVisibility());
        // Only the start is checked; the expiry date that follows depends on the clock.
        assertTrue(((TextView) activity.findViewById(R.id.tvPremiumUserInfo)).getText().toString().startsWith("Thank you. Expire at "));
    }

    @Test
    public void theSettingsButtonsOpenNotificationSettingsTheWebsiteAndTheSupportChat() {
        markUserRegistered(context);
        MainActivity activity = launch();

        activity.findViewById(R.id.btnShowPresenceUpdateNotificationSettings).performClick();
        Intent notificationSettings = nextStartedActivity(activity);
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, notificationSettings.getAction());
        String channelId = notificationSettings.getStringExtra(Settings.EXTRA_CHANNEL_ID);
        // The intent names a channel that already exists, so the channel is created before its
        // settings open.
        assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channelId));

        activity.findViewById(R.id.btnGoToDontKillMyPhoneWebsite).performClick();
        assertEquals(context.getString(R.string.dontKillMyAppWebsite), nextStartedActivity(activity).getDataString());

        View supportChat = activity.findViewById(R.id.btnSupportContactUsViaChat);
        assertEquals(View.VISIBLE, supportChat.getVisibility());
        supportChat.performClick();
        // The support button opens the app's chat link in the browser.
        assertEquals("https://wa.me/15555550100", nextStartedActivity(activity).getDataString());
    }
}
