/*
 * On create the activity asks UserRegistrationManager whether a user id is stored. If one is, it
 * hides the pager, puts ViewSyncSettingsFragment in flFragmentContainer and, when the intent
 * extras ask for it, schedules background sync; if none is, it fills the pager with three tutorial
 * pages. The tutorial fragments call back through the listener interfaces this class implements:
 * the start screen moves the pager on, and the consent page either swaps in the settings fragment
 * and schedules sync, or finishes the activity. The settings fragment reports itself back, so the
 * purchase flow can reload it and the back key goes to it before the default handling.
 */
package com.midador.whats_online_app_notify.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.midador.boilerplate.base.FbbAppCompatActivity;
import com.midador.boilerplate.base.FbbApplication;
import com.midador.boilerplate.base.FbbFragment;
import com.midador.boilerplate.utils.FbbUtils;
import com.midador.boilerplate.utils.UserRegistrationManager;
import com.midador.boilerplate.widgets.viewpager.FbbViewPager;
import com.midador.boilerplate.widgets.viewpager.adapters.FbbFragmentPagerAdapter;
import com.midador.whats_online_app_notify.R;
import com.midador.whats_online_app_notify.fragments.ViewSyncSettingsFragment;
import com.midador.whats_online_app_notify.fragments.WelcomeTutorialChildFragment_DataProtectionConsent;
import com.midador.whats_online_app_notify.fragments.WelcomeTutorialChildFragment_HowItWorks;
import com.midador.whats_online_app_notify.fragments.WelcomeTutorialChildFragment_StartScreen;
import com.midador.whats_online_app_notify.utils.JobSchedulerUtils;

import billing.BillingStandIn;

/**
 * The app's start. Until the user agreed to the data protection consent it shows the welcome
 * tutorial; from then on, the sync settings page.
 */
