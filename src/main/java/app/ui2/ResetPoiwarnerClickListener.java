/*
 * Tapping the navi info circle resets both PoiwarnerService announcement indices to -1.
 */
package app.ui2;

import android.view.View;

import de.calrenix.poibase.services.PoiwarnerService;

public final class ResetPoiwarnerClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        PoiwarnerService.currentAnnouncedIndex = -1;
        PoiwarnerService.lastAnnouncedIndex = -1;
    }
}
