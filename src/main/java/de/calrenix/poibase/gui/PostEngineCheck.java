package de.calrenix.poibase.gui;

/**
 * Runnable for updating the current position and radius circle after the engine has been checked.
 */
public final class PostEngineCheck implements Runnable {
  public final DelayedEngineCheck owner;

  public PostEngineCheck(final DelayedEngineCheck dec) {
    this.owner = dec;
  }

  @Override
  public void run() {
    // The position is filled only while none is set; the radius circle is redrawn in every case.
    if (SearchActivity.searchPosition == null) {
      this.owner.activity.updateCurrentLocation();
    }
    this.owner.activity.searchForm.updateRadiusCircle();
  }
}
