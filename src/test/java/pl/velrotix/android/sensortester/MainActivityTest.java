/*
 * Robolectric tests of the main screen. Before each test a shadow accelerometer and gravity sensor
 * are registered, so every other source is absent. Each test starts MainActivity and drives it
 * with fake sensor events, battery and screen broadcasts, menu clicks and preference changes, then
 * checks the rows' text and visibility. The static helpers text, send, battery, broadcast and
 * aboutFrom are shared with SingleSensorActivityTest. Settings are changed through the real
 * PreferencesActivity between a pause and a resume of the main screen.
 */
package pl.velrotix.android.sensortester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private SensorManager manager;
  private Sensor accelerometer;
  private Sensor gravity;

  /**
   * Runs before every test, so each test sees exactly these two sensors and all other sources
   * should read "not available".
   */
  @Before
  public void addSensors() {
    manager = (SensorManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.SENSOR_SERVICE);
    accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
    shadowOf(manager).addSensor(accelerometer);
    shadowOf(manager).addSensor(gravity);
  }

  /**
   * Returns what the view shows. The assertions expect the HTML's <br/> as \n and no tags.
   */
  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Delivers one event synchronously to every listener registered with the manager. The varargs
   * let a test pass one to three values.
   */
  static void send(SensorManager manager, Sensor sensor, float... values) {
    shadowOf(manager).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
  }

  /**
   * The numbers are chosen so the formatted output is exact: 40 of 80 is 50.0 %, 315 tenths is
   * 31.5 °C and 3900 mV is 3.9 V. The present flag chooses between readings and the no-battery
   * text.
   */
  static Intent battery(boolean present) {
    return new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_PRESENT, present)
        .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 80)
        .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
        .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
        .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
        .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
        .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
  }

  /**
   * Receivers run on the main looper, so it is idled after sending; without this the assertions
   * would still see the old text.
   */
  static void broadcast(Intent intent) {
    RuntimeEnvironment.getApplication().sendBroadcast(intent);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Expected row order is battery first, then the present sensors (accelerometer, gravity), then
   * the absent ones; text4 is the first missing row and text12 the last, and both stay visible.
   */
  @Test
  public void opensWithPresentSourcesFirstAndMissingOnesNotAvailable() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    assertEquals("Battery\n\nInitializing…", text(activity, R.id.text1).trim());
    assertTrue(text(activity, R.id.text2).startsWith("Accelerometer\n\nInitializing…"));
    assertTrue(text(activity, R.id.text3).startsWith("Gravity Sensor\n\nInitializing…"));
    assertEquals("Magnetometer is not available.", text(activity, R.id.text4));
    assertEquals("Rotation Vector is not available.", text(activity, R.id.text12));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.text12).getVisibility());
  }

  @Test
  public void sensorEventsAndBatteryBroadcastsFillTheirRows() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    // Values map to X, Y and Z in order. Bold tags disappear in the shown text.
    send(manager, gravity, 0.5f, 9.75f, -1.25f);
    assertTrue(text(activity, R.id.text3)
        .contains("X: 0.5 m/s²\nY: 9.75 m/s²\nZ: -1.25 m/s²"));

    broadcast(battery(true));
    assertTrue(text(activity, R.id.text1)
        .contains("Level: 50.0 %\nTemperature: 31.5 °C\nVoltage: 3.9 V"));
    // The same broadcast with present false replaces the readings with the no-battery message.
    broadcast(battery(false));
    assertTrue(text(activity, R.id.text1).contains("This device has no battery."));
  }

  @Test
  public void rowsKeepTheirTextWhileTheScreenIsOff() {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = main.get();
    send(manager, accelerometer, 1f, 2f, 3f);
    String before = text(activity, R.id.text2);

    // While the screen is off, neither sensor events nor battery broadcasts may change the rows.
    broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    send(manager, accelerometer, 4f, 5f, 6f);
    broadcast(battery(true));
    assertEquals(before, text(activity, R.id.text2));
    // No "Level" means the battery broadcast sent while the screen was off was not applied.
    assertFalse(text(activity, R.id.text1).contains("Level"));

    broadcast(new Intent(Intent.ACTION_SCREEN_ON));
    // After SCREEN_ON a fresh event must update the row again.
    send(manager, accelerometer, 4f, 5f, 6f);
    assertTrue(text(activity, R.id.text2).contains("X: 4.0"));

    // screen on while paused behind the lock screen: the receiver is not registered then
    broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    main.pause();
    broadcast(new Intent(Intent.ACTION_SCREEN_ON));
    // The resume alone must bring readings back; the 7, 8, 9 event proves they flow.
    main.resume();
    send(manager, accelerometer, 7f, 8f, 9f);
    assertTrue(text(activity, R.id.text2).contains("X: 7.0"));
  }

  /** Opens the settings from the main menu, sets the given keys there and goes back. */
  private static void changeSettings(ActivityController<MainActivity> main, Object... keyValues) {
    // The click only records the start intent, and the test builds PreferencesActivity from it
    // itself.
    shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
    Intent intent = shadowOf(main.get()).getNextStartedActivity();
    // The main screen is paused before the settings change and resumed after, so the resume is
    // what makes it react to the new values.
    main.pause();
    PreferenceActivity settings =
        Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
    // Checking a box writes its key to the default shared preferences. Values persist across later
    // calls in the same test.
    for (int i = 0; i < keyValues.length; i += 2) {
      ((CheckBoxPreference) settings.findPreference((String) keyValues[i]))
          .setChecked((Boolean) keyValues[i + 1]);
    }
    main.resume();
  }

  private static int visibility(Activity activity, int id) {
    return activity.findViewById(id).getVisibility();
  }

  @Test
  public void settingsHideRowsOrExplainWhyNoneIsShown() {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = main.get();

    // A deselected source's row is removed entirely (GONE), and the next row stays visible.
    changeSettings(main, "use_gravity", false);
    assertEquals(View.GONE, visibility(activity, R.id.text3));
    assertEquals(View.VISIBLE, visibility(activity, R.id.text4));

    // only_avail hides the sources the device lacks, so only the battery, accelerometer and
    // gravity rows remain.
    changeSettings(main, "use_gravity", true, "only_avail", true);
    assertEquals(View.VISIBLE, visibility(activity, R.id.text3));
    assertEquals(View.GONE, visibility(activity, R.id.text4));
    assertEquals(View.GONE, visibility(activity, R.id.text12));
    // the last row shown has no line below it
    assertEquals(View.VISIBLE, visibility(activity, R.id.separator2));
    assertEquals(View.GONE, visibility(activity, R.id.separator3));

    // One key per source, twelve in all, matching the twelve rows.
    String[] sources = {"use_battery", "use_accelerometer", "use_gravity", "use_gyroscope",
        "use_humidity", "use_light", "use_linear_acc", "use_pressure", "use_magnetometer",
        "use_proximity", "use_rot_vector", "use_thermometer"};
    // Pairs are laid out as key, false, key, false and so on, the form changeSettings expects: 12
    // keys give 24 entries.
    Object[] allOff = new Object[sources.length * 2];
    for (int i = 0; i < sources.length; i++) {
      allOff[2 * i] = sources[i];
      allOff[2 * i + 1] = false;
    }
    changeSettings(main, allOff);
    // With nothing selected, text1 carries an explanation instead of the battery row.
    assertEquals("No device is selected. Change your preferences.", text(activity, R.id.text1));

    // only_avail is still on from earlier, and light is the only source selected but is not
    // registered, so a different message appears and text2 is hidden.
    changeSettings(main, "use_light", true);
    assertEquals("None of selected devices is available.", text(activity, R.id.text1));
    assertEquals(View.GONE, visibility(activity, R.id.text2));
  }

  @Test
  public void copiesTheVisibleRowsAsPlainText() {
    // The default preferences file (package name plus "_preferences") is written before the
    // activity starts, so light is off from the first resume.
    RuntimeEnvironment.getApplication().getSharedPreferences(
        RuntimeEnvironment.getApplication().getPackageName() + "_preferences",
        Context.MODE_PRIVATE).edit().putBoolean("use_light", false).commit();
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    shadowOf(activity).clickMenuItem(R.id.menu_clipboard);
    ClipboardManager clipboard =
        (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    String clip = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    assertTrue(clip.startsWith("Battery\n\nInitializing…"));
    assertTrue(clip.contains("Magnetometer is not available."));
    // Light must not appear because it is deselected; the absence of "<" shows the HTML was turned
    // into text.
    assertFalse(clip.contains("Light"));
    assertFalse(clip.contains("<"));
  }

  @Test
  public void longPressOpensThePresentSourcesScreenOnly() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    // performLongClick returns true when a listener handled the press. Gravity is present, so the
    // press opens the single-sensor screen with its type.
    assertTrue(activity.findViewById(R.id.text3).performLongClick());
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(SingleSensorActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(Sensor.TYPE_GRAVITY, intent.getIntExtra("sensortype", 0));

    // The battery row also opens that screen and is told apart only by its sensortype extra.
    assertTrue(activity.findViewById(R.id.text1).performLongClick());
    assertEquals(-501, shadowOf(activity).getNextStartedActivity().getIntExtra("sensortype", 0));

    // The row of an absent sensor ignores the long press and starts nothing.
    assertFalse(activity.findViewById(R.id.text4).performLongClick());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  /** Opens the About screen from the given menu item and returns the first line it shows. */
  static String aboutFrom(Activity activity, int menuItem) {
    shadowOf(activity).clickMenuItem(menuItem);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
    return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
  }

  @Test
  public void aboutShowsTheAppsName() {
    assertEquals("Sensor Tester",
        aboutFrom(Robolectric.setupActivity(MainActivity.class), R.id.menu_about));
  }

  @Test
  public void quitEndsTheScreen() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // isFinishing is true right after the click, with no further lifecycle step.
    shadowOf(activity).clickMenuItem(R.id.menu_quit);
    assertTrue(activity.isFinishing());
  }
}
