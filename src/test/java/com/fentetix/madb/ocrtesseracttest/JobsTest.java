/*
 * Drives the app's screens under Robolectric in the order a user meets them: MainActivity opens
 * PhotoCapture, the photo goes through CameraActivity, and the crop goes through
 * CropImageActivity. The OCR tasks wait on a paused executor until the test releases them. The
 * helpers build on one another: start gives a PhotoCapture, photo adds a camera answer, and ocr
 * adds a whole-photo crop and runs the tasks. The editor and result screens are started from
 * Intents built by hand.
 */
package com.fentetix.madb.ocrtesseracttest;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs, each through its own classes as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private static final String WORDS = "Hola mundo feliz";
    /**
     * Holds the app's AsyncTasks until runAll is called, so the test decides when the OCR work
     * runs.
     */
    private final PausedExecutorService ocrTasks = new PausedExecutorService();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap shown(Activity activity) {
        // Works only while the view shows a BitmapDrawable. Any other drawable fails the cast, and
        // an empty view gives a NullPointerException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imagen_resultado)).getDrawable()).getBitmap();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Takes the Intent off Robolectric's queue of started activities, so a second call sees
        // the next one. A null here fails at getComponent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Writes the words in black on white to the file, as a camera's JPEG. */
    private static String image(File file) throws Exception {
        // The picture is 480 by 120 pixels with the text's baseline at y 75.
        // editSendsTheChangedTextOn checks the 480 width.
        BufferedImage image = new BufferedImage(480, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 480, 120);
        g.setColor(Color.BLACK);
        g.setFont(new Font("DejaVu Sans", Font.PLAIN, 44));
        g.drawString(WORDS, 20, 75);
        ImageIO.write(image, "jpg", file);
        return file.getPath();
    }

    private PhotoCapture start() {
        // This must come before any activity is built, or the OCR tasks would not wait in
        // ocrTasks.
        ShadowPausedAsyncTask.overrideExecutor(ocrTasks);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // PhotoCapture is built from the very Intent MainActivity started, so it gets whatever
        // extras MainActivity put there.
        return Robolectric.buildActivity(PhotoCapture.class, next(main, PhotoCapture.class)).setup().get();
    }

    /** Takes the photo through CameraActivity; the test plays the device's camera app. */
    private PhotoCapture photo(int answer) throws Exception {
        PhotoCapture capture = start();
        capture.findViewById(R.id.take_photo).performClick();
        IntentForResult toCamera = shadowOf(capture).getNextStartedActivityForResult();
        // CameraActivity is built from the Intent PhotoCapture sent, so its _path extra names the
        // photo file.
        Activity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        Intent toApp = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toApp.getAction());
        if (answer == RESULT_OK) {
            // Only a RESULT_OK answer writes a picture, at the path of the EXTRA_OUTPUT Uri,
            // before the answer is given.
            image(new File(toApp.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));
        }
        // The answer takes two hops. First the camera app's result reaches CameraActivity, which
        // copies its code and data into its own result. That pair is then delivered to
        // PhotoCapture against the Intent it started.
        shadowOf(camera).receiveResult(toApp, answer, null);
        shadowOf(capture).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
        return capture;
    }

    private static Intent openCropper(PhotoCapture capture) {
        capture.findViewById(R.id.take_crop).performClick();
        return shadowOf(capture).getNextStartedActivityForResult().intent;
    }

    /** The whole photo comes back as the cropper's result, and the three OCR tasks finish. */
    private PhotoCapture ocr() throws Exception {
        PhotoCapture capture = photo(RESULT_OK);
        // The cropper's answer points at capture._path itself, so the OCR reads the whole 480 by
        // 120 photo.
        Intent crop = new Intent().setData(Uri.fromFile(new File(capture._path)));
        shadowOf(capture).receiveResult(openCropper(capture), RESULT_OK, crop);
        // runAll runs the tasks' background work, and their onPostExecute calls are posted to the
        // main looper. Only after idle do the results reach the views.
        ocrTasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return capture;
    }

    @Test
    public void startPutsTheTrainedDataInPlaceAndOpensPhotoCapture() throws Exception {
        File data = new File(PhotoCapture.DATA_PATH + "tessdata/spa.traineddata");
        // The file is deleted first so the asset copy has to happen in this run. delete just
        // returns false when the file is absent.
        data.delete();
        PhotoCapture capture = start();
        try (InputStream asset = capture.getAssets().open("tessdata/spa.traineddata")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(data.toPath()));
        }
        assertEquals(capture.getString(R.string.toma_foto), text(capture, R.id.textToolbar));
        // Only the number of permissions in the last request is checked.
        assertEquals(3, shadowOf(capture).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void photoTakenShowsTheCropScreenAndCancelledStays() throws Exception {
        PhotoCapture capture = photo(RESULT_OK);
        assertEquals(capture.getString(R.string.recorta), text(capture, R.id.textToolbar));

        // A cancelled camera writes no file, and the photo screen with its take_photo button
        // stays.
        assertNotNull(photo(Activity.RESULT_CANCELED).findViewById(R.id.take_photo));
    }

    @Test
    public void cropOfADraggedPartReachesTheOcrScreen() throws Exception {
        PhotoCapture capture = photo(RESULT_OK);
        Bitmap photo = BitmapFactory.decodeFile(capture._path);
        Intent toCropper = openCropper(capture);
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, toCropper).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ImageView view = (ImageView) layout.getChildAt(0);
        // Drags from image pixel (30,20) to (230,100). mapPoints turns these into view
        // coordinates, and CropImageView maps them back, so the crop is 230-30 = 200 by 100-20 =
        // 80 pixels.
        float[] drag = {30, 20, 230, 100};
        view.getImageMatrix().mapPoints(drag);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drag[0], drag[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, drag[2], drag[3], 0));
        // Child 1 is the confirm button that sits below the image view.
        layout.getChildAt(1).performClick();
        shadowOf(capture).receiveResult(toCropper, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());

        Bitmap crop = shown(capture);
        assertEquals(200, crop.getWidth());
        assertEquals(80, crop.getHeight());
        // Samples every third row along a diagonal: crop pixel (2i, i) must equal photo pixel
        // (30+2i, 20+i). For example, i = 3 compares crop (6,3) with photo (36,23). The last i is
        // 78, so 2i stays at 156, inside the 200 width.
        for (int i = 0; i < 80; i += 3) {
            assertEquals(photo.getPixel(30 + 2 * i, 20 + i), crop.getPixel(2 * i, i));
        }
    }

    @Test
    public void ocrReadsTheWordsIntoAllThreeRows() throws Exception {
        PhotoCapture capture = ocr();
        assertEquals(capture.getString(R.string.selecciona), text(capture, R.id.textToolbar));
        // Every row must hold every word, and the failure message shows that row's text.
        for (int id : new int[] {R.id.result_1, R.id.result_2, R.id.result_3}) {
            for (String word : WORDS.split(" ")) {
                assertTrue(text(capture, id), text(capture, id).contains(word));
            }
        }
    }

    @Test
    public void pickingARowEnablesTheButtonThatOpensTheEditor() throws Exception {
        PhotoCapture capture = ocr();
        View button = capture.findViewById(R.id.dummy_button);
        // Clearing earlier starts means the assertNull below sees only what this click started.
        shadowOf(capture).clearNextStartedActivities();
        button.performClick();
        assertEquals(capture.getString(R.string.uno_menos), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(capture).getNextStartedActivity());

        capture.findViewById(R.id.layout2).performClick();
        // Pixel (0,0) of the active drawable is the marker, and only the picked layout2 should
        // show it.
        int active = BitmapFactory.decodeResource(capture.getResources(), R.drawable.opcion_active).getPixel(0, 0);
        for (int row : new int[] {R.id.layout1, R.id.layout2, R.id.layout3}) {
            Bitmap background = ((BitmapDrawable) capture.findViewById(row).getBackground()).getBitmap();
            assertEquals(row == R.id.layout2, background.getPixel(0, 0) == active);
        }
        assertTrue(button.isEnabled());
        button.performClick();
        Intent next = next(capture, ModifySelectionActivity.class);
        // The editor receives the picked row's text and the photo path.
        assertEquals(text(capture, R.id.result_2), next.getStringExtra("resultado"));
        assertEquals(capture._path, next.getStringExtra("imagen"));
    }

    @Test
    public void editSendsTheChangedTextOn() throws Exception {
        // image returns the written file's path, which becomes the "imagen" extra.
        Intent intent = new Intent().putExtra("resultado", "Hola").putExtra("imagen", image(File.createTempFile("words", ".jpg")));
        Activity edit = Robolectric.buildActivity(ModifySelectionActivity.class, intent).setup().get();
        assertEquals("Hola", text(edit, R.id.editTextResult));
        assertEquals(480, shown(edit).getWidth());

        ((TextView) edit.findViewById(R.id.editTextResult)).setText("Hola mundo");
        edit.findViewById(R.id.dummy_button).performClick();
        assertEquals("Hola mundo", next(edit, ResultActivity.class).getStringExtra("resultado"));
    }

    @Test
    public void resultCopiesTheTextAndGoesBackToTheStart() {
        Intent intent = new Intent().putExtra("resultado", "Hola mundo");
        Activity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        ClipboardManager clipboard = result.getSystemService(ClipboardManager.class);
        // The text is already on the clipboard by the end of setup, with no click needed.
        assertEquals("Hola mundo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Pega", text(result, R.id.textToolbar));
        result.findViewById(R.id.take_crop).performClick();
        // take_crop on the result screen leads back to MainActivity.
        next(result, MainActivity.class);
    }
}
