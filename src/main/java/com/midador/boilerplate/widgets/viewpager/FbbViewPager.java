/*
 * A ViewPager that, when given a FbbFragmentPagerAdapter, links the adapter back to itself and
 * installs a page-change listener that reports selection to fragments. For each selected page it
 * notifies the pages two and one before it, the page itself, and the pages one and two after it,
 * then tells the previously selected page it lost selection. It also absorbs
 * IllegalArgumentException from touch interception and implements the logger by tagging messages
 * with the class's simple name.
 */
package com.midador.boilerplate.widgets.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.midador.boilerplate.utils.FbbLogger;
import com.midador.boilerplate.utils.FbbUtils;
import com.midador.boilerplate.widgets.viewpager.adapters.FbbFragmentPagerAdapter;

public class FbbViewPager extends ViewPager implements FbbLogger {

    OnPageChangeListener fbbPageChangeListener;

    public FbbViewPager(Context context) {
        super(context);
        initialize();
    }

    public FbbViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void initialize() {
    }

    @Override
    public void setAdapter(PagerAdapter newAdapter) {
        super.setAdapter(newAdapter);

        // Only FbbFragmentPagerAdapter gets lifecycle callbacks. Each matching call replaces the
        // listener that an earlier one added.
        if (newAdapter instanceof FbbFragmentPagerAdapter) {
            ((FbbFragmentPagerAdapter) newAdapter).setViewPager(this);

            removeOnPageChangeListener(fbbPageChangeListener);
            fbbPageChangeListener = new OnPageChangeListener() {
                // -1 means no page has been selected through this listener yet, so the first
                // selection sends no unselected call; each new listener starts again at -1.
                int currentItem = -1;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (getAdapter() instanceof FbbFragmentPagerAdapter) {
                        FbbFragmentPagerAdapter fbbFragmentPagerAdapter = (FbbFragmentPagerAdapter) getAdapter();

                        // Positions outside the adapter, such as -2 when page 0 is selected,
                        // return null from the cache lookup and are skipped.
                        fbbFragmentPagerAdapter.notifyFragmentNearByBeforeFirst(position - 2);
                        fbbFragmentPagerAdapter.notifyFragmentNearByBefore(position - 1);
                        fbbFragmentPagerAdapter.notifyFragmentSelected(position);
                        fbbFragmentPagerAdapter.notifyFragmentNearByAfter(position + 1);
                        fbbFragmentPagerAdapter.notifyFragmentNearByAfterFirst(position + 2);

                        // Reselecting the same page sends no unselected call; moving from page 3
                        // to page 4 calls notifyFragmentUnselected(3).
                        if (currentItem != -1 && position != currentItem) {
                            fbbFragmentPagerAdapter.notifyFragmentUnselected(currentItem);
                        }

                        currentItem = position;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

            addOnPageChangeListener(fbbPageChangeListener);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean res = false;

        try {
            // When this throws IllegalArgumentException, the stack trace is printed and false is
            // returned, so the pager does not take the gesture.
            res = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public void log(String data) {
        FbbUtils.log(getClass().getSimpleName(), data);
    }

    @Override
    public void logError(String data) {
        FbbUtils.logError(getClass().getSimpleName(), data);
    }

    @Override
    public void logWarning(String data) {
        FbbUtils.logWarning(getClass().getSimpleName(), data);
    }
}
