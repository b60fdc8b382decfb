/*
 * Backs a settings page whose premium area and shortcut buttons are set up once when the view is
 * created. onCreateView inflates the layout, then initialize gets the connection manager and
 * listener, finds and wires both areas, fills the premium area through reloadContent, and last
 * reports the page to its listener. reloadContent reads trial and purchase state from
 * WAConnectionManager and UserRegistrationManager on every call, so calling it again refreshes the
 * page; it relies on the views that initializePremiumAccountArea stored in fields.
 */
package com.midador.whats_online_app_notify.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midador.boilerplate.base.FbbFragment;
import com.midador.boilerplate.utils.FbbUtils;
import com.midador.boilerplate.utils.UserRegistrationManager;
import com.midador.whats_online_app_notify.R;
import com.midador.whats_online_app_notify.controllers.OnlineHistoryManager;
import com.midador.whats_online_app_notify.controllers.WAConnectionManager;

/**
 * Settings page showing premium or trial status plus shortcuts for keeping presence notifications
 * working. parentListener is set in newInstance, or to the host activity when the system recreates
 * the fragment.
 */
public class ViewSyncSettingsFragment extends FbbFragment {
    /**
     * The listener is held only in a field and is not saved with the fragment's state.
     */
    public static ViewSyncSettingsFragment newInstance(ViewSyncSettingsFragmentListener parentListener) {
        ViewSyncSettingsFragment f = new ViewSyncSettingsFragment();
        f.parentListener = parentListener;

        return f;
    }

    /**
     * The first callback is sent once at the end of initialize, when the page is wired and filled.
     * The second is sent on each tap of the purchase button, because the page starts no purchase
     * itself.
     */
    public interface ViewSyncSettingsFragmentListener {

        void onViewSyncSettingsFragmentInitComplete(ViewSyncSettingsFragment viewSyncSettingsFragment);

        void onPurchasePremiumVersionClicked();
    }

    ViewSyncSettingsFragmentListener parentListener;
    View llPremiumVersionInfo;
    View btnPurchasePremiumVersionNow;

    View llAlreadyPurchasedCustomer;
    TextView tvPremiumUserInfo;

    View llNonPurchasedCustomer;
    TextView tvFreeTrailInfo;
    WAConnectionManager waConnectionManager;

    View btnShowPresenceUpdateNotificationSettings;
    View btnGoToDontKillMyPhoneWebsite;
    View btnSupportContactUsViaChat;

