/*
 * Hosts the app's home screen. It applies the saved theme, shows a welcome announcement on first
 * launch, wires the home buttons to the readers, the settings screen and external pages, and
 * starts a background check for new story pages. Several long presses lead to hidden screens or a
 * hidden theme, chosen from the current page numbers kept in the default preferences. The theme
 * preference read at creation is kept in savedTheme and compared again in onResume, which
 * recreates the activity when it has changed. UpdateCheckTask fetches two update pages and parses
 * a page number from each. It compares each number with the last known one in the preferences and
 * shows a toast naming the stories that advanced.
 */
package net.rendavan.dreamkeepers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.rendavan.dreamkeepers.graphicNovelPagerPack.GraphicNovelPagerActivity;
import net.rendavan.dreamkeepers.preludePagerPack.PreludePagerActivity;

// This class loads the main user interface of the app.
//
// Also includes a class to perform an asynchronous task to check for new Prelude/Graphic Novel pages.
public class MainActivity extends AppCompatActivity {

    // Variables used to store the current Prelude and Graphic Novel stories' update text and page numbers.
    String preludeUpdateText = null;
    /**
     * Stays 0 when no page number could be parsed, and the update check treats 0 as no value and
     * skips the comparison; gnPage works the same way.
     */
    int preludePage = 0;
    String gnUpdateText = null;
    int gnPage = 0;
    /**
     * The theme preference as read at creation; onResume compares the current preference against
     * it to decide whether to recreate.
     */
    String savedTheme = "";

    // Loads the main layout, shows the welcome announcement on the first launch, sets up the main buttons
    // for the Prelude, Graphic Novel, news, Facebook, Settings and Deviant Art pages, and runs the
    // asynchronous update check.
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read before setTheme so savedTheme matches the theme this instance is actually built
        // with.
        savedTheme = prefs.getString("theme_pref", "DEF");
        setTheme(ThemeResolver.resolveTheme(getApplicationContext(),false));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Both flags default to true, so a fresh install counts as a first launch with
        // notifications switched on.
        boolean firstTimeOpenChecker = prefs.getBoolean("first_time_open_pref", true);
        boolean notifToggleChecker = prefs.getBoolean("notification_toggle_pref", true);
        SharedPreferences.Editor editor = prefs.edit();
        // The flag is cleared before the announcement starts, so the welcome screen appears on
        // only one launch even if this activity is later recreated.
        if(firstTimeOpenChecker) {
            editor.putBoolean("first_time_open_pref", false);
            editor.apply();
            // The announcement receives its title and body text as the TITLE and DESC extras.
            Intent firstTime = new Intent(this, Announcement.class);
            firstTime.putExtra("TITLE", getString(R.string.welcome));
            firstTime.putExtra("DESC", getString(R.string.welcome_text));
            startActivity(firstTime);
            // The topic subscription happens only on the first launch; turning the notification
            // preference on later does not subscribe from here.
            if (notifToggleChecker) {
                FirebaseMessaging.getInstance().subscribeToTopic("DKNotifications");
            }
        }

        Button preludeButton = findViewById(R.id.prelude_button);
        Button graphicNovelButton = findViewById(R.id.graphic_novel_button);
        ImageButton newsButton = findViewById(R.id.news_button);
        ImageButton socialMediaButtonF = findViewById(R.id.facebook_button);
        Button settingButton = findViewById(R.id.setting_button);
        ImageButton deviantArtButton = findViewById(R.id.deviantart_button);
        TextView versionNumberLabel = findViewById(R.id.version_number_label);

