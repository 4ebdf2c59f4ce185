/*
 * Lets the driver choose one of three route calculation types from a selectable list whose rows
 * carry the labels of types 0, 1 and 2. The selected row index is stored directly as the
 * RouteCalculationType value and saved. The exception is when the current route profile or the
 * value of b1_2.o() rules out the chosen type: a MessageScreen then explains the refusal and
 * nothing is saved.
 */
package app.car.screens;

import app.outline.b1_2;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.screens.MessageScreen;
import de.calrenix.poibase.settings.values.routing.RouteCalculationType;
import de.calrenix.poibase.settings.values.routing.RouteProfile;

public final class RouteCalcTypeScreen extends Screen {
    public RouteCalcTypeScreen(CarContext carContext) {
        super(carContext);
    }

    @Override
    public final Template onGetTemplate() {
        ListTemplate.Builder b = new ListTemplate.Builder();

        final ItemList.Builder calculationTypeItems = new ItemList.Builder();

        // Row positions double as stored values: row 0 stands for type 0, row 1 for type 1, and so
        // on. The rows must therefore stay in this order.
        Row.Builder firstRow = new Row.Builder();
        firstRow.setTitle(RouteCalculationType.getInstance().getLabel(0));
        calculationTypeItems.addItem(firstRow.build());
        Row.Builder secondRow = new Row.Builder();
        secondRow.setTitle(RouteCalculationType.getInstance().getLabel(1));
        calculationTypeItems.addItem(secondRow.build());
        Row.Builder thirdRow = new Row.Builder();
        thirdRow.setTitle(RouteCalculationType.getInstance().getLabel(2));
        calculationTypeItems.addItem(thirdRow.build());

        calculationTypeItems.setOnSelectedListener(new ItemList.OnSelectedListener() {
            @Override
            public void onSelected(int index) {
                NavigationHelper.playClickSound();
                boolean success = true;
                // The second calculation type is refused for route profile 3 or routing method 4
                if (RouteProfile.getInstance().getValue() == 3 ||
                     b1_2.o() == 4) {
                    // Only index 1 is blocked; indexes 0 and 2 are accepted under every profile
                    // and method.
                    if (index == 1) {
                        success = false;
                        getScreenManager().push(new MessageScreen(
                                getCarContext(),
                                getCarContext().getString(R.string.aaSelectionNotPossible),
                                getCarContext().getString(R.string.routeCalcTypeSelectionErr),
                                CarIcon.ALERT,1));
                    }
                }

                if (success) {
                    // The row index is stored as-is; for example, tapping the third row stores 2.
                    RouteCalculationType.getInstance().value = index;
                    RouteCalculationType.getInstance().save();
                }
            }
        });
        // Highlights the stored type. The value is used as a row index, so it has to be 0, 1 or 2
        // to match one of the three rows.
        calculationTypeItems.setSelectedIndex(RouteCalculationType.getInstance().getValue());
        b.setSingleList(calculationTypeItems.build());
        b.setTitle(RouteCalculationType.getInstance().getTitle());
        b.setHeaderAction(Action.BACK);

        return b.build();
    }
}
