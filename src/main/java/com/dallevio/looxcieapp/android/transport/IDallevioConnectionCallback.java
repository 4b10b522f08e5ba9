package com.dallevio.looxcieapp.android.transport;

/**
 * The Transport will notify the user of it's progress
 * and the result of any operations that may be performed
 */
public interface IDallevioConnectionCallback
{
    /**
     * Notify the user when the Transport gets connected successfully.
     * @param address - The address of the connected device
     */
	public void connected(String address);
	
    /**
     * Notify the user when the Transport gets disconnected successfully.
     */
	public void disconnected();
	
    /**
     * Notify the user in case of an error. Application has to take appropriate action
     * on reception of this event.
     * @param errorCode 
     * @param errorMessage
     */
	public void onConnectionError(int errorCode, String errorMessage);
	
    /**
     * Notify the user with the completion percentage of an ongoing operation.
     * @param percent - The completion percentage
     */
	public void connectionProgress(int percent);
    
    /**	
     * Notify the user with the complete status of an ongoing operation.
	 * */
	public void connectionProgress(String progressMsg);

}
