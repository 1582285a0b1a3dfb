/*
 * Shows the settings screen and turns changes to three boolean preferences into Firebase Cloud
 * Messaging topic subscriptions, each confirmed with a toast. onCreate applies a theme and places
 * a UserPrefsFragment in the content view. onStart registers one listener on the default
 * SharedPreferences and onStop removes it, so changes are acted on only while the activity is
 * started.
 */
package net.rendavan.dreamkeepers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

public class UserPrefsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setTheme is called before super.onCreate so the theme is in place before the window and
        // its views are created.
        setTheme(ThemeResolver.resolveTheme(getApplicationContext(), false));

        Log.d("Settings/Verbose", "UserPrefsActivity started");
        super.onCreate(savedInstanceState);
        Log.d("Settings/Verbose", "UserPrefsActivity super.onCreate called and finished");
        // Each onCreate, including one after the activity is recreated, commits a fresh fragment
        // that replaces whatever is in the content view.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new UserPrefsFragment())
                .commit();


    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("UserPrefsActivity", "Paused");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("UserPrefsActivity", "Resumed");
    }

    // When starting, register a listener for shared preference changes
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("UserPrefsActivity", "Started");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener lives in a final field so the same instance can be passed to unregister in
        // onStop; SharedPreferences holds its listeners only weakly, so the field also keeps this
        // one alive.
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    // When stopping, deregister the listener
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("UserPrefsActivity", "Stopped");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    // SharedPreferenceListener obj with behavior for when a shared preference is modified
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Each of the three handled keys reads its boolean with a default of false, subscribes to
        // its topic when true or unsubscribes when false, and builds a toast. Any other key
        // returns before the toast is shown, so show is never reached with a null toast.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            Log.d("MainActivity", "Shared Preference was modified");
            Toast preferenceToast = null;

            if (key.equals("notification_toggle_pref")) {
                Log.d("MainActivity", "Preference was notif toggle");
                boolean notificationPreference = sharedPreferences.getBoolean("notification_toggle_pref", false);
                if (notificationPreference) {
                    String toastText = getResources().getString(R.string.notifications_enabled_str);
                    FirebaseMessaging.getInstance().subscribeToTopic("DKNotifications");
                    preferenceToast = Toast.makeText(UserPrefsActivity.this, toastText, Toast.LENGTH_SHORT);
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("DKNotifications");
                    preferenceToast = Toast.makeText(UserPrefsActivity.this, getResources().getString(R.string.notifications_disabled_str), Toast.LENGTH_SHORT);
                }
            }

            else if (key.equals("notification_test_channel")) {
                boolean notificationPreference = sharedPreferences.getBoolean("notification_test_channel", false);
                if (notificationPreference) {
                    String toastText = getResources().getString(R.string.guess_restock_opt_in_str);
                    FirebaseMessaging.getInstance().subscribeToTopic("DKTestChannel");
                    preferenceToast = Toast.makeText(UserPrefsActivity.this, toastText, Toast.LENGTH_SHORT);
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("DKTestChannel");
                    preferenceToast = Toast.makeText(UserPrefsActivity.this, getResources().getString(R.string.guess_restock_opt_out_str), Toast.LENGTH_SHORT);
                }
            }
            else if (key.equals("beta_test_channel")) {

                boolean notificationPreference = sharedPreferences.getBoolean("beta_test_channel", false);
                if (notificationPreference) {
                    FirebaseMessaging.getInstance().subscribeToTopic("DKBetaTestChannel");
                    // This branch passes string resource ids to makeText instead of resolved
                    // strings; both forms of makeText show the resource's text.
                    preferenceToast = Toast.makeText(UserPrefsActivity.this, R.string.pref_notif_test_channel_en, Toast.LENGTH_SHORT);
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("DKBetaTestChannel");
                    preferenceToast = Toast.makeText(UserPrefsActivity.this, R.string.pref_notif_test_channel_dis, Toast.LENGTH_SHORT);
                }

            }
            else {
                // Other preferences need no reaction
                return;
            }

            preferenceToast.show();
        }
    };

}
