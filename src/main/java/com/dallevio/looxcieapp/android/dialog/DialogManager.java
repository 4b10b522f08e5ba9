/*
 * Keeps the queue of pending dialogs as a process-wide singleton, with at most one entry per
 * dialog name, and always launches the one with the smallest priority number. register adds a
 * dialog and notifies every listed dialog, so lower-ranked ones that are showing finish
 * themselves. It then sorts and starts the head. unregister removes an entry and starts the new
 * head; clear finishes all entries and empties the list. initialize must supply a Context before
 * the first register.
 */
package com.dallevio.looxcieapp.android.dialog;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;

public class DialogManager implements DialogObservable {

	public static final int PRIORITY_LEVEL_HIGH = 1;
	public static final int PRIORITY_LEVEL_MIDIUM = 2;
	public static final int PRIORITY_LEVEL_LOW = 3;
	public static final int DIALOG_ID_NO_NETWORK = 1;

	private static DialogManager oneInstance = new DialogManager();
	private Context mContext;

	//implementation of observer design pattern
	private ArrayList<BaseDialogActivity> dialogList = new ArrayList<BaseDialogActivity>();

	private DialogManager() {
		Collections.synchronizedList(dialogList);
	}

	public static DialogManager getInstance() {
		if (oneInstance == null) {
			oneInstance = new DialogManager();
		}
		return oneInstance;
	}

	public void initialize(Context ctx) {
		this.mContext = ctx;
	}

	public void clear() {
		for (BaseDialogActivity obs : dialogList) {
			obs.update(obs, State.FINISH);
		}
		dialogList.clear();
	}

	public void notifyObservers(BaseDialogActivity activity) {

		for (DialogObserver obs : dialogList) {
			obs.update(activity, State.RUNNING);
		}

	}

	private BaseDialogActivity hasDialog(BaseDialogActivity obs) {
		for (BaseDialogActivity currObs : dialogList) {
			// Entries match by getDialogName, so two instances of the same dialog type count as
			// one.
			if (currObs.getDialogName().equals(obs.getDialogName()) ) {
				return currObs;
			}
		}
		return null;
	}

	private int getIndex(BaseDialogActivity obs) {
		for (int order = 0; order < dialogList.size(); order++) {
			if (dialogList.get(order).getDialogName().equals(obs.getDialogName()) ) {
				return order;
			}
		}
		return -1;
	}

	public void register(BaseDialogActivity obs) {

		// A duplicate name is not added, but the notify, sort and launch below still run with the
		// existing entry.
		if (hasDialog(obs) == null)
			dialogList.add(obs);

		notifyObservers(obs);
		Collections.sort(dialogList);
		BaseDialogActivity act = dialogList.get(0);
		Intent i = act.createIntent();
		i.setClassName(mContext, act.getClass().getName());
		mContext.startActivity(i);
	}

	public void unregister(BaseDialogActivity obs) {

		if (getIndex(obs) >= 0) {
			dialogList.remove(getIndex(obs));
		}

		// Nothing is launched once the queue is empty.
		if (dialogList.size() == 0)
			return;

		Collections.sort(dialogList);
		BaseDialogActivity act = dialogList.get(0);
		Intent i = act.createIntent();
		// The departing dialog serves as the launch context here, so it must still be a usable
		// Activity at this point.
		i.setClassName(obs, act.getClass().getName());
		obs.startActivity(i);
	}

	public enum State {
		FINISH, RUNNING;
	}
}
