/*
 * Builds an alert dialog with one slider and one text field per numeric range setting, then writes
 * the chosen values back to those settings. Each range added through the constructor or addRange
 * fills the next numbered group of views in the inflated layout, so the order of ranges decides
 * which group it uses. The slider and the text field update each other, and keyboard focus decides
 * which way changes flow. Entered text is checked by validateInput. On confirm, every slider is
 * first checked against its range's bounds, and only then are all values saved and the caller
 * notified.
 */
package de.calrenix.poibase.settings.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.routing.AppUtils;
import app.routing.ChoiceDialogBuilder;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.NumericRange.SettingsDoubleRange;
import de.calrenix.poibase.settings.NumericRange.SettingsIntRange;
import de.calrenix.poibase.settings.NumericRange.SettingsNumericRange;

import java.util.ArrayList;
import java.util.Formatter;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SettingsRangeSeekbar {

    /**
     * Callback for showOkCancelDialog; onPositive runs only after the positive button has saved
     * every range.
     */
    public interface SeekbarEventsPositiveBtn {
        void onPositive();
    }

    /**
     * Callbacks for showDialog; onConfirm runs after all ranges are saved, and onCancel runs from
     * the negative button.
     */
    public interface SeekbarEvents {
        void onConfirm();
        void onCancel();
    }

    /**
     * Returns the cleaned input string when its number lies inside the range's normalized bounds,
     * or null after showing the range error dialog. For example, "1,5 km" becomes "1.5 km" and
     * then "1.5". A minus sign is also stripped, so "-3" is checked as 3.
     */
    static public String validateInput(SettingsNumericRange range,
                                       String input) {
        double value;
        try {
            input = input.replace(',', '.');
            input = input.replaceAll("[^\\d.]", "");
            value = Double.parseDouble(input);
        }
        catch (NumberFormatException x) {
            x.printStackTrace();
            showRangeError(range);
            return null;
        }
        double normalizedLowerBound;
        double normalizedUpperBound;
        // Double bounds are used as they are after normalize. Other bound types are turned into
        // text and go through the same comma and non-digit cleanup as the input, then are parsed
        // back to double.
        if (range.lowerBound instanceof Double) {
            normalizedLowerBound =
                    (Double) ((Number) range.normalize(range.lowerBound));
            normalizedUpperBound =
                    (Double) ((Number) range.normalize(range.upperBound));
        }
        else {
            final String lowerBound =
                    range.normalize(range.lowerBound).toString().replace(',', '.');
            final String upperBound =
                    range.normalize(range.upperBound).toString().replace(',', '.');
            normalizedLowerBound = Double.parseDouble(lowerBound.replaceAll("[^\\d.]", ""));
            normalizedUpperBound = Double.parseDouble(upperBound.replaceAll("[^\\d.]", ""));
        }
        // The bounds are inclusive, so a value equal to either bound passes.
        if (value < normalizedLowerBound ||
                value > normalizedUpperBound) {
            showRangeError(range);
            return null;
        }
        return input;
    }

    /**
     * The message shows both bounds as normalized values, so the user sees the same units as the
     * text field.
     */
    static public void showRangeError(SettingsNumericRange range) {
        AppUtils.showInfoDialogOnMain("Wert muss zwischen " + range.normalize(range.lowerBound).toString() +
                " und " + range.normalize(range.upperBound).toString() + " liegen.");
    }

    public final String title;
    /**
     * Holds the ranges in display order. The index of a range in this list, plus one, picks its
     * view group in the dialog layout.
     */
    public final ArrayList<SettingsNumericRange> ranges = new ArrayList<>();
    public SettingsRangeSeekbar(SettingsNumericRange range, String title) {
        this.title = title;
        addRange(range);
    }

    @SuppressLint("InflateParams")
    public final void showDialog(final Context context,
                    String positiveBtnText,
                    String negativeBtnText,
                    final SeekbarEvents events) {

        // The code below casts the context to Activity to get its layout inflater and to check
        // isFinishing. Any other context returns early and shows nothing.
        if (!(context instanceof Activity)) {
            return ;
        }

        AlertDialog.Builder builder = new ChoiceDialogBuilder(context);

        final View dialogView =
                View.inflate(context, R.layout.dlg_slider_view, null);


        // One-based counter that is added to view names such as "settingsintslider1" and
        // "currentVal1". The layout must hold a matching set of ids for every range, or
        // findViewById returns null.
        int rangeID = 1;
        for(final SettingsNumericRange range : this.ranges) {
            final String rangeStr = "settingsintslider" + rangeID;

            final DiscreteSeekBar seekBar =
                    dialogView.findViewById(context.getResources().getIdentifier(rangeStr, "id", context.getPackageName()));

            seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                @Override
                public int transform(int value) {
                    //here transform the value as you need.
                    return value;
                }

                @Override
                public boolean useStringTransform() {
                    //enable/disable numeric formatter
                    return true;
                }

                // The slider's indicator shows the normalized value of the index, formatted with
                // the range's own format string, not the raw index.
                @Override
                public String transformToString(int value) {
                    Formatter f = new Formatter();
                    f.format(range.format, range.normalize(range.fromInt(value)));
                    return f.toString();
                }
            });

            // The slider works on indices: min and max are turned into indices by toIndex, and
            // fromInt turns them back into values.
            seekBar.setMin(range.toIndex(range.min));
            seekBar.setMax(range.toIndex(range.max));
            if (range.upperBound != range.max) {
                seekBar.setMaxFreeRange(range.toIndex(range.upperBound));
            }
            if (range.lowerBound != range.min) {
                seekBar.setMinFreeRange(range.toIndex(range.lowerBound));
            }
            // The range is stored as the slider's tag so the positive button can find this slider
            // again with findViewWithTag.
            seekBar.setProgress(range.toIndex(range.getValue()));
            seekBar.setIndicatorFormatter(range.format);
            seekBar.setTag(range);

            final String currentValStr = "currentVal" + rangeID;
            final EditText editText =
                    dialogView.findViewById(context.getResources().getIdentifier(currentValStr, "id", context.getPackageName()));
            editText.setText(range.formatValue(range.normalize(range.getValue())).toString());

            seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void b(DiscreteSeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    int newProgress = progress;
                    if (seekBar.getProgress() > range.toIndex(range.upperBound)) {
                        newProgress = range.toIndex(range.upperBound);
                    }
                    else if (seekBar.getProgress() < range.toIndex(range.lowerBound)) {
                        newProgress = range.toIndex(range.lowerBound);
                    }
                    if (progress != newProgress) {
                        seekBar.setProgress(newProgress);
                        final String msg = PoibaseApp.getInstance().getString(R.string.str_setting_pro_plus);
                        AppUtils.showProDialog(context, msg);
                    }
                }

                @Override
                public void a() {
                }

                @Override
                public void c(int value) {
                    // The text is written only while the field lacks focus. This way, a slider
                    // change caused by typing does not overwrite what the user is typing.
                    if (!editText.hasFocus()) {
                        // convert the seekbar index to the displayed value
                        editText.setText(range.formatValue(range.normalize(range.fromInt(value))).toString());
                    }
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Acts only while the field has focus. This way, the setText call made by the
                    // slider listener does not feed back into the slider.
                    if (s != null && editText.hasFocus()) {
                        String input = s.toString();
                        input = SettingsRangeSeekbar.validateInput(range, input);
                        if (input != null) {
                            if (range instanceof SettingsDoubleRange) {
                                SettingsDoubleRange doubleRange = (SettingsDoubleRange) range;
                                Double inputDouble = (Double) range.parse(input);
                                inputDouble = inputDouble / 1.0;
                                seekBar.setProgress(range.toIndex(inputDouble));
                            } else if (range instanceof SettingsIntRange) {
                                // For int ranges, the typed value is turned into a slider index by
                                // a ratio taken from the default value. For example, if the
                                // default normalizes to 100 and its index is 10, the factor is
                                // 10.0, so typing 50 moves the slider to index 5.
                                int normalizedIndex = (Integer) range.normalize(range.defaultValue);
                                double scaleFactor = normalizedIndex / (float) range.toIndex(range.defaultValue);     
                                int inputInt = ((Integer) range.parse(input));
                                inputInt = (int) (inputInt / scaleFactor);
                                seekBar.setProgress((int) (inputInt));
                            }
                        }
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

            final String settingsintsliderMinStr = "settingsintslider_min" + rangeID;
            TextView tv =
                    (TextView) dialogView.findViewById(context.getResources().getIdentifier(settingsintsliderMinStr, "id", context.getPackageName()));
            // The label at the minimum end shows titleText when it is set, and otherwise the
            // formatted normalized minimum. The label at the maximum end below uses messageText
            // and the maximum in the same way.
            String text = range.titleText;
            if (text == null) text = range.formatValue(range.normalize(range.min));
            tv.setText(text);
            final String settingsintsliderMaxStr = "settingsintslider_max" + rangeID;
            tv =
                    (TextView) dialogView.findViewById(context.getResources().getIdentifier(settingsintsliderMaxStr, "id", context.getPackageName()));
            text = range.messageText;
            if (text == null) text = range.formatValue(range.normalize(range.max));
            tv.setText(text);

            final String sectionStr = "sectiontitle" + rangeID;
            TextView sectionView =
                    (TextView) dialogView.findViewById(context.getResources().getIdentifier(sectionStr, "id", context.getPackageName()));
            // The section heading appears only when there is more than one range and this range
            // has a non-empty description. With three or more ranges, the heading uses a 16sp text
            // size.
            if (this.ranges.size() > 1 && range.getDescription() != null &&
                    range.getDescription().length() > 0) {
                sectionView.setText(range.getDescription());
                if (this.ranges.size() > 2) {
                    sectionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
            }
            else {
                sectionView.setVisibility(View.GONE);
            }

            final String settingsamsectionStr = "settingsintsection" + rangeID;
            LinearLayout layout =
                    dialogView.findViewById(context.getResources().getIdentifier(settingsamsectionStr, "id", context.getPackageName()));
            // Groups start hidden in the layout until a range fills them, so groups with no range
            // stay hidden.
            layout.setVisibility(View.VISIBLE);

            // The two "don't show" checkboxes are set up only from the first range. Each box is
            // shown only when the range's matching getDontShow call returns non-null.
            if (rangeID == 1) {
                final LinearLayout settingsintsectionalwaysdontshow =
                        dialogView.findViewById(context.getResources().getIdentifier("sectionalwaysdontshow", "id", context.getPackageName()));
                if (range.getDontShow(false) != null) {
                    final CheckBox checkBox =
                            settingsintsectionalwaysdontshow.findViewById(R.id.alwaysdontshow);
                    checkBox.setText(range.dontShowText);
                    checkBox.setChecked(range.getDontShow(false) == Boolean.TRUE);
                    settingsintsectionalwaysdontshow.setVisibility(View.VISIBLE);
                }
                else {
                    settingsintsectionalwaysdontshow.setVisibility(View.GONE);
                }
                final LinearLayout settingsintsectionalwaysdontshow2nd =
                        dialogView.findViewById(context.getResources().getIdentifier("sectionalwaysdontshow2nd", "id", context.getPackageName()));
                if (range.getDontShow2nd(false) != null) {
                    final CheckBox checkBox =
                            settingsintsectionalwaysdontshow2nd.findViewById(R.id.alwaysdontshow2nd);
                    checkBox.setText(range.dontShowText2nd);
                    checkBox.setChecked(range.getDontShow2nd(false) == Boolean.TRUE);
                    settingsintsectionalwaysdontshow2nd.setVisibility(View.VISIBLE);
                }
                else {
                    settingsintsectionalwaysdontshow2nd.setVisibility(View.GONE);
                }
            }
            rangeID++;
        }

        builder.setView(dialogView);

        // A single titled range uses the plain dialog title. Several ranges, or a missing or empty
        // title, get an inflated empty title bar instead.
        if (this.ranges.size() > 1 ||
                this.title == null || this.title.length() == 0) {
            LayoutInflater inflaterMenu = ((Activity) context).getLayoutInflater();
            View titleBar = inflaterMenu.inflate(R.layout.empty_titlebar, null);
            builder.setCustomTitle(titleBar);
        }
        else {
            builder.setTitle(this.title);
        }
        builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (events != null)
                    events.onCancel();
            }
        })
        .setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Limits the checkbox reads below to the first range, the same range whose flags
                // filled the checkboxes when the dialog was built.
                boolean firstIteration = true;
                for(final SettingsNumericRange range : SettingsRangeSeekbar.this.ranges) {
                    // The bounds are checked for every range before anything is saved. A single
                    // out-of-bounds slider shows the error and returns, so no range is saved and
                    // onConfirm is not called.
                    final DiscreteSeekBar seekBar = dialogView.findViewWithTag(range);
                    // Compared as seekbar indices, as the bounds given as floats are not exact.
                    if (seekBar.getProgress() < range.toIndex(range.lowerBound) || seekBar.getProgress() > range.toIndex(range.upperBound)) {
                        SettingsRangeSeekbar.showRangeError(range);
                        return;
                    }
                }

                for(final SettingsNumericRange range : SettingsRangeSeekbar.this.ranges) {
                    if (firstIteration && range.getDontShow(false) != null) {
                        CheckBox alwayschecked = dialogView.findViewById(R.id.alwaysdontshow);
                        range.dontShowFlag = alwayschecked.isChecked();
                    }
                    if (firstIteration && range.getDontShow2nd(false) != null) {
                        CheckBox alwayschecked = dialogView.findViewById(R.id.alwaysdontshow2nd);
                        range.dontShowFlag2nd = alwayschecked.isChecked();
                    }

                    final DiscreteSeekBar seekBar = dialogView.findViewWithTag(range);
                    // Each value is stored as fromInt of the slider index and saved right away, in
                    // list order.
                    range.value = range.fromInt(seekBar.getProgress());
                    range.save();
                    firstIteration = false;
                }

                if (events != null)
                    events.onConfirm();
            }
        });


        // Avoids showing the dialog on an activity that is already finishing.
        if (!((Activity) context).isFinishing()) {
            builder.show();
        }
    }

    /**
     * Opens the dialog with the app's OK and Cancel strings. Cancel does nothing extra, and OK
     * forwards to btn when it is non-null.
     */
    public final void showOkCancelDialog(FragmentActivity context, final SeekbarEventsPositiveBtn btn) {
        showDialog(context,
                PoibaseApp.getInstance().
                        getString(R.string.str_ok),
                PoibaseApp.getInstance().
                        getString(R.string.cancel),
                new SeekbarEvents() {
                    @Override
                    public void onConfirm() {
                        if (btn != null) {
                            btn.onPositive();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Appends a range, which will use the next numbered view group the next time the dialog is
     * shown.
     */
    public final void addRange(SettingsNumericRange range) {
        this.ranges.add(range);
    }
}
