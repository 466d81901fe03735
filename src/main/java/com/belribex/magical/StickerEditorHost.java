/*
 * Lets editor panels show or hide fragments, reach the shared sticker view and reset panels.
 */
package com.belribex.magical;

import com.xiaopo.flying.sticker.StickerView;

/**
 * Host of this fragment.
 */
public interface StickerEditorHost {

    void showFragment(BaseFragment fragment);

    void hideFragment(BaseFragment fragment);

    StickerView getStickerView();

    void resetPanel();
}
