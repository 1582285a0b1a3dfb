/*
 * Downloads one page image off the main thread and shows it in that page's zoomable view.
 * doInBackground picks the localized or the default address based on the "override_local"
 * preference. If that first attempt throws, it retries the default address, and it leaves the
 * decoded image in the bitmap field. onPostExecute then runs on the main thread and either shows
 * that bitmap and hides the spinner, or shows a placeholder drawable with a toast. The fragment
 * creates one instance per page view and executes it once.
 */
package net.rendavan.dreamkeepers.preludePagerPack;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ortiz.touchview.TouchImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.rendavan.dreamkeepers.R;

public class PageImageLoader extends AsyncTask<Void, Void, Void> {

    public TouchImageView imageView;
    public TextView pageNumView;
    public ProgressBar progressBar;

    Context context;

    public String[] urls;
    public Bitmap bitmap;

    public PageImageLoader(Context context, TouchImageView imageView, TextView pageNumView, ProgressBar progressBar, String localizedPageURL, String defaultPageURL, int pageNumber) {
        this.context = context;
        this.imageView = imageView;
        this.pageNumView = pageNumView;
        this.progressBar = progressBar;
        // Index 0 holds the localized address and index 1 the default one; doInBackground relies
        // on this order for both its first choice and its fallback.
        this.urls = new String[2];

        //Store the localized page as the standard url request
        urls[0] = localizedPageURL;
        //Store the official page as the backup method if the user either requests the official page or if loading the localized page fails
        urls[1] = defaultPageURL;

        // Stays null unless a download decodes successfully, and onPostExecute treats null as a
        // failed load.
        bitmap = null;
    }

    @Override
    protected Void doInBackground(Void... args) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean preferOfficialPages = prefs.getBoolean("override_local", false);

            //DEBUG NOTES
            Log.d("BG", "In BG Task");
            Log.d("BG", "Fetching: " + urls[0]);
            Log.d("BG", "Override Localized Pages set to: " + preferOfficialPages);

            URL imgURL;

            if(!preferOfficialPages) {
                //If the user prefers to see local pages (This should be the default setting)
                imgURL = new URL(urls[0]);
            }
            else
            {
                Log.d("BG", "Localized page has been overridden. Using official channel.");
                imgURL = new URL(urls[1]);
            }
            HttpURLConnection connection = (HttpURLConnection) imgURL.openConnection();
            // Both connecting and each read are capped at 30 seconds, so a stalled host keeps the
            // spinner visible until the waits expire.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);

            InputStream input = connection.getInputStream();
            // decodeStream returns null instead of throwing for data it cannot decode, so that
            // case skips the fallback below and reaches onPostExecute as a failure.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            Log.d("BG", "Local URL Failed, attempting failover URL");

            try {
                // This always uses index 1, so when the override preference is set the same
                // address is requested a second time.
                HttpURLConnection hackConnect = (HttpURLConnection) new URL(urls[1]).openConnection();
                hackConnect.setConnectTimeout(30000);
                hackConnect.setReadTimeout(30000);
                hackConnect.setInstanceFollowRedirects(true);
                InputStream hackInput = hackConnect.getInputStream();
                bitmap = BitmapFactory.decodeStream(hackInput);
                hackInput.close();
                hackConnect.disconnect();
            } catch (Exception superHack) {
                // Both exceptions are only logged; bitmap stays null and onPostExecute reports the
                // failure to the user.
                e.printStackTrace();
                superHack.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (imageView != null) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                pageNumView.bringToFront();

                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                // A bundled drawable replaces the page so the view is not left empty once the
                // spinner is hidden.
                imageView.setImageResource(R.drawable.authors);
                Toast errorToast = Toast.makeText(context,context.getString(R.string.failed_to_load_image_str),Toast.LENGTH_SHORT);
                errorToast.show();
                Log.e("BG", "The image was not retrieved by the async task");
            }
        } else {
            Log.d("BG", "The view doesn't exist");
        }
    }
}
