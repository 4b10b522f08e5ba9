/*
 * Carries four int status flags as a Parcelable or Serializable object, with a boolean accessor
 * for each. writeToParcel and readFromParcel keep the same field order, and every accessor treats
 * a flag value of 0 as true.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ServiceStatusResponse implements Parcelable, Serializable{

	private static final long serialVersionUID = -8064202425894829663L;


	public static final Parcelable.Creator<ServiceStatusResponse> CREATOR = new Parcelable.Creator<ServiceStatusResponse>() {
		public ServiceStatusResponse createFromParcel(Parcel in) {
			return new ServiceStatusResponse(in);
		}

		public ServiceStatusResponse[] newArray(int size) {
			return new ServiceStatusResponse[size];
		}
	};

	private ServiceStatusResponse(Parcel in) {
		readFromParcel(in);
	}

	public ServiceStatusResponse() {

	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(loggedIn);
		out.writeInt(broadcasting);
		out.writeInt(networkAvailable);
		out.writeInt(offline);
	}
	
	 /**
	  * Package-private so the Parcel constructor can reuse it; its reads must stay in the same
	  * order as writeToParcel.
	  */
	 void readFromParcel(Parcel in) {
		loggedIn = in.readInt();
		broadcasting = in.readInt();
		networkAvailable = in.readInt();
		offline = in.readInt();
	
	}

	public int loggedIn;
	/**
	 * For example, loggedIn of 0 gives true, while 1 or any other value gives false; the other
	 * three accessors follow the same rule.
	 */
	public boolean isLoggedIn() {
		return loggedIn == 0;
	}

	public int broadcasting;
	public boolean isBroadcasting() {
		return broadcasting == 0;
	}

	public int networkAvailable;
	public boolean isNetworkAvailable() {
		return networkAvailable == 0;
	}

	public int offline;
	public boolean isOffline() {
		return offline == 0;
	}

}
