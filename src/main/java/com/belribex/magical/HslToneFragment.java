/*
 * Edits a split tone: a colour and an intensity for shadows (tab 0) and for highlights (tab 1).
 * Six check boxes act as a single-choice colour group, and one bar sets the intensity. The working
 * values change with every edit, and each edit passes through applyColor and saveAdjustment, which
 * writes both tones to the host as a live preview. The saved copies hold what loadAdjustment read
 * or what confirm last accepted. dismiss writes those copies back, so cancel and back undo the
 * preview. loadAdjustment calls selectTab, which uses the views, so it needs onCreateView to have
 * run.
 */
package com.belribex.magical;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.ToneAdjustmentData;
import com.belribex.magical.edit.widget.HslColorSelectCheckBox;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;

import java.util.ArrayList;
import java.util.List;

public class HslToneFragment extends BaseFragment2 implements View.OnClickListener, BaseActivity.BackInterceptor {
    /**
     * Entry i is the colour of box i, vivid for the shadow tab and pale for the highlight tab. A
     * stored tone is matched back to its box by exact colour value, so changing an entry leaves
     * tones saved with the old value unmatched. Color.rgb gives full alpha, so no entry equals 0.
     */
    public static int[] vividColors = new int[6];
    public static int[] paleColors = new int[6];
    /**
     * Holds exactly six boxes, in the order they are added in onCreateView. The loops here count
     * to 6 and index the palettes by the same position.
     */
    private List<HslColorSelectCheckBox> colorBoxes;
    private AdjustSeekBar seekBar;
    private TextView shadowTab, highlightTab;
    private View adjustPanel;
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.qh:
                    selectTab(0);
                    break;
                case R.id.q1:
                    selectTab(1);
                    break;
            }
        }
    };
    /**
     * Working values follow every edit. The saved copies change only on load and confirm, and
     * dismiss writes them back. Colour 0 with intensity 0 means no tone.
     */
    private int shadowColor, savedShadowColor;
    private int highlightColor, savedHighlightColor;
    private float shadowIntensity, savedShadowIntensity;
    private float highlightIntensity, savedHighlightIntensity;
    private int selectedTab = 0; // 0阴影，1高光
    /**
     * Checking a box unchecks every other one, so at most one stays checked. isPressed separates a
     * touch from setChecked calls made in code. Only a touch resets every box's preview tint, sets
     * the current tab to full intensity, and moves the bar there. A touch that would uncheck the
     * checked box is reverted, so the user cannot clear the choice. Unchecks made in code, by the
     * loop here or by selectTab, go through.
     */
    private CompoundButton.OnCheckedChangeListener colorCheckListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (HslColorSelectCheckBox child : colorBoxes) {
                            if (child.getId() != buttonView.getId() && child.isChecked()) {
                                child.setChecked(false);
                            }
                        }
                        if (buttonView.isPressed()) {
                            for (int i = 0; i < 6; ++i) {
                                colorBoxes.get(i).setRightColor(colorBoxes.get(i).getLeftColor());
                            }
                            if (selectedTab == 0) {
                                shadowIntensity = 1.f;
                            } else if (selectedTab == 1) {
                                highlightIntensity = 1.f;
                            }
                            updateSeekBar();
                        }
                    } else if (buttonView.isPressed()) {
                        buttonView.setChecked(true);
                    }
                    // The panel and the bar are shown only while some box is checked.
                    adjustPanel.setVisibility(getCheckedBox() == null ? View.GONE : View.VISIBLE);
                    seekBar.setVisibility(getCheckedBox() == null ? View.GONE : View.VISIBLE);
                }
            };

    static {
        vividColors[0] = Color.rgb(242, 48, 58);
        vividColors[1] = Color.rgb(242, 106, 22);
        vividColors[2] = Color.rgb(242, 183, 19);
        vividColors[3] = Color.rgb(124, 241, 109);
        vividColors[4] = Color.rgb(114, 225, 242);
        vividColors[5] = Color.rgb(243, 95, 241);
        paleColors[0] = Color.rgb(242, 155, 156);
        paleColors[1] = Color.rgb(242, 143, 56);
        paleColors[2] = Color.rgb(242, 233, 126);
        paleColors[3] = Color.rgb(162, 242, 196);
        paleColors[4] = Color.rgb(113, 206, 242);
        paleColors[5] = Color.rgb(191, 142, 241);
    }

    protected View rootView;
    private View headerView;

    public static HslToneFragment newInstance() {
        HslToneFragment fragment = new HslToneFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.b_, container, false);
        headerView = rootView.findViewById(R.id.jm);
        ((TextView) rootView.findViewById(R.id.qr)).setText(R.string.bn);
        rootView.findViewById(R.id.bi).setOnClickListener(this);
        rootView.findViewById(R.id.bx).setOnClickListener(this);

        shadowTab = (TextView) rootView.findViewById(R.id.qh);
        highlightTab = (TextView) rootView.findViewById(R.id.q1);
        shadowTab.setOnClickListener(tabClickListener);
        highlightTab.setOnClickListener(tabClickListener);

        seekBar = (AdjustSeekBar) rootView.findViewById(R.id.an);

        adjustPanel = rootView.findViewById(R.id.o6);
        // The order of these ids sets box indexes 0..5, which must match the palette order.
        colorBoxes = new ArrayList<>();
        colorBoxes.add((HslColorSelectCheckBox) rootView.findViewById(R.id.lp));
        colorBoxes.add((HslColorSelectCheckBox) rootView.findViewById(R.id.lq));
        colorBoxes.add((HslColorSelectCheckBox) rootView.findViewById(R.id.lr));
        colorBoxes.add((HslColorSelectCheckBox) rootView.findViewById(R.id.ls));
        colorBoxes.add((HslColorSelectCheckBox) rootView.findViewById(R.id.lt));
        colorBoxes.add((HslColorSelectCheckBox) rootView.findViewById(R.id.lu));
        for (HslColorSelectCheckBox child : colorBoxes) {
            child.setOnCheckedChangeListener(colorCheckListener);
        }

        // Every change, including one made from code, goes through applyColor, so the host gets
        // the new tone.
        seekBar.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
                applyColor();
            }

            @Override
            public final void onStartTrackingTouch() {
            }

            @Override
            public final void onStopTrackingTouch(AdjustSeekBar seekBar) {
            }
        });

        return rootView;
    }

    /**
     * A missing adjustment or tone loads colour 0 and intensity 0. Since no palette entry is 0, no
     * box ends up checked. Without a host, the old values are kept, but selectTab(0) still runs.
     */
    public final void loadAdjustment() {
        if (host != null) {
            ToneAdjustmentData shadow = null, highlight = null;
            AdjustmentData adjust = host.getAdjustmentData();
            if (adjust != null) {
                shadow = adjust.getShadowTone();
                highlight = adjust.getHighlightTone();
            }

            savedShadowColor = shadow == null ? 0 : shadow.getColor();
            savedHighlightColor = highlight == null ? 0 : highlight.getColor();
            savedShadowIntensity = shadow == null ? 0.f : shadow.getIntensity();
            savedHighlightIntensity = highlight == null ? 0.f : highlight.getIntensity();
            shadowColor = savedShadowColor;
            highlightColor = savedHighlightColor;
            shadowIntensity = savedShadowIntensity;
            highlightIntensity = savedHighlightIntensity;
        }

        selectTab(0);
    }

    /**
     * Loads the tab's palette into all boxes and checks the one whose colour equals the stored
     * colour. Example: on tab 1 with highlightColor equal to paleColors[2] and intensity 0.5, box
     * 2 is checked and its right side shows blendColor(paleColors[2], 0.5). The setChecked calls
     * reach the check listener, but isPressed is false, so the stored intensity is not reset to 1.
     */
    private void selectTab(int index) {
        selectedTab = index;
        shadowTab.setSelected(index == 0);
        highlightTab.setSelected(index == 1);

        int[] colors = index == 1 ? paleColors : vividColors;
        int selectedColor = index == 1 ? highlightColor : shadowColor;
        float intensity = index == 1 ? highlightIntensity : shadowIntensity;

        for (int i = 0; i < 6; ++i) {
            colorBoxes.get(i).setLeftColor(colors[i]);
            colorBoxes.get(i).setSelectColor(colors[i]);
            colorBoxes.get(i).setRightColor(colors[i]);
            colorBoxes.get(i).setChecked(colors[i] == selectedColor);
            if (colors[i] == selectedColor) {
                colorBoxes.get(i).setRightColor(blendColor(colors[i], intensity));
            }
        }

        // Also reaches applyColor, which writes both tones to host.
        updateSeekBar();
    }

    /**
     * 根据要求调整seekbar背景和前景
     */
    private void updateSeekBar() {
        // Only with a checked box does the bar get a gradient from the blend at 0 to the full
        // colour, plus the stored position. The cast truncates, so with a max of 100 an intensity
        // of 0.456 becomes 45, and applyColor then stores 0.45. applyColor runs even with nothing
        // checked, and then it clears the tab's tone.
        if (getCheckedIndex() >= 0) {
            float intensity = selectedTab == 0 ? shadowIntensity
                : selectedTab == 1 ? highlightIntensity
                : 1.f;
            seekBar.setProgressBackgroundColors(blendColor(getSelectedColor(), 0.f), 0,
                blendColor(getSelectedColor(), 1.f));
            seekBar.setProgress((int) (intensity * seekBar.getMax()));
        }
        applyColor();
    }

    /**
     * Takes intensity from the bar position and colour from the checked box, and stores both for
     * the current tab. It then writes both tones to host.
     */
    final void applyColor() {
        float intensity = (float) seekBar.getProgress() / (float) seekBar.getMax();
        int color = getSelectedColor();
        HslColorSelectCheckBox checkBox = getCheckedBox();
        if (checkBox != null) {
            checkBox.setRightColor(blendColor(checkBox.getLeftColor(), intensity));
            if (selectedTab == 0) {
                shadowIntensity = intensity;
                shadowColor = color;
            } else if (selectedTab == 1) {
                highlightIntensity = intensity;
                highlightColor = color;
            }
        } else {
            // With no box checked, the current tab's tone is cleared to colour 0 and intensity 0.
            // The other tab's values pass through unchanged.
            if (selectedTab == 0) {
                shadowIntensity = 0;
                shadowColor = 0;
            } else if (selectedTab == 1) {
                highlightIntensity = 0;
                highlightColor = 0;
            }
        }

        saveAdjustment(shadowColor, shadowIntensity, highlightColor, highlightIntensity);
    }

    /**
     * Returns the current tab's palette entry for the checked box, or 0 when no box is checked.
     */
    private int getSelectedColor() {
        int id = getCheckedIndex();
        return id == -1 ? 0 : selectedTab == 1 ? paleColors[id] : vividColors[id];
    }

    /**
     * Returns the first checked box. The check listener keeps at most one checked.
     */
    private HslColorSelectCheckBox getCheckedBox() {
        for (HslColorSelectCheckBox child : colorBoxes) {
            if (child.isChecked()) {
                return child;
            }
        }
        return null;
    }

    private int getCheckedIndex() {
        for (int i = 0; i < 6; ++i) {
            if (colorBoxes.get(i).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bi:
                onCancel();
                break;
            case R.id.bx:
                // Copying the working values into the saved ones first makes dismiss write the
                // accepted tones. Cancel skips this, so dismiss restores the loaded ones.
                savedShadowIntensity = shadowIntensity;
                savedHighlightIntensity = highlightIntensity;
                savedShadowColor = shadowColor;
                savedHighlightColor = highlightColor;
                if (host != null) {
                    host.onEditChanged();
                }
                dismiss();
                break;
        }
    }

    private void onCancel() {
        dismiss();
    }

    @Override
    public final boolean interceptBack() {
        dismiss();
        return true;
    }

    private void dismiss() {
        saveAdjustment(savedShadowColor, savedShadowIntensity,
            savedHighlightColor, savedHighlightIntensity);
        if (host != null) {
            host.closeFragment(this);
        }
    }

    /**
     * Creates the adjustment and tone objects when missing, so later reads find both tones. Does
     * nothing without host.
     */
    private void saveAdjustment(int shadowColor, float shadowIntensity,
                        int highlightColor, float highlightIntensity) {
        // Writes all four values and calls setAdjustment on every call, with no check for a
        // change.
        if (host != null) {
            AdjustmentData adjust = host.getAdjustmentData();
            if (adjust == null) {
                adjust = new AdjustmentData();
            }
            ToneAdjustmentData shadow = adjust.getShadowTone();
            ToneAdjustmentData highlight = adjust.getHighlightTone();
            if (shadow == null) {
                shadow = new ToneAdjustmentData();
            }
            if (highlight == null) {
                highlight = new ToneAdjustmentData();
            }
            shadow.setColor(shadowColor);
            shadow.setIntensity(shadowIntensity);
            highlight.setColor(highlightColor);
            highlight.setIntensity(highlightIntensity);

            adjust.setShadowTone(shadow);
            adjust.setHighlightTone(highlight);

            host.setAdjustment(adjust);
        }
    }

    /**
     * Mixes each RGB channel linearly toward white and alpha toward 0.8, with intensity as the
     * weight of the original. At 0 this gives argb(204, 255, 255, 255). For channel 48 at 0.5:
     * 48/255 × 0.5 + 0.5 = 151.5/255, truncated to 151. Full alpha at 0.5 gives 0.9 × 255,
     * truncated to 229.
     */
    private static int blendColor(int origin, float intensity) {
        float r = ((float) Color.red(origin)) / 255.f;
        float g = ((float) Color.green(origin)) / 255.f;
        float b = ((float) Color.blue(origin)) / 255.f;
        float a = ((float) Color.alpha(origin)) / 255.f;
        float r1 = r * intensity + (1 - intensity) * 1.0f;
        float g1 = g * intensity + (1 - intensity) * 1.0f;
        float b1 = b * intensity + (1 - intensity) * 1.0f;
        float a1 = a * intensity + (1 - intensity) * 0.8f;
        return Color.argb((int) (255 * a1), (int) (255 * r1), (int) (255 * g1), (int) (255 * b1));
    }
}
