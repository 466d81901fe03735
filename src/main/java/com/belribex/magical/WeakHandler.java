package com.belribex.magical;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its target weakly; the target is null once it is collected.
 */
public abstract class WeakHandler extends Handler {
    private final WeakReference<Object> target;

    public WeakHandler(Object target) {
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    @Override
    public final void handleMessage(Message msg) {
        handleMessage(target.get(), msg);
    }

    public abstract void handleMessage(Object target, Message msg);
}
