/*
 * Posted with a delay to tap a purchase button from code; callOnClick runs the button's listener
 * first, then the activity's buyProPlus flag is cleared so the automatic tap happens once.
 */
package app.ui2;

import android.widget.Button;

import de.calrenix.poibase.gui.PremiumActivity;

public final class ClickButtonRunnable implements Runnable {

    public final Button button;
    public final PremiumActivity activity;

    @Override
    public void run() {
        button.callOnClick();
        activity.buyProPlus = false;
    }

    public ClickButtonRunnable(final Button buyCockpitPlusNavi, final PremiumActivity activity) {
        this.button = buyCockpitPlusNavi;
        this.activity = activity;
    }
}
