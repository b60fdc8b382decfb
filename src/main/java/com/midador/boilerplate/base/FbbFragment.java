package com.midador.boilerplate.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midador.boilerplate.utils.FbbUtils;

/**
 * Base fragment that declares the inflate and initialize hooks, the back key hook, and the pager
 * hooks that FbbFragmentPagerAdapter calls as its pages are selected and come near.
 */
public abstract class FbbFragment extends Fragment {

    public interface FbbFragmentEvents {
        void onCreateViewComplete(FbbFragment mFragment, int position);
    }

    protected View rootView;

    protected abstract View inflateRootView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initialize();

    protected abstract void initializeVariables();

    /**
     * @return true when the fragment handled the back key, so the activity does nothing more.
     */
    public abstract boolean handleBackPressed();

    protected void initializeButtons() {

    }

    public void onSelected() {

    }

    public void onUnselected() {

    }

    public void onNearByBefore() {

    }

    public void onNearByBeforeFirst() {

    }

    public void onNearByAfter() {

    }

    public void onNearByAfterFirst() {

    }

    public FbbAppCompatActivity getFbbActivity() {
        return (FbbAppCompatActivity) getActivity();
    }

    public boolean isActivityFinished() {
        return getActivity() == null || getActivity().isFinishing();
    }

    public void log(String message) {
        FbbUtils.log(this.getClass().getSimpleName(), message);
    }

    public void logError(String message) {
        FbbUtils.logError(this.getClass().getSimpleName(), message);
    }

    public void logWarning(String message) {
        FbbUtils.logWarning(this.getClass().getSimpleName(), message);
    }
}
