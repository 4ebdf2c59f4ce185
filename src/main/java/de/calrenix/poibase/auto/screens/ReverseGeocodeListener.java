/*
 * Receives the reverse geocode result for a SpeedCamReportScreen, stores the address when one was
 * found, and always releases the screen's latch.
 */
package de.calrenix.poibase.auto.screens;

import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.Location;
import com.here.android.mpa.search.ResultListener;

public final class ReverseGeocodeListener implements ResultListener<Location>
{
   public final SpeedCamReportScreen screen;

   public ReverseGeocodeListener(SpeedCamReportScreen screen)
   {
      super();
      this.screen = screen;
   }

   @Override
   public void onCompleted(Location location, ErrorCode errorCode)
   {
      if (location != null)
      {
         screen.address = location.getAddress();
      }
      // Counted down even on an error or a null location, so ReportSubmitTask stops waiting right
      // away instead of running into its 10 second timeout.
      screen.addressLatch.countDown();
   }
}
