/*
 * Pairs a main-screen TextView with its slot number. Both are fixed at construction, so a view and
 * its position always travel together.
 */
package pl.velrotix.android.sensortester;

import android.widget.TextView;

/**
 * A source's view on the main screen together with its position among the twelve views.
 */
public class BindViewRealIndex {

  private final TextView tv;
  private final int index;

  public BindViewRealIndex(TextView tv, int index) {
    this.tv = tv;
    this.index = index;
  }

  public TextView getTv() {
    return tv;
  }

  public int getIndex() {
    return index;
  }
}
