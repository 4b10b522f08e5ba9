package com.dallevio.looxcieapp.android.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;

public class DallevioBlueToothUtility {
	
	private static final String TAG = "DallevioBaseActivity";
		/**
		 * Address prefixes, the first three octets of a device address, that mark a matching
		 * device.
		 */
		private static final String DALLEVIO_OUI = "10:2D:96";
		private static final String DALLEVIO_OUI_SPECIAL = "00:19:1F";
		private static final String TASER_OUI = "00:25:DF";
		
		public static boolean isBlueToothSupported(){
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null)
				return false;
			else 
			return true;
		}
		
		/**
		 * Call only where isBlueToothSupported() returned true, because the default adapter is
		 * dereferenced directly.
		 */
		public static boolean isBlueToothEnabled(){
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(mBluetoothAdapter.isEnabled()){
				return true;
			}
			else{
				return false;
			}
		
		}
		/*
		 * Method to find a paired bluetooth device.
		 * return value : hashmap
		 * 
		 * returns null if bluetooth is not supported.
		 * returns empty hashmap if there are no dallevio device found.
		 * returns hashmap with device address and friendly name if found dallevio.
		 */
		public static HashMap<String, String> getPairedDallevioDeviceList() {
				Log.d(TAG, "Starting  getPairedDallevioDeviceAddress ()");
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				HashMap<String, String> deviceList = new HashMap<String, String>();
				if (mBluetoothAdapter == null)
			    {
					Log.d(TAG, "No bluetooth support");
					 deviceList = null;
				}
			       
			    else 
			    {
			    
			    // Only bonded devices are considered. An empty bonded set yields an empty map, not
			    // null.
			    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			    // If there are paired devices
			    if (pairedDevices.size() > 0) {
			        // Loop through paired devices
			        for (BluetoothDevice device : pairedDevices) {
			        	String address = device.getAddress();
			        	
						// Plain prefix match on the address string. Each match is keyed by
						// address, with the value "name(address)".
						if (address.startsWith(DALLEVIO_OUI) || address.startsWith(DALLEVIO_OUI_SPECIAL)||address.startsWith(TASER_OUI)) {
							Log.d(TAG, "Found Dallevio Device: " + address);
							deviceList.put(device.getAddress(), device.getName()+"("+device.getAddress()+")");
							continue;
						}
			          }
			        }
			    }
				return deviceList;
		   }
		}
