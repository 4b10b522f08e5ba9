/*
 * Translates the integer codes the server uses for a contact's state into four statuses and back,
 * and also gives each status a rank for sorting.
 */
package com.dallevio.looxcieapp.android.streaming;

public enum FriendStatus {
	ONLINE,
	OFFLINE,
	BROADCASTING,
	INVITED;

	/**
	 * Server codes 5, 6, 13 and 9 map to ONLINE, OFFLINE, BROADCASTING and INVITED. Any other
	 * code, such as 0, gives null.
	 */
	public static FriendStatus getFriendStatus(int value) {
		FriendStatus status;
		switch (value) {
		case 5:
			status = ONLINE;
			break;
		case 6:
			status = OFFLINE;
			break;
		case 13:
			status = BROADCASTING;
			break;
		case 9:
			status = INVITED;
			break;
		default:
			status = null;
		}
		
		return status;
	}
	
	/**
	 * Inverse of getFriendStatus, so a status survives a round trip through its code. The default
	 * branch cannot be reached by the four constants.
	 */
	public int getIntValue() {
		int iValue;
		switch (this) {
		case ONLINE:
			iValue = 5;
			break;
		case OFFLINE:
			iValue = 6;
			break;
		case BROADCASTING:
			iValue = 13;
			break;
		case INVITED:
			iValue = 9;
			break;
		default:
			iValue = 0;
		}
		return iValue;
	}
	
	/**
	 * Ranks for an ascending sort: BROADCASTING 1, ONLINE 2, OFFLINE 3, INVITED 4, so broadcasting
	 * contacts come first.
	 */
	public int getIntForSort() {
		int iValue;
		switch (this) {
		case ONLINE:
			iValue = 2;
			break;
		case OFFLINE:
			iValue = 3;
			break;
		case BROADCASTING:
			iValue = 1;
			break;
		case INVITED:
			iValue = 4;
			break;
		default:
			iValue = 0;
		}
		return iValue;
	}


}
