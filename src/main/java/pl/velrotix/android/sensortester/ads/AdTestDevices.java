/*
 * Offers one static factory, in a class that cannot be instantiated, which builds a new ad request
 * naming the emulator as a test device.
 */
package pl.velrotix.android.sensortester.ads;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the banners' ad request, with the emulator named as a test device.
 */
public final class AdTestDevices {

  private AdTestDevices() {
  }

  public static AdRequest getAdRequest() {
    return new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
  }
}
