/*
 * Shows an about page whose tappable text advances through a fixed series of string resources, one
 * per tap, and then stops changing.
 */
package net.rendavan.dreamkeepers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AboutTheAuthActivity extends Activity implements View.OnClickListener{
    /**
     * Counts the texts already shown. Values 0 to 3 pick the next text and then increment; at 4
     * the default branch returns before the increment, so later taps change nothing.
     */
    int moreIndex=0;
    public void onClick (View v) {
        if (v.getId()==R.id.about_more_text) {
            TextView tv = (TextView)v;
            switch (moreIndex) {
                case 0:
                    tv.setText(getString(R.string.auth_more_2));
                    break;
                case 1:
                    tv.setText(getString(R.string.auth_more_3));
                    break;
                case 2:
                    tv.setText(getString(R.string.auth_more_4));
                    break;
                case 3:
                    tv.setText(getString(R.string.auth_more_5));
                    break;
                default:
                    return;
            }
            moreIndex++;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        int theme=ThemeResolver.resolveTheme(getApplicationContext(), false);
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_page);
        TextView moreText = findViewById(R.id.about_more_text);
        moreText.setOnClickListener(this);
    }
}
