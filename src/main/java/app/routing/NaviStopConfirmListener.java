/*
 * Handles the confirm dialog shown when a route choice would stop running navigation. A positive
 * answer resets the session, and PoiActionCallback then replays the menu item at index; a negative
 * answer changes nothing.
 */
package app.routing;

public final class NaviStopConfirmListener implements ConfirmDialog.ConfirmListener {

    public final PoiMenuListener menuListener;
    public final int index;

    public NaviStopConfirmListener(PoiMenuListener menuListener, int index){
        super();
        this.menuListener = menuListener;
        this.index = index;
    }

    @Override
    public void onPositive(Boolean extra) {
        // stop current navigation
        final PoiActionCallback removedCallback = new PoiActionCallback(this);
        RouteManager.resetSession(menuListener.activity, true, true, true, removedCallback);
    }

    @Override
    public void onNegative(Boolean extra) {
        //we do nothing
    }
}
