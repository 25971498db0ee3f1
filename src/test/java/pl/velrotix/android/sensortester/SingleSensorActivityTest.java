/*
 * Robolectric tests of the single-source screen opened by long-pressing a main-screen row. They
 * reuse MainActivityTest's helpers for text, events and battery broadcasts. Setup registers a
 * named light sensor and a proximity sensor, so light fills the main screen's second row. Each
 * test opens the screen through the real long press and checks the reading and details panes,
 * copying, About and Back.
 */
package pl.velrotix.android.sensortester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.velrotix.android.sensortester.MainActivityTest.broadcast;
import static pl.velrotix.android.sensortester.MainActivityTest.battery;
import static pl.velrotix.android.sensortester.MainActivityTest.text;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SingleSensorActivityTest {

  private SensorManager manager;
  private Sensor light;

  @Before
  public void addSensor() {
    manager = (SensorManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.SENSOR_SERVICE);
    light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    // The name and minimum delay are set so the details pane has known values; a minimum delay of
    // 0 should read "reports on change only".
    shadowOf(light).setName("Ambient light");
    shadowOf(light).setMinDelay(0);
    shadowOf(manager).addSensor(light);
    shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
  }

  /** Long-presses the main screen's first or second row and opens the screen it asks for. */
  private static SingleSensorActivity openFromMainRow(int row) {
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    main.findViewById(row).performLongClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    return Robolectric.buildActivity(SingleSensorActivity.class, intent).setup().get();
  }

  @Test
  public void sensorScreenShowsReadingsAndDetails() {
    SingleSensorActivity activity = openFromMainRow(R.id.text2);
    assertEquals("Light Sensor\n\nInitializing…", text(activity, R.id.textSingleReading).trim());

    MainActivityTest.send(manager, light, 320f);
    // The proximity event must leave the light reading untouched, as the next assertion checks.
    MainActivityTest.send(manager, ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY), 5f);
    assertEquals("Light Sensor\n\nAmbient light level: 320.0 lx",
        text(activity, R.id.textSingleReading).trim());
    String details = text(activity, R.id.textSingleInfo);
    // Vendor "undefined" and range "(undefined)" are what the screen should print for a shadow
    // sensor with no vendor and zero range.
    assertTrue(details, details.contains("Name: Ambient light\nVendor: undefined\n"));
    assertTrue(details, details.contains("Maximum range: 0.0 lx (undefined)"));
    assertTrue(details, details.contains("Minimum delay: 0 (reports on change only)"));

    // a type the device lacks shows its heading and no details
    SingleSensorActivity missing = Robolectric.buildActivity(SingleSensorActivity.class,
        new Intent().putExtra("sensortype", Sensor.TYPE_GRAVITY)).setup().get();
    assertEquals("Gravity Sensor\n\nInitializing…", text(missing, R.id.textSingleReading).trim());
    assertEquals("", text(missing, R.id.textSingleInfo));
  }

  @Test
  public void batteryScreenShowsReadingAndDetailsOrNoBattery() {
    // The sticky broadcast is sent before the screen opens, so its receiver gets the battery state
    // on registration without waiting.
    RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(true));
    SingleSensorActivity activity = openFromMainRow(R.id.text1);

    assertTrue(text(activity, R.id.textSingleReading).contains("Level: 50.0 %"));
    // The extras should appear as words: plugged USB, health good, status charging.
    assertEquals("Details\n\nTechnology: Li-ion\nPlugged: USB\nHealth: Good\nStatus: Charging",
        text(activity, R.id.textSingleInfo).trim());

    // A later broadcast with present false replaces the reading and empties the details.
    broadcast(battery(false));
    assertTrue(text(activity, R.id.textSingleReading).contains("This device has no battery."));
    assertEquals("", text(activity, R.id.textSingleInfo));
  }

  @Test
  public void copiesReadingAndDetailsAsPlainText() {
    SingleSensorActivity activity = openFromMainRow(R.id.text2);
    MainActivityTest.send(manager, light, 320f);

    // The copy should join the reading pane and the "Details" pane as plain text.
    shadowOf(activity).clickMenuItem(R.id.menu_clipboard_s);
    ClipboardManager clipboard =
        (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    String clip = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    assertTrue(clip, clip.startsWith("Light Sensor\n\nAmbient light level: 320.0 lx"));
    assertTrue(clip, clip.contains("Details\n\nName: Ambient light"));
  }

  @Test
  public void aboutShowsTheAppsName() {
    assertEquals("Sensor Tester",
        MainActivityTest.aboutFrom(openFromMainRow(R.id.text2), R.id.menu_about_s));
  }

  @Test
  public void backEndsTheScreen() {
    SingleSensorActivity activity = openFromMainRow(R.id.text2);
    // Back only finishes this screen.
    shadowOf(activity).clickMenuItem(R.id.menu_back_s);
    assertTrue(activity.isFinishing());
  }
}
