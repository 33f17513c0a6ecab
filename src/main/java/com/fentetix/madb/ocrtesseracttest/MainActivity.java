/*
 * Copies the trained-data asset for PhotoCapture.lang into the tessdata folder under
 * PhotoCapture.DATA_PATH if no file is there yet. It then starts PhotoCapture and finishes, so
 * Back from PhotoCapture does not return to this screen.
 */
package com.fentetix.madb.ocrtesseracttest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Launcher: puts the Spanish trained data where PhotoCapture.DATA_PATH says, copied from the
 * app's assets when missing, then opens PhotoCapture.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String asset = "tessdata/" + PhotoCapture.lang + ".traineddata";
        File data = new File(PhotoCapture.DATA_PATH + asset);
        if (!data.exists()) {
            data.getParentFile().mkdirs();
            try (InputStream in = getAssets().open(asset);
                 OutputStream out = new FileOutputStream(data)) {
                byte[] buf = new byte[8192];
                int len;
                // read returns -1 at the end of the asset, which ends the loop. Each pass writes
                // only the len bytes just read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                // A failed copy is only logged, and PhotoCapture still opens.
                e.printStackTrace();
            }
        }

        startActivity(new Intent(this, PhotoCapture.class));
        finish();
    }
}
