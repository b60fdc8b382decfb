/*
 * Shows a consent page with a privacy-policy link and agree and decline buttons, and reports the
 * user's choice to the host through the listener. Agreeing first makes sure the user is registered
 * with the server through UserRegistrationManager, with a progress dialog shown while a request
 * runs. The host hears of agreement only after that succeeds or when the user was already
 * registered. Declining opens a confirmation dialog, and only its Exit button tells the host.
 */
package com.midador.whats_online_app_notify.fragments;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midador.boilerplate.base.FbbFragment;
import com.midador.boilerplate.utils.FbbUtils;
import com.midador.boilerplate.utils.UserRegistrationManager;
import com.midador.whats_online_app_notify.R;

public class WelcomeTutorialChildFragment_DataProtectionConsent extends FbbFragment {
    public static WelcomeTutorialChildFragment_DataProtectionConsent newInstance(WelcomeTutorialChildFragment_DataProtectionConsentListener parentListener) {
        WelcomeTutorialChildFragment_DataProtectionConsent f = new WelcomeTutorialChildFragment_DataProtectionConsent();
        f.parentListener = parentListener;

        return f;
    }

    /**
     * onDataProtectionConsentAgreed follows a successful or earlier registration.
     * onDataProtectionConsentDisagreed follows only a confirmed exit.
     */
    public interface WelcomeTutorialChildFragment_DataProtectionConsentListener {

        void onDataProtectionConsentAgreed();
        void onDataProtectionConsentDisagreed();
    }
    WelcomeTutorialChildFragment_DataProtectionConsentListener parentListener;
    TextView tvViewFullPrivacyPolicy;
    View btnAgreeDataConsent;
    View btnDeclineDataConsent;


    public WelcomeTutorialChildFragment_DataProtectionConsent() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateRootView(inflater,container);
        initialize();
        return rootView;
    }



    @Override
    protected View inflateRootView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_welcome_tutorial_child_data_protection_consent, container, false);
        return rootView;
    }


    /**
     * initializeVariables runs first, so parentListener is set before any button can be tapped.
     */
    @Override
    protected void initialize() {
        initializeVariables();
        initializeButtons();
    }


    @Override
    protected void initializeVariables() {
        // The system recreates this page with the empty constructor; then its host activity is the
        // listener.
        if (parentListener == null) {
            parentListener = (WelcomeTutorialChildFragment_DataProtectionConsentListener) getActivity();
        }
    }

    @Override
    protected void initializeButtons() {
        //get ref
        tvViewFullPrivacyPolicy = rootView.findViewById(R.id.tvViewFullPrivacyPolicy);
        // OR keeps the view's existing paint flags and only adds the underline.
        tvViewFullPrivacyPolicy.setPaintFlags(tvViewFullPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);//underline hyperlink text
        btnAgreeDataConsent = rootView.findViewById(R.id.btnAgreeDataConsent);
        btnDeclineDataConsent = rootView.findViewById(R.id.btnDeclineDataConsent);

        //attach listeners
        tvViewFullPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FbbUtils.openWebsiteInBrowser( WelcomeTutorialChildFragment_DataProtectionConsent.this.getActivity() , WelcomeTutorialChildFragment_DataProtectionConsent.this.getString(R.string.privacyPolicyWebsite));
            }
        });

        btnAgreeDataConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAgreeDataConsent.setClickable(false);//to prevent multiple clicks
                registerUserAndContinueToApp();
                // Clickability comes back when this posted runnable runs, after the click handler
                // has returned. Only taps already queued behind this one are blocked.
                btnAgreeDataConsent.post(new Runnable() {
                    @Override
                    public void run() {
                        btnAgreeDataConsent.setClickable(true);
                    }
                });
            }
        });

        btnDeclineDataConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDeclineDataConsent.setClickable(false);//to prevent multiple clicks
                verifyWithUserAndExitApp();
                btnDeclineDataConsent.post(new Runnable() {
                    @Override
                    public void run() {
                        btnDeclineDataConsent.setClickable(true);
                    }
                });
            }
        });
    }


    private void registerUserAndContinueToApp() {
        UserRegistrationManager userRegistrationManager = UserRegistrationManager.getInstance(getActivity().getApplicationContext());
        // An already registered user skips the server call and the progress dialog.
        if (userRegistrationManager.isUserRegistered()){
            //already registered
            parentListener.onDataProtectionConsentAgreed();
        }else {
            //register the user with the server
            getFbbActivity().showProgressDialog("Saving consent" , "Just a moment");

            // The result can arrive after the user has left the page. isActivityFinished guards
            // both branches, so no dialog or listener call touches a finished activity.
            userRegistrationManager.registerUserIfNotYetRegistered(new UserRegistrationManager.RegisterUserListener() {
                @Override
                public void onUserRegistrationSuccessful() {
                    if (!isActivityFinished()) {
                        getFbbActivity().dismissProgressDialog();
                        parentListener.onDataProtectionConsentAgreed();
                    }

                }

                @Override
                public void onUserRegistrationFailed(String errorMessage) {
                    if (!isActivityFinished()) {
                        getFbbActivity().dismissProgressDialog();
                        // On failure the page stays, and tapping agree again starts a new
                        // registration attempt.
                        FbbUtils.showShortToast(getFbbActivity(),"Failed to connect to server. Please try again.");
                    }
                }
            });
        }
    }

    private void verifyWithUserAndExitApp() {
        // Only the "Exit" button gets a handler, so any other way of closing the dialog leaves the
        // user on the consent page.
        AlertDialog.Builder dialog = FbbUtils.createSimpleAlertDialog(
                getActivity() , "Exit App" , "Are you sure to cancel setup and exit app?" , true,
                "Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        log("onClick exit app ");
                        parentListener.onDataProtectionConsentDisagreed();
                    }
                } , null,null);
        dialog.show();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();


    }



    /**
     * Always false: this page takes no action on back presses.
     */
    @Override
    public boolean handleBackPressed() {
        return false;
    }

}
