/*
 * Shows a settings screen built from the user_prefs XML resource; the framework stores its values
 * in the default shared preferences.
 */
package net.rendavan.dreamkeepers;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;

public class UserPrefsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Settings/Verbose", "UserPrefsFragment called");
        addPreferencesFromResource(R.xml.user_prefs);
        Log.d("Settings/Verbose", "Reached end of UserPrefsFragment onCreate method");
    }
}
