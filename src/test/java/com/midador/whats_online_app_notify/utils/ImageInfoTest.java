/*
 * Checks that ImageInfo equality depends only on the path: different paths are unequal, and the
 * same path stays equal after setFile attaches a File.
 */
package com.midador.whats_online_app_notify.utils;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ImageInfoTest {

    @Test
    public void imagesAreEqualByTheirPathWhetherOrNotTheFileWasBuilt() {
        ImageInfo image = new ImageInfo("/sdcard/a.jpg", 1L);
        assertNotEquals(new ImageInfo("/sdcard/b.jpg", 1L), image);

        ImageInfo sameImage = new ImageInfo("/sdcard/a.jpg", 1L);
        sameImage.setFile(new File("/sdcard/a.jpg"));
        assertEquals(sameImage, image);
    }
}
