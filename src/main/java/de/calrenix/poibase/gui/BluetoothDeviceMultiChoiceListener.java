package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Objects;

	/**
	 *  A listener for the bluetooth-device list selection onto the options-fragment-dialog.
	 *  After selection it fills a list of boolean and int to display the 'checked' state and
	 *  another list to preserve the selected list-indices.
	 *
	 */
	public final class BluetoothDeviceMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
		
	    public final /* synthetic */ ArrayList selectedIndices;
	    public final /* synthetic */ boolean[] checked;

	    /**
	     * Constructor of BluetoothDeviceMultiChoiceListener
	     * @param sel list of int - list of selected bluetooth-devices
	     * @param cho boolean array - list orf 'checked' devices
	     */
	    public BluetoothDeviceMultiChoiceListener(final ArrayList sel, final boolean[] cho) {
			this.selectedIndices = sel;
			this.checked = cho;
		}
	    
		/**
		 * Handle the bluetooth-devices selection from the user. 
		 * 
		 * @param dialog Dialog
		 * @param index selected index
		 * @param isChecked whether the selection is to check or uncheck the entry
		 */
		public void onClick(final DialogInterface dialog, final int index,
				final boolean isChecked) {
			final boolean[] checked = this.checked;
			ArrayList<Integer> selectedIndices2 = this.selectedIndices;
			
			// The checks keep the index list and the checked array in step and prevent duplicate
			// indices.
			if (! isChecked && selectedIndices2.contains(index)) {
				// The cast makes this remove by value, not by position.
				selectedIndices2.remove((Integer)index);
				checked[index] = false;
				selectedIndices2.size();
			} else if (isChecked && ! selectedIndices2.contains(index)) {
				selectedIndices2.add(index);
				checked[index] = true;
				selectedIndices2.size();
			}
			
			ListView lv = ((AlertDialog)dialog).getListView(); 
			// Row 0 is exclusive. Tapping it, even to uncheck it, clears every other row and
			// leaves exactly [0] checked.
			if (index == 0) {
				selectedIndices2.size();
				for (int i = 0; i < selectedIndices2.size(); i++) {
					if (selectedIndices2.get(i) != 0) {
						Objects.toString(selectedIndices2.get(i));
						selectedIndices2.size();
						lv.setItemChecked(selectedIndices2.get(i), false);
						checked[selectedIndices2.get(i)] = false;
					}
				}
				lv.setItemChecked(0, true);
				selectedIndices2.clear();
				selectedIndices2.add(index);
				checked[index] = true;
				selectedIndices2.size();
			} else {
				// Choosing any device row unchecks row 0 in the view, the list and the array.
				lv.setItemChecked(0, false);
				// The cast makes this remove the value 0, not the first element.
				selectedIndices2.remove((Integer)0);
				checked[0] = false;
			}
			lv.invalidate();
		}
	}
