package com.midador.boilerplate.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, all under the app's own storage. Null until initializePathVariables runs.
 */
public class FbbFileSystem {

    private static File appRootFolder = null;
    private static File logsFolder = null;
    private static File logTextFile = null;

    public static void initializePathVariables(Context context) {
        appRootFolder = context.getFilesDir();
        logsFolder = new File(appRootFolder, "logs");
        logsFolder.mkdirs();
        logTextFile = new File(logsFolder, "log.txt");
    }

    public static File getLogTextFile() {
        return logTextFile;
    }
}
