/*
 * Shows one page of the start agent tour chosen by the "param1" string argument: "0" and "1" show
 * the first two pictures and texts with the regular tour footer, and "2" shows the third with the
 * str_tour_none footer.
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

public class TourStartAgentFragment extends Fragment {


    /**
     * Read from the arguments in onCreate and compared in onCreateView, so arguments must be set
     * before the fragment is shown.
     */
    public String pageIndex;

    private static final String ARG_PARAM1 = "param1";

    public TourStartAgentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageIndex = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.tour_startagent_fragment, container, false);
        final TextView descriptionView = (TextView) view.findViewById(R.id.tourDescription);
        final TextView footerView = (TextView) view.findViewById(R.id.tourFooter);
        final ImageView imageView = (ImageView) view.findViewById(R.id.tour_image);
        // Any value other than "0", "1" or "2" returns the inflated layout without setting an
        // image or text.
        if(pageIndex.compareTo("0") == 0) {
            imageView.setImageResource(R.drawable.tourstartagent1);
            descriptionView.setText(getString(R.string.str_tourstartagent1));
            footerView.setText(getString(R.string.str_tour_footer));
        } else if(pageIndex.compareTo("1") == 0) {
            imageView.setImageResource(R.drawable.tourstartagent2);
            descriptionView.setText(getString(R.string.str_tourstartagent2));
            footerView.setText(getString(R.string.str_tour_footer));
        } else if(pageIndex.compareTo("2") == 0) {
            imageView.setImageResource(R.drawable.tourstartagent3);
            descriptionView.setText(getString(R.string.str_tourstartagent3));
            footerView.setText(getString(R.string.str_tour_none));
        }

        return view;
    }


}
