/*
 * Handles runtime permission requests and their results. requestPermissions asks the system,
 * showing a rationale dialog first when the system wants one. handlePermissionResult takes the
 * arrays from a permission result and the object to notify. A full grant runs that object's
 * annotated method through reflection. A denial, an empty result or a cancelled rationale goes to
 * PermissionCallback.onPermissionDenied when the object implements it, and otherwise nothing
 * happens.
 */
package com.belribex.magical;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;

/**
 * Runtime permissions. When a request is fully granted, the receiver's method annotated with
 * {@link PermissionRequest} for that code runs again; otherwise the receiver hears of the denial.
 */
public final class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionDenied(int requestCode);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first missing permission. An empty list counts as granted.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the rationale first when the system says the user should see one.
     */
    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... permissions) {
        boolean showRationale = false;
        for (String permission : permissions) {
            // The rationale is shown if any single permission needs one.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the rationale never reaches the system dialog, so the denial
                        // is reported here instead.
                        if (activity instanceof PermissionCallback) {
                            ((PermissionCallback) activity).onPermissionDenied(requestCode);
                        }
                    }
                })
                .show();
    }

    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        // An empty grantResults array, as delivered when a request is interrupted, counts as a
        // denial.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            if (receiver instanceof PermissionCallback) {
                ((PermissionCallback) receiver).onPermissionDenied(requestCode);
            }
            return;
        }
        // Searches the receiver's class and then its superclasses, so a subclass's method is found
        // before one it inherits. Only the first matching method runs, and with no match nothing
        // happens.
        for (Class<?> type = receiver.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                PermissionRequest request = method.getAnnotation(PermissionRequest.class);
                if (request != null && request.value() == requestCode) {
                    try {
                        // Makes private annotated methods callable. The method must take no
                        // parameters, because invoke passes none.
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (Exception e) {
                        // Any failure to call the method, or any exception it throws, comes back
                        // as an unchecked RuntimeException.
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
    }
}
