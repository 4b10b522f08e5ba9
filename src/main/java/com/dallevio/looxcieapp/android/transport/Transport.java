package com.dallevio.looxcieapp.android.transport;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for the data connection to the headset
 */
public abstract class Transport implements IDallevioConnectionCommands
{
	protected InputStream 	mIn;
	protected OutputStream 	mOut;
	
	private int 	mState;
	
	private IDallevioConnectionCallback 			mCallback;
    private static final String CLASSTAG =  "Dallevio::Transport";
		

    /**
     * A null callback throws at once, so no later callback call needs a null check. The state
     * starts at HS_INITIALIZING, so isConnected is false until a subclass reports HS_CONNECTED.
     */
    protected Transport(IDallevioConnectionCallback cb) throws NullPointerException
    {
    	mIn  = null;
    	mOut = null;
    	mCallback = null;
    	
    	mState = Dallevio.Connection.HS_INITIALIZING;
    	if (cb == null)
    		throw new NullPointerException();
    	mCallback = cb;
    }

    //interface IDallevioConnectionCommands
    public int connectToHeadset(String uuid, String mac_Add, String passCode, int flags)
    {	
    	// The uuid is passed as open's address argument.
    	return open(uuid, mac_Add, passCode,flags);
    }
    
    public int disconnectFromHeadset(int flags)
    {
    	// The flags argument is ignored, and close always gets true.
    	return close(true);
    }
	
    public boolean isConnected()
    {
    		return (mState == Dallevio.Connection.HS_CONNECTED);
    }
    /**
     * To check if a particular connection type is supported 
     * @return -- true, if it is supported
     */
	public boolean isConnectionMethodSupported(int method)
	{
		// M_WIFI and M_TEST are reported as unsupported.
		return (method == Dallevio.Connection.M_BLUETOOTH);
	}
	
    /**
     * To check the current connection state of the connection to the headset
     */
	public int getConnectionState()
	{
		return mState;
	}
	
	//implement these to do open and sets the correct state;
	public abstract String getConnectionAddress();
	public abstract int open(String address, String mac_Add, String passCode, int num);
	public abstract int close(boolean b);
	public abstract int cancelConnection();
	
	
    /**
     * Directly reads data from the data connection to the headset. 
     * @param b - The buffer where the data read will be populated.
     * @param offset - The index of the buffer where the data to be copied
     * @param count - The number of bytes to read
     * @return - Returns number of bytes actually read
     */
    public int read(byte[] b, int offset, int count) throws IOException
    {
        Log.d(CLASSTAG, "::read() "+count+" bytes");
    	// The streams are null before HS_CONNECTED and after HS_DISCONNECTED, so reading then
    	// throws IOException.
    	if (mIn == null) {
            Log.d(CLASSTAG, "::read() -- stream not open");
    		throw new IOException(CLASSTAG+"::read() -- stream not open");
    	}
    	Log.d(CLASSTAG,"inside read !!! ");
    	// Returns -1 at end of stream, as InputStream does.
    	return mIn.read(b, offset, count);
    }
    
   /**
    * Directly writes data to the data connection to the headset. 
     * @param b - The buffer that holds the data
     * @param offset - The index of the buffer where the data to start from
     * @param count - The number of bytes to write
    */
    public void write(byte[] b, int offset, int count) throws IOException
    {
   	 	if (mOut == null) {
            Log.i(CLASSTAG, "::write() -- stream not open");
            throw new IOException(CLASSTAG+"::write() -- stream not open");
        }
        mOut.write(b, offset, count);
    }

    //callback wrappers
    protected void setConnectionState(int state)
    {
    	Log.d(CLASSTAG, "::setConnectionState() New State: " + state);
        // The state is stored before the streams are fetched, so isConnected is already true
        // inside the connected callback.
        mState = state;
        // Other states are only stored, with no callback and no change to the streams.
        switch(state)
        {
            case Dallevio.Connection.HS_CONNECTED:
            	// If either stream cannot be obtained, the nested switch to HS_DISCONNECTED closes
            	// any stream already fetched. It reports disconnected instead of connected.
            	try{
            		mIn 	= getInputStream();
            		mOut 	= getOutputStream();
            		mCallback.connected(getConnectionAddress());
            	}
            	catch (IOException e){
            		e.printStackTrace();
            		setConnectionState(Dallevio.Connection.HS_DISCONNECTED);
            	}
                break;
            case Dallevio.Connection.HS_DISCONNECTED:
            	// Each close has its own try, so a failure closing input still closes output. Both
            	// fields are cleared either way.
            	try {
            		if(mIn != null) mIn.close();
            	} catch (IOException e) {e.printStackTrace();}
            	try {
            		if(mOut != null) mOut.close();
            	} catch (IOException e) {e.printStackTrace();}
            	mIn = null;
            	mOut = null;
            	mCallback.disconnected();
            	break;
        }
    }
    
    protected void reportProgress(int percentage)
    {
    	mCallback.connectionProgress(percentage);
    }
    
    protected void reportProgress(String connState)
    {
    	mCallback.connectionProgress(connState);
    }
    
    protected void reportError(int errorCode, String errorMessage)
    {
    	mCallback.onConnectionError(errorCode, errorMessage);
    }
    
    protected abstract InputStream 	getInputStream() throws IOException;
    protected abstract OutputStream getOutputStream() throws IOException;
}
