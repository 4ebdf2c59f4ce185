package de.calrenix.poibase.gui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrenix.poibase.R;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;

import app.camera.CategoryCache;
import app.routing.ConfirmDialog;
import app.poi.data.CampingPoi;
import app.poi.data.Poi;
import app.poi.data.PoiAddress;
import app.poi.data.PoiContact;

import java.util.concurrent.CountDownLatch;

/**
 * The POI details page, page 0 of PoiInfoFragmentPager. It lists the shown POI's name, main
 * category, address, contact data, opening times and description, one line each, in the
 * poiInfoTextContent column of its layout poi_info_fragment, then its reviews line and, for a
 * campsite, its occupancy buttons. The layout may also hold the
 * category_edit button and the map_expand_button and map_close controls that
 * BasePoiInfoFragment wires up.
 */
public class PoiInfoFragment extends BasePoiInfoFragment {

    /**
     * Released once the address fields of the shown POI are filled (or need no lookup); a new
     * lookup replaces it with a fresh latch.
     */
    public CountDownLatch addressLatch = new CountDownLatch(1);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.poi_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        setupMapControls();
        Button catEdit = (Button) root.findViewById(R.id.category_edit);
        if (catEdit != null) {
            // The category picked there comes back to the host with request code 1299, which
            // hands it to handlePoiIntent.
            catEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentPoi == null || getActivity() == null)
                        return;
                    Intent intent = new Intent(getActivity(), SelectOvActivity.class);
                    intent.putExtra("groupParam", "");
                    intent.putExtra("requestCode", 1299);
                    intent.putExtra("OnlySelectOne", true);
                    intent.putExtra("gps_lat", currentPoi.latitude);
                    intent.putExtra("gps_lon", currentPoi.longitude);
                    getActivity().startActivityForResult(intent, 1299);
                }
            });
        }
        // A POI set before the view existed is shown now.
        if (currentPoi != null)
            showPoi(currentPoi);
    }

    /**
     * Shows the POI. Before the view exists the POI is only kept, and onViewCreated shows it.
     */
    @Override
    public void showPoi(CampingPoi poi) {
        currentPoi = poi;
        if (rootView == null || poi == null)
            return;
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.poiInfoTextContent);
        content.removeAllViews();
        addLine(content, poi.getNameOrEmpty(), true);
        Poi category = poi.getMainCategory();
        if (category != null)
            addLine(content, category.getName(), false);
        PoiAddress address = poi.getAddress();
        addLine(content, join(address.getStreet(), address.getHouseNo()), false);
        addLine(content, join(address.getZip(), address.getCity()), false);
        PoiContact contact = poi.getContact();
        addLine(content, contact.telephone, false);
        addLine(content, contact.email, false);
        if (contact.website != null)
            addLine(content, contact.website.toString(), false);
        addLine(content, contact.openingTimes, false);
        addLine(content, poi.getDescription(), false);
        if (poi.reviewAllCount > 0)
            addReviewsLine(content, poi);
        if (poi.poiId > 0 && CampingInfoFilters.categoryLists.containsId(poi.getMainCategoryId()))
            addFillStatusButtons(content, poi);
        showEditControls();
        // The pager adds or drops its website page for the POI now shown.
        ((PoiInfoFragmentPager) getParentFragment()).refreshPages();
    }

    /**
     * Takes the category chosen in SelectOvActivity from the intent's selections. With newPoi a
     * new POI of that category is returned for the caller to place and show; otherwise the shown
     * POI gets it as its main category and is shown again. Returns null when no category was
     * chosen or, without newPoi, no POI is shown.
     */
    public final CampingPoi handlePoiIntent(Intent intent, boolean newPoi) {
        CategoryCache selections = SelectOvActivity.readSelections(null, intent, false);
        if (selections == null || selections.selectedIds.isEmpty())
            return null;
        Integer categoryId = selections.selectedIds.iterator().next();
        CampingPoi poi = newPoi ? new CampingPoi() : currentPoi;
        if (poi == null)
            return null;
        poi.promoteCategory(categoryId);
        if (!newPoi)
            showPoi(poi);
        return poi;
    }

    /**
     * Adds the line with the POI's review count; a click opens its reviews in ReviewDetails, which
     * returns to the calling screen on close.
     */
    public final void addReviewsLine(LinearLayout content, final CampingPoi poi) {
        addLine(content, getString(R.string.ratings) + " (" + poi.reviewAllCount + ")", false);
        content.getChildAt(content.getChildCount() - 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ReviewDetails.class);
                intent.putExtra("poi", poi);
                intent.putExtra("classCalling", getActivity().getClass().getName());
                startActivity(intent);
            }
        });
    }

    /**
     * Adds the occupancy row of a camping POI: one button per fill status 1 to 4, in the colour its
     * marker bar takes. A confirmed click hands the status to PoiFillStatusCallback.
     */
    public final void addFillStatusButtons(LinearLayout content, final CampingPoi poi) {
        addLine(content, getString(R.string.fill_status), false);
        LinearLayout row = new LinearLayout(content.getContext());
        int[] names = {R.string.fill_status_1, R.string.fill_status_2, R.string.fill_status_3, R.string.fill_status_4};
        for (int i = 0; i < names.length; i++) {
            final int status = i + 1;
            final String name = getString(names[i]);
            Button button = new Button(content.getContext());
            button.setText(name);
            button.setBackgroundColor(CampingPoi.ratingColor(status));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfirmDialog dialog = new ConfirmDialog(getActivity(), getString(R.string.fill_status_confirm, name), 2);
                    dialog.listener = new PoiFillStatusCallback(PoiInfoFragment.this, poi, status);
                    dialog.show();
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        content.addView(row);
    }

    /**
     * Builds the content column again from the shown POI.
     */
    public final void rebuildContent() {
        showPoi(currentPoi);
    }

    /**
     * Shows or hides the content column.
     */
    public final void showContent(boolean show) {
        if (rootView == null)
            return;
        rootView.findViewById(R.id.poiInfoTextContent).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * True for a value with at least one non-blank character.
     */
    public final boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * Adds one line of text; a missing or blank value adds nothing.
     */
    public final void addLine(LinearLayout content, String text, boolean bold) {
        if (!hasText(text))
            return;
        TextView line = new TextView(content.getContext());
        line.setText(text);
        if (bold)
            line.setTypeface(null, Typeface.BOLD);
        content.addView(line);
    }

    /**
     * Joins the present parts with a space, e.g. "12345" and "Berlin" give "12345 Berlin".
     */
    public static String join(String first, String second) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{first, second}) {
            if (part != null && part.trim().length() > 0) {
                if (sb.length() > 0)
                    sb.append(' ');
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }
}
