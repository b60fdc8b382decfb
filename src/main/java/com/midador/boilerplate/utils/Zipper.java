package com.midador.boilerplate.utils;

import java.io.File;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Holds one target archive and one password, used by every pack call.
 */
public class Zipper {

    private File targetZipFile;
    private String password;
    private static final String EXTENSION = "zip";

    public Zipper(File targetZipFile, String password) {
        this.targetZipFile = targetZipFile;
        this.password = password;
    }

    /**
     * Adds every file in the list to targetZipFile, each encrypted with AES-128 under the password
     * given to the constructor, and returns the same File object.
     */
    public File pack(ArrayList<File> filesToAdd) throws ZipException {

        //Initiate ZipParameters which will be used to set
        //properties of the zip file
        ZipParameters zipParameters = new ZipParameters();

        //Set encryption property to true
        zipParameters.setEncryptFiles(true);

        //Set the encryption method to AES Zip Encryption
        zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);

        //Use a 128-bit AES key
        zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_128);

        //Set the zip file password
        zipParameters.setPassword(password);

        //The zip file that is desired has to be initiated as a ZipFile object
        ZipFile zipFile = new ZipFile(targetZipFile);

        //Now add files to the zip file
        zipFile.addFiles(filesToAdd, zipParameters);

        // The result is always the constructor's File, so callers get no new path from it.
        return targetZipFile;
    }
}
