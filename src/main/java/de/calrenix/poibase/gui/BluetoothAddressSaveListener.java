package de.calrenix.poibase.gui;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

	/**
	 *  A callback-listener for the bluetooth-device selection onto the options-fragment-dialog.
	 *  After selection it stores the addresses of the selected bluetooth-devices into shared-pref-items.
	 *
	 */
	public final class BluetoothAddressSaveListener implements DialogInterface.OnClickListener {
	    public final /* synthetic */ SharedPreferences preferences;
	    public final /* synthetic */ ArrayList selectedIndices;
	    public final /* synthetic */ List devices;

	    /**
	     * Constructor of BluetoothAddressSaveListener
	     * @param pref Sharedpreference to write address-string
	     * @param selected arraylist of int - list of selected bluetooth-devices
	     * @param dev list of bluetoothdevice - list of all availible bluetooth-devices
	     */
	    public BluetoothAddressSaveListener(final SharedPreferences pref, final ArrayList selected, final ArrayList dev) {
			this.preferences = pref;
			this.selectedIndices = selected;
			this.devices = dev;
		}

	    /**
	     * Handle the callback from the dialog.
	     * 
	     *
		 * @param dialog DialogInterface - unused
		 * @param which - unused
		 */
		public void onClick(final DialogInterface dialog, final int which) {
			// All 25 slots are cleared first ("key_bluetooth_adress", then "_1" to "_24"), so a
			// shorter selection leaves no stale addresses.
			int bCount = 0;
			for (; bCount < 25; bCount++) {
				String num = "_" + Integer.toString(bCount);
				if (bCount == 0) {
					num = "";
				}
				this.preferences.edit().remove("key_bluetooth_adress" + num).apply();
			}
			bCount = 0;
			// Row 0 is the no-selection entry, so [0] alone saves nothing. An empty list
			// short-circuits before get(0) and also saves nothing.
			if (this.selectedIndices.size() != 1 || ((Integer)this.selectedIndices.get(0)).intValue() != 0) {
				//iterate list only if it is not <no selection> at first position
				final Iterator<Integer> iterator = this.selectedIndices.iterator();
				while (iterator.hasNext()) {
					int i = iterator.next();
					// List rows are offset by one from the devices, so row 1 is devices.get(0).
					i--;
					BluetoothDevice device = (BluetoothDevice)this.devices.get(i);
					StringBuilder devSb = new StringBuilder();
					devSb.append("_").append(Integer.toString(bCount));
					String bCountStr = devSb.toString();
					// Slots fill in selection order; the first slot has no suffix, then "_1",
					// "_2", and so on.
					if (bCount == 0) {
						bCountStr = "";
					}
					this.preferences.edit().putString("key_bluetooth_adress" + bCountStr, device.getAddress()).apply();
					bCount++;
					device.getAddress();
				}
			}
		}
	}
