package de.calrenix.poibase.auto.screens.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.widget.b1_2;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Pane;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.model.j_2;
import androidx.core.graphics.drawable.IconCompat;

import constraints.ActionRegistry;
import constraints.CarIconTracker;
import constraints.CarTextTracker;
import constraints.ListRegistry;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;

import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * Car pane for one station: a title row, an optional description row, and call and favourite
 * actions.
 */
public final class StationDetailScreen extends Screen {
   public final CampingPoi station;
   public final Bitmap icon;
   public boolean favorite = false;

   public StationDetailScreen(CarContext carContext, CampingPoi station, Bitmap icon) {
      super(carContext);
      this.station = station;
      this.icon = icon;
      // Read once here, then toggled locally on each favourite click.
      this.favorite = FavoriteStore.isPoiFavorite(station);
   }

   @Override
   public final Template onGetTemplate() {
      Pane.Builder paneBuilder = new Pane.Builder();
      Row.Builder titleRow = new Row.Builder();
      CampingPoi station = this.station;
      String title = station.shortDescription;
      // Fallback order is shortDescription, then activation text, then a single space, so the
      // title is never empty.
      if (title == null) {
         title = station.getActivationText();
      }

      String blank = " ";
      if (title == null || title.isEmpty()) {
         title = " ";
      }

      // texts longer than 70 characters continue in the row's text line
      titleRow.setTitle(title.substring(0, Math.min(70, title.length())));
      // A 100-character text gives a 70-character title plus a 30-character continuation. The
      // continuation is not limited in length.
      if (title.length() > 70) {
         titleRow.addText(title.substring(70));
      }

      CarIconTracker rowIcons = CarIconTracker.UNRESTRICTED;
      Bitmap icon = this.icon;
      if (icon != null) {
         IconCompat bitmapIcon = new IconCompat(1);
         bitmapIcon.b = icon;
         rowIcons.checkIcon(bitmapIcon);
         CarIcon carIcon = new CarIcon(bitmapIcon, null, 1);
         rowIcons.validate(carIcon);
         titleRow.c = carIcon;
         titleRow.j = 1;
      }

      ArrayList rows = paneBuilder.a;
      rows.add(titleRow.build());
      Row.Builder descriptionRow = new Row.Builder();
      String description = station.description;
      if (description != null && !description.isEmpty()) {
         // Same 70-character split as the title. The row is added only when the description is
         // non-empty.
         descriptionRow.setTitle(description.substring(0, Math.min(70, description.length())));
         if (description.length() > 70) {
            descriptionRow.addText(description.substring(70));
         }

         rows.add(descriptionRow.build());
      }

      ActionStrip.Builder stripBuilder = new ActionStrip.Builder();
      String phone = station.getContact().value;
      CarIconTracker actionIcons = CarIconTracker.STANDARD;
      CarContext context = getCarContext();
      // The call action appears only when the contact value is non-empty. Clicking it dials "tel:"
      // followed by that raw value.
      if (phone != null && station.getContact().value.length() > 0) {
         Action.Builder callBuilder = new Action.Builder();
         IconCompat phoneIcon = IconCompat.createWithResource(context, R.drawable.ic_aa_phone);
         CarIcon callIcon = b1_2.f(rowIcons, phoneIcon, phoneIcon, null, 1);
         actionIcons.validate(callIcon);
         callBuilder.c = callIcon;
         callBuilder.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick() {
               NavigationHelper.playClickSound();
               StationDetailScreen screen = StationDetailScreen.this;
               Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + screen.station.contact.value));
               screen.getCarContext().startCarApp(intent);
            }
         });
         stripBuilder.addAction(callBuilder.build());
      }

      Action.Builder favoriteBuilder = new Action.Builder();
      // The icon reflects the current flag, and each click rebuilds the template.
      IconCompat favoriteIcon = IconCompat.createWithResource(context,
              this.favorite ? R.drawable.ic_aa_favorite_filled : R.drawable.ic_aa_favorite_unfilled);
      CarIcon favoriteCarIcon = b1_2.f(rowIcons, favoriteIcon, favoriteIcon, null, 1);
      actionIcons.validate(favoriteCarIcon);
      favoriteBuilder.c = favoriteCarIcon;
      favoriteBuilder.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick() {
            NavigationHelper.playClickSound();
            StationDetailScreen screen = StationDetailScreen.this;
            // Persists the inverted flag first, then flips the local copy. invalidate() makes the
            // next template show the new icon.
            FavoriteStore.setPoiFavorite(screen.station, !screen.favorite);
            screen.favorite ^= true;
            screen.invalidate();
         }
      });
      stripBuilder.addAction(favoriteBuilder.build());

      // The title row is always added, so this check never throws on this path.
      boolean hasRows = rows.size() > 0;
      if (!hasRows) {
         throw new IllegalStateException("The pane is set to loading but is not empty, or vice versa");
      }

      Pane pane = new Pane(paneBuilder);
      PaneTemplate.Builder templateBuilder = new PaneTemplate.Builder(pane);
      ActionStrip strip = stripBuilder.build();
      ActionRegistry.ACTION_STRIP.validate(strip.getActions());
      templateBuilder.d = strip;
      Action back = Action.b;
      ActionRegistry header = ActionRegistry.HEADER;
      // The standard back action is used as the header action.
      Objects.requireNonNull(back);
      header.validate(Collections.singletonList(back));
      templateBuilder.c = back;
      String name = station.getName();
      // getName must not return null. An empty name falls back to a single space.
      CarText titleText = templateBuilder.a = CarText.create(!name.isEmpty() ? name : blank);
      CarTextTracker.TITLE.validate(titleText);
      ListRegistry limits = ListRegistry.PANE;
      int actionCount = pane.a().size();
      int maxActions = limits.maxActions;
      // The number of pane actions is checked against the pane limit before the template is built.
      if (actionCount > maxActions) {
         throw new IllegalArgumentException(j_2.g("The number of actions on the pane exceeded the supported max of ", maxActions));
      }

      limits.validate(pane.b());
      ActionRegistry.PANE.validate(pane.a());
      return new PaneTemplate(templateBuilder);
   }
}
