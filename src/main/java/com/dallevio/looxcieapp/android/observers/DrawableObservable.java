/*
 * Contract for a subject that keeps DrawableObserver registrations and notifies them when a
 * drawable is released or requested.
 */
package com.dallevio.looxcieapp.android.observers;

public interface DrawableObservable {
	public void register(DrawableObserver observer);
	public void unRegister(DrawableObserver observer);
	public void notifyDrawableReleased(DrawableObserver selectedObserver);
	public void notifyDrawableRequested(DrawableObserver requestingObserver);
}
