/*
 * Holds the six sign-up strings and carries them between Android components through a Parcel.
 * createFromParcel reads the fields in the same order that writeToParcel writes them: email,
 * password, country code, phone, first name, last name. Adding or reordering a field means
 * changing both lists together. The CREATOR always builds a plain UserInfo, so a RegistrationInfo
 * that passes through a Parcel comes back as a UserInfo.
 */
package com.dallevio.looxcieapp.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sign-up details sent with registerUser; the password is already Base64(SHA-1).
 */
public class UserInfo implements Parcelable {
	private String email;
	private String password;
	private String countryCode;
	private String phoneNum;
	private String firstName;
	private String lastName;

	/**
	 * Android finds this public static field by the name CREATOR when it rebuilds a UserInfo from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		public UserInfo createFromParcel(Parcel in) {
			// The private fields are set directly because the anonymous creator is nested inside
			// UserInfo, so it needs no setters.
			UserInfo info = new UserInfo();
			info.email = in.readString();
			info.password = in.readString();
			info.countryCode = in.readString();
			info.phoneNum = in.readString();
			info.firstName = in.readString();
			info.lastName = in.readString();
			return info;
		}

		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null field survives the round trip, because Parcel.writeString and readString both
		// carry null.
		dest.writeString(email);
		dest.writeString(password);
		dest.writeString(countryCode);
		dest.writeString(phoneNum);
		dest.writeString(firstName);
		dest.writeString(lastName);
	}

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
