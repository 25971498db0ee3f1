/*
 * Shows live readings of up to eleven hardware sensors plus battery status in twelve fixed text
 * views, each holding an HTML card built by a per-sensor text setter. onCreate checks which
 * sensors exist and binds each source to a view, giving available ones the top slots. It then
 * fills every view with a placeholder or a not-available message. onResume reads the user's
 * preferences, registers a listener or receiver for each chosen source that is present, and shows
 * or hides views and separators; onPause undoes the registrations. Incoming sensor events and
 * battery broadcasts are formatted by SensorsHelper and routed to the matching setter, but they
 * are dropped while the screen is off, as tracked by a screen receiver.
 */
package pl.velrotix.android.sensortester;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import pl.velrotix.android.sensortester.ads.AdTestDevices;

/**
 * The activity is itself the SensorEventListener for every registered sensor. One onSensorChanged
 * therefore dispatches all readings by sensor type, and one unregisterListener call in onPause
 * removes them all.
 */
public class MainActivity extends Activity implements SensorEventListener {

  /**
   * Set true only when the source was found, in lookForSensors or, for the battery, in onCreate.
   * These flags are never reset, so they reflect the check made once at creation.
   */
  private boolean availBattery;
  private boolean availAccelerometer;
  private boolean availMagnet;
  private boolean availGravity;
  private boolean availGyroscope;
  private boolean availLight;
  private boolean availLinearAcc;
  private boolean availPressure;
  private boolean availHumidity;
  private boolean availProximity;
  private boolean availRotVector;
  private boolean availAmbTemperature;
  /**
   * Preference flags, reread on every onResume; a source is listened to only when both its avail
   * flag and its use flag are true.
   */
  private boolean useBattery;
  private boolean useAccelerometer;
  private boolean useMagnet;
  private boolean useGravity;
  private boolean useGyroscope;
  private boolean useLight;
  private boolean useLinearAcc;
  private boolean usePressure;
  private boolean useHumidity;
  private boolean useProximity;
  private boolean useRotVector;
  private boolean useAmbTemperature;
  /**
   * True while the screen is off; both the sensor listener and the battery receiver return early
   * then, so no view is updated.
   */
  private boolean screenOff;
  /**
   * When true, sources that are chosen but absent are hidden instead of showing their
   * not-available message.
   */
  private boolean onlyAvail;
  /**
   * Default sensor for each type, or null when lookForSensors found none; a null one is never
   * registered because its avail flag stays false.
   */
  private Sensor mMagnet;
  private Sensor mAccelerometer;
  private Sensor mGravity;
  private Sensor mGyroscope;
  private Sensor mLight;
  private Sensor mLinearAcc;
  private Sensor mPressure;
  private Sensor mHumidity;
  private Sensor mProximity;
  private Sensor mRotVector;
  private Sensor mAmbTemperature;

  private SensorManager mSensorManager;
  private BroadcastReceiver batteryData;
  private IntentFilter batteryFilter;
  private ScreenReceiver screenReceiver;
  private IntentFilter screenFilter;
  /**
   * Maps a sensor type, or -501 for the battery, to its view and that view's slot index; filled
   * once with exactly twelve entries, one per source.
   */
  private SparseArray<BindViewRealIndex> sparseTvs;
  /**
   * Views in layout order; slot i has separator i below it and the last slot has none, which is
   * why there is one separator fewer than views.
   */
  private TextView[] tvs;
  private static final int NUM_OF_SENSORS = 12;
  private static final int NUM_OF_SEPARATORS = 11;
  private View[] separators;

  private AdView adView;
  private SharedPreferences preferences;
  /**
   * A StringBuilder only because setBatteryText takes one; initTexts fills it once.
   */
  private StringBuilder NO_BATTERY = new StringBuilder();
  private String INITIAL_SENSOR_TEXT;
  private String TEXT_BATTERY;
  private String TEXT_ACCELEROMETER;
  private String TEXT_GRAVITY; 
  private String TEXT_GYROSCOPE; 
  private String TEXT_LIGHT; 
  private String TEXT_LINEAR_ACC;		    			
  private String TEXT_MAGNETOMETER; 
  private String TEXT_PRESSURE;        
  private String TEXT_PROXIMITY;     
  private String TEXT_HUMIDITY;   			
  private String TEXT_ROT_VECTOR;								
  private String TEXT_THERMOMETER;   	

  /**
   * Loads the localized strings once. This must run before any set...Text call, because appending
   * a still-null heading would put the word null into the card.
   */
  private void initTexts() {
    NO_BATTERY.append(getString(R.string.no_battery));
    INITIAL_SENSOR_TEXT = getString(R.string.text_sens_init);
    TEXT_BATTERY = getString(R.string.text_battery);
    TEXT_ACCELEROMETER = getString(R.string.text_accelerometer);
    TEXT_THERMOMETER = getString(R.string.text_thermometer);
    TEXT_GRAVITY = getString(R.string.text_gravity);
    TEXT_GYROSCOPE = getString(R.string.text_gyroscope);
    TEXT_LIGHT = getString(R.string.text_light);
    TEXT_LINEAR_ACC = getString(R.string.text_linear_acc);
    TEXT_MAGNETOMETER = getString(R.string.text_magnetometer);
    TEXT_PRESSURE = getString(R.string.text_pressure);
    TEXT_PROXIMITY = getString(R.string.text_proximity);
    TEXT_HUMIDITY = getString(R.string.text_humidity);
    TEXT_ROT_VECTOR = getString(R.string.text_rot_vector);
  }
  
