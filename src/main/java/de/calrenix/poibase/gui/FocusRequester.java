/*
 * Runnable that asks one stored view for input focus when it runs, for use with View.post.
 */
package de.calrenix.poibase.gui;

import android.view.View;

/**
 * Requests the focus for the view
 */
public final class FocusRequester implements Runnable {
    private final View view;

    public FocusRequester(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.requestFocus();
    }
}
