/*
 * Packs two small files with Zipper under a password and reads the archive back with zip4j. The
 * checks cover the number of entries, AES encryption on every entry, a refused extraction without
 * the password, and the content after extracting with it. TemporaryFolder gives each run a fresh
 * directory and deletes it afterwards.
 */
package com.midador.boilerplate;

import com.midador.boilerplate.utils.Zipper;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ZipperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void packsTheFilesAesEncryptedUnderThePassword() throws Exception {
        File log = folder.newFile("log.txt");
        Files.write(log.toPath(), "first line".getBytes("UTF-8"));
        File settings = folder.newFile("settings.json");
        Files.write(settings.toPath(), "{}".getBytes("UTF-8"));
        File target = new File(folder.getRoot(), "out.zip");

        // pack takes a mutable list, so the fixed-size list from Arrays.asList is copied into an
        // ArrayList.
        new Zipper(target, "secret").pack(new ArrayList<>(Arrays.asList(log, settings)));

        ZipFile zipFile = new ZipFile(target);
        @SuppressWarnings("unchecked")
        List<FileHeader> headers = zipFile.getFileHeaders();
        assertEquals(2, headers.size());
        for (FileHeader header : headers) {
            assertTrue(header.isEncrypted());
            assertEquals(Zip4jConstants.ENC_METHOD_AES, header.getEncryptionMethod());
        }

        File withoutPassword = folder.newFolder("without");
        try {
            // A new ZipFile with no password set; zip4j throws ZipException when it reaches the
            // encrypted entries.
            new ZipFile(target).extractAll(withoutPassword.getPath());
            fail("extracted without the password");
        } catch (ZipException expected) {
        }

        File extracted = folder.newFolder("extracted");
        // The first ZipFile instance is reused with the password, so the same archive is read this
        // time.
        zipFile.setPassword("secret");
        zipFile.extractAll(extracted.getPath());
        // The entry extracts directly under the target folder by its bare file name, which shows
        // the temporary folder path was not stored in the archive.
        assertEquals("first line", new String(Files.readAllBytes(new File(extracted, "log.txt").toPath()), "UTF-8"));
    }
}
