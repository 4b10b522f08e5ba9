// Stand-in for com.dallevio.service.ServiceCallback of the Dallevio connection-service client library.
package com.dallevio.service;

public interface ServiceCallback {
	void onServiceConnected();
}
