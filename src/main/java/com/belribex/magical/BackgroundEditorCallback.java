package com.belribex.magical;

import com.xiaopo.flying.sticker.BackgroundView;

/**
 * Syncs the image layer after gestures on BackgroundView and notifies the host when it implements
 * BaseFragment3.Callback.
 */
public final class BackgroundEditorCallback implements BackgroundView.b {
    final BackgroundEditor editor;

    public BackgroundEditorCallback(BackgroundEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void ʻ(BackgroundView view) {
        editor.syncImgLayer();
        editor.flushLayer();

        if (view.getContext() != null && (view.getContext() instanceof BaseFragment3.Callback)) {
            ((BaseFragment3.Callback) view.getContext()).onChanged();
        }
    }

    @Override
    public final void ʻ() {
        // While a panel change is pending, the saved content matrix is kept for restore.
        if (editor.pendingChange) {
            return;
        }
        editor.contentMatrix = editor.backgroundView.getContentMatrix();
    }

    @Override
    public final void ʼ(BackgroundView view) {
        editor.syncImgLayer();
        editor.flushLayer();

        if (view.getContext() != null && (view.getContext() instanceof BaseFragment3.Callback)) {
            ((BaseFragment3.Callback) view.getContext()).onChanged();
        }
    }
}
