/*
 * Handles clicks on the overlay widget rows of the options list. Without active monitoring it only
 * hands a message resource to b1_2.m. Otherwise sortOrder 401 opens a single-choice visibility
 * dialog, and 402 shows a live overlay preview and opens a layout dialog with transparency and
 * size sliders and horizontal/vertical checkboxes. The sibling listeners built here share either
 * the AtomicInteger or the dialog widgets; the slider and checkbox listeners redraw the preview,
 * and OK, the negative button and cancel each remove it.
 */
package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import app.outline.b1_2;

import app.routing.ChoiceDialogBuilder;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;

import java.util.concurrent.atomic.AtomicInteger;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

	/**
	 *  A listener for a click onto the overlay-widget-entries of the OptionsFragment.
	 *  Shows the visibility dialog or the layout dialog of the overlay widget, which previews the overlay on the screen.
	 *
	 */
	public final class WidgetItemClickListener implements AdapterView.OnItemClickListener {
	
		public final /* synthetic */ OptionsFragment2 fragment;
		/**
		 * Handed back to OptionsFragment2.runActivityCreated by WidgetVisibilityConfirmListener
		 * after the visibility is saved.
		 */
		public final /* synthetic */ Bundle savedState;
		
		/**
		 * Constructor of WidgetItemClickListener
		 * @param optionsFragment2 the owner fragment
		 * @param bundle the saved instance state
		 */
		public WidgetItemClickListener(final OptionsFragment2 optionsFragment2, final Bundle bundle) {
			this.fragment = optionsFragment2;
			this.savedState = bundle;
		}
	
		/**
		 * If the feature is not available, shows a message instead.
		 * Otherwise displays a dialog to select the visibilty or the layout of the widget.
		 * 
		 * @param parent AdapterView - unused
		 * @param view View - unused
		 * @param position position of the clicked entry
		 * @param id  - unused
		 */
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// Both dialogs are blocked while monitoring is not active.
			if (!PoibaseApp.getInstance().hasActiveMonitoring()) {
				b1_2.m(R.string.str_optionsfragment_widgetregmsg, this.fragment.getActivity());
			}
			else if (this.fragment.getListAdapter() != null)
			{
				MoreFragment2.MoreItem m = (MoreFragment2.MoreItem)this.fragment.getListAdapter().getItem(position);
				if (m.sortOrder == 401) {
					// Stored codes skip 1, because the confirm listener saves positions 0, 1 and 2
					// as 0, 2 and 3. Subtracting one when the code is above 0 turns 2 into 1 and 3
					// into 2, and a stored 1 lands on position 0.
					int select = AppSettings.overlayShow;
					final AtomicInteger selection = new AtomicInteger(select);
					if (select > 0)
						select--;
					// Replaces the raw value given to the constructor above, so the dialog and
					// both listeners start from the adjusted position.
					selection.set(select);
					
					AlertDialog.Builder builder = new ChoiceDialogBuilder(
							this.fragment.getActivity());
					builder.setTitle(PoibaseApp.getInstance().getString(R.string.str_optionsfragment_overlaywidgetshow))
						.setSingleChoiceItems(new CharSequence[] {
								PoibaseApp.getInstance().getString(R.string.str_always),
								PoibaseApp.getInstance().getString(R.string.str_optionsfragment_onwarning),
								PoibaseApp.getInstance().getString(R.string.str_never)
								},
							selection.get(),
									new WidgetVisibilityChoiceListener(selection))
						.setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok),
								new WidgetVisibilityConfirmListener(this, selection))
						.setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new WidgetCancelNoOpListener());
					builder.show();
				} else if (m.sortOrder == 402) {
	                // The preview appears before the dialog and uses the saved alpha, size and
	                // vertical flag, so the user sees the current layout while editing.
	                PoiwarnerService.showOverlay(PoibaseApp.getInstance(), AppSettings.overlayTransparency, AppSettings.overlaySize, AppSettings.abstractBit536870912.isFlagSet());

	                AlertDialog.Builder builder = new ChoiceDialogBuilder(this.fragment.getActivity());
	                final View dialogLayout = View.inflate(this.fragment.getActivity(), R.layout.dlg_slider_view_widget, null);
	                final DiscreteSeekBar transparencyBar = (DiscreteSeekBar) dialogLayout.findViewById(R.id.slider_transparence);
	                final DiscreteSeekBar sizeBar = (DiscreteSeekBar) dialogLayout.findViewById(R.id.slider_size);
	                final CheckBox horizontalBox = (CheckBox) dialogLayout.findViewById(R.id.checkbox_horizontal);
	                final CheckBox verticalBox = (CheckBox) dialogLayout.findViewById(R.id.checkbox_vertical);
	                // Both checkboxes mirror one flag: horizontal when it is clear, vertical when
	                // it is set. Their click listeners re-check a box that is clicked off and
	                // clear the other box, so exactly one stays checked.
	                horizontalBox.setChecked(!AppSettings.abstractBit536870912.isFlagSet());
	                verticalBox.setChecked(AppSettings.abstractBit536870912.isFlagSet());
	                horizontalBox.setOnClickListener(new HorizontalCheckClickListener(this, horizontalBox, verticalBox, transparencyBar, sizeBar));
	                verticalBox.setOnClickListener(new VerticalCheckClickListener(this, verticalBox, horizontalBox, transparencyBar, sizeBar));
	                // The saved transparency runs 0–255 but the slider runs 0–100. For example,
	                // 128 becomes round(50.2) = 50, and the listeners map 50 back to round(127.5)
	                // = 128.
	                transparencyBar.setProgress((int) Math.round(((double) AppSettings.overlayTransparency) / 255.0 * 100.0));
	                sizeBar.setProgress(AppSettings.overlaySize);
	                // These listeners are attached after the initial progress is set, so filling
	                // the sliders does not pass through them. Each later change redraws the
	                // preview from both sliders and the vertical box.
	                transparencyBar.setOnProgressChangeListener(new TransparencySeekListener(transparencyBar, sizeBar, verticalBox));
	                sizeBar.setOnProgressChangeListener(new SizeSeekListener(transparencyBar, sizeBar, verticalBox));
	                builder.setView(dialogLayout);
	                
	                // All three exits remove the preview: WidgetSettingsSaveListener saves the
	                // settings and then removes it, while the negative button and a cancel only
	                // remove it.
	                builder.setTitle(R.string.layout_widget)
	                        .setPositiveButton(PoibaseApp.getInstance().getString(R.string.str_ok),
	                                new WidgetSettingsSaveListener(this, transparencyBar, sizeBar, verticalBox))
	                        .setNegativeButton(PoibaseApp.getInstance().getString(R.string.cancel), new WidgetDialogDismissListener(this))
	                .setOnCancelListener(new WidgetDialogCancelListener(this));
	                builder.show();
				}
			}
		}
	}
