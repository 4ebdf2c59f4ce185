/*
 * Builds a back-navigable list of six route-avoidance switches, each bound to one
 * AppSettings.FlagBit. onGetTemplate assembles the rows through toggleRow, which reads the flag's
 * current state for the checkmark and hands the same flag to a ToggleCallback that receives the
 * user's changes.
 */
package app.car.screens;

import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.model.Toggle;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.screens.ToggleCallback;
import de.calrenix.poibase.services.AppSettings;

import androidx.car.app.CarContext;

public final class AvoidanceScreen extends Screen {
    public AvoidanceScreen(CarContext carContext) {
        super(carContext);
    }

    @Override
    public final Template onGetTemplate() {
        // Rows appear in the order they are added, and each one pairs a string resource with the
        // flag it controls. Adding an avoidance therefore takes one more addItem call with its own
        // flag.
        ListTemplate.Builder b = new ListTemplate.Builder();
        final ItemList.Builder avoidances = new ItemList.Builder();

        avoidances.addItem(
                this.toggleRow(R.string.highways, AppSettings.abstractSecondBit128));

        avoidances.addItem(
                this.toggleRow(R.string.toll_roads, AppSettings.abstractSecondBit256));

        avoidances.addItem(
                this.toggleRow(R.string.ferries, AppSettings.abstractSecondBit512));

        avoidances.addItem(
                this.toggleRow(R.string.tunnels, AppSettings.abstractSecondBit1024));

        avoidances.addItem(
                this.toggleRow(R.string.dirty_roads, AppSettings.abstractSecondBit2048));

        avoidances.addItem(
                this.toggleRow(R.string.car_trains, AppSettings.abstractSecondBit4096));

        b.setSingleList(avoidances.build());
        b.setHeaderAction(Action.BACK);
        b.setTitle(this.getCarContext().getString(R.string.aaAvoidOnRouting) + ":");

        return b.build();
    }

    /**
     * Rows are built again on every onGetTemplate call, so the checked state reflects the flag at
     * that moment. A change made to the flag elsewhere only appears once the screen is rebuilt.
     */
    public final Row toggleRow(int titleId, final AppSettings.FlagBit flag) {
        final Row.Builder row = new Row.Builder();
        final Toggle.Builder toggle = new Toggle.Builder(
                new ToggleCallback((flag))
        );
        row.setTitle(this.getCarContext().getString(titleId));
        toggle.setChecked(flag.isFlagSet());
        row.setToggle(toggle.build());
        return row.build();
    }
}
