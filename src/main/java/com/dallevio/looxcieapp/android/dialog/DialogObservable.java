/*
 * Operations for registering dialogs and notifying them about a newly registered one.
 */
package com.dallevio.looxcieapp.android.dialog;

public interface DialogObservable {
	public void notifyObservers( BaseDialogActivity activity);
	public void register( BaseDialogActivity activity);
	public void unregister( BaseDialogActivity activity);

}
