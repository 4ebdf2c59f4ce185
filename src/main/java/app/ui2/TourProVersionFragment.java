/*
 * Shows one page of the pro version tour: the "param1" argument picks a page by position and the
 * optional "param2" text becomes an extra first page. onCreate finishes the page list and
 * onCreateView fills the image, description and footer from the chosen TourPage.
 */
package app.ui2;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.calrenix.poibase.R;

public class TourProVersionFragment extends Fragment {

    /**
     * Immutable page data; an imageRes of -1 marks a page without an image.
     */
    public static final class TourPage {

        public TourPage(final int imageRes, final String description, final String footer) {
            this.description = description;
            this.footer = footer;
            this.imageRes = imageRes;
        }

        public final String description;
        public final String footer;
        public final int imageRes;
    }

    /**
     * Read from the arguments in onCreate and compared directly in onCreateView, so arguments must
     * be supplied before the view is created.
     */
    public String pageIndex;
    public String proText;

    /**
     * Each fragment builds its own list, so inserting a page in onCreate does not affect other
     * instances.
     */
    public final TourPageList pages = new TourPageList();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public TourProVersionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageIndex = getArguments().getString(ARG_PARAM1);
            proText = getArguments().getString(ARG_PARAM2);
        }
        // The extra page goes in at position 0 and shifts the rest: outside the camping version
        // the list becomes pro text, first, second and third teaser, so index 1 shows the first
        // teaser.
        if (proText != null && proText.length() > 0) {
            final String description = proText;
            final String footer = getString(R.string.buy_pro_now_2);
            final TourPage newPage = new TourPage(-1, description, footer);
            pages.add(0, newPage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.tour_proversion_fragment, container, false);
        final TextView descriptionView = (TextView) view.findViewById(R.id.tourDescription);
        final TextView footerView = (TextView) view.findViewById(R.id.tourFooter);
        final ImageView imageView = (ImageView) view.findViewById(R.id.tour_image);

        // Only "0" to "4" map to a position; any other value keeps -1 and leaves the layout's own
        // content.
        int index = -1;
        if (pageIndex.compareTo("0") == 0) {
            index = 0;
        } else if (pageIndex.compareTo("1") == 0) {
            index = 1;
        } else if (pageIndex.compareTo("2") == 0) {
            index = 2;
        } else if (pageIndex.compareTo("3") == 0) {
            index = 3;
        } else if (pageIndex.compareTo("4") == 0) {
            index = 4;
        }

        // An index past the end, such as 4 in a three-page list, also leaves the views untouched.
        if (index > -1 && index < pages.size()) {
            if (pages.get(index).imageRes > -1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(pages.get(index).imageRes);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // The description is parsed as HTML while the footer is set as plain text.
            descriptionView.setText(Html.fromHtml(pages.get(index).description));
            footerView.setText(pages.get(index).footer);
        }

        return view;
    }


}
