/*
 * Forwards each BitmapFillView callback to the fragment's listener: onReady becomes onCleared and
 * onPathChanged becomes onBackgroundChanged.
 */
package com.belribex.magical;

final class BackgroundCallback
        implements BitmapFillView.Callback {

    final PhotoCollageFragment fragment;

    BackgroundCallback(PhotoCollageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReady() {
        // When no listener is set, both callbacks are dropped.
        if (((PhotoCollageFragment) this.fragment).listener != null) {
            ((PhotoCollageFragment) this.fragment).listener.onCleared();
        }

    }

    @Override
    public final void onPathChanged(String currentPath, String originPath) {
        if (((PhotoCollageFragment) this.fragment).listener != null) {
            ((PhotoCollageFragment) this.fragment).listener.onBackgroundChanged(currentPath, originPath);
        }

    }

}
