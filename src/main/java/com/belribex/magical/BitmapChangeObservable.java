/*
 * Pushes a new Bitmap to every registered observer; setChanged must come first, because
 * Observable.notifyObservers sends nothing unless the changed flag is set.
 */
package com.belribex.magical;

import android.graphics.Bitmap;

import java.util.Observable;

/**
 * 以新的 Bitmap 通知观察者的被观察对象。
 */
public final class BitmapChangeObservable extends Observable
{
	public final void notifyBitmapChanged(Bitmap bitmap)
	{
		setChanged();
		super.notifyObservers(bitmap);
	}
}
