/*
 * Shows the address-not-found message in an info dialog, reading the string through the lookup's
 * chain of outer instances.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.R;

import app.routing.AppUtils;

public final class AddressNotFoundRunnable implements Runnable {
    public final AddressLookup owner;

    public AddressNotFoundRunnable(AddressLookup owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AppUtils.showInfoDialogOnMain(owner.this$2.this$1.this$0.getString(R.string.address_not_found));
    }
}
