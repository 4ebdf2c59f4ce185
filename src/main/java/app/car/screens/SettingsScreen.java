/*
 * Builds the further-settings list as two titled sections. The first holds common features: two
 * flag toggles and a test-tone row. The second holds other items: a process restart and version
 * info. Toggle rows read their AppSettings flag for the initial state and pass the same flag to a
 * ContentCommitHandler that receives changes. Each section title is checked as plain text before
 * it is attached, and Back leaves the screen.
 */
package app.car.screens;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Row;
import androidx.car.app.model.SectionedItemList;
import androidx.car.app.model.Template;
import androidx.car.app.model.Toggle;
import androidx.car.app.model.constraints.CarTextConstraints;

import com.jakewharton.processphoenix.ProcessPhoenix;

import input.content.ContentCommitHandler;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.screens.MessageScreen;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;

import info.AppInfo;

import java.util.Objects;

public final class SettingsScreen extends Screen {
    public SettingsScreen(CarContext carContext) {
        super(carContext);
    }

    @Override
    public final Template onGetTemplate() {
        ListTemplate.Builder b = new ListTemplate.Builder();

        final ItemList.Builder features = new ItemList.Builder();

        features.addItem(
                toggleRow(R.string.aaSettingAutoZoom, AppSettings.abstractThirdBit33554432)
        );
        features.addItem(
                toggleRow(R.string.dontPlayToneClick, AppSettings.dontPlayToneClick)
        );
        // Unlike the toggles, this row only acts when tapped and shows no state of its own.
        final Row.Builder playTestTone = new Row.Builder();
        playTestTone.setTitle(this.getCarContext().getString(R.string.aaPlayTestTone));
        playTestTone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                // Speaks the test phrase through the running service's audio player, so
                // PoiwarnerService.audioPlayer must already be set when the row is tapped.
                PoiwarnerService.audioPlayer.speechQueue.playQueue(SettingsScreen.this.getCarContext().getString(
                        R.string.aaPlayTestToneToPlay
                ));
            }
        });
        features.addItem(playTestTone.build());

        ItemList featureList = features.build();
        String common = this.getCarContext().getString(R.string.aaCommon);
        // A null string fails here with a NullPointerException, before it can reach CarText or the
        // template builder.
        Objects.requireNonNull(common);
        CarText commonTitle = CarText.create(common);
        // Throws IllegalArgumentException if the title carries styling spans, because section
        // headers are built here from plain text only.
        CarTextConstraints.TEXT_ONLY.validateOrThrow(commonTitle);
        // Sections are shown in the order they are added: the common features first, then the
        // "more" section built below.
        b.addSectionedList(
                SectionedItemList.create(
                        featureList, commonTitle.toCharSequence()
                )
        );

        final ItemList.Builder other = new ItemList.Builder();
        final Row.Builder restart = new Row.Builder();
        restart.setTitle(this.getCarContext().getString(R.string.aaRestart));
        restart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                // Restarts the whole app process through ProcessPhoenix, so in-memory state such
                // as static fields starts over afterwards.
                ProcessPhoenix.triggerRebirth(SettingsScreen.this.getCarContext());
            }
        });
        other.addItem(restart.build());

        final Row.Builder version = new Row.Builder();
        version.setTitle(this.getCarContext().getString(R.string.aaVersion));
        version.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                // The dialog title is the literal "Version" rather than a string resource. The
                // body is the support text built from the car context.
                getScreenManager().push(new MessageScreen(getCarContext(),
                                "Version",
                                AppInfo.buildSupportInfo(getCarContext()),
                                CarIcon.APP_ICON, 1));
            }
        });
        other.addItem(version.build());

        ItemList otherList = other.build();
        String more = this.getCarContext().getString(R.string.aaMore);
        Objects.requireNonNull(more);
        CarText moreTitle = CarText.create(more);
        CarTextConstraints.TEXT_ONLY.validateOrThrow(moreTitle);
        b.addSectionedList(
                SectionedItemList.create(
                        otherList, moreTitle.toCharSequence()
                )
        );

        b.setHeaderAction(Action.BACK);
        b.setTitle(this.getCarContext().getString(R.string.aaMoreSettings));

        return b.build();
    }

    /**
     * Same shape as the avoidance screen's toggle rows, except that changes go to a
     * ContentCommitHandler that is handed the flag.
     */
    public final Row toggleRow(int titleId, final AppSettings.FlagBit flag) {
        final Row.Builder row = new Row.Builder();
        final Toggle.Builder toggle = new Toggle.Builder(
                new ContentCommitHandler((flag))
        );
        row.setTitle(this.getCarContext().getString(titleId));
        toggle.setChecked(flag.isFlagSet());
        row.setToggle(toggle.build());
        return row.build();
    }
}