        // Each listener is attached only when its view exists in the inflated layout, so a layout
        // lacking one of these views does not fail here. The news button gets only a long-press
        // handler in this code.
        if (newsButton != null) {
            newsButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View newsButton) {
                    // A specific pair of current pages unlocks a hidden theme.
                    if (prefs.getString("currentPreludePagePref","1").equals("17") && prefs.getString("currentGNPagePref","1").equals("76")) {
                        // Uses the prefs and editor captured from onCreate. The new value takes
                        // effect through recreate, whose fresh onCreate reads it into savedTheme
                        // and setTheme.
                        editor.putString("theme_pref", "JTO");
                        editor.apply();
                        Toast toast1 = Toast.makeText(MainActivity.this, "The sun never sets on Anduruna!", Toast.LENGTH_LONG);
                        toast1.show();
                        recreate();
                    } else {
                        Intent openNews1 = new Intent(Intent.ACTION_VIEW);
                        openNews1.setData(Uri.parse(getResources().getString(R.string.link_for_news_url)));
                        startActivity(openNews1);
                    }
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });
        }
        if (socialMediaButtonF != null) {
            socialMediaButtonF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View socialMediaButtonF) {
                    Intent openFB = new Intent(Intent.ACTION_VIEW);
                    openFB.setData(Uri.parse(getResources().getString(R.string.facebook_url)));
                    startActivity(openFB);
                }
            });
        }
        if (settingButton != null) {
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View settingButton) {
                    // A plain tap opens the preferences screen; a theme change made there is
                    // picked up by onResume when the user comes back.
                    Intent userPrefs = new Intent(MainActivity.this, UserPrefsActivity.class);
                    startActivity(userPrefs);
                }
            });
            settingButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View settingButton) {
                    Intent openTheWall;
                    // ACTION_QUICK_VIEW exists from API 24. The target URL is the same either way.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        openTheWall = new Intent(Intent.ACTION_QUICK_VIEW);
                    } else {
                        openTheWall = new Intent(Intent.ACTION_VIEW);
                    }
                    openTheWall.setData(Uri.parse("https://app-notice.example/home"));
                    // Most devices have no quick-view handler for a web page; those open it as a
                    // plain view.
                    try {
                        startActivity(openTheWall);
                    } catch (ActivityNotFoundException e) {
                        // setAction returns the same intent, so the retry keeps the data URL and
                        // only swaps in the plain view action.
                        startActivity(openTheWall.setAction(Intent.ACTION_VIEW));
                    }
                    return true;
                }
            });
        }
        if (deviantArtButton != null) {
            deviantArtButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View deviantArtButton) {
                    Intent openDA = new Intent(Intent.ACTION_VIEW);
                    openDA.setData(Uri.parse(getResources().getString(R.string.deviantart_url)));
                    startActivity(openDA);
                }
            });
        }
        if (preludeButton != null) {
            preludeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View preludeButton) {
                    final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext());
                    // A string preference defaulting to "2". Only "1" changes the launch, by
                    // adding the NEW action; every other value starts the reader with no action.
                    String launchBehaviorInt = defaultSharedPreferences.getString(
                            "prelude_launch_behavior",
                            "2"
                    );

                    // A tap opens the pager activity, while the long press below opens
                    // PreludeReaderActivity under the same action rule.
                    Intent preReader = new Intent(MainActivity.this, PreludePagerActivity.class);
                    switch(launchBehaviorInt){
                        case "1":
                            preReader.setAction("NEW");
                            break;
                        default:
                            break;
                    }
                    startActivity(preReader);
                }
            });
            preludeButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View preludeButton) {
                    final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext());
                    String launchBehaviorInt = defaultSharedPreferences.getString(
                            "prelude_launch_behavior",
                            "2"
                    );

                    Intent preReader = new Intent(MainActivity.this, PreludeReaderActivity.class);
                    switch(launchBehaviorInt){
                        case "1":
                            preReader.setAction("NEW");
                            break;
                        default:
                            break;
                    }
                    startActivity(preReader);
                    return true;
                }
            });
        }
        if (graphicNovelButton != null) {
            graphicNovelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View graphicNovelButton) {
                    final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext());
                    // Same launch rule as Prelude but keyed by gn_launch_behavior, so the two
                    // stories can be set independently.
                    String launchBehaviorInt = defaultSharedPreferences.getString(
                            "gn_launch_behavior",
                            "2"
                    );

                    Intent gnReader = new Intent(MainActivity.this, GraphicNovelPagerActivity.class);
                    switch(launchBehaviorInt){
                        case "1":
                            gnReader.setAction("NEW");
                            break;
                        default:
                            break;
                    }
                    startActivity(gnReader);
                }
            });
            graphicNovelButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View graphicNovelButton) {
                    final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext());
                    String launchBehaviorInt = defaultSharedPreferences.getString(
                            "gn_launch_behavior",
                            "2"
                    );

                    // The long press opens GraphicNovelReaderActivity instead of the pager
                    // activity.
                    Intent gnReader = new Intent(MainActivity.this, GraphicNovelReaderActivity.class);
                    switch(launchBehaviorInt){
                        case "1":
                            gnReader.setAction("NEW");
                            break;
                        default:
                            break;
                    }
                    startActivity(gnReader);
                    return true;
                }
            });
        }
        if (versionNumberLabel != null) {
            versionNumberLabel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Certain page combinations open hidden screens; otherwise a pseudo hit counter is shown.
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Both page preferences default to "1" when nothing has been saved yet.
                    String currentPre = defaultSharedPreferences.getString("currentPreludePagePref","1");
                    String currentGN = defaultSharedPreferences.getString("currentGNPagePref","1");
                    Intent grunnTac;
                    // The checks run in order, so a GN page of 61 or 72 opens PaigeTribActivity
                    // whatever the Prelude page is; the two page pairs are tested only when that
                    // check fails.
                    if (currentGN.equals("61") || currentGN.equals("72")) {
                        grunnTac = new Intent(MainActivity.this, PaigeTribActivity.class);
                        startActivity(grunnTac);
                    } else if (currentPre.equals("5") && currentGN.equals("23")) {
                        Intent aboutTheAuth = new Intent(MainActivity.this,AboutTheAuthActivity.class);
                        startActivity(aboutTheAuth);
                    } else if (currentPre.equals("1") && currentGN.equals("18")) {
                        grunnTac = new Intent(MainActivity.this, GrunnTacToeActivity.class);
                        startActivity(grunnTac);
                    } else {
                        // Math.random() lies in [0,1), so randomNumF is 10 to 59 and randomNumB is
                        // 100 to 1098. With F=23, Prelude page "5", B=407 and GN page "30", the
                        // toast reads "23540730", with both page numbers buried in the digits.
                        int randomNumF = (int) (Math.random() * 50 + 10);
                        int randomNumB = (int) (Math.random() * 999 + 100);
                        String hitCounterString = String.valueOf(randomNumF) + currentPre + String.valueOf(randomNumB) + currentGN;
                        Toast toast = Toast.makeText(MainActivity.this, hitCounterString, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    return true;
                }
            });
        }
        // Started on every creation, including after a recreate for a theme change, so the check
        // and its toast can run again.
        new UpdateCheckTask().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainResume","Entering onResume...");
        final SharedPreferences defaultSharedPreferencesResume = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        // onResume also runs right after onCreate, when the values match and nothing happens. They
        // differ only if the preference changed while another screen, such as settings, was in
        // front.
        String checkTheme = defaultSharedPreferencesResume.getString("theme_pref", "DEF");
        if (!checkTheme.equals(savedTheme)) {
            recreate();
        }
    }

    // This AsyncTask class checks in the background whether any updates have been made for either Prelude
    // or the Graphic Novel comic story.
    class UpdateCheckTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built on the background thread and read by onPostExecute on the main thread; each story
         * with a new page appends " :<name>:".
         */
        String newUpdates = "";

        // Reads the whole stream into a single string, joining its lines.
        private String readStream(InputStream is) throws IOException {
            StringBuilder sb = new StringBuilder();
            // Lines are appended without separators, so "Page" and "42" on two lines become
            // "Page42"; 1000 is the reader's buffer size in characters.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is), 1000);
            for (String line = rd.readLine(); line != null; line = rd.readLine())
                sb.append(line);
            // Closes the stream it was given; the caller also closes it afterwards.
            is.close();
            return sb.toString();
        }

        // This background method makes sure to populate preludeUpdateText and
        // gnUpdateText with the most recent URL data to compare against and determine if Prelude or
        // GN has received any updates.
        @Override
        protected Void doInBackground(Void... params) {
            // Writes the activity's preludeUpdateText, preludePage, gnUpdateText and gnPage fields
            // directly, since this is an inner class.
            URL url;
            HttpURLConnection urlConnection = null;
            try {
                // The address comes from a string resource; a malformed value is logged and the
                // Prelude fetch is skipped.
                url = new URL(getString(R.string.prelude_update_url));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);

                // A failed connection or read jumps to a catch block, leaving preludeUpdateText as
                // it was, which is null for a new activity.
                InputStream ins = new BufferedInputStream(urlConnection.getInputStream());
                preludeUpdateText = readStream(ins);
                ins.close();
                urlConnection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.d("NotifServ","URLs not formed correctly on Prelude check. Check stack trace.");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("NotifServ","IO Exception in stream for Prelude check. Check stack trace.");
            } finally {
                // Runs on success and failure alike, so the connection is released even when
                // reading throws.
                if (urlConnection != null) urlConnection.disconnect();
            }
            // A separate try, so a failed Prelude fetch does not stop the GN fetch.
            try {
                url = new URL(getString(R.string.graphicnovel_update_url));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);

                InputStream ins = new BufferedInputStream(urlConnection.getInputStream());
                gnUpdateText = readStream(ins);
                ins.close();
                urlConnection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.d("NotifServ","URLs not formed correctly on GN check. Check stack trace.");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("NotifServ","IO Exception in stream for GN check. Check stack trace.");
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            // Strips the HTML and anything after the last digit, and keeps the text after the last
            // space as the page number. For example, "Latest page 42." becomes "42". Text that is
            // still not an integer leaves the page at 0.
            if (preludeUpdateText != null) {
                // FROM_HTML_MODE_LEGACY needs API 24; older devices use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    preludeUpdateText = Html.fromHtml(preludeUpdateText, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    preludeUpdateText = Html.fromHtml(preludeUpdateText).toString();
                }
                preludeUpdateText = preludeUpdateText.replaceAll("\\D+$", "");
                // With no space left, lastIndexOf returns -1 and the whole remaining text is kept.
                preludeUpdateText = preludeUpdateText.substring(preludeUpdateText.lastIndexOf(' ') + 1);
                try {
                    // On a parse failure, preludePage keeps its earlier value, which is 0 for a
                    // new activity.
                    preludePage = Integer.parseInt(preludeUpdateText);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Log.d("NotifServ", "New Prelude page found was " + preludePage);

            } else {
                Log.d("NotifServ", "New page information not received.");
            }
            if (gnUpdateText != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    gnUpdateText = Html.fromHtml(gnUpdateText, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    gnUpdateText = Html.fromHtml(gnUpdateText).toString();
                }
                // The GN text goes through the same steps as the Prelude text.
                gnUpdateText = gnUpdateText.replaceAll("\\D+$", "");
                gnUpdateText = gnUpdateText.substring(gnUpdateText.lastIndexOf(' ') + 1);
                try {
                    gnPage = Integer.parseInt(gnUpdateText);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Log.d("NotifServ", "New GN page found was " + gnPage);
            } else {
                Log.d("NotifServ", "New page information not received.");
            }

            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext());
            String compareStringForPrelude;
            String compareStringForGN;
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            // Page 0 means nothing usable was parsed, so the stored value is left alone.
            if (preludePage != 0) {
                compareStringForPrelude = defaultSharedPreferences.getString(
                        "notification_last_known_prepanel_pref", "0");
                // The stored number is a string defaulting to "0", so on the first successful
                // check any positive page counts as new. If it holds "41" and the page is 42, the
                // text "42" is saved and the Prelude name is appended to newUpdates. A page of 41
                // or lower changes nothing.
                if (preludePage > Integer.parseInt(compareStringForPrelude)) {
                    // Saves the digit text that parsed to preludePage, matching the string type of
                    // this preference.
                    editor.putString("notification_last_known_prepanel_pref", preludeUpdateText);
                    editor.apply();
                    newUpdates += " :" + getString(R.string.prelude_reader_str) + ":";
                } else {
                    Log.d("NotifServ", "New prelude is the same or (older?) than the last known panel");
                }

            } else {
                Log.d("NotifServ", "No updated prelude integer available.");
            }
            if (gnPage != 0) {
                compareStringForGN = defaultSharedPreferences.getString(
                        "notification_last_known_gnpanel_pref", "0");
                // Same comparison as for Prelude, against the separately stored GN number.
                if (gnPage > Integer.parseInt(compareStringForGN)) {
                    editor.putString("notification_last_known_gnpanel_pref", gnUpdateText);
                    editor.apply();
                    newUpdates += " :" + getString(R.string.graphic_novel_reader_str) + ":";
                } else {
                    Log.d("NotifServ", "New GN is the same or (older?) than the last known panel");
                }
            } else {
                Log.d("NotifServ", "No updated GN integer available.");
            }
            return null;
        }

        // Shows a toast naming the stories that received new pages, if any.
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Called on the main thread after doInBackground. With both stories updated, the toast
            // shows the updated_totals_str text followed by " :<Prelude name>: :<GN name>:"; with
            // neither updated, nothing is shown.
            if (!newUpdates.isEmpty()) {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.updated_totals_str) + newUpdates, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
}
