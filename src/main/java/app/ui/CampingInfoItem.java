/*
 * Immutable data for one info row: its title, colours, animation curve, content view and starting
 * expanded state.
 */
package app.ui;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.Interpolator;

import de.calrenix.poibase.R;

public final class CampingInfoItem {

  public final String title;
  public final int backgroundColor;
  public final int titleColor;
  public final TimeInterpolator interpolator;
  public final View content;
  public final boolean expandedByDefault;

  /**
   * titleColor is a colour resource id. The background is always the same camping filter colour
   * resource, whatever is passed in.
   */
  public CampingInfoItem(String title, int titleColor, Interpolator interpolator,
      View content, boolean expandedByDefault) {
    this.title = title;
    this.titleColor = titleColor;
    backgroundColor = R.color.background_filter_camping;
    this.interpolator = interpolator;
    this.expandedByDefault = expandedByDefault;
    this.content = content;
  }
}
