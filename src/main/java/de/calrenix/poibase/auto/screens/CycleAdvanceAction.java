package de.calrenix.poibase.auto.screens;

import androidx.car.app.model.OnClickListener;

import java.util.Iterator;
import java.util.List;

import de.calrenix.poibase.auto.NavigationHelper;

/**
 * Click handler for a cycling button. action may be null, and then the cycle advances
 * unconditionally.
 */
public final class CycleAdvanceAction implements OnClickListener {
    public final NavigationScreen.ButtonGrid owner;
    public final NavigationScreen.ClickHandler action;
    public final NavigationScreen.ButtonGrid.ButtonGroup cycle;
    public final List items;

    public CycleAdvanceAction(NavigationScreen.ButtonGrid owner, NavigationScreen.ClickHandler action, NavigationScreen.ButtonGrid.ButtonGroup cycle, List items) {
        this.owner = owner;
        this.action = action;
        this.cycle = cycle;
        this.items = items;
    }

    @Override public final void onClick() {
        NavigationHelper.playClickSound();
        // A false result from handleClick leaves every index unchanged.
        boolean ok = action != null ? action.handleClick() : true;
        if (ok) {
            NavigationScreen.ButtonGrid.ButtonGroup h = cycle;
            NavigationScreen.IconButton val = h.buttons[h.current];
            // switching advances every group in items, while resettable advances only this group. Each
            // index wraps to 0 past the last button: with 3 buttons, index 2 becomes 0.
            if (h.switching) {
                // Advance every group in the list together
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    NavigationScreen.ButtonGrid.ButtonGroup btn = (NavigationScreen.ButtonGrid.ButtonGroup) it.next();
                    int nextIdx = btn.current + 1;
                    if (nextIdx < btn.buttons.length)
                        btn.current = nextIdx;
                    else
                        btn.current = 0;
                    NavigationScreen.IconButton newTitle = btn.buttons[btn.current];
                }
            } else if (h.resettable) {
                int nextIdx2 = h.current + 1;
                if (nextIdx2 < h.buttons.length)
                    h.current = nextIdx2;
                else
                    h.current = 0;
                NavigationScreen.IconButton newTitle = h.buttons[h.current];
            }
            NavigationScreen.ButtonGrid.ButtonGroup btnEnd = cycle;
            NavigationScreen.IconButton newVal = btnEnd.buttons[btnEnd.current];
            // Options are compared by reference. The screen's invalidate() runs only when the option shown
            // by cycle has changed, which does not happen if cycle is not among items.
            if (val != newVal)
                owner.navigationScreen.invalidate();
        }
    }
}
