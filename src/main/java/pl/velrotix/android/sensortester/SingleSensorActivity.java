/*
 * Shows live readings and hardware details for one sensor, or for the battery, picked by an
 * integer passed in the launching intent under "sensortype". onCreate loads the localized strings,
 * finds the views, builds a battery receiver and looks up the default sensor for that type,
 * writing a placeholder heading. onResume registers either the receiver or the sensor listener,
 * and onPause undoes whichever one was registered, so both rely on the sensorType fixed in
 * onCreate. Each sensor event or battery broadcast is turned into an HTML fragment and rendered
 * with Html.fromHtml into tvReading for current values and tvInfo for details. The options menu
 * can copy both texts to the clipboard or open other screens.
 */
package pl.velrotix.android.sensortester;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import pl.velrotix.android.sensortester.ads.AdTestDevices;

public class SingleSensorActivity extends Activity implements
		SensorEventListener {

	private SensorManager mSensorManager;
	/**
	 * Holds the heading plus the latest reading; every setter below replaces its whole text, so
	 * only the most recent event is ever shown.
	 */
	private TextView tvReading;
	/**
	 * Holds the detail block, filled by setDetailedSensorText or setDetailedBatteryText; the
	 * battery receiver clears it when no battery is present.
	 */
	private TextView tvInfo;
	/**
	 * Default sensor for sensorType. It stays null in battery mode, for types the onCreate switch
	 * does not list, or when the device has no such sensor, and onResume checks for null before
	 * registering.
	 */
	private Sensor sensor;
	/** The banner ad view. */
	private AdView adView;
	/** The requested sensor type. */
	private int sensorType;

	/**
	 * Created in onCreate and registered with the system only when sensorType is -501, the battery
	 * case.
	 */
	BroadcastReceiver batteryData;
	/**
	 * Matches battery-change broadcasts; paired with batteryData in onResume.
	 */
	IntentFilter batteryFilter;

	/** Keys of the battery info map */
	private static final String HEALTH = "HEALTH", PLUGGED = "PLUGGED",
			STATUS = "STATUS", TECHNOLOGY = "TECHNOLOGY";

	/** Defines a StringBuilder with a message about device's lack of baterry */
	private StringBuilder NO_BATTERY = new StringBuilder();

	// STRINGS FOR SINGLE ACTIVITY MODE
	/** The string initialize sensor reading. */
	private String TEXT_SENS_INIT;
	/** The string for sensor reading. */
	private String TEXT_BATTERY;
	/** The string for sensor reading. */
	private String TEXT_ACCELEROMETER;
	/** The string for sensor reading. */
	private String TEXT_THERMOMETER;
	/** The string for sensor reading. */
	private String TEXT_GRAVITY;
	/** The string for sensor reading. */
	private String TEXT_GYROSCOPE;
	/** The string for sensor reading. */
	private String TEXT_LIGHT;
	/** The string for sensor reading. */
	private String TEXT_LINEAR_ACC;
	/** The string for sensor reading. */
	private String TEXT_MAGNETOMETER;
	/** The string for sensor reading. */
	private String TEXT_PRESSURE;
	/** The string for sensor reading. */
	private String TEXT_PROXIMITY;
	/** The string for sensor reading. */
	private String TEXT_HUMIDITY;
	/** The string for sensor reading. */
	private String TEXT_ROT_VECTOR;
	/** The string for sensor reading. */
	private String TEXT_DETAILS;
	/** The string for sensor reading. */
	private String DETAIL_UNDEFINED_1;
	/** The string for sensor reading. */
	private String DETAIL_VENDOR;
	/** The string for sensor reading. */
	private String DETAIL_VERSION;
	/** The string for sensor reading. */
	private String DETAIL_RANGE;
	/** The string for sensor reading. */
	private String DETAIL_UNDEFINED_2;
	/** The string for sensor reading. */
	private String DETAIL_RESOLUTION;
	/** The string for sensor reading. */
	private String DETAIL_DELAY;
	/** The string for sensor reading. */
	private String DETAIL_DELAY_CH;
	/** The string for sensor reading. */
	private String DETAIL_POWER;
	/** The string for sensor reading. */
	private String DETAIL_NAME;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_TECH;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_PLUGGED;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_PLUGGED_USB;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_PLUGGED_AC;
	/** The string for battery reading. */
	private String DETAIL_NO;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_HEALTH_COLD;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_HEALTH_DEAD;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_HEALTH_GOOD;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_HEALTH_OVERVOLTAGE;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_HEALTH_OVERHEAT;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_HEALTH_UNKNOWN;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_HEALTH_UNSPECIFIED;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_STATUS_CHARGING;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_STATUS_DISCHARGING;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_STATUS_FULL;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_STATUS_NOTCHARGING;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_STATUS_UNKNOWN;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_HEALTH;
	/** The string for battery reading. */
	private String DETAIL_BATTERY_STATUS;

	/**
	 * Accuracy changes are ignored; the screen only shows values.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// do nothing
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The listener is registered for a single sensor, so this type test is a guard that drops
		// any event whose type differs from the requested one.
		int type = event.sensor.getType();
		if (type != sensorType) {
			return;
		} else {
			// Each case passes the event to a SensorsHelper formatter, and the returned
			// StringBuilder is wrapped by the matching setter, which renders heading plus data
			// into tvReading.
			switch (type) {
			case Sensor.TYPE_ACCELEROMETER:
				setAccelerometerText(SensorsHelper.handleAccelerometerEvent(event));
				break;
			case Sensor.TYPE_AMBIENT_TEMPERATURE:
				setAmbTemperatureText(SensorsHelper.handleAmbTemperatureEvent(event));
				break;
			case Sensor.TYPE_GRAVITY:
				setGravityText(SensorsHelper.handleGravityEvent(event));
				break;
			case Sensor.TYPE_GYROSCOPE:
				setGyroscopeText(SensorsHelper.handleGyroscopeEvent(event));
				break;
			case Sensor.TYPE_LIGHT:
				setLightText(SensorsHelper.handleLightEvent(event));
				break;
			case Sensor.TYPE_LINEAR_ACCELERATION:
				setLinearAccText(SensorsHelper.handleLinearAccEvent(event));
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				setMagnetText(SensorsHelper.handleMagnetEvent(event));
				break;
			case Sensor.TYPE_PRESSURE:
				setPressureText(SensorsHelper.handlePressureEvent(event));
				break;
			case Sensor.TYPE_PROXIMITY:
				setProximityText(SensorsHelper.handleProximityEvent(event));
				break;
			case Sensor.TYPE_RELATIVE_HUMIDITY:
				setHumidityText(SensorsHelper.handleHumidityEvent(event));
				break;
			case Sensor.TYPE_ROTATION_VECTOR:
				setRotVectorText(SensorsHelper.handleRotVectorEvent(event));
				break;

			// A type not listed here gets no reading update, and the placeholder set in onCreate
			// (if any) remains.
			default:
				break;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The string fields must be loaded before setInitialText runs, and the views must be found
		// before it writes to tvReading; the steps below keep that order.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singlesensor);
		
		// NO_BATTERY is filled once per activity instance here and reused each time a broadcast
		// reports no battery.
		NO_BATTERY.append(getString(R.string.no_battery));
		initTextsForActivity();

		// The extra is unboxed to int. This value drives the onCreate switch, the event filter,
		// the onResume and onPause branches and getSensorUnit.
		this.sensorType = (Integer) getIntent().getSerializableExtra(
				"sensortype");

		tvReading = (TextView) findViewById(R.id.textSingleReading);
		tvInfo = (TextView) findViewById(R.id.textSingleInfo);
		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView1);
		// The ad request is built by AdTestDevices and loaded once, when the activity is created.
		adView.loadAd(AdTestDevices.getAdRequest());

		// Get an instance of the SensorManager
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Declare battery listener to receive battery change
		batteryData = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// EXTRA_PRESENT defaults to false when missing, so a broadcast without it takes
				// the no-battery branch: NO_BATTERY in tvReading and an empty tvInfo.
				if (intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)) {

					// Each numeric extra falls back to -1 when absent. Scale is read first but is
					// passed last to handleBatteryChanged, after level, temperature and voltage.
					int scale = intent.getIntExtra(
							BatteryManager.EXTRA_SCALE, -1);
					int level = intent.getIntExtra(
							BatteryManager.EXTRA_LEVEL, -1);
					int temp = intent.getIntExtra(
							BatteryManager.EXTRA_TEMPERATURE, -1);
					int volt = intent.getIntExtra(
							BatteryManager.EXTRA_VOLTAGE, -1);

					setBatteryText(SensorsHelper.handleBatteryChanged(level, temp, volt,
							scale));

					// Integer values and the technology String are boxed into a map keyed by the
					// HEALTH, PLUGGED, STATUS and TECHNOLOGY constants; setDetailedBatteryText
					// reads the same keys and maps any null back to a default.
					Map<String, Object> batteryInfo = new HashMap<String, Object>();
					batteryInfo.put(HEALTH,
							intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1));
					batteryInfo.put(PLUGGED,
							intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
					batteryInfo.put(STATUS,
							intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1));
					batteryInfo.put(TECHNOLOGY,
							intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));

					setDetailedBatteryText(batteryInfo);
				} else {
					setBatteryText(NO_BATTERY);
					tvInfo.setText("");
				}

			}
		};

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it in onResume delivers
		// the current battery state at once rather than waiting for the next change.
		batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

		// -501 takes the battery path with no sensor lookup. Every other listed type asks for the
		// default sensor, which can be null on devices lacking it. The heading is written with the
		// TEXT_SENS_INIT line, which stays until the first reading replaces it. An unlisted type
		// leaves sensor null and tvReading as laid out.
		switch (sensorType) {
		case -501:
			setInitialText(TEXT_BATTERY);
			break;
		case Sensor.TYPE_ACCELEROMETER:
			sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			setInitialText(TEXT_ACCELEROMETER);
			break;
		case Sensor.TYPE_AMBIENT_TEMPERATURE:
			sensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
			setInitialText(TEXT_THERMOMETER);
			break;
		case Sensor.TYPE_GRAVITY:
			sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
			setInitialText(TEXT_GRAVITY);
			break;
		case Sensor.TYPE_GYROSCOPE:
			sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			setInitialText(TEXT_GYROSCOPE);
			break;
		case Sensor.TYPE_LIGHT:
			sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			setInitialText(TEXT_LIGHT);
			break;
		case Sensor.TYPE_LINEAR_ACCELERATION:
			sensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
			setInitialText(TEXT_LINEAR_ACC);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			setInitialText(TEXT_MAGNETOMETER);
			break;
		case Sensor.TYPE_PRESSURE:
			sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			setInitialText(TEXT_PRESSURE);
			break;
		case Sensor.TYPE_PROXIMITY:
			sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			setInitialText(TEXT_PROXIMITY);
			break;
		case Sensor.TYPE_RELATIVE_HUMIDITY:
			sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
			setInitialText(TEXT_HUMIDITY);
			break;
		case Sensor.TYPE_ROTATION_VECTOR:
			sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			setInitialText(TEXT_ROT_VECTOR);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Sets text variables for multi-language support.
	 */
	private void initTextsForActivity() {
		// Each field is read once from resources in the current locale; every text builder in this
		// class reads these fields, so this must run before any of them.
		TEXT_SENS_INIT = getString(R.string.text_sens_init);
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
		TEXT_DETAILS = getString(R.string.text_details);
		DETAIL_UNDEFINED_1 = getString(R.string.detail_undefined_1);
		DETAIL_VENDOR = getString(R.string.detail_vendor);
		DETAIL_VERSION = getString(R.string.detail_version);
		DETAIL_RANGE = getString(R.string.detail_range);
		DETAIL_UNDEFINED_2 = getString(R.string.detail_undefined_2);
		DETAIL_RESOLUTION = getString(R.string.detail_resolution);
		DETAIL_DELAY = getString(R.string.detail_delay);
		DETAIL_DELAY_CH = getString(R.string.detail_delay_ch);
		DETAIL_POWER = getString(R.string.detail_power);
		DETAIL_NAME = getString(R.string.detail_name);
		DETAIL_BATTERY_TECH = getString(R.string.detail_battery_tech);
		DETAIL_BATTERY_PLUGGED = getString(R.string.detail_battery_plugged);
		DETAIL_BATTERY_PLUGGED_USB = getString(R.string.detail_battery_plugged_usb);
		DETAIL_BATTERY_PLUGGED_AC = getString(R.string.detail_battery_plugged_ac);
		DETAIL_NO = getString(R.string.detail_no);
		DETAIL_BATTERY_HEALTH_COLD = getString(R.string.detail_battery_health_cold);
		DETAIL_BATTERY_HEALTH_DEAD = getString(R.string.detail_battery_health_dead);
		DETAIL_BATTERY_HEALTH_GOOD = getString(R.string.detail_battery_health_good);
		DETAIL_BATTERY_HEALTH_OVERVOLTAGE = getString(R.string.detail_battery_health_overvoltage);
		DETAIL_BATTERY_HEALTH_OVERHEAT = getString(R.string.detail_battery_health_overheat);
		DETAIL_BATTERY_HEALTH_UNKNOWN = getString(R.string.detail_battery_health_unknown);
		DETAIL_BATTERY_HEALTH_UNSPECIFIED = getString(R.string.detail_battery_health_unspecified);
		DETAIL_BATTERY_STATUS_CHARGING = getString(R.string.detail_battery_status_charging);
		DETAIL_BATTERY_STATUS_DISCHARGING = getString(R.string.detail_battery_status_discharging);
		DETAIL_BATTERY_STATUS_FULL = getString(R.string.detail_battery_status_full);
		DETAIL_BATTERY_STATUS_NOTCHARGING = getString(R.string.detail_battery_status_notcharging);
		DETAIL_BATTERY_STATUS_UNKNOWN = getString(R.string.detail_battery_status_unknown);
		DETAIL_BATTERY_HEALTH = getString(R.string.detail_battery_health);
		DETAIL_BATTERY_STATUS = getString(R.string.detail_battery_status);
	}
	
	private void setInitialText(String heading) {
		// For a heading "H" this builds <body><h3>H</h3><p>TEXT_SENS_INIT</p></body>, which
		// Html.fromHtml turns into styled text.
		StringBuilder sb = new StringBuilder()
		.append("<body><h3>")
		.append(heading)
		.append("</h3><p>")
		.append(TEXT_SENS_INIT)
		.append("</p></body>");
		tvReading.setText(Html.fromHtml(sb.toString()));
	}
	
	/**
	 * Show text of battery.
	 * 
	 * @param batteryData
	 */
	private void setBatteryText(final StringBuilder batteryData) {
		// Used both for formatted battery readings from the receiver and for the NO_BATTERY
		// message.
		StringBuilder sb = new StringBuilder()
		.append("<body><h3>")
		.append(TEXT_BATTERY)
		.append("</h3>")
		.append("<p>")
		.append(batteryData)
		.append("</p>")
		.append("</body>");

		tvReading.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Show text of accelerometer.
	 * 
	 * @param accelerometerData
	 */
	private void setAccelerometerText(final StringBuilder accelerometerData) {
		StringBuilder sb = new StringBuilder()
		.append("<body><h3>")
		.append(TEXT_ACCELEROMETER)
		.append("</h3>")
		.append("<p>")
		.append(accelerometerData)
		.append("</p>")
		.append("</body>");

		tvReading.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Show text of thermometer.
	 * 
	 * @param thermometerData
	 */
	private void setAmbTemperatureText(final StringBuilder thermometerData) {
		// The number is shown in bold after an English "Ambient temperature:" label, followed by
		// the degree-Celsius unit added here.
		StringBuilder sb = new StringBuilder()
		.append("<body><h3>")
		.append(TEXT_THERMOMETER)
		.append("</h3>")
		.append("<p>")
		.append("Ambient temperature: <strong>")
		.append(thermometerData)
		.append(" </strong>")
		.append("\u00b0C")
		.append("</p>")
		.append("</body>");

		tvReading.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Show text of gravity sensor.
	 * 
	 * @param gravityData
	 */
	private void setGravityText(final StringBuilder gravityData) {
		StringBuilder sb = new StringBuilder()
		.append("<body><h3>")
		.append(TEXT_GRAVITY)
		.append("</h3>")
		.append("<p>")
		.append(gravityData)
		.append("</p>")
		.append("</body>");

		tvReading.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Show text of gyroscope.
	 * 
	 * @param gyroscopeData
	 */
	private void setGyroscopeText(final StringBuilder gyroscopeData) {
		// The label ends with a line break, so the per-axis data from the formatter starts on its
		// own line.
		StringBuilder sb = new StringBuilder()
		.append("<body><h3>")
		.append(TEXT_GYROSCOPE)
		.append("</h3>")
		.append("<p>")
		.append("Angular speed around axis:<br/>")
		.append(gyroscopeData)
		.append("</p>")
		.append("</body>");

		tvReading.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Show text of light.
	 * 
	 * @param lightData
	 */
	private void setLightText(final StringBuilder lightData) {
		// The lux unit is added here after the bold value.
		StringBuilder sb = new StringBuilder()
		.append("<body><h3>")
		.append(TEXT_LIGHT)
		.append("</h3>")
		.append("<p>")
		.append("Ambient light level: <strong>")
		.append(lightData)
		.append(" </strong>")
		.append("lx")
		.append("</p>")
		.append("</body>");

		tvReading.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Show text of linear acceleration.
	 * 
	 * @param linearAccData
	 */
	private void setLinearAccText(final StringBuilder linearAccData) {
		StringBuilder sb = new StringBuilder()
		.append("<body><h3>")
		.append(TEXT_LINEAR_ACC)
		.append("</h3>")
		.append("<p>")
		.append(linearAccData)
		.append("</p>")
		.append("</body>");

		tvReading.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Show text of magnetometer.
	 * 
	 * @param magnetData
	 */
	private void setMagnetText(final StringBuilder magnetData) {
		// As with the gyroscope, the data starts on a new line below the label.
		StringBuilder sb = new StringBuilder()
		.append("<body><h3>")
		.append(TEXT_MAGNETOMETER)
		.append("</h3>")
		.append("<p>")
		.append("Ambient magnetic field:<br/>")
		.append(magnetData)
		.append("</p>")
		.append("</body>");

		tvReading.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Show text of pressure.
	 * 
	 * @param pressureData
	 */
	private void setPressureText(final StringBuilder pressureData) {
		// The hPa unit is added here after the bold value.
		StringBuilder sb = new StringBuilder()
		.append("<body><h3>")
		.append(TEXT_PRESSURE)
		.append("</h3>")
		.append("<p>")
		.append("Pressure: <strong>")
		.append(pressureData)
		.append(" </strong>")
		.append("hPa")
		.append("</p>")
		.append("</body>");

		tvReading.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Show text of proximity.
	 * 
	 * @param proximityData
	 */
	private void setProximityText(final StringBuilder proximityData) {
		// No unit is appended here; the centimetre unit only appears in the detail block through
		// getSensorUnit.
		StringBuilder sb = new StringBuilder()
		.append("<body><h3>")
		.append(TEXT_PROXIMITY)
		.append("</h3>")
		.append("<p>")
		.append("Proximity: ")
		.append(proximityData)
		.append("</p>")
		.append("</body>");

		tvReading.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Show text of humidity.
	 * 
	 * @param humidityData
	 */
	private void setHumidityText(final StringBuilder humidityData) {
		// A percent sign is appended after the bold value.
		StringBuilder sb = new StringBuilder()
		.append("<body><h3>")
		.append(TEXT_HUMIDITY)
		.append("</h3>")
		.append("<p>")
		.append("Relative humidity: <strong>")
		.append(humidityData)
		.append(" </strong>")
		.append("%")
		.append("</p>")
		.append("</body>");

		tvReading.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Show text of rotation vector.
	 * 
	 * @param rotVectorData
	 */
	private void setRotVectorText(final StringBuilder rotVectorData) {
		// No label or unit is added; the formatter output is shown as is under the heading.
		StringBuilder sb = new StringBuilder()
		.append("<body><h3>")
		.append(TEXT_ROT_VECTOR)
		.append("</h3>")
		.append("<p>")
		.append(rotVectorData)
		.append("</p>")
		.append("</body>");

		tvReading.setText(Html.fromHtml(sb.toString()));
	}
	
	/**
	 * Set text to tvInfo TextView for detailed sensor info. Also checks for empty strings
	 */
	private void setDetailedSensorText() {
		// Called only from onResume after sensor has been checked for null, so sensor is
		// dereferenced below without another check.
		StringBuilder sb = new StringBuilder();
		
		sb.append("<body><h3>");
		sb.append(TEXT_DETAILS);
		sb.append("</h3>");
		
		// Check vendor and name
		String name = sensor.getName();
		// A null or empty name falls back to DETAIL_UNDEFINED_1; the vendor gets the same
		// treatment below.
		if (name == null || name.equals("")) {
			name = DETAIL_UNDEFINED_1;
		}
		sb.append("<p>");
		sb.append(DETAIL_NAME);
		sb.append(": <strong>");
		sb.append(name);
		sb.append("</strong><br/>");
		
		String vend = sensor.getVendor();
		if (vend == null || vend.equals("")) {
			vend = DETAIL_UNDEFINED_1;
		}
		sb.append(DETAIL_VENDOR);
		sb.append(": <strong>");
		sb.append(vend);
		sb.append("</strong><br/>");
		sb.append(DETAIL_VERSION);
		sb.append(": <strong>");
		sb.append(sensor.getVersion());
		sb.append("</strong><br/>");
		sb.append("<br/>");
		
		// Get the range
		float maxR = sensor.getMaximumRange();
		// The range is followed by the unit from getSensorUnit. A range of 0 adds a space and
		// DETAIL_UNDEFINED_2, e.g. an accelerometer reporting 0.0 gives "0.0 m/s² " and then that
		// note; the rotation vector has no unit, so only the note follows "0.0 ".
		sb.append(DETAIL_RANGE);
		sb.append(": <strong>");
		sb.append(maxR);
		sb.append("</strong> ");
		sb.append(getSensorUnit());
		if (maxR == 0)
			sb.append(' ').append(DETAIL_UNDEFINED_2);
		sb.append("<br/>");
		
		//Get the resolution
		float res = sensor.getResolution();
		// Same layout as the range: value, unit, and the DETAIL_UNDEFINED_2 note when the
		// resolution is 0.
		sb.append(DETAIL_RESOLUTION);
		sb.append(": <strong>");
		sb.append(res);
		sb.append("</strong> ");
		sb.append(getSensorUnit());
		if (res == 0)
			sb.append(' ').append(DETAIL_UNDEFINED_2);
		sb.append("<br/>");
		
		// getMinDelay is in microseconds and is 0 for sensors that only report when the value
		// changes; in that case DETAIL_DELAY_CH replaces the μs unit.
		int delay = sensor.getMinDelay();
		sb.append(DETAIL_DELAY);
		sb.append(": <strong>");
		sb.append(delay);
		sb.append("</strong> ");
		if (delay == 0)
			sb.append(DETAIL_DELAY_CH);
		else
			sb.append("\u03bcs");
		sb.append("<br/>");
		
		// Power is shown in mA, with the DETAIL_UNDEFINED_2 note when it is 0.
		float power = sensor.getPower();
		sb.append(DETAIL_POWER);
		sb.append(": <strong>");
		sb.append(power);
		sb.append("</strong> mA");
		if (power == 0)
			sb.append(' ').append(DETAIL_UNDEFINED_2);

		
		sb.append("</p></body>");
		// This replaces the whole tvInfo text, so details are refreshed each time onResume calls
		// this method.
		tvInfo.setText(Html.fromHtml(sb.toString()));
	}

	@Override
	protected void onPause() {
		// Mirrors onResume using the same -501 test, so the receiver is unregistered only in
		// battery mode. In every other mode the listener is unregistered, even when sensor was
		// null and nothing was registered.
		super.onPause();
		
		if (sensorType == -501) {
			unregisterReceiver(batteryData);
		} else {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	protected void onResume() {
		// In battery mode the receiver is registered again on each resume, and the sticky
		// broadcast refreshes both texts right away.
		super.onResume();
		if (sensorType == -501) {
			// Register listener for battery changes
			registerReceiver(batteryData, batteryFilter);
		} else if (sensor != null) {
			// Readings arrive at SENSOR_DELAY_NORMAL. Details are rebuilt on every resume, while
			// the reading text keeps its last value until a new event arrives. A sensor the device
			// lacks, or an unlisted type, leaves both texts as onCreate set them.
			mSensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			setDetailedSensorText();
		}

	}

	 /**
	  * Returning true makes the inflated menu visible.
	  */
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.activity_singlesensor, menu);
	        return true;
	    }
	 
	 private void textToClipboard() {
			// getText returns the rendered text, so the HTML tags are not copied, only the visible
			// words; the two views are separated by blank lines. 512 is only a starting capacity
			// and grows as needed.
			StringBuilder sb = new StringBuilder(512);
			sb.append(tvReading.getText()).append("\n\n");
			sb.append(tvInfo.getText()).append("\n\n");
			
			
			ClipboardManager clipboard = (ClipboardManager) this
			        .getSystemService(Context.CLIPBOARD_SERVICE);
			// "Sensor Tester" is the clip's label; the copied content is the plain text built
			// above.
			ClipData clip = ClipData.newPlainText("Sensor Tester",
			        sb.toString());
			clipboard.setPrimaryClip(clip);
		}

	 /**
	  * Back closes this activity; settings and about open new activities on top of it, and any
	  * other item goes to the superclass.
	  */
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle presses on the action bar items
	        switch (item.getItemId()) {
	            case R.id.menu_back_s:
	                finish();
	                return true;
	            case R.id.menu_clipboard_s:
					textToClipboard();
					return true;
	            case R.id.menu_settings_s:
	            	Intent settings = new Intent(this, PreferencesActivity.class);
	                startActivity(settings);
	                return true;
	            case R.id.menu_about_s:
	            	Intent about = new Intent(this, AboutActivity.class);
	                startActivity(about);
	                return true;
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	    }

	/**
	 * Returns the unit of the sensor's values
	 * 
	 * @return unit
	 */
	private String getSensorUnit() {
		// Used only by the detail block for range and resolution. The rotation vector, the battery
		// value -501 and any unlisted type fall into the default and get an empty unit.
		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
		case Sensor.TYPE_GRAVITY:
		case Sensor.TYPE_LINEAR_ACCELERATION:
			return "m/s\u00b2";
		case Sensor.TYPE_AMBIENT_TEMPERATURE:
			return "\u00b0C";
		case Sensor.TYPE_MAGNETIC_FIELD:
			return "uT";
		case Sensor.TYPE_GYROSCOPE:
			return "radians/second";
		case Sensor.TYPE_LIGHT:
			return "lx";
		case Sensor.TYPE_PRESSURE:
			return "hPa";
		case Sensor.TYPE_PROXIMITY:
			return "cm";
		case Sensor.TYPE_RELATIVE_HUMIDITY:
			return "%";
		default:
			return "";
		}
	}

	/**
	 * Set text info for battery.
	 */
	private void setDetailedBatteryText(final Map<String, Object> batteryInfo) {
		// Reads the map built in the receiver. A missing value becomes -1, which matches no
		// BatteryManager constant, so it ends in the DETAIL_NO or unknown text of its section.
		StringBuilder sb = new StringBuilder();

		sb.append("<body><h3>");
		sb.append(TEXT_DETAILS);
		sb.append("</h3>");

		// A null or empty technology falls back to DETAIL_UNDEFINED_1, as for sensor name and
		// vendor.
		String tech = (String) batteryInfo.get(TECHNOLOGY);
		if (tech == null || tech.equals("")) {
			tech = DETAIL_UNDEFINED_1;
		}
		
		sb.append("<p>");
		sb.append(DETAIL_BATTERY_TECH);
		sb.append(": <strong>");
		sb.append(tech);
		sb.append("</strong><br/>");
		
		Integer plug = (Integer) batteryInfo.get(PLUGGED);
		if (plug == null) {
			plug = -1;
		}
		sb.append(DETAIL_BATTERY_PLUGGED);
		sb.append(": <strong>");
		// plug is unboxed for the comparison. Only USB and AC get their own text; any other value,
		// including -1, shows DETAIL_NO.
		if (plug == BatteryManager.BATTERY_PLUGGED_USB) {
			sb.append(DETAIL_BATTERY_PLUGGED_USB);
		} else if (plug == BatteryManager.BATTERY_PLUGGED_AC) {
			sb.append(DETAIL_BATTERY_PLUGGED_AC);
		} else {
			sb.append(DETAIL_NO);
		}
		sb.append("</strong><br/>");

		Integer health = (Integer) batteryInfo.get(HEALTH);
		if (health == null) {
			health = -1;
		}
		sb.append(DETAIL_BATTERY_HEALTH);
		sb.append(": <strong>");
		// -1 and any code not listed share the DETAIL_BATTERY_HEALTH_UNKNOWN text with the
		// explicit unknown constant.
		if (health == BatteryManager.BATTERY_HEALTH_COLD) {
			sb.append(DETAIL_BATTERY_HEALTH_COLD);
		} else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
			sb.append(DETAIL_BATTERY_HEALTH_DEAD);
		} else if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
			sb.append(DETAIL_BATTERY_HEALTH_GOOD);
		} else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
			sb.append(DETAIL_BATTERY_HEALTH_OVERVOLTAGE);
		} else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
			sb.append(DETAIL_BATTERY_HEALTH_OVERHEAT);
		} else if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
			sb.append(DETAIL_BATTERY_HEALTH_UNKNOWN);
		} else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
			sb.append(DETAIL_BATTERY_HEALTH_UNSPECIFIED);
		} else {
			sb.append(DETAIL_BATTERY_HEALTH_UNKNOWN);
		}
		sb.append("</strong><br/>");

		Integer status = (Integer) batteryInfo.get(STATUS);
		if (status == null) {
			status = -1;
		}
		sb.append(DETAIL_BATTERY_STATUS);
		sb.append(": <strong>");
		// As with health, -1 and unlisted codes show the same DETAIL_BATTERY_STATUS_UNKNOWN text
		// as the explicit unknown status.
		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			sb.append(DETAIL_BATTERY_STATUS_CHARGING);
		} else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
			sb.append(DETAIL_BATTERY_STATUS_DISCHARGING);
		} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
			sb.append(DETAIL_BATTERY_STATUS_FULL);
		} else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
			sb.append(DETAIL_BATTERY_STATUS_NOTCHARGING);
		} else if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
			sb.append(DETAIL_BATTERY_STATUS_UNKNOWN);
		} else {
			sb.append(DETAIL_BATTERY_STATUS_UNKNOWN);
		}
		sb.append("</strong>");
		
		sb.append("</p></body>");

		// Replaces tvInfo on every battery broadcast, so the details follow each change the
		// receiver gets.
		tvInfo.setText(Html.fromHtml(sb.toString()));
	}

}
