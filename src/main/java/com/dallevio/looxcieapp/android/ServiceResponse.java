package com.dallevio.looxcieapp.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parsed reply of the live service: its event id, the server's completion code and the typed
 * result the screens cast to (a responses/* object, a ChannelStream or a list).
 */
public class ServiceResponse implements Parcelable {
	public int eventID;
	public int completionCode;
	public Object result;

	public static final Parcelable.Creator<ServiceResponse> CREATOR = new Parcelable.Creator<ServiceResponse>() {
		public ServiceResponse createFromParcel(Parcel in) {
			return new ServiceResponse(in);
		}

		public ServiceResponse[] newArray(int size) {
			return new ServiceResponse[size];
		}
	};

	public ServiceResponse() {}

	private ServiceResponse(Parcel in) {
		eventID = in.readInt();
		completionCode = in.readInt();
		result = in.readValue(ServiceResponse.class.getClassLoader());
	}

	public boolean isSuccess() {
		return completionCode == 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(eventID);
		dest.writeInt(completionCode);
		dest.writeValue(result);
	}
}
