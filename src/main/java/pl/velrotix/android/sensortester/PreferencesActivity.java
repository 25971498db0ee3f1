/*
 * Builds the settings screen from the preferences XML resource. The preference framework saves
 * each change, so this activity keeps no state.
 */
package pl.velrotix.android.sensortester;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lets the user choose the sources shown on the main screen. The choices land in the default
 * shared preferences, which MainActivity reads on every resume.
 */
public class PreferencesActivity extends PreferenceActivity {

  /**
   * addPreferencesFromResource is deprecated on PreferenceActivity, hence the suppression.
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
  }
}
