/*
 * Plays an intro animation on the first tutorial page and tells the host when it is done, either
 * on a tap of the next button or after a fixed wait. initializeImagesAndAnimation hides the logo
 * and every screenshot. After 500 ms it fades the logo in, then raises and fades in each
 * screenshot in turn, with each screenshot's inner content fading in when its own animation ends.
 * A shared handler reveals the next button after 7 s and sends the completion callback after 12 s.
 * A tap removes that pending callback, and onDestroy clears all of the handler's work.
 */
package com.midador.whats_online_app_notify.fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.midador.boilerplate.base.FbbFragment;
import com.midador.whats_online_app_notify.R;

public class WelcomeTutorialChildFragment_StartScreen extends FbbFragment {
    public static WelcomeTutorialChildFragment_StartScreen newInstance(WelcomeTutorialChildFragment_StartScreenListener parentListener) {
        WelcomeTutorialChildFragment_StartScreen f = new WelcomeTutorialChildFragment_StartScreen();
        f.parentListener = parentListener;

        return f;
    }

    public interface WelcomeTutorialChildFragment_StartScreenListener {
        void onInitialAnimationComplete();
    }
    WelcomeTutorialChildFragment_StartScreenListener parentListener;
    View flLogoOverlay;
    View llLogoContainer;
    LinearLayout llScreenshots;
    View btnGoToNextScreen;
    HorizontalScrollView hsvScreenshots;
    /**
     * Bound to the looper of the thread that creates the fragment. It holds the timed button
     * reveal and the auto-continue so that both can be removed.
     */
    final Handler handler = new Handler();
    /**
     * Kept in a field so the next button's click handler can remove exactly this runnable.
     */
    Runnable autoContinue;


    public WelcomeTutorialChildFragment_StartScreen() {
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
        rootView = inflater.inflate(R.layout.fragment_welcome_tutorial_child_start_screen, container, false);
        return rootView;
    }


    @Override
    protected void initialize() {
        initializeVariables();
        initializeImagesAndAnimation();
    }


    @Override
    protected void initializeVariables() {
        // The system recreates this page with the empty constructor; then its host activity is the
        // listener.
        if (parentListener == null) {
            parentListener = (WelcomeTutorialChildFragment_StartScreenListener) getActivity();
        }
    }

    protected void initializeImagesAndAnimation() {
        //get ref
        flLogoOverlay = rootView.findViewById(R.id.flLogoOverlay);
        llLogoContainer = rootView.findViewById(R.id.llLogoContainer);
        llScreenshots = rootView.findViewById(R.id.llScreenshots);
        btnGoToNextScreen = rootView.findViewById(R.id.btnGoToNextScreen);
        hsvScreenshots =  rootView.findViewById(R.id.hsvScreenshots);

        //set click listener
        btnGoToNextScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is told once: the pending auto-continue is dropped.
                handler.removeCallbacks(autoContinue);
                parentListener.onInitialAnimationComplete();
            }
        });




        //init animation
        llLogoContainer.setAlpha(0f);

        // Each child of llScreenshots is cast to LinearLayout, and its first child is read. The
        // start state is 50 px lower and fully transparent, with the inner content transparent
        // too.
        for (int i=0;i< llScreenshots.getChildCount();i++) {
            LinearLayout toAnimate_screenshot = (LinearLayout) llScreenshots.getChildAt(i);
            toAnimate_screenshot.setTranslationY(50);
            toAnimate_screenshot.setAlpha(0f);
            toAnimate_screenshot.getChildAt(0).setAlpha(0f);

        }

        //run animation
        llLogoContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                llLogoContainer.setVisibility(View.VISIBLE);
                llLogoContainer.animate().alpha(1f)
                        .setDuration(300)
                        .setStartDelay(500)
                        .start();

                //animate the screenshots one after another
                for (int i=0;i< llScreenshots.getChildCount();i++) {

                    final int finalI = i;
                    final LinearLayout toAnimate_screenshot = (LinearLayout) llScreenshots.getChildAt(i);

                    // Delays count from this runnable, which itself runs 500 ms after setup. For
                    // example, screenshot 1 starts at 500 + 1500 = 2000 ms, screenshot 2 at 3500
                    // ms and screenshot 3 at 5000 ms. Each lasts 600 ms, so all have finished
                    // before the button reveal at 7000 ms.
                    toAnimate_screenshot.animate().setStartDelay( (i+1) * 1500)
                            .alpha(1f)
                            .translationY(0)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .setDuration(600)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {}

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    //fade in the inner content of the screenshot
                                    View toAnimate = toAnimate_screenshot.getChildAt(0);
                                    toAnimate.animate().alpha(1f)
                                            .translationX(0)
                                            .setInterpolator(new AccelerateInterpolator())
                                            .setDuration(300)
                                            .start();


                                    //once the third screenshot is shown, scroll so that it will reach the end
                                    if (finalI == 2) {
                                        // Scrolls by twice the third screenshot's width. For
                                        // example, with 300 px wide children, x is 600.
                                        // HorizontalScrollView clamps this to its largest scroll
                                        // value.
                                        hsvScreenshots.scrollTo( toAnimate_screenshot.getWidth() * 2 , 0);
                                    }

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {}

                                @Override
                                public void onAnimationRepeat(Animator animation) {}
                            }).start();
                }
            }
        }, 500);

        //show the next button after a while
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only alpha is animated, so the button's starting look comes from the layout.
                btnGoToNextScreen.animate().alpha(1).setDuration(300).start();
            }
        },1000 * 7);

        //continue automatically, in case no click on next button
        handler.postDelayed(autoContinue = new Runnable() {
            @Override
            public void run() {
                parentListener.onInitialAnimationComplete();
            }
        },1000 * 12);

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing pending may reach the host after the page is gone.
        handler.removeCallbacksAndMessages(null);

    }



    @Override
    public boolean handleBackPressed() {
        return false;
    }

}
