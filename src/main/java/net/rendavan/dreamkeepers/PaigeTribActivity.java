/*
 * Displays a picture screen whose theme comes from ThemeResolver, and lets a long press on the
 * picture save "PAIGE" as the "theme_pref" value in the default shared preferences.
 */
package net.rendavan.dreamkeepers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class PaigeTribActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The theme is set before super.onCreate and setContentView so the layout is inflated with
        // it.
        setTheme(ThemeResolver.resolveTheme(getApplicationContext(), false));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.paige_trib_layout);

        ImageView paigeImageView = findViewById(R.id.paige_pic);

        // The editor is made once and captured by the listener, so it must be final.
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        // Long pressing the picture switches the theme preference
        paigeImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view)
            {
                editor.putString("theme_pref", "PAIGE");
                // apply writes in the background; this screen's theme, already fixed in onCreate,
                // is not changed by it.
                editor.apply();

                Toast.makeText(PaigeTribActivity.this, "Theme changed to Paige", Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }
}
