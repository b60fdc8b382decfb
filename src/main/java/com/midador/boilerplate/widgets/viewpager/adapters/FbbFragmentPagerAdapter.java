/*
 * A fragment pager adapter that keeps a per-position cache of FbbFragment instances and forwards
 * selection events to them. Subclasses fill the cache with putFragmentToCache, and the paired
 * FbbViewPager calls the notify methods. Each notify method looks up its position and does nothing
 * when no fragment is cached there.
 */
package com.midador.boilerplate.widgets.viewpager.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.midador.boilerplate.base.FbbFragment;
import com.midador.boilerplate.widgets.viewpager.FbbViewPager;

public abstract class FbbFragmentPagerAdapter extends FragmentPagerAdapter {

    FbbViewPager viewPager;
    /**
     * Built from getCount() on first use and discarded on every data change, so its length is the
     * count at the time it was built.
     */
    protected FbbFragment fragments[] = null;

    public FbbFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void notifyDataSetChanged() {
        // Clearing before the base call means the next lookup builds an empty array at the new
        // count, so fragments have to be put into the cache again.
        fragments = null;
        super.notifyDataSetChanged();
    }

    public void notifyFragmentSelected(int position) {
        FbbFragment fragment = getFragmentFromCache(position);

        if (fragment != null) {
            fragment.onSelected();
        }
    }

    public void notifyFragmentNearByBefore(int position) {
        FbbFragment fragment = getFragmentFromCache(position);

        if (fragment != null) {
            fragment.onNearByBefore();
        }
    }

    public void notifyFragmentNearByBeforeFirst(int position) {
        FbbFragment fragment = getFragmentFromCache(position);

        if (fragment != null) {
            fragment.onNearByBeforeFirst();
        }
    }

    public void notifyFragmentNearByAfter(int position) {
        FbbFragment fragment = getFragmentFromCache(position);

        if (fragment != null) {
            fragment.onNearByAfter();
        }
    }

    public void notifyFragmentNearByAfterFirst(int position) {
        FbbFragment fragment = getFragmentFromCache(position);

        if (fragment != null) {
            fragment.onNearByAfterFirst();
        }
    }

    public void notifyFragmentUnselected(int position) {
        FbbFragment fragment = getFragmentFromCache(position);

        if (fragment != null) {
            fragment.onUnselected();
        }
    }

    public void setViewPager(FbbViewPager fbbViewPager) {
        viewPager = fbbViewPager;
    }

    public FbbFragment getFragmentFromCache(int position) {
        if (fragments == null) {
            fragments = new FbbFragment[getCount()];
        }

        // Out-of-range positions return null; with a count of 5, both -1 and 5 give null.
        return position < fragments.length && position >= 0 ? fragments[position] : null;
    }

    public void putFragmentToCache(int position, FbbFragment fragment) {
        if (fragments == null) {
            fragments = new FbbFragment[getCount()];
        }

        // position must be from 0 to one below the count the array was built with, or this write
        // throws ArrayIndexOutOfBoundsException.
        fragments[position] = fragment;
    }
}
