/*
 * Fakes a phone for Robolectric and prints the main screen. Eight sensors of common types are
 * registered, and a sticky battery broadcast is sent before the activity starts. After start,
 * every sensor gets one event with the same three values, and the main looper is idled so queued
 * work runs. The test asserts nothing; it prints each visible TextView row, trimmed and followed
 * by a blank line.
 */
package pl.velrotix.android.sensortester;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app under Robolectric, its host here: a phone's sensors and battery, one reading
 * each, then the main screen's visible rows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() {
    Context context = RuntimeEnvironment.getApplication();
    SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE,
        Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_GRAVITY,
        Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ROTATION_VECTOR};
    Sensor[] sensors = new Sensor[types.length];
    for (int i = 0; i < types.length; i++) {
      sensors[i] = ShadowSensor.newInstance(types[i]);
      shadowOf(manager).addSensor(sensors[i]);
    }
    // Being sticky, it still reaches the activity started afterwards: 80 of 100 gives 80.0 %, 287
    // gives 28.7 °C and 4012 gives 4.012 V.
    context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_PRESENT, true).putExtra(BatteryManager.EXTRA_LEVEL, 80)
        .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 287)
        .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012));

    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // Three values suit every type; single-value sensors such as light and proximity read only the
    // first, 0.5.
    for (Sensor sensor : sensors) {
      shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
          .setSensor(sensor).setValues(new float[] {0.5f, 9.81f, 1.25f}).build());
    }
    shadowOf(Looper.getMainLooper()).idle();

    // Rows are found through text1's parent, so all rows must share that parent. Children that are
    // not TextViews, and hidden rows, are skipped.
    ViewGroup rows = (ViewGroup) activity.findViewById(R.id.text1).getParent();
    for (int i = 0; i < rows.getChildCount(); i++) {
      View row = rows.getChildAt(i);
      if (row instanceof TextView && row.getVisibility() == View.VISIBLE) {
        System.out.println(((TextView) row).getText().toString().trim() + "\n");
      }
    }
  }
}