  /**
   * Binds each of the twelve sources to a view slot, and the null guard makes it run only once per
   * activity instance. It reads the avail flags, so lookForSensors and the battery flag must be
   * set before it is called.
   */
  private void initTvsForSensor() {
	  if (sparseTvs == null) {
		  sparseTvs = new SparseArray<BindViewRealIndex>();
		  int j = 0;
		  tvs = new TextView[NUM_OF_SENSORS];
		  tvs[j++] = (TextView) findViewById(R.id.text1);
		  tvs[j++] = (TextView) findViewById(R.id.text2);
		  tvs[j++] = (TextView) findViewById(R.id.text3);
		  tvs[j++] = (TextView) findViewById(R.id.text4);
		  tvs[j++] = (TextView) findViewById(R.id.text5);
		  tvs[j++] = (TextView) findViewById(R.id.text6);
		  tvs[j++] = (TextView) findViewById(R.id.text7);
		  tvs[j++] = (TextView) findViewById(R.id.text8);
		  tvs[j++] = (TextView) findViewById(R.id.text9);
		  tvs[j++] = (TextView) findViewById(R.id.text10);
		  tvs[j++] = (TextView) findViewById(R.id.text11);
		  tvs[j++] = (TextView) findViewById(R.id.text12);
		  
		  // Available sensors get the first views, unavailable ones the rest.
		  List<Integer> availableSensors = new ArrayList<Integer>();
		  List<Integer> notAvailableSensors = new ArrayList<Integer>();
		  
		  // -501 is the pseudo sensor type used for the battery
		  if (availBattery) {
			  availableSensors.add(-501);
		  } else {
			  notAvailableSensors.add(-501);
		  }
		  // Every source goes into exactly one of the two lists, so together they hold twelve
		  // types and fill all twelve slots below. Within each list, the order of these checks
		  // decides the order on screen.
		  if (availAccelerometer) {
			  availableSensors.add(Sensor.TYPE_ACCELEROMETER);
		  } else {
			  notAvailableSensors.add(Sensor.TYPE_ACCELEROMETER);
		  }
		  if (availMagnet) {
			  availableSensors.add(Sensor.TYPE_MAGNETIC_FIELD);
		  } else {
			  notAvailableSensors.add(Sensor.TYPE_MAGNETIC_FIELD);
		  }
		  if (availGyroscope) {
			  availableSensors.add(Sensor.TYPE_GYROSCOPE);
		  } else {
			  notAvailableSensors.add(Sensor.TYPE_GYROSCOPE);
		  }
		  if (availLight) {
			  availableSensors.add(Sensor.TYPE_LIGHT);
		  } else {
			  notAvailableSensors.add(Sensor.TYPE_LIGHT);
		  }
		  if (availGravity) {
			  availableSensors.add(Sensor.TYPE_GRAVITY);
		  } else {
			  notAvailableSensors.add(Sensor.TYPE_GRAVITY);
		  }
		  if (availAmbTemperature) {
			  availableSensors.add(Sensor.TYPE_AMBIENT_TEMPERATURE);
		  } else {
			  notAvailableSensors.add(Sensor.TYPE_AMBIENT_TEMPERATURE);
		  }
		  if (availPressure) {
			  availableSensors.add(Sensor.TYPE_PRESSURE);
		  } else {
			  notAvailableSensors.add(Sensor.TYPE_PRESSURE);
		  }
		  if (availHumidity) {
			  availableSensors.add(Sensor.TYPE_RELATIVE_HUMIDITY);
		  } else {
			  notAvailableSensors.add(Sensor.TYPE_RELATIVE_HUMIDITY);
		  }
		  if (availProximity) {
			  availableSensors.add(Sensor.TYPE_PROXIMITY);
		  } else {
			  notAvailableSensors.add(Sensor.TYPE_PROXIMITY);
		  }
		  if (availLinearAcc) {
			  availableSensors.add(Sensor.TYPE_LINEAR_ACCELERATION);
		  } else {
			  notAvailableSensors.add(Sensor.TYPE_LINEAR_ACCELERATION);
		  }
		  if (availRotVector) {
			  availableSensors.add(Sensor.TYPE_ROTATION_VECTOR);
		  } else {
			  notAvailableSensors.add(Sensor.TYPE_ROTATION_VECTOR);
		  }
		  
		  // Separators are collected in layout order so that separators[k] sits below tvs[k];
		  // enableView, disableView and the trailing-separator loop in onResume rely on that
		  // match.
		  j = 0;
		  separators = new View[NUM_OF_SEPARATORS];
		  separators[j++] = findViewById(R.id.separator1);
		  separators[j++] = findViewById(R.id.separator2);
		  separators[j++] = findViewById(R.id.separator3);
		  separators[j++] = findViewById(R.id.separator4);
		  separators[j++] = findViewById(R.id.separator5);
		  separators[j++] = findViewById(R.id.separator6);
		  separators[j++] = findViewById(R.id.separator7);
		  separators[j++] = findViewById(R.id.separator8);
		  separators[j++] = findViewById(R.id.separator9);
		  separators[j++] = findViewById(R.id.separator10);
		  separators[j++] = findViewById(R.id.separator11);
		  
		  // Example: on a device with only battery, accelerometer and light, the available list is
		  // battery, accelerometer, light, which take slots 0, 1 and 2. The nine others take slots
		  // 3 to 11 in the order they were added.
		  int i = 0;
		  for(final int typeOfSensor : availableSensors) {
			  sparseTvs.put(typeOfSensor, new BindViewRealIndex(tvs[i], i));
			  // Only available sources get a long-press action, which opens SingleSensorActivity
			  // for that type through the "sensortype" extra. Returning true consumes the press,
			  // so no ordinary click follows.
			  tvs[i].setOnLongClickListener(new View.OnLongClickListener() { 
				
				// Holds the type for this slot; each loop pass creates its own listener instance
				// with its own value.
				private int sensorType = typeOfSensor;
				
				@Override
				public boolean onLongClick(View v) {
					Intent intent = new Intent(MainActivity.this, SingleSensorActivity.class);
					intent.putExtra("sensortype", sensorType);
					MainActivity.this.startActivity(intent);
					return true;
				}
			});
			  i++;
		  }
		  // i continues from the last available slot, so absent sources fill the remaining views
		  // from the first free slot onward.
		  for (int notAvailableType : notAvailableSensors) {
			  sparseTvs.put(notAvailableType, new BindViewRealIndex(tvs[i], i));
			  i++;
		  }
	  }
  }
  
