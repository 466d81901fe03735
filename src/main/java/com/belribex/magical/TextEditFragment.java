/*
 * Adds text stickers to the host activity's sticker view and opens one of two child panels for
 * editing them. onViewCreated takes the sticker view from the host, which must implement
 * StickerEditorHost, and takes the background view only when the host is an ImageEditActivity. It
 * then wires the two buttons. The add-text button runs through onTextChanged: null or custom beans
 * become a plain text sticker and open panel 0, while style beans load an image through Glide and
 * build a composite sticker from a cached JSON layout. showPanel and hidePanel find child
 * fragments by class-name tag and create each one at most once. They report completion to the
 * public listener as onDone(true) or onDone(false).
 */
package com.belribex.magical;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.entity.AbstTextBean;
import com.belribex.magical.edit.entity.CustomTextBean;
import com.belribex.magical.edit.entity.StyleTextBean;
import com.belribex.magical.edit.fragment.text.TextBean;
import com.xiaopo.flying.sticker.BackgroundView;
import com.xiaopo.flying.sticker.StickerView;
import android.support.v4.app.FragmentActivity;
import com.google.gson.Gson;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class TextEditFragment extends BaseFragment implements View.OnClickListener,
        BaseActivity.BackInterceptor, TextBeanListener {

    /**
     * Gets onDone(true) when either panel finishes or applies, and onDone(false) when the style
     * panel resets; it may be null, and every call site checks.
     */
    public OnPanelDoneListener listener;
    private StickerView stickerView;
    private BackgroundView backgroundView;

    private TextView addTextButton;
    private TextView addStickerButton;

    public static TextEditFragment newInstance() {
        final TextEditFragment fragment = new TextEditFragment();
        final Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The view is not attached here (attachToRoot is false); the fragment machinery adds it to
        // the container.
        return inflater.inflate(R.layout.c0, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final FragmentActivity host = getActivity();
        // The cast throws if the host does not implement StickerEditorHost; onTextChanged and both
        // panels use the sticker view taken here.
        stickerView = ((StickerEditorHost) host).getStickerView();
        // For any other host, backgroundView stays null, and each later use checks for that.
        if (getActivity() instanceof ImageEditActivity) {
            backgroundView = ((ImageEditActivity) getActivity()).backgroundView;
        }

        // Both buttons are kept in fields because onClick tells them apart by identity.
        addTextButton = (TextView) view.findViewById(R.id.pn);
        addStickerButton = (TextView) view.findViewById(R.id.qm);
        addTextButton.setOnClickListener(this);
        addStickerButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == addTextButton) {
            // Passing a null bean and null text gives a plain white sticker with the default
            // string R.string.hc.
            onTextChanged(null, null);
        } else if (v == addStickerButton) {
            if (stickerView != null) {
                // At most five stickers are allowed: with five already present, the toast appears
                // and no panel opens.
                if (stickerView.getStickerCount() >= 5) {
                    new ToastDialog(getActivity(), 5, 1).show();
                    return;
                }
                // Clearing the current sticker means showPanel(1) finds no target when it captures
                // getCurrentSticker.
                stickerView.setCurrentSticker(null);
            }
            showPanel(1, false);
        }
    }

    public interface OnPanelDoneListener {
        void onDone(boolean accepted);
    }

    @Override
    public final boolean interceptBack() {
        // Returning false leaves back presses to the host's normal handling.
        return false;
    }

    @Override
    public final void onTextChanged(final AbstTextBean textBean, final String text) {
        // The same five-sticker limit as onClick, checked before any sticker is built.
        if (stickerView.getStickerCount() >= 5) {
            new ToastDialog(getActivity(), 5, 1).show();
            return;
        }

        try {
            if (textBean == null || textBean instanceof CustomTextBean) {
                final TextSticker textSticker = new TextSticker(getActivity())
                        .setText(TextUtils.isEmpty(text) ? getString(R.string.hc) : text);
                textSticker.getPaintConfig()
                        .setShadowX(getActivity(), 2)
                        .setShadowY(getActivity(), 2)
                        .setShadowRadius(2)
                        .setColor(Color.WHITE);
                // The bean is kept as the sticker's tag only when one was given, so a custom
                // sticker stays linked to its source bean.
                if (textBean != null) {
                    textSticker.tag = textBean;
                }
                // The sticker is refreshed before it is added, with flag 1 and no center point.
                stickerView.addStickerSilently(textSticker.refresh(), 1, null);
                stickerView.setActive(true);
                if (backgroundView != null) {
                    // Turning off touch interception on the background lets touches reach the new
                    // sticker.
                    backgroundView.setEnableInterceptTouchEvent(false);
                }
                showPanel(0, false);
            } else if (textBean instanceof StyleTextBean) {
                final StyleTextBean styleBean = (StyleTextBean) textBean;
                final String content = text;
                // Binding the request to this fragment ties the image load to the fragment's
                // lifecycle.
                GlideApp.with(this)
                        .load(styleBean.getImage())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                Drawable fgDrawable = (Drawable) resource;
                                // layout description of the style text is cached as JSON next to its images
                                String json = FileUtils2.readTextFile(getActivity(), textBean.getCacheSavePath(getActivity(), 1)
                                        .concat("/")
                                        .concat(textBean.getFileName(1)));
                                // A missing or empty layout file ends the callback silently, and
                                // no sticker is added.
                                if (TextUtils.isEmpty(json)) {
                                    return;
                                }
                                try {
                                    Gson jsonParser = new Gson();
                                    TextBean bean = jsonParser.fromJson(json, TextBean.class);
                                    RectF bgRectF = bean.getBgRect();
                                    // The JSON must contain a background rect; without it the
                                    // style sticker is not built.
                                    if (bgRectF == null) {
                                        return;
                                    }
                                    // The user image size is used when it is known; a zero size
                                    // falls back to the view's size. For example, a user width of
                                    // 0 with a view width of 1080 gives 1080.
                                    int width = stickerView.getUserImgWidth() == 0 ? stickerView.getWidth() : stickerView.getUserImgWidth();
                                    int height = stickerView.getUserImgHeigh() == 0 ? stickerView.getHeight() : stickerView.getUserImgHeigh();
                                    // This point starts at (0,0), and the same instance goes to
                                    // createStyleSticker and then to addStickerSilently.
                                    PointF centerPoint = new PointF();
                                    Sticker stickerBg2 =
                                            TextStickerHelper.createStyleSticker(styleBean, getActivity(), bean, fgDrawable,
                                                    bgRectF, bean.getImgRect(), bean.getTextRect(), width, height,
                                                    textBean.getCacheSavePath(getActivity(), 0).concat("/").concat(textBean
                                                            .getFileName(0)),
                                                    content, centerPoint, null);


                                    // Style stickers are added with flag 32, while plain text
                                    // stickers use flag 1.
                                    stickerView.addStickerSilently(stickerBg2,
                                            32, centerPoint);
                                    stickerView.setActive(true);
                                    if (backgroundView != null) {
                                        backgroundView.setEnableInterceptTouchEvent(false);
                                    }
                                } catch (Exception e) {
                                    // Errors in parsing or building the sticker are printed and
                                    // dropped inside the callback, because the outer try has
                                    // already returned by then.
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 shows StickerEditFragment2; any other index shows TextStyleFragment. Both go into
     * R.id.iv, and each child gets its listener only when it is first created.
     */
    public final void showPanel(int index, boolean editing) {
        if (index == 0) {
            final String key = StickerEditFragment2.class.getName();

            StickerEditFragment2 fragment = (StickerEditFragment2) findFragment(key);
            if (fragment == null) {
                fragment = StickerEditFragment2.newInstance();
                fragment.listener = new StickerEditFragment2.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        if (listener != null) {
                            listener.onDone(true);
                        }
                    }
                };
                switchFragment(fragment, R.id.iv, 0, 0, key, false);
            }

            FragmentActivity a = getActivity();
            if (a != null) {
                // A hidden panel records the editing flag and is shown. A panel that is already
                // visible instead refreshes its current child if that child is Refreshable.
                if (fragment.isHidden() && a instanceof StickerEditorHost) {
                    fragment.changed = editing;
                    ((StickerEditorHost) a).showFragment(fragment);
                } else {
                    BaseFragment lfg = fragment.getCurrentFragment();
                    if (lfg != null && lfg instanceof Refreshable) {
                        ((Refreshable) lfg).refresh();
                    }
                }
            }
        } else {
            final String key = TextStyleFragment.class.getName();

            TextStyleFragment fragment = (TextStyleFragment) findFragment(key);
            if (fragment == null) {
                fragment = TextStyleFragment.newInstance();
                fragment.listener = new TextStyleFragment.Listener() {
                    @Override
                    public void onApply() {
                        if (listener != null) {
                            listener.onDone(true);
                        }
                    }

                    @Override
                    public void onReset() {
                        if (listener != null) {
                            listener.onDone(false);
                        }
                    }
                };
                switchFragment(fragment, R.id.iv, 0, 0, key, false);
            }

            // The panel is configured and shown only while it is hidden.
            if (fragment.isHidden()) {
                // This fragment becomes the panel's select listener each time the panel is shown.
                fragment.selectListener = this;
                Sticker sticker = stickerView.getCurrentSticker();

                // The target sticker, its matrix and its text are captured only while idle is
                // true, and idle is then cleared, so a later showPanel keeps the first capture.
                if (fragment.idle) {
                    fragment.targetSticker = sticker;
                    if (fragment.targetSticker != null) {
                        // The panel gets its own copy of the sticker's matrix.
                        fragment.matrix.set(fragment.targetSticker.matrix);
                        if (fragment.targetSticker instanceof TextSticker2) {
                            fragment.text = ((TextSticker2) fragment.targetSticker).text;
                            if (TextUtils.isEmpty(fragment.text)) {
                                // An empty sticker text is replaced by the default string, the
                                // same fallback onTextChanged uses.
                                fragment.text = fragment.getString(R.string.hc);
                            }
                        }
                    }
                    fragment.idle = false;
                }

                // Unlike the capture above, the editing flag is updated each time the panel is
                // shown.
                fragment.editing = editing;

                FragmentActivity a = getActivity();
                if (a != null && fragment.isHidden() && a instanceof StickerEditorHost) {
                    ((StickerEditorHost) a).showFragment(fragment);
                }
            }
        }
    }

    public final void hidePanel(int index) {
        // The alignment flag is reset before the lookup, so it is reset even when the panel was
        // never created.
        TextStickerHelper.alignmentChanged = false;
        if (index == 0) {
            StickerEditFragment2 f = (StickerEditFragment2) findFragment(StickerEditFragment2
                    .class.getName());
            if (f != null) {
                FragmentActivity a = getActivity();
                // A panel is hidden only if it exists, is visible and the host can hide fragments.
                if (a != null && !f.isHidden() && a instanceof StickerEditorHost) {
                    ((StickerEditorHost) a).hideFragment(f);
                }
            }
        } else {
            TextStyleFragment fragment = (TextStyleFragment) findFragment(TextStyleFragment
                    .class.getName());
            if (fragment != null) {
                FragmentActivity a = getActivity();
                if (a != null && !fragment.isHidden() && a instanceof StickerEditorHost) {
                    ((StickerEditorHost) a).hideFragment(fragment);
                }
            }
        }

    }

    public final void showTextEditDialog() {
        // The dialog always gets the sticker view. The original text and typeface are filled in
        // only when a current sticker exists.
        TextEditDialog d = new TextEditDialog(getActivity());
        d.stickerView = stickerView;
        if (stickerView != null && stickerView.getCurrentSticker() != null) {
            Sticker sticker = stickerView.getCurrentSticker();
            // TextSticker2 is checked before TextSticker. For other sticker types originalText
            // stays unset, but the typeface is still copied.
            if (sticker instanceof TextSticker2) {
                d.originalText = ((TextSticker2) stickerView.getCurrentSticker()).text;
            } else if (sticker instanceof TextSticker) {
                d.originalText = ((TextSticker) stickerView.getCurrentSticker()).text;
            }
            d.typeface = stickerView.getCurrentSticker().getPaintConfig().getTypeface();
        }
        d.show();
    }
}
