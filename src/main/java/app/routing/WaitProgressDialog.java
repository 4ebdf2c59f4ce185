/*
 * Progress dialog with a custom layout that shows either a frame animation or a plain progress bar
 * above a message. It keeps only a weak reference to its Activity and shows nothing once that
 * activity is finishing or destroyed, or when it was built from a non-Activity context. A
 * dismiss() call before the dialog is visible is deferred until it appears, and exceptions from
 * dismiss and stop are swallowed.
 */
package app.routing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import java.lang.ref.WeakReference;

public final class WaitProgressDialog extends ProgressDialog {

    /**
     * Read in onCreate; when still null, it becomes the "please wait" string plus "..", so it must
     * be set before the dialog is first created.
     */
    public String message = null;

    /**
     * A weak reference, so the dialog does not keep the activity alive; it is null for
     * non-Activity contexts, and show() then never displays anything.
     */
    public final WeakReference<Activity> activityRef;

    public AnimationDrawable animation;

    public ProgressBar progressBar;

    public TextView messageView;

    /**
     * When true, the progress bar replaces the animated image; onStop resets it to false.
     */
    public boolean skipAnimation = false;

    @Override
    public final void dismiss()  {
        try {
            // This replaces any existing show listener, and the dialog closes itself as soon as it
            // appears.
            if (!isShowing()) {
                // Not shown yet: dismiss as soon as it appears
                setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public final void onShow(DialogInterface dialogInterface) {
                        WaitProgressDialog.super.dismiss();
                    }
                });
            } else {
                super.dismiss();
            }
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_progress_dialog);
        progressBar = findViewById(R.id.progressBar);
        ImageView imageView = (ImageView) findViewById(R.id.animation);
        imageView.setBackgroundResource(R.drawable.custom_progress_dialog_animation);
        // The animation is started in show() and stopped in onStop.
        animation = (AnimationDrawable) imageView.getBackground();
        messageView = (TextView) findViewById(com.here.android.sdk.R.id.message);
        if (message == null) {
            message = PoibaseApp.getInstance().getString(R.string.please_wait) + "..";
        }
        messageView.setText(message);
        if (skipAnimation) {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        try {
            if (!skipAnimation && animation != null) {
                animation.stop();
            }
            skipAnimation = false;
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public final void show() {
        boolean hidden = true;
        // Showing requires the referenced activity to be neither finishing nor destroyed;
        // otherwise the call does nothing.
        if (!(activityRef == null || activityRef.get() == null)) {
            boolean destroyed = ((Activity) activityRef.get()).isDestroyed();
            if (!((Activity) activityRef.get()).isFinishing() && !destroyed) {
                hidden = false;
            }
        }
        if (!hidden) {
            super.show();
            if (!skipAnimation && animation != null) {
                animation.start();
            }
        }
    }

    public WaitProgressDialog(Context context) {
        super(context);
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        } else {
            activityRef = null;
        }
    }

}
