/*
 * Forwards a screen result to the delegate's onRouteResult after casting the delegate to
 * RouteSelectionScreen. The kind 1 branch and the default branch are identical, so kind does not
 * change the outcome. A delegate of another type makes the cast throw ClassCastException.
 */
package de.calrenix.poibase.auto.screens;

import androidx.car.app.OnScreenResultListener;

public final class ForwardingCallback implements OnScreenResultListener {
    public final int kind;
    public final QuickMenuScreen delegate;

    public ForwardingCallback(QuickMenuScreen delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override public final void onScreenResult(Object obj) {
        switch (kind) {
            case 1: {
                RouteSelectionScreen sel = (RouteSelectionScreen) delegate;
                sel.onRouteResult(obj);
                return;
            }
            default: {
                RouteSelectionScreen sel = (RouteSelectionScreen) delegate;
                sel.onRouteResult(obj);
                return;
            }
        }
    }
}
