/*
 * Shows a grid of six speed camera types for reporting at a given location and speed. Building the
 * template also starts a background reverse geocode of the location, whose ReverseGeocodeListener
 * stores address and releases addressLatch. Picking a type closes the screen and starts a
 * ReportSubmitTask. That task waits on the same latch, then reads address, location, speedCamType
 * and getTypeLabel from this screen. The screen object is shared across threads this way and stays
 * in use after it has finished.
 */
package de.calrenix.poibase.auto.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.GridItem;
import androidx.car.app.model.GridTemplate;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.ReverseGeocodeRequest;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;

import java.util.concurrent.CountDownLatch;

/**
 * Creates and submits a new speed cam POI.
 */
public final class SpeedCamReportScreen extends RouteSelectionScreen
{
   /**
    * The report location; it may be null, in which case no lookup runs and no report is sent.
    */
   public final android.location.Location location;

   /**
    * Speed value written into the report description; when it is -1 the unit is always "kmh".
    */
   public final int speedCamType;

   /**
    * Starts at one and is counted down once by the lookup or the skip path, which ends
    * ReportSubmitTask's wait.
    */
   public final CountDownLatch addressLatch = new CountDownLatch(1);
   /**
    * Written by the geocode listener and read by ReportSubmitTask after the latch; it stays null
    * when the lookup fails.
    */
   public Address address;

   public SpeedCamReportScreen(CarContext carContext, android.location.Location location, int speedCamType)
   {
      super(carContext);

      PoibaseCarAppService.session.reportMode = false;
      this.location = location;
      this.speedCamType = speedCamType;
   }

