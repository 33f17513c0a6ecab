/*
 * Puts the text from the "resultado" extra on the system clipboard as soon as the screen opens,
 * with the toolbar reading "Pega". An image button leads back to MainActivity.
 */
package com.fentetix.madb.ocrtesseracttest;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ResultActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        View navbar_toolbar = findViewById(R.id.toolbar);
        Toolbar tool = navbar_toolbar.findViewById(R.id.my_toolbar);
        setSupportActionBar(tool);
        TextView textToolbar = tool.findViewById(R.id.textToolbar);
        textToolbar.setText("Pega");

        // getExtras must return a bundle here. A missing key yields null, which is then used as
        // the clip text.
        String result = getIntent().getExtras().getString("resultado");
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is left empty, and only the plain text matters to whoever pastes it.
        ClipData clip = ClipData.newPlainText("", result);
        clipboard.setPrimaryClip(clip);


        ImageView goOut = findViewById(R.id.take_crop);
        goOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent flags are set, so MainActivity is started as a new screen on top of
                // the earlier ones.
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(intent);
            }
        });

    }
}
