/*
 * Opens and manages a Bluetooth RFCOMM connection to a remote device for the Transport base class.
 * open checks the adapter and the address, resolves the remote device, and starts a
 * ConnectionThread. That thread creates a socket, cancels discovery and connects, reporting
 * progress and connection states through the base class. close stops the thread, closes the
 * socket, clears every Bluetooth field and sets state 100. The thread and close share the socket,
 * the device and a stop flag, and streams can only be had after the thread has set the socket.
 */
package com.dallevio.looxcieapp.android.transport.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.util.Log;

import com.dallevio.looxcieapp.android.transport.IDallevioConnectionCallback;
import com.dallevio.looxcieapp.android.transport.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

// This is the Bluetooth Class.  
public class Transport_bt extends Transport {
	public static final String CLASSTAG = "Dallevio::Transport_bt";
	
	private BluetoothDevice 	mBluetoothDevice = null;
	private BluetoothAdapter 	mBluetoothAdapter = null;
	private BluetoothSocket 	mBluetoothSocket = null;
	private String 				mConnectionAddress = null;
	/**
	 * Set while close runs so that a second call made meanwhile returns 4 and does nothing.
	 */
	private boolean				fClosing = false;
	/**
	 * Non-null while a connection attempt runs, so open refuses a new attempt and returns 4. run
	 * clears it itself when it finishes.
	 */
	private ConnectionThread	mConnectionThread = null;
	
	public Transport_bt(IDallevioConnectionCallback Callback)
	throws NullPointerException {
		super(Callback);
	}

	@Override
	public int cancelConnection() {
		Log.d(CLASSTAG,"::cancelConnection()");
		
		// Cancelling is a forced close: it stops any running attempt and tears down the socket.
		return close(true);
	}

	@Override
	public int close(boolean force) {
		int ret = 0;
		Log.d(CLASSTAG,"::close(" + Boolean.toString(force) + ")");
		
		if (fClosing) {
			ret = 4;
		}
		else {
			fClosing = true;
			try {
				Log.d(CLASSTAG,"::close() -- Closing bluetooth socket");
				// forceClose comes first so the thread skips its remaining steps. Closing the
				// socket next makes a blocking connect() in the thread end with an IOException.
				if (mConnectionThread != null) {
					mConnectionThread.forceClose();
				}
				mBluetoothSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
				String cause = (e.getCause() == null) ? "Unknown Cause" : e.getCause().getMessage();
				Log.d(CLASSTAG,"::close() -- Error: " + (cause == null ? "Unknown Error" : cause));
			} 
			try {
				// Waits until run has returned, so the thread cannot reassign the fields cleared
				// below afterwards.
				if (mConnectionThread != null) mConnectionThread.terminateAndWait();
			}
			catch (NullPointerException e) { e.printStackTrace(); }
			
			mConnectionThread = null;
			mBluetoothSocket = null;
			mBluetoothDevice = null;
			mBluetoothAdapter = null;
			
			// Avoids setting state 100 again when the thread or an earlier close has already set
			// it.
			if (getConnectionState() != 100) {
				setConnectionState(100);
			}
			
			 fClosing = false;
		}
		return ret;
	}

