/*
 * Static helpers around the default Bluetooth adapter, with no shared state: each method fetches
 * the adapter again when called. Every method except startBluetoothEnableActivity and
 * isDallevioDevice first checks that the adapter exists, directly or through another helper. When
 * it does not, they return an empty list, false, null or do nothing, rather than calling into a
 * null adapter. Bonded devices are matched two ways: by the DALLEVIO_OUI address prefix when
 * filtering, and by exact full address when looking up one device.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothUtil {
	// Dallevio Organizationally Unique Identifier (OUI)
	private static final String DALLEVIO_OUI = "10:2D:96";
	
	
	/**
	 * Returns the bonded devices whose address starts with DALLEVIO_OUI. The list is empty, never
	 * null, when the device has no Bluetooth adapter.
	 */
	public static ArrayList<BluetoothDevice> getPairedDevices(){
        // The adapter is fetched before the support check, but it is used only after
        // isBluetoothSupported has confirmed it is non-null.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ArrayList<BluetoothDevice> deviceArray=new ArrayList<BluetoothDevice>();
		// if Bluetooth is not supported do nothing
		if (!isBluetoothSupported()) {
			return deviceArray;
		}

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // The prefix test is an exact, case-sensitive comparison on the address string,
                // for example "10:2D:96:01:02:03" passes.
                if(device.getAddress().startsWith(DALLEVIO_OUI)) {
                    deviceArray.add(device);
                }                
            }
        }
		return deviceArray;
	}
	
	/**
	 * Scans the bonded set for an exact, full-address match and stops at the first hit; returns
	 * false both when no adapter exists and when the address is not bonded.
	 */
	public static boolean hasDevicePaired(String _deviceAddress) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isLinked =false;
		// if Bluetooth is not supported do nothing
		if (!isBluetoothSupported()) {
			return isLinked;
		}
		
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			if (device.getAddress().equals(_deviceAddress)) {
				isLinked = true;
				break;
			}
		}
		return isLinked;
	}

	/**
	 * Calls getAddress directly, so the caller must pass a non-null device.
	 */
	public static boolean isDallevioDevice(BluetoothDevice device) {
		return device.getAddress().startsWith(DALLEVIO_OUI);
	}

	/**
	 * Reports only whether an adapter exists, not whether it is switched on; isBluetoothEnabled
	 * covers that.
	 */
	public static boolean isBluetoothSupported() {
    	// Get the android bluetooth adapter
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter != null) {
            return true;
		}
		// Device doesn't support bluetooth
		return false;
	}
	
	public static boolean isBluetoothEnabled() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The short-circuit keeps isEnabled from being called on a null adapter.
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}
	
	/**
	 * The user's answer arrives in the activity's onActivityResult under the same requestCode,
	 * which the caller picks to tell this request apart.
	 */
	public static void startBluetoothEnableActivity(Activity activity, int requestCode) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, requestCode);
	}
	
	/**
	 * Only bonded devices are searched, so callers must handle null both for unbonded addresses
	 * and for devices without an adapter.
	 */
	public static BluetoothDevice getBluetoothDevice(String address) {
		if (isBluetoothSupported()) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			for(BluetoothDevice device: mBluetoothAdapter.getBondedDevices()) {
				if (device.getAddress().equals(address)) {
					return device;
				}
			}
		}
		return null;
	}
	
	public static void cancelBluetoothDiscovery() {
		if (isBluetoothSupported()) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
	}

    /**
     * Counts only bonded devices carrying the DALLEVIO_OUI prefix.
     */
    public static int countDallevioBluetoothDevies() {
        // Goes through getPairedDevices, so it yields 0 when there is no adapter.
        return getPairedDevices().size();
    }
}
