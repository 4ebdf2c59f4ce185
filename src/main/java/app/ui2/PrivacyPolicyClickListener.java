/*
 * Opens the privacy statement stored as a raw resource in an HTML info dialog when a view is
 * tapped, taking resources from the fragment's activity or, when the fragment is detached, from
 * the application instance.
 */
package app.ui2;

import android.content.Context;
import android.view.View;

import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.PremiumFragment;

import java.io.InputStream;
import java.util.Scanner;

public final class PrivacyPolicyClickListener implements View.OnClickListener {

    public final PremiumFragment fragment;

    @Override
    public void onClick(final View v) {
        Context context = fragment.getActivity();
        if (context == null) {
            context = PoibaseApp.getInstance();
        }
        if (context != null) {
            final StringBuilder stringBuilder = new StringBuilder();
            final InputStream inputStream = context.getResources().openRawResource(R.raw.datenschutzerklaerung);
            final Scanner scanner = new Scanner(inputStream);
            // Line breaks become <br> so they survive HTML rendering: lines "A" and "B" turn into
            // "A<br>B<br>".
            while (scanner.hasNextLine()) {
                stringBuilder.append(scanner.nextLine());
                stringBuilder.append("<br>");
            }
            // Closing the scanner also closes the resource stream it wraps.
            scanner.close();
            final String content = stringBuilder.toString();
            // Showing the dialog is handed to AppUtils, so this handler only builds the text.
            AppUtils.showInfoDialogOnMain(content);

        }
    }

    public PrivacyPolicyClickListener(final PremiumFragment fragment) {
        this.fragment = fragment;
    }
}
