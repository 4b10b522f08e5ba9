/*
 * Callbacks for a drawable being released or requested, each naming the observer involved, plus a
 * touch hook.
 */
package com.dallevio.looxcieapp.android.observers;

public interface DrawableObserver {
	public void updateDrawableReleased(DrawableObserver selectedObserver);
	public void updateDrawableRequested(DrawableObserver requestingObserver);
	public void onTouched();
}
