package com.midador.boilerplate.media;

import android.content.Context;

/**
 * Loads the icons of files. It keeps the application context that the icons are loaded with.
 */
public class FileIconLoader {

    private static Context applicationContext = null;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