   @NonNull
   @Override
   public Template onGetTemplate()
   {
      CarContext carContext = getCarContext();
      // List of items to show in the GridTemplate
      ItemList.Builder listBuilder = new ItemList.Builder();

      // resolve the address in the background; the report task waits on the latch
      new Thread(new Runnable()
      {
         @Override
         public void run()
         {
            // Without a location or an initialised map engine, no request is sent and the latch is
            // released at once, so the task ends quickly and sends nothing.
            if (location != null && MapEngine.isInitialized())
            {
               GeoCoordinate coordinate = new GeoCoordinate(
                     location.getLatitude(), location.getLongitude());

               ReverseGeocodeRequest request = new ReverseGeocodeRequest(
                     coordinate);
               // The request completes asynchronously, and the listener fills in address and
               // counts down the latch.
               request.execute(new ReverseGeocodeListener(
                  SpeedCamReportScreen.this));
            } else
            {
               addressLatch.countDown();
            }
         }
      }).start();

      // Each entry passes its type code and fixed flag to startReport: semi-fixed 4 and red light
      // 5, 6 and 1 are reported as fixed, while mobile 3 and distance 2 are not.
      GridItem.Builder builder0 = new GridItem.Builder();
      IconCompat iconCompat = IconCompat.createWithResource(
            carContext, R.drawable.ic_aa_report_cam_semi_fixed);
      CarIcon carIcon = new CarIcon.Builder(iconCompat).build();
      builder0.setImage(carIcon, 2);
      // Every entry uses the same type label for its title that the report description later
      // contains.
      builder0.setTitle(getTypeLabel(4));
      builder0.setText(carContext.getString(R.string.speedcam));
      builder0.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick()
         {
            NavigationHelper.playClickSound();
            startReport(SpeedCamReportScreen.this, true, 4);
         }
      });
      GridItem item0 = builder0.build();
      listBuilder.addItem(item0);

      GridItem.Builder builder1 = new GridItem.Builder();
      IconCompat iconCompat1 = IconCompat.createWithResource(
            carContext, R.drawable.ic_aa_report_cam_mobile);
      CarIcon carIcon1 = new CarIcon.Builder(iconCompat1).build();
      builder1.setImage(carIcon1, 2);
      builder1.setTitle(getTypeLabel(3));
      builder1.setText(carContext.getString(R.string.speedcam));
      builder1.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick()
         {
            NavigationHelper.playClickSound();
            startReport(SpeedCamReportScreen.this, false, 3);
         }
      });
      GridItem item1 = builder1.build();
      listBuilder.addItem(item1);

      GridItem.Builder builder2 = new GridItem.Builder();
      IconCompat iconCompat2 = IconCompat.createWithResource(
            carContext, R.drawable.ic_aa_report_cam_distance);
      CarIcon carIcon2 = new CarIcon.Builder(iconCompat2).build();
      builder2.setImage(carIcon2, 2);
      builder2.setTitle(getTypeLabel(2));
      builder2.setText(carContext.getString(R.string.speedcam));
      builder2.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick()
         {
            NavigationHelper.playClickSound();
            startReport(SpeedCamReportScreen.this, false, 2);
         }
      });
      GridItem item2 = builder2.build();
      listBuilder.addItem(item2);

      GridItem.Builder builder4 = new GridItem.Builder();
      IconCompat iconCompat4 = IconCompat.createWithResource(
            carContext, R.drawable.ic_aa_report_cam_redlight);
      CarIcon carIcon4 = new CarIcon.Builder(iconCompat4).build();
      builder4.setImage(carIcon4, 2);
      builder4.setTitle(getTypeLabel(5));
      builder4.setText(carContext.getString(R.string.speedcam));
      builder4.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick()
         {
            NavigationHelper.playClickSound();
            startReport(SpeedCamReportScreen.this, true, 5);
         }
      });
      GridItem item4 = builder4.build();
      listBuilder.addItem(item4);

      GridItem.Builder builder5 = new GridItem.Builder();
      IconCompat iconCompat5 = IconCompat.createWithResource(
            carContext, R.drawable.ic_aa_report_cam_redlight_speed);
      CarIcon carIcon5 = new CarIcon.Builder(iconCompat5).build();
      builder5.setImage(carIcon5, 2);
      builder5.setTitle(getTypeLabel(6));
      builder5.setText(carContext.getString(R.string.speedcam));
      builder5.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick()
         {
            NavigationHelper.playClickSound();

            startReport(SpeedCamReportScreen.this, true, 6);
         }
      });
      GridItem item5 = builder5.build();
      listBuilder.addItem(item5);

      GridItem.Builder builder3 = new GridItem.Builder();
      IconCompat iconCompat3 = IconCompat.createWithResource(
            carContext, R.drawable.ic_aa_speedcam);
      CarIcon carIcon3 = new CarIcon.Builder(iconCompat3).build();
      builder3.setImage(carIcon3, 2);
      builder3.setTitle(getTypeLabel(1));
      builder3.setText(carContext.getString(R.string.speedcam));
      builder3.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick()
         {
            NavigationHelper.playClickSound();

            startReport(SpeedCamReportScreen.this, true, 1);
         }
      });
      GridItem item3 = builder3.build();
      listBuilder.addItem(item3);

      final GridTemplate.Builder b = new GridTemplate.Builder();
      b.setLoading(false);
      b.setHeaderAction(Action.APP_ICON);
      b.setSingleList(listBuilder.build());
      b.setTitle(carContext.getString(R.string.report_speedcam));
      b.setHeaderAction(Action.BACK);
      return b.build();
   }

   /**
    * Maps a type code to its label string by switching on type-1: 1 speedcam, 2 distance, 3
    * mobile, 4 semiFixed, 5 traffic_light_2 and 6 redlightSpeed.
    */
   public String getTypeLabel(int type)
   {
      CarContext carContext = getCarContext();
      if (type == 0)
      {
         // Type 0 throws a NullPointerException, and any code outside 1 to 6 reaches the
         // IllegalArgumentException below.
         throw null;
      }
      switch (type - 1)
      {
         case 0:
         {
            return carContext.getString(R.string.speedcam);
         }
         case 1:
         {
            return carContext.getString(R.string.distance);
         }
         case 2:
         {
            return carContext.getString(R.string.mobile);
         }
         case 3:
         {
            return carContext.getString(R.string.semiFixed);
         }
         case 4:
         {
            return carContext.getString(R.string.traffic_light_2);
         }
         case 5:
         {
            return carContext.getString(
                  R.string.redlightSpeed);
         }
      }
      throw new IllegalArgumentException("UNSET TYPE");
   }

   /**
    * Closes the screen first, then submits on a new thread; the task keeps a reference to the
    * screen and still reads its fields and car context afterwards.
    */
   public static void startReport(SpeedCamReportScreen screen, boolean fixed, int typeSpeedcam)
   {
      screen.finish();
      new Thread(new ReportSubmitTask(screen, fixed, typeSpeedcam)).start();
   }
}
