package com.dallevio.looxcieapp.android.transport;

/**
 * This class provides methods with which one can request the transport object to connect / disconnect from datapath
 * and query the status of an ongoing operation
 */
interface IDallevioConnectionCommands
{
    /**
     * Requests the implementing transport object to initiate connection with headset
     * @return connection status
     */
	public int connectToHeadset(String uuid, String mac_Add, String passCode, int flags);
	
    /** 
     * Requests the implementing transport object to initiate disconnection from headset
     * @return connection status
     */
	public int disconnectFromHeadset(int flags);
	
    /**
     * To check if the connection to headset is established or not
     */
	public boolean isConnected();
	
    
    /**
     * To check if a particular connection type is supported
     * @return true, if it is supported
     */
	public boolean isConnectionMethodSupported(int method);	

	/**
     * To check the current connection state of the connection to the headset
     * @return current state
     */
	public int getConnectionState();	
	
    /**
     * To get the address to which a successful connection is established.
     * @return If connected, returns the address to which connection is established; 
     * else it returns NULL.
     */
	public String getConnectionAddress();

    /**
     * To cancel an in-progress connection attempt.
     */
	public int cancelConnection();

}
