/*
 * Relays gestures from the background view to the shared editor: scale and move re-sync the image
 * layer and notify the host. A touch end records the content matrix unless a change is pending.
 */
package com.belribex.magical;

import com.xiaopo.flying.sticker.BackgroundView;

/**
 * Syncs the image layer after gestures on BackgroundView and notifies the host when it implements
 * BaseFragment3.EditStateListener.
 */
public final class BackgroundEditorCallback implements BackgroundView.DealCallback {
    final BackgroundEditor editor;

    public BackgroundEditorCallback(BackgroundEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onScale(BackgroundView view) {
        editor.syncImgLayer();
        editor.flushLayer();

        if (view.getContext() != null && (view.getContext() instanceof BaseFragment3.EditStateListener)) {
            ((BaseFragment3.EditStateListener) view.getContext()).onEditChanged();
        }
    }

    @Override
    public final void onTouchEnd() {
        // While a color or list-item editor is open (markDirty), the matrix saved at the last
        // commit is kept, so restore() can return to it.
        if (editor.pendingChange) {
            return;
        }
        editor.contentMatrix = editor.backgroundView.getContentMatrix();
    }

    @Override
    public final void onMove(BackgroundView view) {
        editor.syncImgLayer();
        editor.flushLayer();

        if (view.getContext() != null && (view.getContext() instanceof BaseFragment3.EditStateListener)) {
            ((BaseFragment3.EditStateListener) view.getContext()).onEditChanged();
        }
    }
}
