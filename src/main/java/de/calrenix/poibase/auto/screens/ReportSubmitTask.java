/*
 * Sends a speed camera report on a background thread after the user picks a camera type. It waits
 * for the reverse-geocoded address, builds a POI JSON string from that address plus the screen's
 * location, type label and speed, and submits it through PoiApiClient. On success it clears the
 * temporary map POI from the icon cache, syncs the map and resets the speed camera fetch time. It
 * relies on SpeedCamReportScreen having started the geocode lookup that releases addressLatch.
 */
package de.calrenix.poibase.auto.screens;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.ReportConfirmActivity;
import de.calrenix.poibase.services.SpeedCamUpdateThread;

import app.poi.data.PoiApiClient;
import app.poi.data.NameValue;
import app.routing.AppUtils;
import app.routing.PointIndex;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class ReportSubmitTask implements Runnable
{
   /**
    * Selects the category id placed in the JSON: 195375 when true, 195379 when false.
    */
   public final boolean fixedCam;
   public final SpeedCamReportScreen screen;
   /**
    * Type code from 1 to 6, used to pick the label through getTypeLabel.
    */
   public final int camType;

   public ReportSubmitTask(SpeedCamReportScreen screen, boolean fixedCam, int camType)
   {
      this.screen = screen;
      this.fixedCam = fixedCam;
      this.camType = camType;
   }

   @Override
   public void run()
   {
      final SpeedCamReportScreen c = screen;
      String concat = "";
      try
      {
         // Waits at most 10 seconds for the geocode result; both a timeout and an interrupt fall
         // through, with the address possibly still null.
         c.addressLatch.await(10000L, TimeUnit.MILLISECONDS);
      }
      catch (InterruptedException ignored)
      {
      }

      // Without an address no report is sent, which covers a failed lookup, a missing location and
      // an uninitialised map engine.
      if (c.address != null)
      {
         c.address.toString();
         ArrayList<NameValue> basicPairs = new ArrayList<>(4);
         // The bearing is truncated and then raised by one: 89.6 degrees becomes 89+1=90.
         concat += ReportConfirmActivity.buildReportJson(c.address,
               c.location, (int) c.location.getBearing() + 1,
               0);
         // Drops the final character of the built JSON so more fields can be appended inside the
         // same object; the closing brace appended last restores the end of the object.
         concat = concat.substring(0, concat.length() - 1);
         concat += ",";
         concat += "\"categories\":[";
         concat += "{\"id\":";
         concat += fixedCam ? 195375 : 195379;
         concat += "}";
         concat += "]";
         concat += ",";
         concat += "\"text\":{";
         concat += "\"description_short\":{\"de\":";
         String unit = "kmh";
         // The unit becomes "mph" only when speedCamType is not -1 and the last country is the UK
         // or the US; otherwise it stays "kmh".
         if (c.speedCamType != -1)
         {
            if (AppUtils.isUkOrUsCountry("lastCountry"))
            {
               unit = "mph";
            }
         }
         // The short German description is the type label, the speedcam string, a space, the speed
         // value and the unit, for example a speed of 50 with "kmh" appended.
         concat += "\"" + c.getTypeLabel(camType) +
               c.getCarContext().getString(R.string.speedcam) + " " +
               c.speedCamType + unit + "\"}";
         concat += "}";
         concat += "}";
         basicPairs.add(new NameValue("poi",
               concat));
         final int newPoi = PoiApiClient.INSTANCE.createPoi(c.getCarContext(),
               basicPairs);
         // A return value of -1 means creation failed, and then no cache or map update happens.
         if (newPoi != -1)
         {
            if (de.calrenix.poibase.app.PoibaseApp.getInstance().mapHolder != null)
            {
               // Removes the map holder's current POI from the bitmap cache twice, once with -1000
               // and once with the new POI id.
               iconcache.IconCaches.bitmapCache.removePoi(
                     de.calrenix.poibase.app.PoibaseApp.getInstance().mapHolder.getCurrentPoi(),
                     -1000);
               iconcache.IconCaches.bitmapCache.removePoi(
                     de.calrenix.poibase.app.PoibaseApp.getInstance().mapHolder.getCurrentPoi(),
                     newPoi);
            }

            if (de.calrenix.poibase.app.PoibaseApp.getInstance().mapHolder != null)
            {
               de.calrenix.poibase.app.PoibaseApp.getInstance().mapHolder.syncPois(
                     newPoi);
            }
            PointIndex poiCache = SpeedCamUpdateThread.poiCache;
            // reset the last request time
            SpeedCamUpdateThread.FetchTimes.lastRequestTime = 1;
         }
      }
   }
}
