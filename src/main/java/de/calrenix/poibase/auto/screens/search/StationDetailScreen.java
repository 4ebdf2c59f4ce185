/*
 * Shows one station's details as a car-app pane. The pane has a title row with an optional icon,
 * an optional description row, an action strip and a back header. A dial action appears only when
 * the station has a telephone number, and a favourite toggle is always present. The favourite flag
 * is read from FavoriteStore at construction, and each tap flips it and calls invalidate, which
 * makes onGetTemplate build the template again with the other icon. Each piece is checked against
 * the car-app constraints, which throw instead of returning an invalid template.
 */
package de.calrenix.poibase.auto.screens.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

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
import androidx.car.app.model.constraints.ActionsConstraints;
import androidx.car.app.model.constraints.CarIconConstraints;
import androidx.car.app.model.constraints.CarTextConstraints;
import androidx.car.app.model.constraints.RowListConstraints;
import androidx.core.graphics.drawable.IconCompat;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;

import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public final class StationDetailScreen extends Screen {
   public final CampingPoi station;
   public final Bitmap icon;
   /**
    * Kept locally after the first read and flipped on each tap, rather than read from the store
    * again.
    */
   public boolean favorite = false;

   public StationDetailScreen(CarContext carContext, CampingPoi station, Bitmap icon) {
      super(carContext);
      this.station = station;
      this.icon = icon;
      this.favorite = FavoriteStore.isPoiFavorite(station);
   }

   @Override
   public final Template onGetTemplate() {
      Pane.Builder paneBuilder = new Pane.Builder();
      Row.Builder titleRow = new Row.Builder();
      CampingPoi station = this.station;
      String title = station.shortDescription;
      // The title falls back from shortDescription to the activation text, and to a single space
      // when both are null or empty.
      if (title == null) {
         title = station.getActivationText();
      }

      String blank = " ";
      if (title == null || title.isEmpty()) {
         title = " ";
      }

      // texts longer than 70 characters continue in the row's text line
      titleRow.setTitle(title.substring(0, Math.min(70, title.length())));
      if (title.length() > 70) {
         titleRow.addText(title.substring(70));
      }

      // The row image is checked against UNCONSTRAINED limits, while action icons below use
      // DEFAULT. validateOrThrow throws when an icon does not meet the limits.
      CarIconConstraints rowIcons = CarIconConstraints.UNCONSTRAINED;
      Bitmap icon = this.icon;
      if (icon != null) {
         IconCompat bitmapIcon = IconCompat.createWithBitmap(icon);
         rowIcons.checkSupportedIcon(bitmapIcon);
         CarIcon carIcon = new CarIcon.Builder(bitmapIcon).build();
         rowIcons.validateOrThrow(carIcon);
         titleRow.setImage(carIcon, Row.IMAGE_TYPE_SMALL);
      }

      ArrayList rows = new ArrayList();
      rows.add(titleRow.build());
      Row.Builder descriptionRow = new Row.Builder();
      String description = station.description;
      if (description != null && !description.isEmpty()) {
         // For example, an 85-character description gives a 70-character title and a text line
         // holding the last 15 characters.
         descriptionRow.setTitle(description.substring(0, Math.min(70, description.length())));
         if (description.length() > 70) {
            descriptionRow.addText(description.substring(70));
         }

         rows.add(descriptionRow.build());
      }

      ActionStrip.Builder stripBuilder = new ActionStrip.Builder();
      String phone = station.getContact().telephone;
      CarIconConstraints actionIcons = CarIconConstraints.DEFAULT;
      CarContext context = getCarContext();
      // The dial action is added only for a non-null, non-empty telephone number.
      if (phone != null && station.getContact().telephone.length() > 0) {
         Action.Builder callBuilder = new Action.Builder();
         IconCompat phoneIcon = IconCompat.createWithResource(context, R.drawable.ic_aa_phone);
         CarIcon callIcon = new CarIcon.Builder(phoneIcon).build();
         actionIcons.validateOrThrow(callIcon);
         callBuilder.setIcon(callIcon);
         callBuilder.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick() {
               NavigationHelper.playClickSound();
               StationDetailScreen screen = StationDetailScreen.this;
               // The number is read again at click time and opened through a DIAL intent with a
               // tel: URI.
               Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + screen.station.contact.telephone));
               screen.getCarContext().startCarApp(intent);
            }
         });
         stripBuilder.addAction(callBuilder.build());
      }

      Action.Builder favoriteBuilder = new Action.Builder();
      IconCompat favoriteIcon = IconCompat.createWithResource(context,
              this.favorite ? R.drawable.ic_aa_favorite_filled : R.drawable.ic_aa_favorite_unfilled);
      CarIcon favoriteCarIcon = new CarIcon.Builder(favoriteIcon).build();
      actionIcons.validateOrThrow(favoriteCarIcon);
      favoriteBuilder.setIcon(favoriteCarIcon);
      favoriteBuilder.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick() {
            NavigationHelper.playClickSound();
            StationDetailScreen screen = StationDetailScreen.this;
            // The store is written with the negated value before the local flag flips, so both
            // agree. invalidate then makes the host fetch a new template.
            FavoriteStore.setPoiFavorite(screen.station, !screen.favorite);
            screen.favorite ^= true;
            screen.invalidate();
         }
      });
      stripBuilder.addAction(favoriteBuilder.build());

      // The title row is always added, so rows is never empty at this point.
      boolean hasRows = rows.size() > 0;
      if (!hasRows) {
         throw new IllegalStateException("The pane is set to loading but is not empty, or vice versa");
      }

      for (Object row : rows) {
         paneBuilder.addRow((Row) row);
      }
      Pane pane = paneBuilder.build();
      PaneTemplate.Builder templateBuilder = new PaneTemplate.Builder(pane);
      ActionStrip strip = stripBuilder.build();
      // The strip, with one or two actions, must pass the simple action constraints, and the
      // header may hold only BACK.
      ActionsConstraints.ACTIONS_CONSTRAINTS_SIMPLE.validateOrThrow(strip.getActions());
      templateBuilder.setActionStrip(strip);
      Action back = Action.BACK;
      ActionsConstraints header = ActionsConstraints.ACTIONS_CONSTRAINTS_HEADER;
      Objects.requireNonNull(back);
      header.validateOrThrow(Collections.singletonList(back));
      templateBuilder.setHeaderAction(back);
      String name = station.getNameOrEmpty();
      // An empty name falls back to a single space.
      CarText titleText = CarText.create(!name.isEmpty() ? name : blank);
      templateBuilder.setTitle(titleText.toCharSequence());
      CarTextConstraints.TEXT_AND_ICON.validateOrThrow(titleText);
      RowListConstraints limits = RowListConstraints.ROW_LIST_CONSTRAINTS_PANE;
      // No pane actions are added here, so the count is zero and only the row limits in
      // validateOrThrow can fail.
      int actionCount = pane.getActions().size();
      int maxActions = limits.getMaxActions();
      if (actionCount > maxActions) {
         throw new IllegalArgumentException("The number of actions on the pane exceeded the supported max of " + maxActions);
      }

      limits.validateOrThrow(pane);
      ActionsConstraints.ACTIONS_CONSTRAINTS_BODY_WITH_PRIMARY_ACTION.validateOrThrow(pane.getActions());
      return templateBuilder.build();
   }
}
