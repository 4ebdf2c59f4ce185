/*
 * Builds a yes/no confirmation dialog from a custom layout, with an optional second button and an
 * optional "don't show again" checkbox, and reports the choice through ConfirmListener. Callers
 * construct it, adjust the public fields (texts, listener, cancelListener, cancelable, checkbox),
 * then call show(). When show() runs off the main thread, it posts itself to the main thread and
 * returns null at once. show() then settles on a context that can host the window: on API 23+
 * without overlay permission, a non-Activity context is swapped for the current activity, or the
 * dialog is dropped. Buttons, texts and listeners are wired only after the dialog has actually
 * been shown.
 */
package app.routing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.OverlayWidget;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;

public final class ConfirmDialog {

    public final String message;
    
    /**
     * Receives the button choice; when null, a click only dismisses the dialog.
     */
    public ConfirmDialog.ConfirmListener listener;

    public String yesText;

    /**
     * When null, show() hides the No button and stretches Yes across the row.
     */
    public String noText;

    public String dontShowText;

    public Context context;

    /**
     * Set by setCheckboxText; the checkbox appears only if this is true and the layout also
     * contains the checkbox view.
     */
    public boolean showCheckbox = false;

    public DialogInterface.OnCancelListener cancelListener;

    /**
     * Passed to AlertDialog.Builder.setCancelable, so false stops the back key from cancelling.
     */
    public boolean cancelable = true;

    /** Shows the checkbox with the given text. */
    public void setCheckboxText(String text) {
        dontShowText = text;
        showCheckbox = true;
    }

    public interface ConfirmListener {
        void onPositive(Boolean hideAgain);
        void onNegative(Boolean hideAgain);
    }

    /**
     * Returns null when re-posted to the main thread, when no Activity can host the dialog without
     * overlay permission, or when the context Activity is finishing. It returns the created but
     * unshown dialog when BaseActivity.activityRef is missing or finishing, so callers must handle
     * null and must not assume the dialog is visible.
     */
    public final AlertDialog show() {
        if (!AppUtils.isMainThread()) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    ConfirmDialog.this.show();
                }
            });
            return null;
        }
        if (FeatureAccess.canUseCloudSync()) {
            // With cloud sync available and the app in the background, the overlay permission is
            // checked first, since the dialog may need to appear over other apps.
            if (!ForegroundTracker.getInstance().foreground) {
                OverlayWidget.checkOverlayPermission();
            }
        }
        // Without overlay permission the dialog needs an Activity window, so a plain Context is
        // replaced by the activity held in BaseActivity.activityRef; if there is none, nothing is
        // shown.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(PoibaseApp.getInstance())) {
                if (!(this.context instanceof Activity)) {
                    if (BaseActivity.activityRef != null) {
                        if (BaseActivity.activityRef.get() != null) {
                            this.context = BaseActivity.activityRef.get();
                            if (!(this.context instanceof Activity)) {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
            }
        }
        View view = View.inflate(context, R.layout.background_mode_confirm, null);
        final AlertDialog.Builder builder
                = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        // API 26+ requires TYPE_APPLICATION_OVERLAY for overlay windows, and API 23–25 uses
        // TYPE_SYSTEM_ALERT when permitted; Settings.canDrawOverlays exists only from API 23, so
        // older versions set the type without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(PoibaseApp.getInstance())) {
                //noinspection ConstantConditions
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(PoibaseApp.getInstance())) {
                //noinspection ConstantConditions,deprecation
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        else {
            //noinspection ConstantConditions,deprecation
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        //noinspection ConstantConditions
        if ((context instanceof Activity) ? (((Activity) context).isFinishing()) : false) {
            return null;
        }
        // The dialog is only shown while the current activity is alive; otherwise it is returned unshown
        if (BaseActivity.activityRef != null && BaseActivity.activityRef.get() != null
                && !BaseActivity.activityRef.get().isFinishing()) {
            dialog.show();
            // Views are looked up through the dialog window after show() has attached the content
            // view.
            final Button btnYes = dialog.getWindow().findViewById(R.id.button_yes);
            Button btnNo = dialog.getWindow().findViewById(R.id.button_no);
            // This id comes from another package's R class and may not be in this layout, which is
            // why the checkbox is null-checked below.
            final CheckBox checkbox = dialog.getWindow().findViewById(com.here.android.sdk.R.id.checkbox);
            TextView textView = dialog.getWindow().findViewById(R.id.msg);
            btnYes.setText(yesText);
            if (noText != null) {
                btnNo.setText(noText);
            } else {
                btnNo.setVisibility(View.GONE);
                // MATCH_PARENT width and zero margins let Yes take the space the hidden No button
                // leaves.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
                layoutParams.setMargins(0, 0, 0, 0);
                btnYes.setLayoutParams(layoutParams);
            }
            if (checkbox != null && showCheckbox) {
                // The checkbox text and the message are parsed as HTML, so markup in the strings
                // renders instead of showing as tags.
                checkbox.setText(Html.fromHtml(dontShowText));
                checkbox.setVisibility(View.VISIBLE);
            }
            textView.setText(Html.fromHtml(message));
            //noinspection ConstantConditions
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // Portrait uses the full display width and landscape uses 90%; for example, a 2400 px
            // wide landscape display gives a 2160 px dialog.
            if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
                lp.width = (int) (display.getWidth() * 1.0);
            }
            else {
                lp.width = (int) (display.getWidth() * 0.9);
            }
            dialog.getWindow().setAttributes(lp);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The checkbox state only counts when showCheckbox is true and the view
                    // exists; this value is what the listener receives as hideAgain.
                    boolean didCheckDontShowAgain = showCheckbox && checkbox != null && checkbox.isChecked();
                    if (showCheckbox && didCheckDontShowAgain) {
                        PoibaseApp.getInstance().getString(R.string.str_dontshowanymore);
                    }
                    // The dialog is dismissed before the listener is called.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPositive(didCheckDontShowAgain);
                    }
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    boolean didCheckDontShowAgain = showCheckbox && checkbox != null && checkbox.isChecked();
                    if (showCheckbox && didCheckDontShowAgain) {
                        PoibaseApp.getInstance().getString(R.string.str_dontshowanymore);
                    }
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNegative(didCheckDontShowAgain);
                    }
                }
            });
            // The cancel listener is attached only if it was set before show(); a later assignment
            // is not picked up.
            if (cancelListener != null) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        ConfirmDialog.this.cancelListener.onCancel(dialog);
                    }
                });
            }
        }
        return dialog;
    }

    /**
     * A reason of 1 leaves noText null, which gives a single-button dialog; any other value gives
     * Yes/No. All texts come from string resources of the given context.
     */
    public ConfirmDialog(Context activity, String confirmText, int reason) {
        context = activity;
        message = confirmText;
        yesText = activity.getString(R.string.str_yes);
        if (reason != 1) {
            noText = context.getString(R.string.str_no);
        }
        dontShowText = context.getString(R.string.str_dontshowanymore);
    }

}