  /**
   * sensorType must be one of the twelve keys put in initTvsForSensor; SparseArray.get returns
   * null for any other key, and the chained getTv call would then fail.
   */
  private TextView getTvForSensor(int sensorType) {
	  return sparseTvs.get(sensorType).getTv();
  }
  
  /**
   * getDefaultSensor returns null when the device has no sensor of that type, so each test both
   * stores the sensor and sets its flag. Flags are only ever set true here.
   */
  private void lookForSensors() {
	  if ((mAccelerometer = mSensorManager.getDefaultSensor(
              Sensor.TYPE_ACCELEROMETER)) != null) {
		  availAccelerometer = true;
	  }
	  if ((mAmbTemperature = mSensorManager.getDefaultSensor(
              Sensor.TYPE_AMBIENT_TEMPERATURE)) != null) {
		  availAmbTemperature = true;
	  }
	  if ((mGravity = mSensorManager.getDefaultSensor(
              Sensor.TYPE_GRAVITY)) != null) {
		  availGravity = true;
	  }
	  if ((mGyroscope = mSensorManager.getDefaultSensor(
              Sensor.TYPE_GYROSCOPE)) != null) {
		  availGyroscope = true;
	  }
	  if ((mLight = mSensorManager.getDefaultSensor(
              Sensor.TYPE_LIGHT)) != null) {
		  availLight = true;
	  }
	  if ((mLinearAcc = mSensorManager.getDefaultSensor(
              Sensor.TYPE_LINEAR_ACCELERATION)) != null) {
		  availLinearAcc = true;
	  }
	  if ((mMagnet = mSensorManager.getDefaultSensor(
              Sensor.TYPE_MAGNETIC_FIELD)) != null) {
		  availMagnet = true;
	  }
	  if ((mPressure = mSensorManager.getDefaultSensor(
              Sensor.TYPE_PRESSURE)) != null) {
		  availPressure = true;
	  }
	  if ((mProximity = mSensorManager.getDefaultSensor(
              Sensor.TYPE_PROXIMITY)) != null) {
		  availProximity = true;
	  }
	  if ((mHumidity = mSensorManager.getDefaultSensor(
              Sensor.TYPE_RELATIVE_HUMIDITY)) != null) {
		  availHumidity = true;
	  }
	  if ((mRotVector = mSensorManager.getDefaultSensor(
              Sensor.TYPE_ROTATION_VECTOR)) != null) {
		  availRotVector = true;
	  }
  }
  
  /**
   * Builds an HTML card with the heading and either the placeholder (when text is null) or the
   * given text, then renders it with Html.fromHtml into the battery view. When the battery flag is
   * false, the built card is discarded and a fixed message is shown instead. The other set...Text
   * methods follow the same pattern, and some add a label and unit around the value.
   */
  private void setBatteryText(StringBuilder text) {
	  StringBuilder batteryInfo = new StringBuilder("<body><h3>");
      batteryInfo.append(TEXT_BATTERY);
      batteryInfo.append("</h3>");
      if (text == null) {
      	batteryInfo.append("<p>");
      	batteryInfo.append(INITIAL_SENSOR_TEXT);
      	batteryInfo.append("</p>");
      } else {
      	batteryInfo.append("<p>");
      	batteryInfo.append(text);
      	batteryInfo.append("</p>");
      }
      // The lookup works only because initTvsForSensor has already bound -501 to a view.
      TextView tv = getTvForSensor(-501);
      if (availBattery) {
        tv.setText(Html.fromHtml(batteryInfo.append("</body>").toString()));
      } else {
      	tv.setText(Html.fromHtml("<body><strong>Cannot</strong> read battery status."));
      }
  }
  
  /**
   * Same pattern as setBatteryText; the accelerometer text is inserted as given, without label or
   * unit.
   */
  private void setAccelerometerText(StringBuilder text) {
	  StringBuilder accelerometerInfo = new StringBuilder("<body><h3>");
	  accelerometerInfo.append(TEXT_ACCELEROMETER);
	  accelerometerInfo.append("</h3>");
	  if (text == null) {
		  accelerometerInfo.append("<p>");
		  accelerometerInfo.append(INITIAL_SENSOR_TEXT);
	      accelerometerInfo.append("</p>");
	  } else {
		  accelerometerInfo.append("<p>");
		  accelerometerInfo.append(text);
		  accelerometerInfo.append("</p>");
	  }
	  TextView tv = getTvForSensor(Sensor.TYPE_ACCELEROMETER);
	  if (availAccelerometer) {
		  tv.setText(Html.fromHtml(accelerometerInfo.append("</body>").toString()));
	  } else {
		  tv.setText(Html.fromHtml("<body>Accelerometer is <strong>not available</strong>.</body>"));
	  }
  }
  
