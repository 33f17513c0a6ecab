package com.fentetix.madb.ocrtesseracttest;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadows doing what a device does where Robolectric does otherwise (robolectric.properties). */
public class DeviceShadows {
    /** Robolectric's getBitmap returns a blank bitmap; a device decodes the content. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaStoreImagesMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Android 15 has the device's media provider index a file Uri that an app targeting below 30
     * hands to the camera; Robolectric has no media provider: the camera gets the file's own Uri.
     */
    @Implements(MediaStore.class)
    public static class FileMediaScanner {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }
}
