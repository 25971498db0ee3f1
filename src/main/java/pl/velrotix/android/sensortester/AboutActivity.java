/*
 * Shows the About screen by inflating its layout when the activity is created; it holds no state
 * and has no other logic.
 */
package pl.velrotix.android.sensortester;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's name, its version and what it does.
 */
public class AboutActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
  }
}