  /**
   * Wraps the reading as a bold value followed by a space and the degree-Celsius sign; for
   * example, text "21.5" renders as "Ambient temperature: 21.5 °C".
   */
  private void setAmbTemperatureText(StringBuilder text) {
	  StringBuilder tempInfo = new StringBuilder("<body><h3>");
	  tempInfo.append(TEXT_THERMOMETER);
	  tempInfo.append("</h3>");
	  if (text == null) {
		  tempInfo.append("<p>");
		  tempInfo.append(INITIAL_SENSOR_TEXT);
		  tempInfo.append("</p>");
	  } else {
		  tempInfo.append("<p>Ambient temperature: <strong>");
		  tempInfo.append(text);
		  tempInfo.append(" </strong>\u00B0C</p>");
	  }
	  TextView tv = getTvForSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
	  if (availAmbTemperature) {
		  tv.setText(Html.fromHtml(tempInfo.append("</body>").toString()));
	  } else {
		  tv.setText(Html.fromHtml("<body>Temperature is <strong>not available</strong>.</body>"));
	  }
  }
  
  /**
   * Same pattern; the gravity text is inserted without a label.
   */
  private void setGravityText(StringBuilder text) {
	  StringBuilder gravityInfo = new StringBuilder("<body><h3>");
	  gravityInfo.append(TEXT_GRAVITY);
	  gravityInfo.append("</h3>");
	  if (text == null) {
		  gravityInfo.append("<p>");
		  gravityInfo.append(INITIAL_SENSOR_TEXT);
		  gravityInfo.append("</p>");
	  } else {
		  gravityInfo.append("<p>");
		  gravityInfo.append(text);
		  gravityInfo.append("</p>");
	  }
	  TextView tv = getTvForSensor(Sensor.TYPE_GRAVITY);
	  if (availGravity) {
		  tv.setText(Html.fromHtml(gravityInfo.append("</body>").toString()));
	  } else {
		  tv.setText(Html.fromHtml("<body>Gravity Sensor is <strong>not available</strong>.</body>"));
	  }
  }
  
  /**
   * The gyroscope text goes after a line break that follows the label, so it starts on its own
   * line.
   */
  private void setGyroscopeText(StringBuilder text) {
	  StringBuilder gyroInfo = new StringBuilder("<body><h3>");
	  gyroInfo.append(TEXT_GYROSCOPE);
	  gyroInfo.append("</h3>");
	  if (text == null) {
		  gyroInfo.append("<p>");
		  gyroInfo.append(INITIAL_SENSOR_TEXT);
		  gyroInfo.append("</p>");
	  } else {
		  gyroInfo.append("<p>Angular speed around axis:<br/>");
		  gyroInfo.append(text);
		  gyroInfo.append("</p>");
	  }
	  TextView tv = getTvForSensor(Sensor.TYPE_GYROSCOPE);
	  if (availGyroscope) {
		  tv.setText(Html.fromHtml(gyroInfo.append("</body>").toString()));
	  } else {
		  tv.setText(Html.fromHtml("<body>Gyroscope is <strong>not available</strong>.</body>"));
	  }
  }
  
  /**
   * The light reading is shown in bold with the unit lx appended.
   */
  private void setLightText(StringBuilder text) {
	  StringBuilder lightInfo = new StringBuilder("<body><h3>");
	  lightInfo.append(TEXT_LIGHT);
	  lightInfo.append("</h3>");
	  if (text == null) {
		  lightInfo.append("<p>");
		  lightInfo.append(INITIAL_SENSOR_TEXT);
		  lightInfo.append("</p>");
	  } else {
		  lightInfo.append("<p>Ambient light level: <strong>");
		  lightInfo.append(text);
		  lightInfo.append(" </strong>lx</p>");
	  }
	  TextView tv = getTvForSensor(Sensor.TYPE_LIGHT);
	  if (availLight) {
		  tv.setText(Html.fromHtml(lightInfo.append("</body>").toString()));
	  } else {
		  tv.setText(Html.fromHtml("<body>Light Sensor is <strong>not available</strong>.</body>"));
	  }
  }
  
  /**
   * Same pattern; the linear acceleration text is inserted without a label.
   */
  private void setLinearAccText(StringBuilder text) {
	  StringBuilder linearAccInfo = new StringBuilder("<body><h3>");
	  linearAccInfo.append(TEXT_LINEAR_ACC);
	  linearAccInfo.append("</h3>");
	  if (text == null) {
		  linearAccInfo.append("<p>");
		  linearAccInfo.append(INITIAL_SENSOR_TEXT);
		  linearAccInfo.append("</p>");
	  } else {
		  linearAccInfo.append("<p>");
		  linearAccInfo.append(text);
		  linearAccInfo.append("</p>");
	  }
	  TextView tv = getTvForSensor(Sensor.TYPE_LINEAR_ACCELERATION);
	  if (availLinearAcc) {
		  tv.setText(Html.fromHtml(linearAccInfo.append("</body>").toString()));
	  } else {
		  tv.setText(Html.fromHtml("<body>Linear Acceleration is <strong>not available</strong></body>."));
	  }
  }
  
  /**
   * The magnetic field text is placed on a line below its label.
   */
  private void setMagnetText(StringBuilder text) {
	  StringBuilder magnetInfo = new StringBuilder("<body><h3>");
	  magnetInfo.append(TEXT_MAGNETOMETER);
	  magnetInfo.append("</h3>");
	  if (text == null) {
		  magnetInfo.append("<p>");
		  magnetInfo.append(INITIAL_SENSOR_TEXT);
		  magnetInfo.append("</p>");
	  } else {
		  magnetInfo.append("<p>Ambient magnetic field:<br/>");
		  magnetInfo.append(text);
		  magnetInfo.append("</p>");
	  }
	  TextView tv = getTvForSensor(Sensor.TYPE_MAGNETIC_FIELD);
	  if (availMagnet) {
		  tv.setText(Html.fromHtml(magnetInfo.append("</body>").toString()));
	  } else {
		  tv.setText(Html.fromHtml("<body>Magnetometer is <strong>not available</strong>.</body>"));
	  }
  }
  
