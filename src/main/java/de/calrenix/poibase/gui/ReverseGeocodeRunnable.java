package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.ReverseGeocodeRequest;

import de.calrenix.poibase.R;

import app.ui2.AddressFillListener;

import app.poi.data.AttributeGroup;
import app.poi.data.CampingPoi;
import app.poi.data.PoiAddress;
import app.poi.data.ReviewAttribute;

import java.util.concurrent.CountDownLatch;

public final class ReverseGeocodeRunnable implements Runnable {
    public final PoiInfoLoadTask task;
    public final AttributeGroup data;

    public ReverseGeocodeRunnable(PoiInfoLoadTask task, AttributeGroup data) {
        this.task = task;
        this.data = data;
    }

    @Override
    public final void run() {
        int matches = 0;
        for (ReviewAttribute attribute : data.attributes) {
            if (attribute.poiNode.contains("/*[")) {
                matches++;
            }
        }
        // matches counts the excluded attributes; for example, 3 attributes with 3 matches add
        // nothing to the form.
        if (matches < data.attributes.size()) {
            if (data.name != null && data.name.length() > 0) {
                PoiInfoFragment owner = task.this$1.this$0;
                owner.addNameField(task.this$1.capturedData, data.name);
            }
            for (ReviewAttribute attribute : data.attributes) {
                if (!attribute.poiNode.contains("/*[")) {
                    PoiInfoFragment owner = task.this$1.this$0;
                    owner.addAttributeField(task.this$1.capturedData, attribute);
                }
            }
            PoiInfoFragment owner = task.this$1.this$0;
            CampingPoi poi = owner.currentPoi;
            // An empty address object is created so the field checks below have an address to
            // read.
            if (poi.address == null) {
                poi.address = new PoiAddress();
            }
            if (owner.hasText(poi.getAddress().street)
                    && owner.hasText(poi.getAddress().city)
                    && owner.hasText(poi.getAddress().zip)) {
                owner.addressLatch.countDown();
                return;
            }
            // only look up the address if the form has an address field to fill
            boolean found = false;
            LinearLayout root = owner.rootView.findViewById(R.id.poiInfoTextContent);
            int count = root.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = root.getChildAt(i);
                if (child instanceof EditText) {
                    ReviewAttribute attribute = (ReviewAttribute) ((EditText) child).getTag();
                    // Attribute ids 4, 5 and 7 are the ones this check treats as address fields,
                    // and any one of them is enough.
                    if (attribute != null && (attribute.id == 4 || attribute.id == 7 || attribute.id == 5)) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                // A new one-count latch replaces the old one before the asynchronous request
                // starts.
                owner.addressLatch = new CountDownLatch(1);
                GeoCoordinate coordinate = poi.getCoordinate();
                ReverseGeocodeRequest request = new ReverseGeocodeRequest(coordinate);
                AddressFillListener listener = new AddressFillListener(owner);
                request.execute(listener);
            } else {
                owner.addressLatch.countDown();
            }
        }
    }
}
