/*
 * Runs the photo-to-text flow across several screens. Tapping the photo image opens CameraActivity
 * with _path. The first RESULT_OK switches to a crop screen, and the cropped image is loaded and
 * handed to fentetixThat. That method runs three AsyncCPU OCR tasks, each reporting to
 * callMeMaybe, which fills one of three result rows. Tapping a row sets selected, and the send
 * button passes that row's text and _path on to ModifySelectionActivity. The handlers share _path,
 * _taken, baseApi, selected and the row views, so they depend on this order of steps.
 */
package com.fentetix.madb.ocrtesseracttest;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoCapture extends AppCompatActivity implements  AsyncCPU.callback{


    /**
     * Language code passed together with DATA_PATH to baseApi.init.
     */
    public static final String lang = "spa";
    /**
     * baseApi.init receives this directory, so the "spa" trained data must be found beneath it
     * before fentetixThat runs.
     */
    public static final String DATA_PATH = Environment.getExternalStorageDirectory().toString() + "/OCRTesseractTest/";
    protected ImageView _image;
    /**
     * Set once in onCreate. It is handed to CameraActivity, read back as the crop source,
     * overwritten by saveBitmap, given to each AsyncCPU.execute, and finally sent as the "imagen"
     * extra.
     */
    protected String _path;
    /**
     * Set to true by onPhotoTaken. From then on, each RESULT_OK or cropper error result is handled
     * as a crop result rather than a camera result.
     */
    protected boolean _taken = false;
    private boolean choosen = false;
    private Bitmap result;
    private TessBaseAPI baseApi;
    private TextView res1;
    private TextView res2;
    private TextView res3;
    private LinearLayout lres3;
    private LinearLayout lres2;
    private LinearLayout lres1;
    /**
     * Holds 1, 2 or 3, set by the row tap handlers. The send button treats any value other than 1
     * or 2 as row 3.
     */
    private int selected;

    Uri outputFileUri;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_photo_splash);

        View navbar_toolbar = findViewById(R.id.toolbar);
        Toolbar tool = navbar_toolbar.findViewById(R.id.my_toolbar);
        setSupportActionBar(tool);
        TextView textToolbar = tool.findViewById(R.id.textToolbar);
        textToolbar.setText(getString(R.string.toma_foto));

        _image = findViewById(R.id.take_photo);
        _image.setOnClickListener(new ButtonClickHandler());

        // The millisecond timestamp is taken once per activity instance. For example, a start at
        // millis 1000 gives ".../images/make_1000.jpg", and every retake in that instance reuses
        // the same file.
        _path = Environment.getExternalStorageDirectory() + "/images/make_" + System.currentTimeMillis() + ".jpg";

        // Missing permissions share one request, as one made while another is pending is dropped.
        // It does not wait for an answer, so onCreate finishes and the photo button is live before
        // the user responds.
        List<String> missing = new ArrayList<>();
        if (ContextCompat
                .checkSelfPermission(
                        this,
                        permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            missing.add(permission.CAMERA);
        }
        if (ContextCompat
                .checkSelfPermission(
                        this,
                        permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            missing.add(permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat
                .checkSelfPermission(
                        this,
                        permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            missing.add(permission.READ_EXTERNAL_STORAGE);
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }

    }

    /**
     * Attached only to the take-photo image. Each tap launches the camera screen again.
     */
    public class ButtonClickHandler implements View.OnClickListener {
        public void onClick(View view) {
            Log.i("MakeMachine", "ButtonClickHandler.onClick()");
            startCameraActivity();
        }
    }

    /**
     * Writes the bitmap as a PNG to the given path, and PNG encoding ignores the quality value of
     * 100. A null bitmap writes nothing. Any exception from opening or compressing is printed and
     * swallowed, and the stream is closed in finally. The parameter hides the _path field.
     */
    private void saveBitmap(Bitmap bitmap, String _path) {
        if(bitmap != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(_path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The request code 0 is never checked, because onActivityResult switches on the result code
     * and uses _taken to tell camera results from crop results.
     */
    protected void startCameraActivity() {
        Intent i = new Intent(this, CameraActivity.class);
            i.putExtra("_path", _path);
        startActivityForResult(i, 0);
    }
    /**
     * Replaces the layout with the result picker and starts three AsyncCPU tasks with indices 0, 1
     * and 2. All three share one TessBaseAPI, and each index comes back to callMeMaybe.
     */
    private void fentetixThat(Bitmap bitmap) {
        result = bitmap;

        // Replacing the layout discards the crop screen's views, so the toolbar is set up again
        // here. The row and button lookups in callMeMaybe rely on select_option being the current
        // layout.
        setContentView(R.layout.select_option);

        View navbar_toolbar = findViewById(R.id.toolbar);
        Toolbar tool = navbar_toolbar.findViewById(R.id.my_toolbar);
        setSupportActionBar(tool);
        TextView textToolbar = tool.findViewById(R.id.textToolbar);
        textToolbar.setText(getString(R.string.selecciona));

        // A new engine is created and initialised before any task starts, since all three tasks
        // receive this same instance.
        baseApi = new TessBaseAPI();
        baseApi.setDebug(true);
        baseApi.init(DATA_PATH, lang);
        AsyncCPU tesseract1 = new AsyncCPU(this, 0,baseApi);
        tesseract1.setBitmap(bitmap);
        tesseract1.execute(_path);

        AsyncCPU tesseract2 = new AsyncCPU(this, 1,baseApi);
        tesseract2.setBitmap(Bitmap.createBitmap(bitmap));
        tesseract2.execute(_path);

        AsyncCPU tesseract3 = new AsyncCPU(this, 2,baseApi);
        tesseract3.setBitmap(Bitmap.createBitmap(bitmap));
        tesseract3.execute(_path);

        // Runs on the UI thread after the three tasks have been started. It overwrites the camera
        // photo at _path with the bitmap given here, which is the file ModifySelectionActivity
        // later displays.
        saveBitmap(bitmap,_path);
        ImageView myImage = findViewById(R.id.imagen_resultado);
        myImage.setImageBitmap(bitmap);



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("MakeMachine", "resultCode: " + resultCode);

        // Switches on resultCode, not requestCode. The cropper
        // error code shares the RESULT_OK branch.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                Log.i("MakeMachine", "User cancelled");
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE:
            case Activity.RESULT_OK:
                // The first result comes from the camera, the next one from the cropper
                if (_taken)
                {
                    // Parses the cropper's result out of the returned intent.
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == Activity.RESULT_OK) {
                        Uri resultUri = result.getUri();
                        try {
                            // Loads the full cropped image from the returned Uri. On an
                            // IOException the error is only printed, no OCR starts, and the crop
                            // screen stays on display.
                            goOut(MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Exception error = result.getError();
                    }
                }
           else
                onPhotoTaken(data);
            break;
            // This result code is handled by reading the image file at _path rather than anything
            // carried in the intent. The extras are only checked for presence.
            case 1234:
                Bundle extras = data.getExtras();
                if (extras != null) {
                    File imgFile = new  File(_path);

                    if(!imgFile.exists())
                    {
                       imgFile.mkdirs();
                    }

                    Bitmap photo = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                    goOut(photo);
                }

                break;
        }
    }
    /**
     * Only forwards the bitmap to fentetixThat.
     */
    private void goOut(Bitmap bitmap) {

         fentetixThat(bitmap);
    }

    /**
     * Ignores the intent and expects CameraActivity to have written the photo to _path. It sets
     * _taken before the cropper starts, so the cropper's result takes the other branch of
     * onActivityResult.
     */
    protected void onPhotoTaken(Intent data)
    {
        Log.i("MakeMachine", "onPhotoTaken");
        _taken = true;

        setContentView(R.layout.splash_crop);

        View navbar_toolbar = findViewById(R.id.toolbar);
        Toolbar tool = navbar_toolbar.findViewById(R.id.my_toolbar);
        setSupportActionBar(tool);
        TextView textToolbar = tool.findViewById(R.id.textToolbar);
        textToolbar.setText(getString(R.string.recorta));

        final ImageView botonCrop = findViewById(R.id.take_crop);
        // Inside the listener, this refers to the listener, so the activity is captured here.
        // Passing it to start makes the cropper's result return to this activity's
        // onActivityResult.
        final PhotoCapture capture = this;
        botonCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            File photo = new File(_path);

            if(!photo.exists())
            {
                photo.mkdirs();
            }
            Uri imagenUri = Uri.fromFile(photo);
            CropImage.activity(imagenUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                    .start(capture);
            }

        });
    }

    /**
     * Called once per AsyncCPU task. Index 0 fills row 1, 1 fills row 2, and any other value fills
     * row 3. Tapping a row highlights it, resets the other two, enables the button and records
     * selected.
     */
    @Override
    public void callMeMaybe(String result, int index) {
       // Looked up again on each callback. All three calls find the same button in the
       // select_option layout.
       final Button button = findViewById(R.id.dummy_button);


        // The row layouts are fetched on every callback, so tap handlers installed by an earlier
        // callback read the current fields.
        lres3 = findViewById(R.id.layout3);
        lres2 = findViewById(R.id.layout2);
        lres1 = findViewById(R.id.layout1);
        if(index == 0) {
            res1 = findViewById(R.id.result_1);
            // The tapped row gets the active drawable and the other two get the plain one, which
            // keeps only one row highlighted.
            lres1.setOnClickListener( new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              Drawable draw = getResources().getDrawable(R.drawable.opcion_active);
                                              lres1.setBackground(draw);
                                              draw = getResources().getDrawable(R.drawable.opcion);
                                              lres2.setBackground(draw);
                                              draw = getResources().getDrawable(R.drawable.opcion);
                                              lres3.setBackground(draw);
                                              button.setEnabled(true);
                                              selected = 1;
                                          }
                                      }
            );


            res1.setText(result);
        }
        else
        if(index == 1) {
            res2 = findViewById(R.id.result_2);
            lres2.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Drawable draw = getResources().getDrawable(R.drawable.opcion_active);
                    lres2.setBackground(draw);
                    draw = getResources().getDrawable(R.drawable.opcion);
                    lres1.setBackground(draw);
                    draw = getResources().getDrawable(R.drawable.opcion);
                    lres3.setBackground(draw);
                    button.setEnabled(true);
                    selected = 2;
                }
            }
            );
            res2.setText(result);
        }
        else {
            res3 = findViewById(R.id.result_3);
            lres3.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Drawable draw = getResources().getDrawable(R.drawable.opcion_active);
                    lres3.setBackground(draw);
                    draw = getResources().getDrawable(R.drawable.opcion);
                    lres2.setBackground(draw);
                    draw = getResources().getDrawable(R.drawable.opcion);
                    lres1.setBackground(draw);
                    selected = 3;
                    button.setEnabled(true);

                }
            }
            );
            // Only the branch for an index other than 0 or 1 installs this handler. Until the
            // index-2 task reports, the send button has no click action.
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When the button is not enabled, a toast asking for a choice is shown instead
                    // of moving on.
                    if(v.isEnabled()) {
                        Intent intent = new Intent(getApplicationContext(), ModifySelectionActivity.class);
                        if(selected == 1) {
                            // Passes the row's CharSequence as it is shown in the TextView.
                            intent.putExtra("resultado", res1.getText());
                        }
                        else if(selected == 2) {
                            intent.putExtra("resultado", res2.getText());
                        }
                        else {
                            intent.putExtra("resultado", res3.getText());
                        }
                        // Passes the image saved by fentetixThat so the next screen can show it
                        // beside the text.
                        intent.putExtra("imagen",_path);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.uno_menos), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            res3.setText(result);
            // The shared TessBaseAPI is ended when the index-2 result arrives; fentetixThat creates a
            // new one on every run.
            baseApi.end();
        }
    }
}
