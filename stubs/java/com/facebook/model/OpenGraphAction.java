// Stand-in for com.facebook.model.OpenGraphAction of the Facebook Android SDK 3.x.
package com.facebook.model;

import java.util.List;

public interface OpenGraphAction extends GraphObject {
	void setMessage(String message);

	void setTags(List<? extends GraphObject> tags);
}
