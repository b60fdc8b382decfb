/*
 * Base broadcast receiver that adds three logging helpers. Each helper passes the concrete
 * subclass's simple name as the tag to FbbUtils, at normal, error or warning level.
 */
package com.midador.boilerplate.base;

import android.content.BroadcastReceiver;

import com.midador.boilerplate.utils.FbbUtils;

public abstract class FbbBroadcastReceiver extends BroadcastReceiver {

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
