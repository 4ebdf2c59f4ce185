/*
 * Callback given to the toll-roads choice dialog. When it finishes, it reruns
 * OptionsFragment2.runActivityCreated with the creating listener's fragment and args.
 */
package de.calrenix.poibase.gui;

import app.routing.AppUtils;

public final class TollRoadsRefreshCallback implements AppUtils.ResultCallback {

    public final OptionsItemClickListener5 outer;

    public TollRoadsRefreshCallback(final OptionsItemClickListener5 listener) {
        this.outer = listener;
    }

    @Override
    public final void onDone() {
        OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
    }

}
