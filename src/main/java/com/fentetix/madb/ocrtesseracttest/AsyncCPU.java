package com.fentetix.madb.ocrtesseracttest;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.googlecode.tesseract.android.TessBaseAPI;

/**
 * Reads the text of one version of the crop with the shared TessBaseAPI: index 0 as it is, 1 in
 * greys, 2 in black and white. The result goes back through callMeMaybe with the index.
 */
public class AsyncCPU extends AsyncTask<String, Void, String> {

    public interface callback {
        void callMeMaybe(String result, int index);
    }

    private final callback call;
    private final int index;
    private final TessBaseAPI baseApi;
    private Bitmap bitmap;

    public AsyncCPU(callback call, int index, TessBaseAPI baseApi) {
        this.call = call;
        this.index = index;
        this.baseApi = baseApi;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected String doInBackground(String... paths) {
        Bitmap image = bitmap;
        if (index > 0) {
            // A new bitmap: createBitmap may have handed over the source itself.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                int grey = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (index == 2) {
                    grey = grey < 128 ? 0 : 255;
                }
                pixels[i] = Color.rgb(grey, grey, grey);
            }
            image = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
        // The default serial executor: one task at a time uses the shared API.
        baseApi.setImage(image);
        return baseApi.getUTF8Text();
    }

    @Override
    protected void onPostExecute(String result) {
        call.callMeMaybe(result, index);
    }
}
