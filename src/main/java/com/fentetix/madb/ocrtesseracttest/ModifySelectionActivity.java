/*
 * Shows an OCR result from the "resultado" extra in an editable field beside the image whose file
 * path arrives in the "imagen" extra. A button sends the text, as edited, on to ResultActivity.
 * The caller must supply both extras before this screen opens.
 */
package com.fentetix.madb.ocrtesseracttest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class ModifySelectionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_selection);

        View navbar_toolbar = findViewById(R.id.toolbar);
        Toolbar tool = navbar_toolbar.findViewById(R.id.my_toolbar);
        setSupportActionBar(tool);
        TextView textToolbar = tool.findViewById(R.id.textToolbar);
        textToolbar.setText(getString(R.string.modifica));

        final EditText editText = findViewById(R.id.editTextResult);
        String text =  getIntent().getStringExtra("resultado");
        editText.setText(text);
        // The "imagen" extra must be present, since File cannot be built from a null path. If the
        // file cannot be decoded, decodeFile returns null and the image view is left empty.
        File imgFile = new  File(getIntent().getExtras().getString("imagen"));
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            ImageView myImage = findViewById(R.id.imagen_resultado);
            myImage.setImageBitmap(myBitmap);

        // ADJUST_PAN shifts the window so the focused edit field stays visible above the keyboard,
        // instead of resizing the layout.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Button button = findViewById(R.id.dummy_button);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is read when the button is clicked, so any edits made by the user are
                // what ResultActivity receives.
                Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
                intent.putExtra("resultado",editText.getText().toString());
                startActivity(intent);
            }
        });
    }

}
