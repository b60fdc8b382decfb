package com.midador.boilerplate.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.midador.boilerplate.utils.FbbUtils;

/**
 * Base dialog that declares the inflate and initialize hooks. Nothing in this class calls them, so
 * a subclass has to call them itself.
 */
public abstract class FbbDialog extends Dialog {

    /**
     * Never assigned here. It stays null unless a subclass sets it, for example from the result of
     * inflateRootView.
     */
    protected View rootView;

    public FbbDialog(Context context) {
        super(context);
    }

    public FbbDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The cancel listener fires only when the dialog is cancelled, which requires cancelable to be
     * true.
     */
    protected FbbDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * @Desc
     * <b> inflateRootView method </b> <br>  <br>
     * Should be used to inflate view <br> <br>
     *
     */
    protected abstract View inflateRootView();

    /**
     * @Desc
     * <b> initializeVariables method </b> <br>  <br>
     *  Should be used to initialize all the variables inside the dialog <br> <br>
     *  Use to intialize <br>
     *  Context | WindowManager | PowerManager | Acoustic Manager | Defalut shared preferences, Tool bar, Floating views
     */
    protected abstract void initializeVariables();

    /**
     * @Desc
     * <b> initialize method </b> <br>  <br>
     *  Should be used to initialize all the views inside the dialog <br> <br>
     *  Use to intialize <br>
     * - Arguments and Control flag variables <br>
     * - Models (Non singleton class containers) and ModelManagers (singleton classes which controls a specific business logic of its model data) <br>
     */
    protected abstract void initialize();


    /**
     * @Desc
     * <b> initializeButtons method </b> <br>  <br>
     *  Should be used to initialize buttons or buttons like views (like image views) <br> <br>
     */
    protected void initializeButtons() {

    }


    /**
     * Log lines are tagged with the concrete subclass name, not FbbDialog.
     */
    public void log(String message) {
        FbbUtils.log(this.getClass().getSimpleName(),message);
    }

    public void logError(String message) {
        FbbUtils.logError(this.getClass().getSimpleName(),message);
    }

    public void logWarning(String message) {
        FbbUtils.logWarning(this.getClass().getSimpleName(),message);
    }
}
