/*
 * Callback through which DialogManager tells a dialog about a new registration or a clear.
 */
package com.dallevio.looxcieapp.android.dialog;

public interface DialogObserver {
		public void update( BaseDialogActivity obs, DialogManager.State state);
}
