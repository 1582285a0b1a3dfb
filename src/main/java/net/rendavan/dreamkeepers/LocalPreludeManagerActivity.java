package net.rendavan.dreamkeepers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

// Manager activity for the local storage of Prelude data.
public class LocalPreludeManagerActivity extends AppCompatActivity implements View.OnClickListener {

    // Clicks are currently ignored.
    @Override
    public void onClick(View v) {

    }
}