	@Override
	public int open(String address, String macAddress, String Passcode, int flags) {
		int ret = 0;
		Log.d(CLASSTAG,"::open()");
		// Reset so that the close(true) calls on the failure paths below are not skipped.
		fClosing = false;
		// Looper.prepare throws a RuntimeException if the calling thread already has a looper; it
		// is ignored so the existing one is used.
		try {
			// Bluetooth objects need a looper.  Create one if needed
			Looper.prepare();
		}
		catch (RuntimeException e) { }
		
		
		if (mConnectionThread != null) {
			// the current thread is processing a connection.  Complain!
			ret = 4;
		}
		else {
			// Get the bluetooth adapter
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			// Was able to get the bluetooth adapter
			if (mBluetoothAdapter == null) {
				Log.d(CLASSTAG,"::open() Bluetooth not available");
				// Each failure path calls close(true) to clear partial state and set state 100,
				// then returns its code: 7 for no adapter, 3 for a null or malformed address, 6
				// for no device.
				close(true);
				ret = 7;
			}
			else
			// Machine BT address is valid
			if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
				Log.d(CLASSTAG,"::open(" + (address == null ? "null" : address) + ") Invalid Address") ;
				close(true);
				ret = 3;
			} 
			else {
				// Connect to the Dallevio
				mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
				
				if (mBluetoothDevice == null) {
					Log.d(CLASSTAG,"::open(" + address + ") Unable to obtain device");
					close(true);
					ret = 6;
				}
				else {
					// Bluetooth device exists.
					mConnectionAddress = address;
					
					// Connect on a thread
					mConnectionThread = new ConnectionThread();
					// open returns 0 as soon as the thread starts; the outcome arrives later
					// through progress, error and state reports.
					mConnectionThread.start();
				}
			}
		}
		return ret;
	}

	@Override
	protected InputStream getInputStream() throws IOException {
		Log.d(CLASSTAG,"::getInputStream()");
		// The socket is assigned by ConnectionThread, so this throws before an attempt has created
		// one and again after close.
		if (mBluetoothSocket == null) {
			Log.d(CLASSTAG, "::getInputStream() Socket not open!");
			throw new IOException("Dallevio::Transport_bt::getInputStream() Socket not open!");
		}
		else {
			return mBluetoothSocket.getInputStream();
		}
	}

	@Override
	protected OutputStream getOutputStream() throws IOException {
		Log.d(CLASSTAG,"::getOutputStream()");
		if (mBluetoothSocket == null) {
			Log.d(CLASSTAG, "::getOutputStream() Socket not open!");
			throw new IOException("Dallevio::Transport_bt::getOutputStream() Socket not open!");
		}
		else {
			return mBluetoothSocket.getOutputStream();
		}
	}

	@Override
	public String getConnectionAddress() {
		// Holds the last address that reached the connection step; close does not clear it.
		return this.mConnectionAddress;
	}
	
	private BluetoothSocket createInsecureRFCOMMSocket(BluetoothDevice mDevice) throws IOException {
		// Calls the hidden createInsecureRfcommSocket method on channel 1 via reflection.
		Log.d(CLASSTAG, "::createInsecureRfcommSocketToServiceRecord()");
		BluetoothSocket tmp;
		try {
			Method method = mDevice.getClass().getMethod("createInsecureRfcommSocket",new Class[] { int.class });
			tmp = (BluetoothSocket) method.invoke(mDevice, Integer.valueOf(1));
		} catch (NoSuchMethodException e) {
			String msg = e.getMessage();
			if (msg == null) msg = new String("NoSuchMethodException");
			Log.d(CLASSTAG, "::createInsecureRfcommSocketToServiceRecord -- " + msg);
			throw new IOException("Failed to find createInsecureRfcommSocketToServiceRecord. " + msg);
		} catch (InvocationTargetException ite) {
			String msg = ite.getMessage();
			if (msg == null) msg = new String("InvocationTargetException");
			Log.d(CLASSTAG, "::createInsecureRfcommSocketToServiceRecord -- " + msg);
			throw new IOException("could not invoke createInsecureRfcommSocketToServiceRecord. " + msg);
		} catch (IllegalAccessException iae) {
			String msg = iae.getMessage();
			if (msg == null) msg = new String("IllegalAccessException");
			Log.d(CLASSTAG, "::createInsecureRfcommSocketToServiceRecord -- " + msg);
			throw new IOException("Illegal Access createRfcommSocket. " + msg);
		}
		return tmp;
	}
	
	private BluetoothSocket createUUIDSocket(BluetoothDevice mDevice) throws IOException {
		Log.d(CLASSTAG, "::createUUIDSocket()");
		// Uses the public API with a fixed service UUID instead of a channel number.
		return mDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		
	}
	
	private BluetoothSocket createRFCOMMSocket(BluetoothDevice mDevice) throws IOException {
		BluetoothSocket tmp;
		Log.d(CLASSTAG, "::createRFCOMMSocket()");
		try {
			// Same reflective lookup as the insecure variant, but for the secure method, again on
			// channel 1.
			Method method = mDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
			tmp = (BluetoothSocket) method.invoke(mDevice, Integer.valueOf(1));
		} catch (NoSuchMethodException e) {
			String msg = e.getMessage();
			Log.i(CLASSTAG, msg != null ? msg : "NoSuchMethodException");
			throw new IOException("Failed to find createRfcommSocket. " + msg);
		} catch (InvocationTargetException ite) {
			String msg = ite.getMessage();
			Log.i(CLASSTAG, msg != null ? msg : "InvocationTargetException");
			throw new IOException("could not invoke createRfcommSocket. " + msg);
		} catch (IllegalAccessException iae) {
			String msg = iae.getMessage();
			Log.i(CLASSTAG, msg != null ? msg : "IllegalAccessException");
			throw new IOException("Illegal Access createRfcommSocket. " + msg);
		}
		return tmp;
	}

	/**
	 * Tries three strategies in order: insecure channel 1 by reflection, then the UUID service
	 * record, then secure channel 1 by reflection. Any exception from the first moves on to the
	 * second. Only an IOException from the second moves on to the third, and an IOException from
	 * the third propagates to run.
	 */
	private BluetoothSocket createBTSocket(BluetoothDevice mDevice) throws IOException {
		BluetoothSocket mSocket;
		try {
			mSocket = createInsecureRFCOMMSocket(mDevice);
		}
		catch (Exception e) {
			try {
				mSocket = createUUIDSocket(mDevice);
			} catch (IOException e1) {
				// default case.
				mSocket = createRFCOMMSocket(mDevice);
			}
		}
		Log.d(CLASSTAG, "::createBTSocket() " + (mSocket == null ? "FAILED." : "Succeeded!"));
		return mSocket;
	}
	
	
	private class ConnectionThread extends Thread implements Runnable {
		/**
		 * Checked before each connection step; once set, the remaining steps are skipped and
		 * success stays false.
		 */
		private boolean fShouldExit = false;
		public ConnectionThread() {
			setName("ConnectionThread");
		}
		public void terminateAndWait() {
			Log.d(CLASSTAG,"::ConnectionThread::terminateAndWait()");
			try {
				fShouldExit = true;
				// interrupt wakes the thread if it is blocked in an interruptible wait; join then
				// waits for run to return.
				interrupt();
				join();
			}
			catch (InterruptedException ex) {
				Log.d(CLASSTAG, "Thread Terminiate Interrupted: " + ex.getMessage());
			}
			
		}
	    public void forceClose() {
	    	// Makes the remaining connection steps be skipped.
	    	fShouldExit = true;
	    }

		@Override
		public synchronized void start() { super.start(); }

		@Override
		public void run() {
			boolean success = false;
			Log.d(CLASSTAG,"::ConnectionThread::run() -- Start");
			
			// Progress goes 0, then 25 after the socket is created, 50 after discovery is
			// cancelled, 75 after connect, and 100 on success. State 102 marks the attempt as in
			// progress.
			reportProgress(0);
			setConnectionState(102);

			try { 
				// Connect to socket
				if (!fShouldExit) {
					mBluetoothSocket = createBTSocket(mBluetoothDevice); 
					reportProgress(25);
				}
				// Socket is valid if not null
				if (mBluetoothSocket != null) {
					Log.d(CLASSTAG, "::createBTSocket() Succeeded!");
					// Valid socket, try to connect
					if (!fShouldExit) {
						// Discovery is cancelled before connecting because an ongoing discovery
						// slows down a connection.
						mBluetoothAdapter.cancelDiscovery();
						reportProgress(50);
					}
					if (!fShouldExit) {
						// Blocks until connected, or throws an IOException, including when close
						// closes the socket from another thread.
						mBluetoothSocket.connect();
						reportProgress(75);
					}
					// A forceClose that arrives during connect still counts as failure, so the
					// state ends at 100 even if connect succeeded.
					if (!fShouldExit) {
						success = true;
					}
				}
			} catch (IOException e) { 
				e.printStackTrace();
				String err = e.getLocalizedMessage();
				Log.d(CLASSTAG, "::run() Unable to connect to device.  " + (err == null ? "Unknown error" : err));
				// Reports error code 2 with the exception message, which may be null, then closes
				// the partly opened socket.
				reportError(2, err);
				if (mBluetoothSocket != null) {
					try { mBluetoothSocket.close(); } catch (IOException e2) { e2.printStackTrace(); }
				}
			}
			// For example, a completed connect with no stop request ends in state 103; a failure
			// or an abort ends in 100.
			if (success) {
				reportProgress(100);
				setConnectionState(103);
			}
			else {
				setConnectionState(100);
			}
			// Clearing the field here lets open start a new attempt once this one has finished.
			mConnectionThread = null;
			Log.d(CLASSTAG,"::ConnectionThread::run() -- Finished");
			Log.d(CLASSTAG," success : " + success + ", fShouldExit :" + fShouldExit);
		}
	}

}
