/*
 * Shows a static tutorial page. onCreateView inflates its layout, and the setup steps look up no
 * views and attach no listeners.
 */
package com.midador.whats_online_app_notify.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midador.boilerplate.base.FbbFragment;
import com.midador.whats_online_app_notify.R;

public class WelcomeTutorialChildFragment_HowItWorks extends FbbFragment {
    public static WelcomeTutorialChildFragment_HowItWorks newInstance(WelcomeTutorialChildFragment_HowItWorksListener parentListener) {
        WelcomeTutorialChildFragment_HowItWorks f = new WelcomeTutorialChildFragment_HowItWorks();
        f.parentListener = parentListener;

        return f;
    }

    /**
     * Declares no callbacks, so the listener stored by newInstance is never called by this page.
     */
    public interface WelcomeTutorialChildFragment_HowItWorksListener {

    }
    WelcomeTutorialChildFragment_HowItWorksListener parentListener;



    /**
     * When the system recreates the page with this constructor, parentListener stays null, and
     * nothing here reads it.
     */
    public WelcomeTutorialChildFragment_HowItWorks() {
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
        rootView = inflater.inflate(R.layout.fragment_welcome_tutorial_child_how_it_works, container, false);
        return rootView;
    }


    @Override
    protected void initialize() {
        initializeVariables();
        initializeButtons();
    }


    /**
     * Nothing to prepare, since the page only shows its layout.
     */
    @Override
    protected void initializeVariables() {

    }

    @Override
    protected void initializeButtons() {

    }




    @Override
    public void onDestroy() {
        super.onDestroy();


    }



    /**
     * Always false: back presses get no handling here.
     */
    @Override
    public boolean handleBackPressed() {
        return false;
    }

}
