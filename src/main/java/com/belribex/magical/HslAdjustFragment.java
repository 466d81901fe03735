/*
 * Lets the user shift hue, saturation and lightness for six preset hue ranges and previews the
 * result as they edit. One of six check boxes picks the range, and three seek bars edit that
 * range's shifts. The shifts live in currentValues in degrees and percent, while originalValues
 * keeps the last confirmed state. Each bar move made while a range is selected writes all six rows
 * into the host's AdjustmentData as fractions. Cancel and back write originalValues back, and
 * confirm first copies currentValues into originalValues. loadAdjustments fills both tables from
 * the host's data; without it they stay at zero.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.HSLAdjustmentData;
import com.belribex.magical.edit.widget.HslColorSelectCheckBox;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;

import java.util.ArrayList;
import java.util.List;

public class HslAdjustFragment extends BaseFragment2 implements View.OnClickListener, BaseActivity.BackInterceptor {
    public static final String TAG = HslAdjustFragment.class.getSimpleName();
    /**
     * Presets give each range its center hue, target saturation and lightness, shift limits and
     * inner hue bounds. The index here matches both the check box index and the row of the value
     * tables.
     */
    private static List<HueRange> hslItems = HueRange.Presets.ranges;
    private View contentView;
    protected View rootView;
    AdjustSeekBar hueBar;
    AdjustSeekBar saturationBar;
    AdjustSeekBar lightnessBar;
    public HslColorSelectCheckBox firstColorBox;
    private HslColorSelectCheckBox secondColorBox;
    private HslColorSelectCheckBox thirdColorBox;
    private HslColorSelectCheckBox fourthColorBox;
    private HslColorSelectCheckBox fifthColorBox;
    private HslColorSelectCheckBox sixthColorBox;
    private List<HslColorSelectCheckBox> colorCheckBoxes;
    public ViewPager pager;
    // hue, saturation and lightness shifts for each of the six color ranges
    private float[][] originalValues = new float[6][4];
    /**
     * Working copy that the bars and reset edit; row i belongs to the range at index i of hslItems
     * and to check box i.
     */
    float[][] currentValues = new float[6][4];
    /**
     * Kept so that a second reset tap can dismiss a dialog that is already showing before a new
     * one is built.
     */
    ConfirmDialog2 resetDialog;

    public static HslAdjustFragment newInstance() {
        HslAdjustFragment fragment = new HslAdjustFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.b9, container, false);
        contentView = rootView.findViewById(R.id.j2);

        ((TextView) rootView.findViewById(R.id.qr)).setText(R.string.bj);

        rootView.findViewById(R.id.bi).setOnClickListener(this);
        rootView.findViewById(R.id.bx).setOnClickListener(this);

        hueBar = (AdjustSeekBar) rootView.findViewById(R.id.ag);
        saturationBar = (AdjustSeekBar) rootView.findViewById(R.id.al);
        lightnessBar = (AdjustSeekBar) rootView.findViewById(R.id.aj);
        hueBar.setOnSeekBarChangeListener(seekBarListener);
        saturationBar.setOnSeekBarChangeListener(seekBarListener);
        lightnessBar.setOnSeekBarChangeListener(seekBarListener);

        pager = (ViewPager) rootView.findViewById(R.id.s4);
        LayoutInflater layout = LayoutInflater.from(getContext());
        final View pager1 = layout.inflate(R.layout.eo, null);
        final View pager2 = layout.inflate(R.layout.ep, null);
        // The second page holds only the reset control; the color boxes are on the first page.
        pager2.findViewById(R.id.qd).setOnClickListener(this);

        // Adds two fixed pages to the container on demand. isViewFromObject works because
        // instantiateItem returns the page view itself as its key.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view;
                if (position == 0) {
                    container.addView(pager1);
                    view = pager1;
                } else {
                    container.addView(pager2);
                    view = pager2;
                }
                return view;
            }
        };
        pager.setAdapter(pagerAdapter);
        firstColorBox = (HslColorSelectCheckBox) pager1.findViewById(R.id.lp);
        secondColorBox = (HslColorSelectCheckBox) pager1.findViewById(R.id.lq);
        thirdColorBox = (HslColorSelectCheckBox) pager1.findViewById(R.id.lr);
        fourthColorBox = (HslColorSelectCheckBox) pager1.findViewById(R.id.ls);
        fifthColorBox = (HslColorSelectCheckBox) pager1.findViewById(R.id.lt);
        sixthColorBox = (HslColorSelectCheckBox) pager1.findViewById(R.id.lu);

        colorCheckBoxes = new ArrayList<>();
        colorCheckBoxes.add(firstColorBox);
        colorCheckBoxes.add(secondColorBox);
        colorCheckBoxes.add(thirdColorBox);
        colorCheckBoxes.add(fourthColorBox);
        colorCheckBoxes.add(fifthColorBox);
        colorCheckBoxes.add(sixthColorBox);

        // The left half of each box shows the untouched preset color, and the select color matches
        // it. The loop reads hslItems by the same index, so the presets need at least six entries.
        for (int i = 0; i < colorCheckBoxes.size(); i++) {
            HslColorSelectCheckBox box = colorCheckBoxes.get(i);
            HueRange item = hslItems.get(i);
            box.setLeftColor(hslToColor(item.centerHue, item.saturationTarget, item.lightnessTarget));
            box.setSelectColor(box.getLeftColor());

            box.setOnCheckedChangeListener(colorCheckedListener);
        }

        return rootView;
    }

    private CompoundButton.OnCheckedChangeListener colorCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton box, boolean isChecked) {
            // Unchecking the other boxes keeps a single selection. Those unchecks re-enter this
            // listener with isChecked false on a box that isn't pressed, so they stay unchecked.
            if (isChecked) {
                for (HslColorSelectCheckBox checkBox : colorCheckBoxes) {
                    if (checkBox.getId() != box.getId() && checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    }
                }

                syncSeekBars();
                refreshRightColors();
            } else {
                // a pressed box cannot be unchecked by the user
                if (box.isPressed()) {
                    box.setChecked(true);
                }
            }
        }
    };

    /**
     * Paints each box's right half with its preset color plus its stored shifts, so each box shows
     * before and after side by side. For example, a center of 30 degrees with a hue shift of 15
     * shows a 45 degree color.
     */
    public void refreshRightColors() {
        for (int i = 0; i < 6; i++) {
            HslColorSelectCheckBox checkBox = colorCheckBoxes.get(i);
            HueRange item = hslItems.get(i);
            float[] values = currentValues[i];
            checkBox.setRightColor(hslToColor(item.centerHue + values[0], item.saturationTarget + values[1], item.lightnessTarget + values[2]));
        }
    }

    /**
     * Moves the three bars to the selected range's stored shifts. Each shift is normalized to
     * -1..1 against that range's limits and then multiplied by 100, so a hue shift of 15 with
     * limits -30..30 gives progress 50. The int cast truncates toward zero, and nothing happens
     * when no box is checked.
     */
    public void syncSeekBars() {
        HueRange item = selectedItem();
        float[] values = selectedValues();

        if (item != null) {
            updateSeekBarColors(item);

            if (values != null) {
                int hueProgress = (int) (100 * normalizeOffset(item.minHueShift, item.maxHueShift, values[0]));
                int satProgress = (int) (100 * normalizeOffset(item.minSatShift, item.maxSatShift, values[1]));
                int lightProgress = (int) (100 * normalizeOffset(item.minLightShift, item.maxLightShift, values[2]));

                hueBar.setProgressAndShowAnim(hueProgress);
                saturationBar.setProgressAndShowAnim(satProgress);
                lightnessBar.setProgressAndShowAnim(lightProgress);
            }
        }
    }

    /**
     * Builds three-stop gradients. The hue bar runs from the lowest to the highest shifted hue at
     * the target saturation and lightness. The saturation and lightness bars use the hue the hue
     * bar is set to when this method is called, so their tracks follow the hue shift.
     */
    private void updateSeekBarColors(final HueRange item) {
        hueBar.setProgressBackgroundColors(
                hslToColor(item.centerHue + item.minHueShift, item.saturationTarget, item.lightnessTarget),
                hslToColor(item.centerHue, item.saturationTarget, item.lightnessTarget),
                hslToColor(item.centerHue + item.maxHueShift, item.saturationTarget, item.lightnessTarget)
        );

        float huePos = item.centerHue + getBarOffset(hueBar, item.minHueShift, item.maxHueShift);
        saturationBar.setProgressBackgroundColors(
                hslToColor(huePos, item.saturationTarget + item.minSatShift, item.lightnessTarget),
                hslToColor(huePos, item.saturationTarget, item.lightnessTarget),
                hslToColor(huePos, item.saturationTarget + item.maxSatShift, item.lightnessTarget)
        );
        lightnessBar.setProgressBackgroundColors(
                hslToColor(huePos, item.saturationTarget, item.lightnessTarget + item.minLightShift),
                hslToColor(huePos, item.saturationTarget, item.lightnessTarget),
                hslToColor(huePos, item.saturationTarget, item.lightnessTarget + item.maxLightShift)
        );
    }

    private HueRange selectedItem() {
        int index = selectedIndex();

        if (index == -1) {
            return null;
        }

        return hslItems.get(index);
    }

    private float[] selectedValues() {
        int index = selectedIndex();

        if (index == -1) {
            return null;
        }

        return currentValues[index];
    }

    /**
     * Returns the index of the first checked box, or -1 when none is checked. selectedItem and
     * selectedValues share this lookup, and selectedValues returns the live row of currentValues,
     * so writing into that row edits the table.
     */
    private int selectedIndex() {
        int selectedColorIndex = -1;

        for (int i = 0; i < colorCheckBoxes.size(); i++) {
            HslColorSelectCheckBox box = colorCheckBoxes.get(i);

            if (box.isChecked()) {
                selectedColorIndex = i;
                break;
            }
        }

        return selectedColorIndex;
    }

    /**
     * Maps the bar's position onto the range from min to max, the center progress giving 0
     */
    private static float getBarOffset(AdjustSeekBar bar, float min, float max) {
        // Each side of the center is scaled on its own, so uneven limits still reach both ends.
        // With a bar range of -100..100, progress -50 gives a ratio of -0.5 and, for a min of -30,
        // a shift of -15; progress 40 with a max of 30 gives 12. The sign of the ratio picks the
        // side, which holds when min is at or below 0 and max is at or above it.
        int offset = bar.getProgress();
        int valueOffset = bar.getCenterProgress();
        int valueMax = bar.getMax();
        int valueMin = bar.getMin();
        float center = 0;
        float offsetRatio;
        if (offset < valueOffset) {
            offsetRatio = ((float) (valueOffset - offset)) / (valueMin - valueOffset);
        } else {
            offsetRatio = ((float) (offset - valueOffset)) / (valueMax - valueOffset);
        }

        if (offsetRatio < 0) {
            return (float) (center + (offsetRatio * (center - min)));
        } else {
            return (float) (center + (offsetRatio * (max - center)));
        }
    }

    /**
     * Normalizes the value to -1.0..1.0, min and max giving the ends and 0 the center
     */
    private static float normalizeOffset(float min, float max, float value) {
        // Inverse of getBarOffset: each side is scaled separately and clamped. With limits
        // -30..60, a value of 30 gives 0.5, -15 gives -0.5, and -45 or below gives -1.
        float centerValue = 0;

        if (value < centerValue) {
            if (value <= min) {
                return (float) -1.0;
            }

            return (float) (value - centerValue) / (min - centerValue) * -1;
        } else {
            if (value >= max) {
                return (float) 1.0;
            }

            return (float) (value - centerValue) / (max - centerValue);
        }
    }


    private AdjustSeekBar.OnSeekBarChangeListener seekBarListener = new AdjustSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
            // Any bar change rereads all three bars, not only the one that moved. It stores the
            // offsets in the selected row, repaints that box's right half and pushes every row to
            // the host for a live preview. The change is ignored when no box is checked.
            HueRange item = selectedItem();

            if (item != null) {
                updateSeekBarColors(item);

                float offsetHue = getBarOffset(hueBar, item.minHueShift, item.maxHueShift);
                float offsetSat = getBarOffset(saturationBar, item.minSatShift, item.maxSatShift);
                float offsetLight = getBarOffset(lightnessBar, item.minLightShift, item.maxLightShift);
                float[] valueItem = selectedValues();
                if (valueItem != null) {
                    valueItem[0] = offsetHue;
                    valueItem[1] = offsetSat;
                    valueItem[2] = offsetLight;
                }


                // Uses the same first-checked search as selectedIndex, so the repainted box is the
                // one whose row was just written.
                HslColorSelectCheckBox selectedBox = null;
                for (int i = 0; i < colorCheckBoxes.size(); i++) {
                    HslColorSelectCheckBox box = colorCheckBoxes.get(i);

                    if (box.isChecked()) {
                        selectedBox = box;
                        break;
                    }
                }
                if (selectedBox != null) {
                    selectedBox.setRightColor(hslToColor(item.centerHue + offsetHue, item.saturationTarget + offsetSat, item.lightnessTarget + offsetLight));
                }
                // All six rows are written, not just the selected one, because saveToData rewrites
                // the whole array.
                saveToData(currentValues);
            }
        }

        @Override
        public void onStartTrackingTouch() {
        }

        @Override
        public void onStopTrackingTouch(AdjustSeekBar seekBar) {
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Cancel writes originalValues back, undoing every live change since the last load or
            // confirm.
            case R.id.bi:
                onCancel();
                break;
            case R.id.bx:
                // Confirm copies the edits into originalValues before closePanel runs, because
                // closePanel saves originalValues. In the other order the edits would be undone.
                for (int i = 0; i < 6; i++) {
                    originalValues[i][0] = currentValues[i][0];
                    originalValues[i][1] = currentValues[i][1];
                    originalValues[i][2] = currentValues[i][2];
                }
                if (host != null) {
                    host.onEditChanged();
                }
                closePanel();
                break;
            case R.id.qd:
                // Reset asks for confirmation first. Only currentValues are zeroed, so cancelling
                // after a reset still restores the values held before it.
                if (resetDialog != null && resetDialog.isShowing()) {
                    resetDialog.dismiss();
                }
                resetDialog = new ConfirmDialog2(getContext());
                resetDialog.setTitleText(R.string.ff);
                resetDialog.setMessage(R.string.fg);
                resetDialog.setPositiveButton(R.string.fe, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetDialog.dismiss();

                        hueBar.setProgressAndShowAnim(hueBar.getCenterProgress());
                        saturationBar.setProgressAndShowAnim(saturationBar.getCenterProgress());
                        lightnessBar.setProgressAndShowAnim(lightnessBar.getCenterProgress());

                        for (int i = 0; i < 6; i++) {
                            currentValues[i][0] = 0;
                            currentValues[i][1] = 0;
                            currentValues[i][2] = 0;
                        }
                        syncSeekBars();
                        refreshRightColors();
                        saveToData(currentValues);

                        pager.setCurrentItem(0);
                    }
                });
                resetDialog.setNegativeButton(R.string.ai, null);

                resetDialog.show();
                break;
        }

    }

    private void onCancel() {
        closePanel();
    }

    @Override
    public boolean interceptBack() {
        // Back acts as cancel: it reverts to originalValues, closes the panel and returns true.
        closePanel();
        return true;
    }

    private void closePanel() {
        // Saving the snapshot here is what makes cancel and back revert. Confirm relies on having
        // refreshed the snapshot before this runs.
        saveToData(originalValues);

        if (host != null) host.closeFragment(this);
    }


    /**
     * Converts the host's stored fractions into editing units: hue times 360 for degrees, and
     * saturation and lightness times 100 for percent. For example, a stored hue of 0.05 becomes
     * 18. Both tables start equal, and a missing array is replaced by defaults that are stored on
     * the data. With no host, both tables are left as they are.
     */
    public void loadAdjustments() {
        if (host != null) {
            AdjustmentData data = host.getAdjustmentData();
            HSLAdjustmentData[] hslArray = data.getHslAdjustmentData();
            if (hslArray == null) {
                hslArray = createDefaultHslData();
                data.setHslAdjustmentData(hslArray);
            }
            for (int i = 0; i < 6; i++) {
                originalValues[i][0] = 360 * hslArray[i].getHue();
                originalValues[i][1] = 100 * hslArray[i].getSaturation();
                originalValues[i][2] = 100 * hslArray[i].getLightness();
                currentValues[i][0] = originalValues[i][0];
                currentValues[i][1] = originalValues[i][1];
                currentValues[i][2] = originalValues[i][2];
            }
        }
    }

    /**
     * Creates six neutral entries: each range's inner hue bounds divided by 360, all shifts zero
     * and a fixed falloff.
     */
    private static HSLAdjustmentData[] createDefaultHslData() {
        int count = 6;
        HSLAdjustmentData[] hslArray = new HSLAdjustmentData[count];
        for (int i = 0; i < count; i++) {
            hslArray[i] = new HSLAdjustmentData();
            hslArray[i].setStartAngle(hslItems.get(i).innerStartHue / 360);
            hslArray[i].setEndAngle(hslItems.get(i).innerEndHue / 360);
            hslArray[i].setHue(0);
            hslArray[i].setSaturation(0);
            hslArray[i].setLightness(0);
            hslArray[i].setFallOff(1f / 36);
        }
        return hslArray;
    }

    /**
     * Reverses the scaling in loadAdjustments, so 18 degrees becomes 0.05 and 25 percent becomes
     * 0.25. A new AdjustmentData or default array is made when the host has none, and the result
     * goes back through setAdjustment.
     */
    private void saveToData(float[][] values) {
        if (host != null) {
            AdjustmentData data = host.getAdjustmentData();
            if (data == null) {
                data = new AdjustmentData();
            }
            HSLAdjustmentData[] hslArray = data.getHslAdjustmentData();
            if (hslArray == null) {
                hslArray = createDefaultHslData();
            }
            for (int i = 0; i < 6; i++) {
                hslArray[i].setHue(values[i][0] / 360);
                hslArray[i].setSaturation(values[i][1] / 100);
                hslArray[i].setLightness(values[i][2] / 100);
            }
            data.setHslAdjustmentData(hslArray);
            host.setAdjustment(data);
        }
    }

    // fades and slides the panel in or out
    private ProgressAnimator fadeAnimHelper = new ProgressAnimator(new ProgressAnimator.ProgressListener() {
        @Override
        public void onProgress(float progress) {
            // At progress 0 the panel is transparent and pushed down by the content height; at 1
            // it is opaque and in place.
            rootView.setAlpha(progress);
            rootView.setTranslationY(contentView.getHeight() * (1 - progress));
        }
    });

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // When no animation resource is requested, the default is kept; otherwise the fade helper
        // runs in the enter or exit direction in place of the resource.
        if (nextAnim == 0) return super.onCreateAnimator(transit, enter, nextAnim);
        return fadeAnimHelper.setDirection(enter);
    }

    // hue in degrees, saturation and lightness in percent; returns an opaque color
    private static int hslToColor(float hue, float saturation, float lightness) {

        // Saturation and lightness are clamped to 0..100. Hue is wrapped with %, which keeps the
        // sign, so a negative hue such as -20 stays -20 and h becomes negative.
        float newSaturation = Math.max(Math.min(saturation, 100), 0);
        float newLightness = Math.max(Math.min(lightness, 100), 0);
        float newHue = hue % 360;

        float h = newHue / 360f;
        float s = newSaturation / 100f;
        float l = newLightness / 100f;

        float q;
        float p;
        float r;
        float g;
        float b;
        // Achromatic
        if (s == 0) {
            r = g = b = l;
        } else {
            // Standard HSL-to-RGB: q and p bound the channel range, so l 0.5 and s 1 give q 1 and
            // p 0. The three channels sample hueToRgb a third of a turn apart.
            if (l < 0.5f) {
                q = l * (1 + s);
            } else {
                q = (l + s) - (l * s);
            }
            p = (2 * l) - q;
            r = ColorUtils.hueToRgb(p, q, h + (1f / 3f));
            g = ColorUtils.hueToRgb(p, q, h);
            b = ColorUtils.hueToRgb(p, q, h - (1f / 3f));
        }

        // The int cast truncates each channel, so 0.999 gives 254.
        return Color.argb(255, (int) (r * 255), (int) (g * 255), (int) (b * 255));
    }
}
