// Callback of the Dallevio connection service (another app): asks the app holding the Bluetooth link to give it up.
package com.dallevio.service;

interface IDallevioServiceCallback {
	int yieldBTConnection(int appPriority, String appName);
}
