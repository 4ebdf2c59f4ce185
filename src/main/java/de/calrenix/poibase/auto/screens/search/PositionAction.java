/*
 * Click handler that asks NavigationHelper to centre the car map on the current position.
 */
package de.calrenix.poibase.auto.screens.search;

import androidx.car.app.model.OnClickListener;

import de.calrenix.poibase.auto.NavigationHelper;

public final class PositionAction implements OnClickListener{
    @Override
    public final void onClick() {
        NavigationHelper.centerMapOnPosition();
    }
}
