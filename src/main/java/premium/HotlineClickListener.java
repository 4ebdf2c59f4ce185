package premium;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.calrenix.poibase.gui.PremiumFragment;

/**
 * Opens the dialer with the premium hotline of the shop screen. Without a dialer app the tap does
 * nothing.
 */
public final class HotlineClickListener implements View.OnClickListener {
    public final PremiumFragment fragment;

    public HotlineClickListener(PremiumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        try {
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
            phoneIntent.setData(Uri.parse("tel:+49-000-2000002"));
            view.getContext().startActivity(phoneIntent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
