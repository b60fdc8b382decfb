package com.midador.boilerplate.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's files, all under the app's own storage. Null until initializePathVariables runs.
 */
public class FbbFileSystem {

    private static File logTextFile = null;

    public static void initializePathVariables(Context context) {
        File logsFolder = new File(context.getFilesDir(), "logs");
        logsFolder.mkdirs();
        logTextFile = new File(logsFolder, "log.txt");
    }

    public static File getLogTextFile() {
        return logTextFile;
    }
}
