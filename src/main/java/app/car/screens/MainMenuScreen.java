/*
 * Builds the grid of driving options shown on the car display: audio output on or off, route
 * calculation type, avoidances, the automatic jump-to-position option and further settings. Two
 * tiles flip shared state in place, namely the static SpeedCameraWarner.suppressed value and the
 * AppSettings flag abstractSecondBit33554432. After flipping, each shows a toast and calls
 * invalidate, which makes the host call onGetTemplate again so icons and texts are rebuilt from
 * the new state. The other three tiles push RouteCalcTypeScreen, AvoidanceScreen or SettingsScreen
 * onto the screen manager.
 */
package app.car.screens;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.GridItem;
import androidx.car.app.model.GridTemplate;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.SpeedCameraWarner;
import de.calrenix.poibase.settings.values.routing.RouteCalculationType;

public final class MainMenuScreen extends Screen {
    public MainMenuScreen(CarContext carContext) {
        super(carContext);
    }

    @Override
    public final Template onGetTemplate() {
        ItemList.Builder items = new ItemList.Builder();

        GridItem.Builder audioOutput = new GridItem.Builder();
        // The icon follows the suppression flag: the speaker-on icon while output is not
        // suppressed, the speaker-off icon while it is.
        int resId = R.drawable.ic_aa_speaker_on;
        if (SpeedCameraWarner.suppressed.booleanValue()) {
            resId = R.drawable.ic_aa_speaker_off;
        }

        IconCompat drawable = IconCompat.createWithResource(this.getCarContext(), resId);
        // Image type 2 (GridItem.IMAGE_TYPE_LARGE) requests the large grid image; the settings
        // tile below passes 1 (IMAGE_TYPE_ICON) instead.
        audioOutput.setImage(
                new CarIcon.Builder(drawable).build(), 2
        );
        audioOutput.setTitle(this.getCarContext().getString(R.string.aaAudioOutput));

        // The status line shows the str_turn_on string while output is not suppressed and
        // str_turn_off while it is. For example, suppressed = true gives "<aaStatus>:
        // <str_turn_off>".
        String state = this.getCarContext().getString(R.string.str_turn_on);
        if (SpeedCameraWarner.suppressed.booleanValue()) {
            state = this.getCarContext().getString(R.string.str_turn_off);
        }

        String status = this.getCarContext().getString(R.string.aaStatus);
        audioOutput.setText(status + ": " + state);

        audioOutput.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick() {
                NavigationHelper.playClickSound();
                // This unboxes and re-boxes the static Boolean, so it must not be null at this
                // point. The new value is read again just below to pick the toast text.
                SpeedCameraWarner.suppressed = !SpeedCameraWarner.suppressed;

                String title = PoibaseApp.getInstance().getString(R.string.audio_output) + " ";
                String message;
                if (SpeedCameraWarner.suppressed) {
                    message = title + PoibaseApp.getInstance().getString(R.string.str_turn_off);
                } else {
                    message = title + PoibaseApp.getInstance().getString(R.string.str_turn_on);
                }

                CarToast.makeText(MainMenuScreen.this.getCarContext(), message, CarToast.LENGTH_LONG).show();
                // Requests a fresh template so the tile's icon and status text match the flipped
                // value.
                MainMenuScreen.this.invalidate();
            }
        });
        items.addItem(audioOutput.build());

        GridItem.Builder routeCalculation = new GridItem.Builder();
        drawable = IconCompat.createWithResource(this.getCarContext(), R.drawable.ic_aa_route_calc_options);
        routeCalculation.setImage(
                new CarIcon.Builder(drawable).build(), 2
        );
        routeCalculation.setTitle(this.getCarContext().getString(R.string.route_calculation_title));
        // Shows the label of the currently stored calculation type, read again each time the grid
        // is rebuilt, for example after returning from RouteCalcTypeScreen.
        routeCalculation.setText(
                RouteCalculationType.getInstance().getLabel(
                        RouteCalculationType.getInstance().getValue()
                )
        );

        routeCalculation.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick() {
                NavigationHelper.playClickSound();
                getScreenManager().push(
                        new RouteCalcTypeScreen(MainMenuScreen.this.getCarContext()));
            }
        });
        items.addItem(routeCalculation.build());

        GridItem.Builder avoidance = new GridItem.Builder();
        drawable = IconCompat.createWithResource(this.getCarContext(), R.drawable.ic_aa_route_block_options);
        avoidance.setImage(new CarIcon.Builder(drawable).build(), 2);
        avoidance.setTitle(this.getCarContext().getString(R.string.aaAvoidance));
        avoidance.setText(this.getCarContext().getString(R.string.aaAvoidanceDescr));
        avoidance.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick() {
                NavigationHelper.playClickSound();
                getScreenManager().push(
                        new AvoidanceScreen(MainMenuScreen.this.getCarContext()));
            }
        });
        items.addItem(avoidance.build());

        GridItem.Builder gridTemplateOption = new GridItem.Builder();
        // This local is captured by the click listener below, so it must stay effectively final.
        AppSettings.FlagBit autoOption = AppSettings.abstractSecondBit33554432;
        // When the flag is set the manual icon is shown; otherwise the automatic-position icon is
        // shown.
        resId = R.drawable.ic_aa_option_auto_pos;
        if (autoOption.isFlagSet()) {
            resId = R.drawable.ic_aa_option_manual;
        }

        drawable = IconCompat.createWithResource(this.getCarContext(), resId);
        gridTemplateOption.setImage(
                new CarIcon.Builder(drawable).build(), 2
        );
        gridTemplateOption.setTitle(this.getCarContext().getString(R.string.aaAutomatic));

        // By default the subtitle is just the jump-to-position text. Only when the flag is set is
        // it replaced by "<aaStatus>: <deactivated>", reusing the state and status locals declared
        // for the audio tile.
        status = this.getCarContext().getString(R.string.aaJumpToPos);
        if (autoOption.isFlagSet()) {
            state = this.getCarContext().getString(R.string.deactivated);
            status = this.getCarContext().getString(R.string.aaStatus) + ": " + (state);
        }

        gridTemplateOption.setText(status);
        gridTemplateOption.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick() {
                NavigationHelper.playClickSound();
                // Writes the inverted flag, then reads it back for the toast. A set flag is
                // reported as turned off and a clear flag as turned on, which matches the
                // deactivated subtitle above.
                autoOption.setFlag(!autoOption.isFlagSet(),2);
                String status = MainMenuScreen.this.getCarContext().getString(R.string.aaAuto) + ' ';
                status += MainMenuScreen.this.getCarContext().getString(R.string.aaJumpToPos) + ": ";
                if (autoOption.isFlagSet()) {
                    status += MainMenuScreen.this.getCarContext().getString(R.string.str_turn_off);
                } else {
                    status += MainMenuScreen.this.getCarContext().getString(R.string.str_turn_on);
                }
                CarToast.makeText(
                        MainMenuScreen.this.getCarContext(),
                        status, CarToast.LENGTH_LONG).show();
                MainMenuScreen.this.invalidate();
            }
        });
        items.addItem(gridTemplateOption.build());

        GridItem.Builder settings = new GridItem.Builder();
        drawable = IconCompat.createWithResource(this.getCarContext(), R.drawable.ic_settings);
        settings.setImage(
                new CarIcon.Builder(drawable).build(),
                1
        );
        settings.setTitle(this.getCarContext().getString(R.string.strMore));
        settings.setText(this.getCarContext().getString(R.string.settings_options));

        settings.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick() {
                NavigationHelper.playClickSound();
                getScreenManager().push(
                        new SettingsScreen(MainMenuScreen.this.getCarContext()));
            }
        });
        items.addItem(settings.build());

        GridTemplate.Builder b = new GridTemplate.Builder();
        b.setHeaderAction(Action.APP_ICON);
        b.setSingleList(items.build());
        b.setTitle(this.getCarContext().getString(R.string.settings_options));
        b.setHeaderAction(Action.BACK);

        return b.build();
    }
}
