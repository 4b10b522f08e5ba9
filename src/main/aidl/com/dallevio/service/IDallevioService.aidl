// Binder interface of the Dallevio connection service (another app; stand-in: stubs/java/com/dallevio/service/DallevioConnectionService).
package com.dallevio.service;

import com.dallevio.service.IDallevioServiceCallback;

interface IDallevioService {
	int initializeConnection(int appPriority, String appName);
	void registerCallback(IDallevioServiceCallback cb);
	void unregisterCallback(IDallevioServiceCallback cb);
	int getActiveAppsCount();
}