    public ViewSyncSettingsFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation has to come first, because every later lookup goes through rootView.
        inflateRootView(inflater,container);
        initialize();
        return rootView;
    }



    @Override
    protected View inflateRootView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_view_sync_settings, container, false);
        return rootView;
    }


    @Override
    protected void initialize() {
        // Order matters. initializeVariables sets waConnectionManager and parentListener, which
        // reloadContent and the final callback use. The area initializers must store the views
        // before reloadContent changes their visibility.
        initializeVariables();
        initializeButtons();

        initializePremiumAccountArea();
        initializeDontKillMyPhoneArea();

        reloadContent();


        // Sent last, so the host gets a page whose views already show the current state.
        parentListener.onViewSyncSettingsFragmentInitComplete(this);
    }


    @Override
    protected void initializeVariables() {
        waConnectionManager = WAConnectionManager.getInstance(getActivity());
        // The system recreates this page with the empty constructor; then its host activity is the
        // listener.
        if (parentListener == null) {
            parentListener = (ViewSyncSettingsFragmentListener) getActivity();
        }
    }

    /**
     * Empty: the buttons are wired in the two area initializers instead.
     */
    @Override
    protected void initializeButtons() {
    }




    /**
     * Inner views are looked up under llPremiumVersionInfo, not rootView, so in the layout they
     * must sit inside that container.
     */
    protected void initializePremiumAccountArea() {
        //get ref
        llPremiumVersionInfo = rootView.findViewById(R.id.llPremiumVersionInfo);

        llAlreadyPurchasedCustomer = llPremiumVersionInfo.findViewById(R.id.llAlreadyPurchasedCustomer);
        llNonPurchasedCustomer = llPremiumVersionInfo.findViewById(R.id.llNonPurchasedCustomer);

        tvPremiumUserInfo = llPremiumVersionInfo.findViewById(R.id.tvPremiumUserInfo);
        tvFreeTrailInfo = llPremiumVersionInfo.findViewById(R.id.tvFreeTrailInfo);

        btnPurchasePremiumVersionNow = llPremiumVersionInfo.findViewById(R.id.btnPurchasePremiumVersionNow);

        //set click listeners
        btnPurchasePremiumVersionNow.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentListener.onPurchasePremiumVersionClicked();
            }
        });
    }

    protected void initializeDontKillMyPhoneArea() {
        //get ref
        btnShowPresenceUpdateNotificationSettings = rootView.findViewById(R.id.btnShowPresenceUpdateNotificationSettings);
        btnGoToDontKillMyPhoneWebsite = rootView.findViewById(R.id.btnGoToDontKillMyPhoneWebsite);
        btnSupportContactUsViaChat = rootView.findViewById(R.id.btnSupportContactUsViaChat);

        //attach click listeners
        btnShowPresenceUpdateNotificationSettings.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure while building or starting the intent is only printed, so the tap
                // then does nothing. An example is a system that has no channel settings screen.
                try {
                    // Open the notification settings of the presence update channel.
                    Intent appNotificationSettings = new Intent();
                    appNotificationSettings.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    appNotificationSettings.putExtra(Settings.EXTRA_APP_PACKAGE, "com.midador.whats_online_app_notify");
                    // The channel id is whatever OnlineHistoryManager returns for the
                    // presence-update channel, fetched on each tap.
                    appNotificationSettings.putExtra(Settings.EXTRA_CHANNEL_ID,OnlineHistoryManager.getInstance(ViewSyncSettingsFragment.this.getActivity()).createNotificationChannelIfRequired_PresenceUpdate());
                    startActivity(appNotificationSettings);
                }catch (Exception e) { e.printStackTrace(); }
            }
        });

        btnGoToDontKillMyPhoneWebsite.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read from a string resource on each tap and handed to FbbUtils to
                // open.
                FbbUtils.openWebsiteInBrowser( ViewSyncSettingsFragment.this.getActivity() , ViewSyncSettingsFragment.this.getActivity().getString(R.string.dontKillMyAppWebsite));
            }
        });

        //btnSupportContactUsViaChat
        //check if available
        final String whatsAppNumberOfAnySupporter = FbbUtils.getAnyAvailableSupportNumber(getActivity());
        // Visibility is only set to VISIBLE here. With no number, the button keeps its layout
        // default and gets no click listener.
        if (!TextUtils.isEmpty(whatsAppNumberOfAnySupporter) ) {
            //attach
            btnSupportContactUsViaChat.setVisibility(View.VISIBLE);
            btnSupportContactUsViaChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The number was read once during setup, so a later change is not seen
                        // until the page is built again.
                        FbbUtils.openWhatsAppConversationWindowOfPhoneNumber(getActivity(), whatsAppNumberOfAnySupporter);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }




    @Override
    public void onDestroy() {
        super.onDestroy();


    }



    @Override
    public boolean handleBackPressed() {
        return false;
    }


    public void reloadContent() {
        // Both sub-areas are hidden first, and then exactly one is shown again, depending on the
        // purchase state.
        if (waConnectionManager.shallShowPurchasePremiumVersionOption()) {
            llPremiumVersionInfo.setVisibility(View.VISIBLE);

            llAlreadyPurchasedCustomer.setVisibility(View.GONE);
            llNonPurchasedCustomer.setVisibility(View.GONE);

            if (UserRegistrationManager.getInstance(getActivity()).isInterstitialRemovedByPurchase()) {
                //customer has already purchased the premium version
                llAlreadyPurchasedCustomer.setVisibility(View.VISIBLE);

                //show expire at
                final long restoredUntilTimestamp = UserRegistrationManager.getInstance(getActivity()).getInterstitialRestoreAtTimestampInUtc();
                // A value of zero or less leaves the text as the layout set it. A positive value
                // is turned into a date in the DDD_dd_MMM_hh_mm_a format and added after the
                // thanks string.
                if (restoredUntilTimestamp > 0) {
                    tvPremiumUserInfo.setText(getActivity().getString(R.string.Thank_you) + ". Expire at " + FbbUtils.formatDate(FbbUtils.DATE_FORMATS.DDD_dd_MMM_hh_mm_a ,FbbUtils.getDateFromTimestampInMillis(restoredUntilTimestamp)) );
                }
            } else {
                //customer is in free trial, not yet purchased
                llNonPurchasedCustomer.setVisibility(View.VISIBLE);

                tvFreeTrailInfo.setText(waConnectionManager.getNoOfDaysRemainingForFreeTrialFormattedText());
                // The text color is changed only in this branch, so red marks a trial that
                // WAConnectionManager reports as expired.
                if (waConnectionManager.isFreeTrialExpired()) {
                    tvFreeTrailInfo.setTextColor(Color.RED);
                }
            }
        } else {

            llPremiumVersionInfo.setVisibility(View.GONE);
        }

    }



}
