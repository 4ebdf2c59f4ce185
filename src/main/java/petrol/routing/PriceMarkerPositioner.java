/*
 * Posted by fillPriceSection to place a station's price marker over the range bar once the bar has
 * a width. The left margin is the price's offset from the lower bound, scaled from cost units to
 * pixels, and it is clamped so the marker's right edge stays inside the bar.
 */
package petrol.routing;

import android.view.View;
import android.view.ViewGroup;

import com.app.infideap.stylishwidget.view.AProgressBar;

import app.poi.data.PriceParser;

public final class PriceMarkerPositioner implements Runnable {
    private final View marker;
    private final PriceParser.PriceEntry nextStation;
    private final double minTotalCosts;
    private final AProgressBar barProgress;
    private final double maxTotalCosts;

     public PriceMarkerPositioner(View marker, PriceParser.PriceEntry nextStation, double minTotalCosts, AProgressBar barProgress, double maxTotalCosts) {
        this.marker = marker;
        this.nextStation = nextStation;
        this.minTotalCosts = minTotalCosts;
        this.barProgress = barProgress;
        this.maxTotalCosts = maxTotalCosts;
     }

    @Override
    public void run()
    {
        // position marker
        ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) marker.getLayoutParams();

        double relativePosition = nextStation.price;
        double relativeWidth = maxTotalCosts - minTotalCosts;
        // For example, a 300 px bar, a range of 1.60–1.90 and a price of 1.75 give (300 / 0.30) ×
        // 0.15 = 150 px. Only the right side is clamped, so a price below the lower bound gives a
        // negative margin.
        int markerX = (int) Math.round(((double) barProgress.getWidth() / relativeWidth) * (relativePosition - minTotalCosts));

        if (markerX >= barProgress.getWidth() - marker.getMeasuredWidth()) {
            markerX = barProgress.getWidth() - marker.getMeasuredWidth();
        }

        lp1.setMargins(markerX, lp1.topMargin, lp1.rightMargin, lp1.bottomMargin);

        marker.setLayoutParams(lp1);
     }
 }
