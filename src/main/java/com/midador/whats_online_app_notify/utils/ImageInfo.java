/*
 * Holds one image's path and its added time in milliseconds, builds the File for that path lazily,
 * and carries the SectionHeader it is grouped under.
 */
package com.midador.whats_online_app_notify.utils;

import java.io.File;

public class ImageInfo {

    public long dateAdded;
    public String filePath;
    private File file;
    public SectionHeader sectionHeader;


    public ImageInfo(String filePath, String dateAdded){
        this.filePath = filePath;
        // The string is read as seconds and scaled to milliseconds, so "5" becomes 5000; a
        // non-numeric string makes parseLong throw NumberFormatException.
        this.dateAdded = Long.parseLong(dateAdded)*1000;
    }

    /**
     * Unlike the string form, this value is stored as given with no scaling.
     */
    public ImageInfo(String filePath, long dateAdded){
        this.filePath = filePath;
        this.dateAdded = dateAdded;
    }

    public File getFile() {
        // The File is built on first call and reused afterwards; one set through setFile is
        // returned instead.
        if(file == null){
            file = new File(filePath);
        }
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public String toString() {
        return file != null ? file.getAbsolutePath() : ""+filePath;
    }

    /**
     * Compares by toString(), which gives the File's absolute path once one has been set, and
     * filePath before that.
     */
    @Override
    public boolean equals(Object obj) {
        return obj.toString().equals(this.toString());
    }
}
