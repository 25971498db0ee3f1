/*
 * Formats sensor and battery readings as HTML fragments. Three-axis sensors share one formatter,
 * and only the unit differs between them. Single-value sensors return their first value bare,
 * proximity gets bold and centimetres, and battery numbers are scaled to everyday units. Every
 * method is static and stateless and returns a fresh StringBuilder that the caller may extend.
 */
package pl.velrotix.android.sensortester;

import android.hardware.SensorEvent;

/**
 * Turns sensor events and battery readings into HTML text, which the screens place inside a
 * paragraph of their own.
 */
public class SensorsHelper {

  /**
   * These label values[0] to values[2], and the loop reads exactly three, so an event with fewer
   * than three values throws ArrayIndexOutOfBoundsException.
   */
  private static final String[] AXES = {"X", "Y", "Z"};

  /** Lines "X: value unit", "Y: …", "Z: …", each value in bold. */
  private static StringBuilder axes(SensorEvent event, String unit) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < AXES.length; i++) {
      // The break is placed only between lines, so there is no trailing <br/>. Gravity values
      // {0.5, 9.75, -1.25} display as "X: 0.5 m/s²", "Y: 9.75 m/s²" and "Z: -1.25 m/s²" on three
      // lines.
      if (i > 0) {
        sb.append("<br/>");
      }
      sb.append(AXES[i]).append(": <strong>").append(event.values[i]).append("</strong>");
      sb.append(unit);
    }
    return sb;
  }

  public static StringBuilder handleAccelerometerEvent(SensorEvent event) {
    return axes(event, " m/s\u00b2");
  }

  public static StringBuilder handleGravityEvent(SensorEvent event) {
    return axes(event, " m/s\u00b2");
  }

  public static StringBuilder handleLinearAccEvent(SensorEvent event) {
    return axes(event, " m/s\u00b2");
  }

  public static StringBuilder handleGyroscopeEvent(SensorEvent event) {
    return axes(event, " rad/s");
  }

  public static StringBuilder handleMagnetEvent(SensorEvent event) {
    return axes(event, " \u03bcT");
  }

  public static StringBuilder handleRotVectorEvent(SensorEvent event) {
    // Rotation vector components have no unit, so an empty suffix is passed.
    return axes(event, "");
  }

  public static StringBuilder handleLightEvent(SensorEvent event) {
    // Light, pressure, temperature and humidity append only the number, without bold or a unit.
    return new StringBuilder().append(event.values[0]);
  }

  public static StringBuilder handlePressureEvent(SensorEvent event) {
    return new StringBuilder().append(event.values[0]);
  }

  public static StringBuilder handleAmbTemperatureEvent(SensorEvent event) {
    return new StringBuilder().append(event.values[0]);
  }

  public static StringBuilder handleHumidityEvent(SensorEvent event) {
    return new StringBuilder().append(event.values[0]);
  }

  public static StringBuilder handleProximityEvent(SensorEvent event) {
    return new StringBuilder("<strong>").append(event.values[0]).append("</strong> cm");
  }

  /**
   * The level as a percentage of scale, the temperature from tenths of a degree Celsius and the
   * voltage from millivolts.
   */
  public static StringBuilder handleBatteryChanged(int level, int temperature, int voltage,
      int scale) {
    // Float division keeps fractions: level 40 of scale 80 gives 50.0 %, temperature 315 gives
    // 31.5 °C and voltage 3900 gives 3.9 V. A scale of 0 gives Infinity or NaN instead of an
    // exception.
    return new StringBuilder()
        .append("Level: <strong>").append(level * 100f / scale).append("</strong> %<br/>")
        .append("Temperature: <strong>").append(temperature / 10f).append("</strong> \u00b0C<br/>")
        .append("Voltage: <strong>").append(voltage / 1000f).append("</strong> V");
  }
}
