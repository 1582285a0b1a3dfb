/*
 * Shows an announcement whose title and description come from intent extras. When a HYPER extra is
 * present, tapping the top picture opens that address with whatever app handles it.
 */
package net.rendavan.dreamkeepers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Announcement extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        int theme=ThemeResolver.resolveTheme(getApplicationContext(), false);
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_layout);
        Intent callerIntent = getIntent();

        String title = callerIntent.getExtras().getString("TITLE");
        String desc = callerIntent.getExtras().getString("DESC");
        TextView titleText = findViewById(R.id.title_text);
        TextView descText = findViewById(R.id.announcement_text);
        ImageView topPicture = findViewById(R.id.announcement_image);
        titleText.setText(title);
        descText.setText(desc);

        if (callerIntent.getExtras().getString("HYPER")!=null) {
            String url = callerIntent.getExtras().getString("HYPER");
            // A value with no "http" anywhere in it gets the prefix, so a bare host name becomes
            // an http URL, while one already starting with https is left as it is.
            if (!url.contains("http")) url = "http://"+url;
            // The anonymous listener can only capture an effectively final local, and url is
            // reassigned above, so a final copy is taken.
            final String destUrl = url;
            topPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent response = new Intent(Intent.ACTION_VIEW);
                    response.setData(Uri.parse(destUrl));
                    startActivity(response);
                }
            });
        }
    }

}
