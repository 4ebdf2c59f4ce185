/*
 * Tracks and switches Bluetooth SCO audio. Headset and A2DP proxies arrive through
 * profileListener, and SCO state changes arrive as broadcasts to scoReceiver. setScoEnabled
 * records the wanted state in scoRequested before asking AudioManager to start or stop SCO.
 * scoReceiver applies scoRequested again on every update, so a request made while connecting takes
 * effect when the next broadcast comes in. context, audioManager and bluetoothAdapter are read
 * directly, so they have to be assigned before these methods run.
 */
package app.routing;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import de.calrenix.poibase.app.PoibaseApp;

import java.util.List;

@TargetApi(8)
public final class BluetoothScoController extends AudioRouteBase
{
	/**
	 * When this is null, isScoAvailable returns false.
	 */
	public BluetoothAdapter		bluetoothAdapter;
	public BluetoothHeadset		headset;
	public boolean					scoConnected		= false;
	/**
	 * True from a start request or a connecting broadcast until the next connected or disconnected
	 * broadcast.
	 */
	public boolean					scoConnecting		= false;
	public AudioManager			audioManager;
	public BluetoothA2dp			a2dp;

	/** Profile proxy object listener */
	public final BluetoothProfile.ServiceListener profileListener = new android.bluetooth.BluetoothProfile.ServiceListener()
	{
		// Keeps only the headset and A2DP proxies; other profiles are ignored.
		public void onServiceConnected(int profile, BluetoothProfile proxy)
		{
			if (profile == BluetoothProfile.HEADSET)
			{
				headset = (BluetoothHeadset) proxy;
			}
			else
			{
				if (profile == BluetoothProfile.A2DP)
				{
					a2dp = (BluetoothA2dp) proxy;
				}
			}
		}

		// Clearing headset makes isScoAvailable report false until the proxy connects again.
		public void onServiceDisconnected(int profile)
		{
			if (profile == BluetoothProfile.HEADSET)
			{
				headset = null;
			}
			else
			{
				if (profile == BluetoothProfile.A2DP)
				{
					a2dp = null;
				}
			}
		}
	};

	/** Receiver for changes in Bluetooth connection status */
	public final BroadcastReceiver scoReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context c, Intent intent)
		{
			if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction()))
			{
				// The value is -1 when the extra is missing, which matches none of the branches
				// below, so the flags stay unchanged.
				int status = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

				// Applied before the status check, so each broadcast brings the SCO route in line
				// with the latest request.
				audioManager.setBluetoothScoOn(scoRequested);
				// 1, 0 and 2 are AudioManager's connected, disconnected and connecting SCO states.
				if (status == 1)
				{
					// Connected
					scoConnected = true;
					scoConnecting = false;
				}
				else if (status == 0)
				{
					// Disconnected
					scoConnected = false;
					scoConnecting = false;
				}
				else if (status == 2)
				{
					scoConnecting = true;
				}
				if (scoCallback != null)
				{
					// The mode switch happens only when a callback is set and the link has just
					// connected.
					if (status == 1)
					{
						// nach dem Verbinden in den Kommunikationsmodus wechseln
						AudioManager audioManager = (AudioManager) PoibaseApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
						if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
						{
							audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
						}
					}
				}
			}
		}
	};

	/** Flag for requested SCO mode */
	public boolean scoRequested = false;

	public boolean isScoAvailable()
	{
		if (bluetoothAdapter == null || headset == null)
		{
			return false;
		}
		// From Android 12 on, without BLUETOOTH_CONNECT the headset device list is never queried.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		boolean hasProfile = false;
		List<BluetoothDevice> devices = headset.getConnectedDevices();
		// no requestPermission pour BLUETOOTH_CONNECT
		if (bluetoothAdapter.isEnabled() && devices.iterator().hasNext())
		{
			hasProfile = true;
		}
		// Needs an enabled adapter, at least one connected headset device and support for SCO
		// while not in a call.
		return hasProfile && audioManager.isBluetoothScoAvailableOffCall();
	}

	public void setScoEnabled(boolean enable)
	{
		scoRequested = enable;
		// When the wanted state already matches scoConnected, only the SCO-on flag is adjusted
		// below.
		if (enable != scoConnected)
		{
			if (enable)
			{
				try
				{
					scoConnecting = true;
					audioManager.startBluetoothSco();
				}
				catch (NullPointerException ne)
				{
					scoConnecting = false;
				}
			}
			else
			{
				// The route is switched off before SCO is stopped.
				scoConnecting = false;
				audioManager.setBluetoothScoOn(enable);
				audioManager.stopBluetoothSco();
			}
		}
		else
		{
			// Change bluetoothScoOn state if needed in "Connection started" state
			// so that later caller would not need to restart SCO
			if (audioManager != null && enable != audioManager.isBluetoothScoOn())
			{
				audioManager.setBluetoothScoOn(enable);
			}
		}
	}
}
