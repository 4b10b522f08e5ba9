// Stand-in for com.facebook.model.GraphUser of the Facebook Android SDK 3.x.
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	void setId(String id);

	String getFirstName();

	String getLastName();
}
