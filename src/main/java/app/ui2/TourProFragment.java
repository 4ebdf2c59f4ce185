/*
 * Shows one teaser page chosen by the string argument param1. When param2 holds non-empty text, it
 * is inserted at the front as an extra page with no image and a buy-now footer, shifting the
 * preset teasers back by one. onCreateView maps "0" to "3" onto list positions and fills the
 * image, description and footer views from that item.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.calrenix.poibase.R;

public class TourProFragment extends Fragment {
    public String tourType;

    /**
     * Each fragment instance builds its own list, so the insert in onCreate affects only this
     * instance.
     */
    public final TeaserList teasers = new TeaserList();

    public String buyButtonText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null. onCreateView calls compareTo on tourType, so
        // the fragment must be created with param1 set.
        if (getArguments() != null) {
            this.tourType = getArguments().getString("param1");
            this.buyButtonText = getArguments().getString("param2");
        }
        String procTranslation = this.buyButtonText;
        if (procTranslation != null && procTranslation.length() > 0) {
            // An image id of -1 marks an item without a picture; onCreateView hides the image view
            // for it.
            TourItem proItem = new TourItem(-1, this.buyButtonText, getString(R.string.buy_pro_now_2));
            this.teasers.add(0, proItem);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.tour_proversion_fragment, container, false);

        TextView descriptionView = (TextView) fragmentView.findViewById(R.id.tourDescription);
        TextView footerView = (TextView) fragmentView.findViewById(R.id.tourFooter);
        ImageView tourImage = (ImageView) fragmentView.findViewById(R.id.tour_image);

        int order = -1;
        // Only the exact texts "0" to "3" map to a position; anything else leaves order at -1 and
        // the views keep their layout content. With a buy text, "0" shows the buy page and "1"
        // shows the first preset teaser.
        if (this.tourType.compareTo("0") == 0) {
            order = 0;
        } else if (this.tourType.compareTo("1") == 0) {
            order = 1;
        } else if (this.tourType.compareTo("2") == 0) {
            order = 2;
        } else if (this.tourType.compareTo("3") == 0) {
            order = 3;
        }

        // Without a buy text the list has three items, so "3" fails the upper bound and nothing is
        // filled rather than throwing.
        if ((order > -1) && order < this.teasers.size()) {
            if (this.teasers.get(order).imageResId > -1) {
                tourImage.setVisibility(View.VISIBLE);
                tourImage.setImageResource(this.teasers.get(order).imageResId);
            } else {
                tourImage.setVisibility(View.GONE);
            }
            descriptionView.setText(this.teasers.get(order).description);
            footerView.setText(this.teasers.get(order).footer);
        }

        return fragmentView;
    }

    /**
     * Immutable teaser entry; an imageResId below zero means the item has no picture.
     */
    public static final class TourItem {
        public final int imageResId;
        public final String description;
        public final String footer;

        public TourItem(int imageId, String description, String footer) {
            this.description = description;
            this.footer = footer;
            this.imageResId = imageId;
        }
    }
}