  /**
   * Pressure is shown in bold with hPa appended.
   */
  private void setPressureText(StringBuilder text) {
	  StringBuilder pressInfo = new StringBuilder("<body><h3>");
	  pressInfo.append(TEXT_PRESSURE);
	  pressInfo.append("</h3>");
	  if (text == null) {
		  pressInfo.append("<p>");
		  pressInfo.append(INITIAL_SENSOR_TEXT);
		  pressInfo.append("</p>");
	  } else {
		  pressInfo.append("<p>Pressure: <strong>");
		  pressInfo.append(text);
		  pressInfo.append(" </strong>hPa</p>");
	  }
	  TextView tv = getTvForSensor(Sensor.TYPE_PRESSURE);
	  if (availPressure) {
		  tv.setText(Html.fromHtml(pressInfo.append("</body>").toString()));
	  } else {
		  tv.setText(Html.fromHtml("<body>Pressure Sensor is <strong>not available</strong>.</body>"));
	  }
  }
  
  /**
   * The proximity text follows its label on the same line, with no unit added.
   */
  private void setProximityText(StringBuilder text) {
	  StringBuilder proxInfo = new StringBuilder("<body><h3>");
	  proxInfo.append(TEXT_PROXIMITY);
	  proxInfo.append("</h3>");
	  if (text == null) {
		  proxInfo.append("<p>");
		  proxInfo.append(INITIAL_SENSOR_TEXT);
		  proxInfo.append("</p>");
	  } else {
		  proxInfo.append("<p>Proximity: ");
		  proxInfo.append(text);
		  proxInfo.append("</p>");
	  }
	  TextView tv = getTvForSensor(Sensor.TYPE_PROXIMITY);
	  if (availProximity) {
		  tv.setText(Html.fromHtml(proxInfo.append("</body>").toString()));
	  } else {
		  tv.setText(Html.fromHtml("<body>Proximity Sensor is <strong>not available</strong>.</body>"));
	  }
  }
  
  /**
   * Humidity is shown in bold, followed by a percent sign.
   */
  private void setHumidityText(StringBuilder text) {
	  StringBuilder humInfo = new StringBuilder("<body><h3>");
	  humInfo.append(TEXT_HUMIDITY);
	  humInfo.append("</h3>");
	  if (text == null) {
		  humInfo.append("<p>");
		  humInfo.append(INITIAL_SENSOR_TEXT);
		  humInfo.append("</p>");
	  } else {
		  humInfo.append("<p>Relative humidity: <strong>");
		  humInfo.append(text);
		  humInfo.append(" </strong>%</p>");
	  }
	  TextView tv = getTvForSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
	  if (availHumidity) {
		  tv.setText(Html.fromHtml(humInfo.append("</body>").toString()));
	  } else {
		  tv.setText(Html.fromHtml("Humidity Sensor is <strong>not available</strong>.</body>"));
	  }
  }
  
  /**
   * Same pattern; the rotation vector text is inserted without a label.
   */
  private void setRotVectorText(StringBuilder text) {
	  StringBuilder rotVectorInfo = new StringBuilder("<body><h3>");
	  rotVectorInfo.append(TEXT_ROT_VECTOR);
	  rotVectorInfo.append("</h3>");
	  if (text == null) {
		  rotVectorInfo.append("<p>");
		  rotVectorInfo.append(INITIAL_SENSOR_TEXT);
		  rotVectorInfo.append("</p>");
	  } else {
		  rotVectorInfo.append("<p>");
		  rotVectorInfo.append(text);
		  rotVectorInfo.append("</p>");
	  }
	  TextView tv = getTvForSensor(Sensor.TYPE_ROTATION_VECTOR);
	  if (availRotVector) {
		  tv.setText(Html.fromHtml(rotVectorInfo.append("</body>").toString()));
	  } else {
		  tv.setText(Html.fromHtml("Rotation Vector is <strong>not available</strong>.</body>"));
	  }
  }

