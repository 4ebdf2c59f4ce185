/*
 * Records the clicked position from a dialog into a caller-supplied AtomicInteger, so any code
 * holding the same counter can read the last choice.
 */
package app.routing;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {

    @NonNull
    public final AtomicInteger selected;

    public ChoiceClickListener(@NonNull AtomicInteger selected) {
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.selected.set(which);
    }
}
