/*
 * Lets the user add a chosen sticker to the image being edited and then opens the adjustment panel
 * for it. Tapping this fragment's root view opens a StickerMarketFragment and sets this fragment
 * as its listener. The market later calls onStickerSelected with the loaded drawable and the
 * chosen item. That method enforces a limit of three stickers and positions the new sticker from
 * the item's scale or location settings. It then adds the sticker to the renderer's sticker view
 * and reveals a StickerAdjustFragment. Both views come from the hosting ImageEditActivity, so this
 * fragment only works inside that activity.
 */
package com.belribex.magical;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.entity.StickerCateBean;
import com.xiaopo.flying.sticker.BackgroundView;
import com.xiaopo.flying.sticker.PaintConfig;
import com.xiaopo.flying.sticker.StickerView;
import android.support.v4.app.FragmentActivity;

/**
 * 贴纸编辑界面的编辑fragment，选择要添加的贴纸
 */

public class StickerEditFragment extends BaseFragment implements
        StickerMarketFragment.StickerChosenListener {

    /**
     * Both views are borrowed from the hosting ImageEditActivity in onViewCreated and stay null
     * until then; onStickerSelected checks them before use.
     */
    private StickerView stickerView;
    private BackgroundView backgroundView;

    public static StickerEditFragment newInstance() {
        Bundle args = new Bundle();
        StickerEditFragment fragment = new StickerEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bz, container, false /* attachToRoot */);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These casts require the host to be an ImageEditActivity; any other host throws
        // ClassCastException here.
        stickerView = ((ImageEditActivity) getActivity()).stickerView;
        backgroundView = ((ImageEditActivity) getActivity()).backgroundView;
        // A tap anywhere on this fragment's root view opens the sticker market.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStickerMarket();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Called by the market once a sticker image has loaded. It refuses a fourth sticker and wraps
     * the drawable in a sticker tagged with the chosen item. Only items of type StickersBean are
     * placed and added. After that, the background view's touch interception is turned off, the
     * sticker view is activated and the adjust panel is shown.
     */
    @Override
    public final void onStickerSelected(Drawable drawable, Object o) {
        if (drawable != null && stickerView != null) {
            // With three stickers already present, the new one is refused with a toast and nothing
            // else changes.
            if (stickerView.getStickerCount() >= 3) {
                new ToastDialog(getActivity(), 3, 0).show();
                return;
            }
            Sticker sticker = new DrawableSticker(getActivity(), drawable);
            sticker.tag = o;

            EffectRenderer effectRenderer = EffectRenderer.getInstance();
            Object tag = sticker.tag;
            if (tag != null && tag instanceof StickerCateBean.StickersBean) {
                StickerCateBean.StickersBean tagBean = (StickerCateBean.StickersBean) tag;
                PaintConfig paintConfig = sticker.getPaintConfig();
                paintConfig.setBlur(tagBean.getBlur());
                // Items with version 0 ignore their alpha field and are drawn fully opaque.
                if (tagBean.getVersion() == 0) {//老版本，贴纸透明度默认为百分百
                    paintConfig.setAlpha(255);
                } else {
                    // Alpha is stored as a percentage and mapped to 0..255, e.g. 50 gives
                    // 50/100*255 = 127.5, truncated to 127.
                    paintConfig.setAlpha((int) (tagBean.getAlpha() * 1.0f / 100 * 255));
                }

                // Image size is read from the renderer's sticker view, not from this fragment's
                // stickerView field.
                float imgWidth = effectRenderer.stickerView.getUserImgWidth();
                float imgHeight = effectRenderer.stickerView.getUserImgHeigh();
                // A non-zero scale type fills the image area and centres the sticker; scale type 0
                // uses the initial-size and location strings instead.
                if (tagBean.getScaleType() != 0) {
                    Matrix matrix = new Matrix();
                    if (tagBean.getScaleType() == 1) {//短边充满,居中
                        float ratio;
                        // Cross-multiplied aspect comparison: for a 100x200 sticker on a 400x300
                        // image, 200*400 > 100*300, so ratio = 400/100 = 4 and the 400x800 result
                        // covers the whole 400x300 area.
                        if (sticker.getHeight() * imgWidth > sticker.getWidth() * imgHeight) {
                            ratio = imgWidth / sticker.getWidth();
                        } else {
                            ratio = imgHeight / sticker.getHeight();
                        }
                        matrix.postScale(ratio, ratio);
                        matrix.postTranslate(
                                (effectRenderer.stickerView.getWidth() - sticker.getWidth() * ratio)
                                        / 2.0f,
                                (effectRenderer.stickerView.getHeight() - sticker.getHeight() * ratio)
                                        / 2.0f);
                    } else if (tagBean.getScaleType() == 2) {//拉伸充满，居中
                        // Each axis is scaled on its own, so the sticker takes the image's exact
                        // size and may lose its aspect ratio.
                        float ratiox = imgWidth / sticker.getWidth();
                        float ratioy = imgHeight / sticker.getHeight();
                        matrix.postScale(ratiox, ratioy);
                        matrix.postTranslate(
                                (effectRenderer.stickerView.getWidth() - sticker.getWidth() * ratiox)
                                        / 2.0f,
                                (effectRenderer.stickerView.getHeight() - sticker.getHeight() * ratioy)
                                        / 2.0f);
                    }
                    sticker.setMatrix(matrix);
                    if (effectRenderer.stickerView != null) {
                        effectRenderer.stickerView.addSticker(sticker, 1, null,
                                true, true);
                    }

                } else {
                    String intial_size = tagBean.getInitialSize();
                    String location_size = tagBean.getLocationSize();
                    // Without both strings the sticker is added with the view's default placement.
                    if (TextUtils.isEmpty(intial_size) || TextUtils.isEmpty(location_size)) {
                        if (effectRenderer.stickerView != null) {
                            effectRenderer.stickerView.addSticker(sticker, 1, null);
                        }
                    } else {
                        try {
                            Matrix matrix = new Matrix();
                            // The initial size is a fraction of the image width, e.g. 0.5 on a
                            // 1000-pixel-wide image with a 200-pixel sticker gives ratio 2.5.
                            float ratio = imgWidth * Float.parseFloat(intial_size) / sticker.getWidth();
                            matrix.postScale(ratio, ratio);
                            if (tagBean.getLocationType() != 0) {
                                // 位置格式为 "{x,y}"
                                String preTranslate_str = location_size.replace("{", "")
                                        .replace("}", "");
                                // Both coordinates are later multiplied by the image width, not by
                                // the width and the height.
                                String[] strings = preTranslate_str.split(",");
                                if (tagBean.getLocationType() == 1) {
                                    // Type 1 puts the sticker's bottom edge imgWidth*y above the
                                    // image's bottom edge; x is measured from the image's left
                                    // edge, which sits (viewWidth-imgWidth)/2 into the view.
                                    float tx = (effectRenderer.stickerView.getWidth() - imgWidth) / 2
                                            + imgWidth * Float.parseFloat(strings[0]);
                                    float ty = imgHeight - sticker.getHeight() * ratio
                                            + (effectRenderer.stickerView.getHeight() - imgHeight) / 2
                                            - imgWidth * Float.parseFloat(strings[1]);
                                    matrix.postTranslate(tx, ty);
                                } else if (tagBean.getLocationType() == 2) {
                                    // Type 2 measures y down from the image's top edge, e.g. view
                                    // 1080x1920, image 1000x800, "{0.1,0.2}" gives tx = 40+100 =
                                    // 140 and ty = 560+200 = 760.
                                    float tx = (effectRenderer.stickerView.getWidth() - imgWidth) / 2
                                            + imgWidth * Float.parseFloat(strings[0]);
                                    float ty = (effectRenderer.stickerView.getHeight() - imgHeight) / 2
                                            + imgWidth * Float.parseFloat(strings[1]);
                                    matrix.postTranslate(tx, ty);
                                }
                            } else {
                                if (effectRenderer.stickerView != null) {
                                    matrix.postTranslate(
                                            (effectRenderer.stickerView.getWidth()
                                                    - sticker.getWidth() * ratio) / 2.0f,
                                            (effectRenderer.stickerView.getHeight()
                                                    - sticker.getHeight() * ratio) / 2.0f);
                                }
                            }
                            sticker.setMatrix(matrix);
                            if (effectRenderer.stickerView != null) {
                                effectRenderer.stickerView.addSticker(sticker, 1, null,
                                        true, true);
                            }
                        } catch (Exception e) {
                            // A malformed number or a missing coordinate lands here, so the
                            // sticker is not added, yet the steps after this block still run.
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (backgroundView != null) {
                backgroundView.setEnableInterceptTouchEvent(false);
            }
            stickerView.setActive(true);
            // A newly added sticker opens the panel with modified set to false.
            showAdjustPanel(false);
        }
    }


    /**
     * Finds the adjust fragment by its class-name tag and creates and attaches it the first time.
     * It then opens it through the host activity, passing the modified flag.
     */
    public final void showAdjustPanel(boolean modified) {
        String adjustTag = StickerAdjustFragment.class.getName();
        StickerAdjustFragment adjustFragment = (StickerAdjustFragment) findFragment(adjustTag);

        if (adjustFragment == null) {
            adjustFragment = StickerAdjustFragment.newInstance();
            switchFragment(adjustFragment, R.id.iv, 0, 0, adjustTag, false);
        }

        FragmentActivity parent = getActivity();
        // An adjust panel that is already showing is left untouched, and its modified flag is not
        // overwritten.
        if (parent != null && adjustFragment.isHidden()) {
            adjustFragment.modified = modified;
            ((ImageEditActivity) parent).openFragment(adjustFragment);
        }
    }


    /**
     * Reuses the market fragment found by its class-name tag, or creates and attaches one, and
     * then asks the host activity to show it.
     */
    private void openStickerMarket() {
        String marketTag = StickerMarketFragment.class.getName();
        StickerMarketFragment fragment = (StickerMarketFragment) findFragment(marketTag);

        if (fragment == null) {
            fragment = StickerMarketFragment.newInstance();
            switchFragment(fragment, R.id.ja, 0, 0, marketTag, false);
        }
        // The listener is set on every open so that a reused market instance still reports back to
        // this fragment.
        fragment.listener = this;

        FragmentActivity parent = getActivity();
        if (parent != null) {
            ((ImageEditActivity) parent).showFragment(fragment);
        }
    }
}