  /**
   * The order in onCreate matters. The texts, the sensor check and the view binding come before
   * the first cards, since initTvsForSensor reads the avail flags and the setters need both the
   * texts and the bindings; only then does every view get its initial card.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // The ad request comes from AdTestDevices.getAdRequest(); loading starts at once and does not
    // depend on sensor setup.
    adView = (AdView) findViewById(R.id.adView);
    adView.loadAd(AdTestDevices.getAdRequest());

    mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    // Battery receiver: ignores broadcasts while the screen is off. Otherwise it formats level,
    // scale, temperature and voltage through SensorsHelper, or shows NO_BATTERY when the intent
    // says no battery is present.
    batteryData = new BroadcastReceiver() { @Override
      public void onReceive(Context context, Intent intent) {
        if (MainActivity.this.screenOff) {
          return;
        }
        if (intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT,
            false)) {
          // Any extra missing from the intent arrives as -1 and is passed to SensorsHelper
          // unchanged.
          int maxLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
          int level =  intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
          int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
          int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
          setBatteryText(SensorsHelper.handleBatteryChanged(level, temperature, voltage,
            maxLevel));
        } else {
          setBatteryText(NO_BATTERY);
        }
      }
    };
    // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it in onResume delivers the
    // latest battery state at once rather than waiting for the next change.
    batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // batteryData was just assigned a new instance, so this test holds and availBattery is true by
    // the time initTvsForSensor reads it. The battery is therefore added first to the available
    // list and takes slot 0.
    if (batteryData != null) {
      availBattery = true;
    }
    
    // One receiver handles both screen actions; it is registered in onResume and unregistered in
    // onPause.
    screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
    screenReceiver = new ScreenReceiver();
    
    initTexts();
    lookForSensors();
    initTvsForSensor();
    // The preferences are read only in onResume, which runs after onCreate returns.
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Passing null gives each available source the placeholder card and each absent one its
    // not-available message until data arrives.
    setBatteryText(null);
    setAccelerometerText(null);
    setAmbTemperatureText(null);
    setGravityText(null);
    setGyroscopeText(null);
    setLightText(null);
    setLinearAccText(null);
    setMagnetText(null);
    setPressureText(null);
    setProximityText(null);
    setHumidityText(null);
    setRotVectorText(null);
  }

  /**
   * Every resume rebuilds the whole visible state. Each of the twelve sources ends in exactly one
   * of three outcomes: listened to and shown, shown as absent, or hidden. Every view and separator
   * is therefore set afresh, and nothing hidden on an earlier resume stays hidden unless it
   * should.
   */
  @Override
  protected void onResume() {
    super.onResume();
    
    // Balanced by the unconditional unregisterReceiver in onPause. A screen change while paused
    // never reached the receiver, so the flag is read afresh here.
    screenOff = !((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();
    // Registered before any sensor listener, so screen changes during this resume are already
    // tracked.
    registerReceiver(screenReceiver, screenFilter);
    // Defaults are only_avail off and every source on, so without saved preferences all twelve
    // views are shown.
    onlyAvail = preferences.getBoolean("only_avail", false);
    useBattery = preferences.getBoolean("use_battery", true);
    useAccelerometer = preferences.getBoolean("use_accelerometer", true);
    useGravity = preferences.getBoolean("use_gravity", true);
    useGyroscope = preferences.getBoolean("use_gyroscope", true);
    useHumidity = preferences.getBoolean("use_humidity", true);
    useLight = preferences.getBoolean("use_light", true);
    useLinearAcc = preferences.getBoolean("use_linear_acc", true);
    usePressure = preferences.getBoolean("use_pressure", true);
    useMagnet = preferences.getBoolean("use_magnetometer", true);
    useProximity = preferences.getBoolean("use_proximity", true);
    useRotVector = preferences.getBoolean("use_rot_vector", true);
    useAmbTemperature = preferences.getBoolean("use_thermometer", true);
    // Counts the views left visible; it is compared with NUM_OF_SENSORS below to decide whether a
    // trailing separator must be hidden.
    int displayedSensors = 0;
    
    // selected: some device is chosen; avail: some chosen device is available
    boolean selected = false;
    boolean avail = false;
    // Per-source pattern: if present and chosen, listen and show; if not chosen, hide; if chosen
    // but absent, hide when onlyAvail is set and otherwise show the not-available card. Only the
    // first case sets avail.
    if (availBattery && useBattery) {
    	// This registration stays paired with the identical condition in onPause, which
    	// unregisters the receiver; the flags it tests do not change between the two calls.
    	registerReceiver(batteryData, batteryFilter);
    	enableView(-501);
    	selected = true;
    	avail = true;
    	displayedSensors++;
    } else if (!useBattery) {
    	disableView(-501);
    } else if (onlyAvail) {
    	disableView(-501);
    	selected = true;
    } else {
    	enableView(-501);
    	selected = true;
    	displayedSensors++;
    }
    // The accelerometer follows the same three-way pattern as the battery, with a sensor listener
    // instead of a receiver; each sensor below repeats it.
    if (availAccelerometer && useAccelerometer) {
      // SENSOR_DELAY_NORMAL is the slowest of the standard rates; each event it delivers rebuilds
      // and re-renders a full HTML card.
      mSensorManager.registerListener(this, mAccelerometer,
          SensorManager.SENSOR_DELAY_NORMAL);
      enableView(Sensor.TYPE_ACCELEROMETER);
      selected = true;
      avail = true;
      displayedSensors++;
      
    } else if (useAccelerometer) {
    	selected = true;
    	if (onlyAvail) {
    		disableView(Sensor.TYPE_ACCELEROMETER);
    	} else {
    		enableView(Sensor.TYPE_ACCELEROMETER);
    		displayedSensors++;
    	}
    } else {
    	disableView(Sensor.TYPE_ACCELEROMETER);
    }
    if (availAmbTemperature && useAmbTemperature) {
      mSensorManager.registerListener(this, mAmbTemperature,
        SensorManager.SENSOR_DELAY_NORMAL);
      enableView(Sensor.TYPE_AMBIENT_TEMPERATURE);
      displayedSensors++;
      selected = true;
      avail = true;
    } else if (useAmbTemperature) {
        selected = true;
        if (onlyAvail) {
      	  disableView(Sensor.TYPE_AMBIENT_TEMPERATURE);
        } else {
      	  enableView(Sensor.TYPE_AMBIENT_TEMPERATURE);
      	  displayedSensors++;
        }
      } else {
      	disableView(Sensor.TYPE_AMBIENT_TEMPERATURE);
      }
    if (availGravity && useGravity) {
      mSensorManager.registerListener(this, mGravity,
        SensorManager.SENSOR_DELAY_NORMAL);
      enableView(Sensor.TYPE_GRAVITY);
      displayedSensors++;
      selected = true;
      avail = true;
    } else if (useGravity) {
    	selected = true;
    	if (onlyAvail) {
    		disableView(Sensor.TYPE_GRAVITY);
    	} else {
    		enableView(Sensor.TYPE_GRAVITY);
    		displayedSensors++;
    	}
    } else {
    	disableView(Sensor.TYPE_GRAVITY);
    }
    if (availGyroscope && useGyroscope) {
      mSensorManager.registerListener(this, mGyroscope,
        SensorManager.SENSOR_DELAY_NORMAL);
      enableView(Sensor.TYPE_GYROSCOPE);
      displayedSensors++;
      selected = true;
      avail = true;
    } else if (useGyroscope) {
    	selected = true;
    	if (onlyAvail) {
    		disableView(Sensor.TYPE_GYROSCOPE);
    	} else {
    		enableView(Sensor.TYPE_GYROSCOPE);
    		displayedSensors++;
    	}
    } else {
    	disableView(Sensor.TYPE_GYROSCOPE);
    }
    if (availLight && useLight) {
      mSensorManager.registerListener(this, mLight,
        SensorManager.SENSOR_DELAY_NORMAL);
      enableView(Sensor.TYPE_LIGHT);
      displayedSensors++;
      selected = true;
      avail = true;
    } else if (useLight) {
    	selected = true;
    	if (onlyAvail) {
    		disableView(Sensor.TYPE_LIGHT);
    	} else {
    		enableView(Sensor.TYPE_LIGHT);
    		displayedSensors++;
    	}
    } else {
    	disableView(Sensor.TYPE_LIGHT);
    }
    if (availLinearAcc && useLinearAcc) {
      mSensorManager.registerListener(this, mLinearAcc,
        SensorManager.SENSOR_DELAY_NORMAL);
      enableView(Sensor.TYPE_LINEAR_ACCELERATION);
      displayedSensors++;
      selected = true;
      avail = true;
    } else if (useLinearAcc) {
    	selected = true;
    	if (onlyAvail) {
    		disableView(Sensor.TYPE_LINEAR_ACCELERATION);
    	} else {
    		enableView(Sensor.TYPE_LINEAR_ACCELERATION);
    		displayedSensors++;
    	}
    } else {
    	disableView(Sensor.TYPE_LINEAR_ACCELERATION);
    }
    if (availMagnet && useMagnet) {
      mSensorManager.registerListener(this, mMagnet,
        SensorManager.SENSOR_DELAY_NORMAL);
      enableView(Sensor.TYPE_MAGNETIC_FIELD);
      displayedSensors++;
      selected = true;
      avail = true;
    } else if (useMagnet) {
    	selected = true;
    	if (onlyAvail) {
    		disableView(Sensor.TYPE_MAGNETIC_FIELD);
    	} else {
    		enableView(Sensor.TYPE_MAGNETIC_FIELD);
    		displayedSensors++;
    	} 
    } else {
    	disableView(Sensor.TYPE_MAGNETIC_FIELD);
    }
    if (availPressure && usePressure) {
      mSensorManager.registerListener(this, mPressure,
        SensorManager.SENSOR_DELAY_NORMAL);
      enableView(Sensor.TYPE_PRESSURE);
      displayedSensors++;
      selected = true;
      avail = true;
    } else if (usePressure) {
    	selected = true;
    	if (onlyAvail) {
    		disableView(Sensor.TYPE_PRESSURE);
    	} else {
    		enableView(Sensor.TYPE_PRESSURE);
    		displayedSensors++;
    	}
    } else {
    	disableView(Sensor.TYPE_PRESSURE);
    }
    if (availProximity && useProximity) {
      mSensorManager.registerListener(this, mProximity,
        SensorManager.SENSOR_DELAY_NORMAL);
      enableView(Sensor.TYPE_PROXIMITY);
      displayedSensors++;
      selected = true;
      avail = true;
    } else if (useProximity) {
    	selected = true;
    	if (onlyAvail) {
    		disableView(Sensor.TYPE_PROXIMITY);
    	} else {
    		enableView(Sensor.TYPE_PROXIMITY);
    		displayedSensors++;
    	}
    } else {
    	disableView(Sensor.TYPE_PROXIMITY);
    }
    if (availHumidity && useHumidity) {
      mSensorManager.registerListener(this, mHumidity,
        SensorManager.SENSOR_DELAY_NORMAL);
      enableView(Sensor.TYPE_RELATIVE_HUMIDITY);
      displayedSensors++;
      selected = true;
      avail = true;
    } else if (useHumidity) {
    	selected = true;
    	if (onlyAvail) {
    		disableView(Sensor.TYPE_RELATIVE_HUMIDITY);
    	} else {
    		enableView(Sensor.TYPE_RELATIVE_HUMIDITY);
    		displayedSensors++;
    	}
    } else {
    	disableView(Sensor.TYPE_RELATIVE_HUMIDITY);
    }
    if (availRotVector && useRotVector) {
      mSensorManager.registerListener(this, mRotVector,
        SensorManager.SENSOR_DELAY_NORMAL);
      enableView(Sensor.TYPE_ROTATION_VECTOR);
      displayedSensors++;
      selected = true;
      avail = true;
    } else if (useRotVector) {
    	selected = true;
    	if (onlyAvail) {
    		disableView(Sensor.TYPE_ROTATION_VECTOR);
    	} else {
    		enableView(Sensor.TYPE_ROTATION_VECTOR);
    		displayedSensors++;
    	}
    } else {
    	disableView(Sensor.TYPE_ROTATION_VECTOR);
    }
    
    // avail is only ever set together with selected, so this first branch runs exactly when no
    // source is chosen in the preferences.
    if (!selected && !avail) {
    	setTextForNoAvail("No device is selected. Change your preferences.");
    } else if (!avail && onlyAvail) {
    	// Reached when something is chosen but none of it is present while absent sources are
    	// hidden, so at this point every view is gone.
    	setTextForNoAvail("None of selected devices is available.");
    } else if (displayedSensors < NUM_OF_SENSORS) {
    	// hide the separator below the last visible view
    	for (int j = tvs.length -1; j >= 0; j--) {
    		// Example: with only battery, accelerometer and light shown in slots 0 to 2, j stops
    		// at 2 and separator 2 is hidden. The bounds check is needed because slot 11 has no
    		// separator.
    		if (tvs[j].getVisibility() != View.GONE) {
    			if (j < separators.length) {
    				separators[j].setVisibility(View.GONE);
    			}
    			break;
    		}
    	}
    }
  }
  
  /**
   * Shows the view bound to sensorType and the separator in the same slot; the last slot has no
   * separator, so an index at or above NUM_OF_SEPARATORS skips that step.
   */
  private void enableView(int sensorType) {
	  BindViewRealIndex tvWithIndex = sparseTvs.get(sensorType);
	  TextView tv = tvWithIndex.getTv();
	  tv.setVisibility(View.VISIBLE);
	  int index = tvWithIndex.getIndex();
	  if (index < NUM_OF_SEPARATORS) {
		  separators[index].setVisibility(View.VISIBLE);
	  }
  }
  
  /**
   * Mirror of enableView: hides the view and the separator in its slot.
   */
  private void disableView(int sensorType) {
	  BindViewRealIndex tvWithIndex = sparseTvs.get(sensorType);
	  TextView tv = tvWithIndex.getTv();
	  tv.setVisibility(View.GONE);
	  int index = tvWithIndex.getIndex();
	  if (index < NUM_OF_SEPARATORS) {
		  separators[index].setVisibility(View.GONE);
	  }
  }
  
  /**
   * SparseArray keeps its keys in ascending order, so valueAt(0) is the entry with the smallest
   * key, -501. The message therefore goes into the battery's view, which is made visible even if
   * onResume hid it.
   */
  private void setTextForNoAvail(String text) {
	  TextView tv = sparseTvs.valueAt(0).getTv();
	  tv.setVisibility(View.VISIBLE);
	  tv.setText(text);
   }

  /**
   * Inflates the activity_main menu, whose items are handled in onOptionsItemSelected.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.activity_main, menu);
    return true;
  }
  
  @Override
  public void onSensorChanged(SensorEvent sensorEvent) {
	// Readings are dropped while the screen is off; each view keeps its last card until the first
	// event after the screen turns on again.
	if (screenOff) {
		return;
	}
	// Only registered sensor types reach this switch. Each case formats the event through
	// SensorsHelper and passes the text to the matching setter, and any other type leaves the
	// views unchanged.
	switch (sensorEvent.sensor.getType()) {
    case Sensor.TYPE_ACCELEROMETER:
    	setAccelerometerText(
    			SensorsHelper.handleAccelerometerEvent(sensorEvent));
        break;
    case Sensor.TYPE_AMBIENT_TEMPERATURE:
	    setAmbTemperatureText(
	        SensorsHelper.handleAmbTemperatureEvent(sensorEvent));
	    break;
    case Sensor.TYPE_GRAVITY:
    	setGravityText(SensorsHelper.handleGravityEvent(sensorEvent));
        break;
    case Sensor.TYPE_GYROSCOPE:
    	setGyroscopeText(SensorsHelper.handleGyroscopeEvent(sensorEvent));
        break;
    case Sensor.TYPE_LIGHT:
    	setLightText(SensorsHelper.handleLightEvent(sensorEvent));
        break;
    case Sensor.TYPE_RELATIVE_HUMIDITY:
    	setHumidityText(SensorsHelper.handleHumidityEvent(sensorEvent));
    	break;
    case Sensor.TYPE_LINEAR_ACCELERATION:
    	setLinearAccText(SensorsHelper.handleLinearAccEvent(sensorEvent));
        break;
    case Sensor.TYPE_MAGNETIC_FIELD:
    	setMagnetText(SensorsHelper.handleMagnetEvent(sensorEvent));
        break;
    case Sensor.TYPE_PRESSURE:
    	setPressureText(SensorsHelper.handlePressureEvent(sensorEvent));
        break;
    case Sensor.TYPE_PROXIMITY:
    	setProximityText(SensorsHelper.handleProximityEvent(sensorEvent));
        break;
    case Sensor.TYPE_ROTATION_VECTOR:
    	setRotVectorText(SensorsHelper.handleRotVectorEvent(sensorEvent));
        break;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // This one call removes the listener from every sensor registered in onResume.
    mSensorManager.unregisterListener(this);
    if (availBattery && useBattery) {
    	unregisterReceiver(batteryData);
    }
    
    // It is registered unconditionally in onResume, so it is unregistered unconditionally here;
    // screenOff is read afresh on the next resume.
    unregisterReceiver(screenReceiver);
  }

  /**
   * Required by SensorEventListener; accuracy changes are ignored and readings are shown as they
   * arrive.
   */
  @Override
  public void onAccuracyChanged(Sensor sensor, int i) {
    // do nothing
  }
  
  /**
   * Copies the text of every view that is not GONE, in slot order, separated by blank lines.
   * getText returns the rendered HTML, and appending it to a StringBuilder keeps only its
   * characters, so the clipboard gets plain text. The 512 is only an initial capacity, and the
   * builder grows as needed.
   */
  private void textToClipboard() {
    StringBuilder sb = new StringBuilder(512);
    for (TextView tv : tvs) {
    	if (tv.getVisibility() != View.GONE) {
    		sb.append(tv.getText());
    		sb.append("\n\n");
    	}
    }
    ClipboardManager clipboard =
        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("Sensor Tester", sb.toString());
    clipboard.setPrimaryClip(clip);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each handled item returns true to mark the event consumed; any other item goes to the
    // superclass.
    switch (item.getItemId()) {
      case R.id.menu_settings:
          startActivity(new Intent(this, PreferencesActivity.class));
          return true;
      case R.id.menu_about:
        startActivity(new Intent(this, AboutActivity.class));
        return true;
      // finish ends this activity only; onPause still runs and removes the listeners and
      // receivers.
      case R.id.menu_quit:
        finish();
        return true;
      case R.id.menu_clipboard:
        textToClipboard();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Keeps screenOff in step with the screen's state for the activity; any other action leaves the
   * flag unchanged.
   */
  private class ScreenReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
          if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
             screenOff = true;
          } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
             screenOff = false;
          }
      }

  }
}