public class MainActivity extends FbbAppCompatActivity implements
        WelcomeTutorialChildFragment_StartScreen.WelcomeTutorialChildFragment_StartScreenListener,
        WelcomeTutorialChildFragment_HowItWorks.WelcomeTutorialChildFragment_HowItWorksListener,
        WelcomeTutorialChildFragment_DataProtectionConsent.WelcomeTutorialChildFragment_DataProtectionConsentListener,
        ViewSyncSettingsFragment.ViewSyncSettingsFragmentListener {

    /**
     * Intent extras read by autoStartSyncServiceIfAsked; the second one matters only when the
     * first is true.
     */
    public static final String SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY = "SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY";
    public static final String SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY_WITH_DP_DOWNLOAD = "SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY_WITH_DP_DOWNLOAD";

    FbbViewPager vpWelcomeTutorial;
    FbbFragmentPagerAdapter welcomeTutorialPagerAdapter;
    ViewSyncSettingsFragment viewSyncSettingsFragment;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the activity from a context that is not an
     * activity, such as a service.
     */
    public static Intent getIntentToStart(Context context) {
        return new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The pager has to be looked up before initialize, which may set its adapter or hide it.
        initializeVariables();
        initialize();
    }

    @Override
    protected void initializeVariables() {
        vpWelcomeTutorial = findViewById(R.id.vpWelcomeTutorial);
    }

    @Override
    protected void initialize() {
        if (UserRegistrationManager.getInstance(this).isUserRegistered()) {
            showViewSyncSettingsFragment();
            autoStartSyncServiceIfAsked();
        } else {
            initializeViewPagers();
        }
        // Set after either branch, once the shown page is chosen.
        isInitialized = true;
    }

    /**
     * Reads the extras that FbbApplication.doRestart and the kick-start services put on the intent.
     */
    private void autoStartSyncServiceIfAsked() {
        Intent intent = getIntent();
        // Both extras default to false, so a plain launch schedules nothing.
        if (intent.getBooleanExtra(SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY, false)) {
            if (intent.getBooleanExtra(SHALL_AUTO_START_SYNC_SERVICE_IF_NECESSARY_WITH_DP_DOWNLOAD, false)) {
                // With the profile data flag the timeout is reset and the cache marked expired
                // before scheduling, so the scheduled sync starts from that cleared state.
                FbbApplication.resetSyncLatestProfileDataTimeout(this);
                FbbApplication.setAsLatestProfileDataCacheExpired();
            }
            scheduleBackgroundSync();
        }
    }

    /**
     * Shared by the extras path for a registered user and by the moment the consent is agreed.
     */
    private void scheduleBackgroundSync() {
        JobSchedulerUtils.scheduleJob(this);
        FbbApplication.scheduleAutoStartOfService(this);
    }

    @Override
    protected void initializeViewPagers() {
        welcomeTutorialPagerAdapter = new FbbFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                FbbFragment fragment;
                // Positions 0, 1 and 2 give the start screen, how it works and the consent page;
                // any other position would also give the consent page.
                if (position == 0) {
                    fragment = WelcomeTutorialChildFragment_StartScreen.newInstance(MainActivity.this);
                } else if (position == 1) {
                    fragment = WelcomeTutorialChildFragment_HowItWorks.newInstance(MainActivity.this);
                } else {
                    fragment = WelcomeTutorialChildFragment_DataProtectionConsent.newInstance(MainActivity.this);
                }
                // Cached so that the pager's page notifications reach the page.
                putFragmentToCache(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                // Has to match the number of branches in getItem.
                return 3;
            }
        };
        vpWelcomeTutorial.setAdapter(welcomeTutorialPagerAdapter);
    }

    private void showViewSyncSettingsFragment() {
        // The pager is hidden and the container shown, so only one of them is on screen.
        vpWelcomeTutorial.setVisibility(View.GONE);
        findViewById(R.id.flFragmentContainer).setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the swap happen even after the state has been saved, and
        // the transaction is lost if that state is later restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flFragmentContainer, ViewSyncSettingsFragment.newInstance(this))
                .commitAllowingStateLoss();
    }

    @Override
    public void onInitialAnimationComplete() {
        // Only the first page moves on; by the time the auto-advance fires the user may be further.
        if (vpWelcomeTutorial.getCurrentItem() == 0) {
            vpWelcomeTutorial.setCurrentItem(1, true);
        }
    }

    @Override
    public void onDataProtectionConsentAgreed() {
        showViewSyncSettingsFragment();
        scheduleBackgroundSync();
    }

    @Override
    public void onDataProtectionConsentDisagreed() {
        // Declining closes the activity with nothing registered or scheduled.
        finish();
    }

    @Override
    public void onViewSyncSettingsFragmentInitComplete(ViewSyncSettingsFragment viewSyncSettingsFragment) {
        // Null until the fragment reports in; after that, both the purchase reload and back
        // handling go to it.
        this.viewSyncSettingsFragment = viewSyncSettingsFragment;
    }

    @Override
    public void onPurchasePremiumVersionClicked() {
        // A completed purchase saves the restore-at time that isInterstitialRemovedByPurchase
        // compares with the clock, then reloads the settings page to show the new state; an unpaid
        // one only shows the message as a toast.
        BillingStandIn.purchasePremiumVersion(new BillingStandIn.PurchaseListener() {
            @Override
            public void onPurchaseCompleted(long restoreAtTimestampInUtc) {
                UserRegistrationManager.getInstance(MainActivity.this).setInterstitialRestoreAtTimestampInUtc(restoreAtTimestampInUtc);
                viewSyncSettingsFragment.reloadContent();
            }

            @Override
            public void onPurchaseNotPaid(String message) {
                FbbUtils.showShortToast(MainActivity.this, message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        FbbFragment shownFragment = null;
        // The settings fragment comes first because once it has reported in it is the page on
        // screen; otherwise the current tutorial page comes from the cache that getItem fills.
        if (viewSyncSettingsFragment != null) {
            shownFragment = viewSyncSettingsFragment;
        } else if (welcomeTutorialPagerAdapter != null) {
            shownFragment = welcomeTutorialPagerAdapter.getFragmentFromCache(vpWelcomeTutorial.getCurrentItem());
        }

        // With no fragment found, or one returning false, the activity's default back handling
        // runs.
        if (shownFragment == null || !shownFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
