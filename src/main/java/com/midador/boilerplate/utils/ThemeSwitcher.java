/*
 * Sets R.style.AppTheme; it has to run before the activity's views are inflated to take effect.
 */
package com.midador.boilerplate.utils;

import android.app.Activity;

import com.midador.whats_online_app_notify.R;

public class ThemeSwitcher {

    public static void onActivityCreateSetTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }
}
