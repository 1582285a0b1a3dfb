package net.rendavan.dreamkeepers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

// Manager activity for the local storage of Graphic Novel data.
public class LocalGNManagerActivity extends AppCompatActivity implements View.OnClickListener {

    // Clicks are currently ignored.
    @Override
    public void onClick(View v) {

    }
}
