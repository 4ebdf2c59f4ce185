/*
 * Fills the routing info circle with a path counter and returns the id of the view it used, which
 * the caller stores and passes back as oldViewId to update the same circle.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.calrenix.poibase.R;

public final class InfoCircleRoutingOverlay extends InfoCircleOverlay {

    @Override
    public final int getLayoutId() {
        return R.layout.info_circle_routing;
    }

    /**
     * Outside an Activity nothing is shown and oldViewId is returned unchanged.
     */
    public final int showRoutingInfo(final Context context, final int oldViewId, final int routeToPathNumber, final int allPathNumbers) {
        if (context instanceof Activity) {
            final View view = this.inflateInfoCircle(context, oldViewId);
            final int newViewId = view.getId();

            final TextView bottomInfo = (TextView) view.findViewById(R.id.bottomInfo);
            // With routeToPathNumber 2 and allPathNumbers 5 the label reads "2/5"; a total of zero
            // or less hides it.
            if (allPathNumbers > 0) {
                final String bottomText = routeToPathNumber + "/" + allPathNumbers;
                bottomInfo.setText(bottomText);
                bottomInfo.setVisibility(View.VISIBLE);
            } else {
                bottomInfo.setVisibility(View.GONE);
            }
            return newViewId;
        } else {
            return oldViewId;
        }
    }

}
