/*
 * Runs before each draw and follows the floating view's rotation. When the rotation changes, it
 * records the new angle and, on KitKat, switches between a software layer and no layer. It then
 * turns the shadow and rotating drawables by the opposite angle.
 */
package com.belribex.magical;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public final class RotationPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

  final FloatingShadowImpl target;

  public RotationPreDrawListener(FloatingShadowImpl view) {
    target = view;
  }

  @Override
  public final boolean onPreDraw() {
    FloatingShadowImpl impl = target;
    final float rotation = impl.view.getRotation();

    // Compares against the cached angle, so frames where the rotation is unchanged touch nothing.
    if (impl.rotation != rotation) {
      impl.rotation = rotation;
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
        // On KitKat, rotations that are not a multiple of 90 degrees
        // are drawn with a software layer.
        if (impl.rotation % 90 != 0) {
          if (impl.view.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
            impl.view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
          }
        } else {
          // An angle such as 180 drops the software layer again, while 45 needs one.
          if (impl.view.getLayerType() != View.LAYER_TYPE_NONE) {
            impl.view.setLayerType(View.LAYER_TYPE_NONE, null);
          }
        }
      }
      if (impl.shadowDrawable != null) {
        ShadowDrawable shadow = impl.shadowDrawable;
        // Uses the opposite angle, so a view at 30 degrees sets the shadow to -30. Each drawable
        // is invalidated only when its value actually changes.
        float shadowRotation = -impl.rotation;
        if (shadow.rotation != shadowRotation) {
          shadow.rotation = shadowRotation;
          shadow.invalidateSelf();
        }
      }
      if (impl.rotateDrawable != null) {
        RotatingDrawable rotating = impl.rotateDrawable;
        float drawableRotation = -impl.rotation;
        if (drawableRotation != rotating.rotation) {
          rotating.rotation = drawableRotation;
          rotating.invalidateSelf();
        }
      }
    }
    // Returning true lets the pending draw go ahead.
    return true;
  }
}
