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
            NavigationScreen.ButtonOption val = h.buttons[h.activeIndex];
            // checked advances every group in items, while enabled advances only this group. Each
            // index wraps to 0 past the last button: with 3 buttons, index 2 becomes 0.
            if (h.checked) {
                // Advance every group in the list together
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    NavigationScreen.ButtonGrid.ButtonGroup btn = (NavigationScreen.ButtonGrid.ButtonGroup) it.next();
                    int nextIdx = btn.activeIndex + 1;
                    if (nextIdx < btn.buttons.length)
                        btn.activeIndex = nextIdx;
                    else
                        btn.activeIndex = 0;
                    NavigationScreen.ButtonOption newTitle = btn.buttons[btn.activeIndex];
                }
            } else if (h.enabled) {
                int nextIdx2 = h.activeIndex + 1;
                if (nextIdx2 < h.buttons.length)
                    h.activeIndex = nextIdx2;
                else
                    h.activeIndex = 0;
                NavigationScreen.ButtonOption newTitle = h.buttons[h.activeIndex];
            }
            NavigationScreen.ButtonGrid.ButtonGroup btnEnd = cycle;
            NavigationScreen.ButtonOption newVal = btnEnd.buttons[btnEnd.activeIndex];
            // Options are compared by reference. The screen's n() runs only when the option shown
            // by cycle has changed, which does not happen if cycle is not among items.
            if (val != newVal)
                owner.navigationScreen.n();
        }
    }
}
