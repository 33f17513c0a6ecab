package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for tess-two's TessBaseAPI, whose libraries are built for Android devices and can't
 * load on this JVM. It keeps only the members the app calls and hands the work on to Debian's
 * tesseract program (package tesseract-ocr).
 */
public class TessBaseAPI {
    private boolean debug;
    private String tessdata;
    private String language;
    private Bitmap image;

    public void setDebug(boolean enabled) {
        debug = enabled;
    }

    /** datapath must hold a tessdata folder; false without the language's data in it. */
    public boolean init(String datapath, String language) {
        File dir = new File(datapath, "tessdata");
        if (!dir.exists()) {
            throw new IllegalArgumentException("No tessdata folder in " + datapath);
        }
        tessdata = dir.getPath();
        this.language = language;
        return new File(dir, language + ".traineddata").exists();
    }

    public void setImage(Bitmap bmp) {
        image = bmp;
    }

    public String getUTF8Text() {
        try {
            Process tesseract = new ProcessBuilder("tesseract", "stdin", "stdout",
                    "--tessdata-dir", tessdata, "-l", language)
                    .redirectError(debug ? Redirect.INHERIT : Redirect.DISCARD).start();
            try (OutputStream png = tesseract.getOutputStream()) {
                image.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            try (InputStream in = tesseract.getInputStream()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                tesseract.waitFor();
                return text.trim();
            }
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public void end() {
        image = null;
    }
}
