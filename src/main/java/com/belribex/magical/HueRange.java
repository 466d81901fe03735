/*
 * Presets a hue band for HSL editing. Each instance keeps an inner and outer hue range, minimum
 * and maximum shifts for hue, saturation and lightness, and fixed saturation and lightness
 * targets. The constructor derives the centre of the inner band, unwrapping bands that cross 360.
 * Presets builds six such bands in a fixed order.
 */
package com.belribex.magical;

import java.util.ArrayList;
import java.util.List;

/**
 * 用这个类来预设HSL中色相调整的范围
 */
public final class HueRange {
    int minHueShift;
    int maxHueShift;
    int minSatShift;
    int maxSatShift;
    int minLightShift;
    int maxLightShift;
    int lightnessTarget;
    int saturationTarget;
    int innerStartHue;
    int innerEndHue;
    int centerHue;

    private int outerStartHue;
    private int outerEndHue;

    public HueRange(int outerStartHue, int innerStartHue, int innerEndHue, int outerEndHue,
                    int minHueShift, int maxHueShift,
                    int minSatShift, int maxSatShift,
                    int minLightShift, int maxLightShift) {
        this.innerStartHue = innerStartHue;
        this.innerEndHue = innerEndHue;

        this.outerStartHue = outerStartHue;
        this.outerEndHue = outerEndHue;

        // Every instance gets the same targets, whatever is passed in.
        this.saturationTarget = 73;
        this.lightnessTarget = 56;

        this.minHueShift = minHueShift;
        this.maxHueShift = maxHueShift;

        this.minSatShift = minSatShift;
        this.maxSatShift = maxSatShift;

        this.minLightShift = minLightShift;
        this.maxLightShift = maxLightShift;

        // 区间跨过 360 时把终点展开后再取中点
        int innerStart = innerStartHue;
        int innerEnd = (innerEndHue < innerStartHue) ? (innerEndHue + 360) : innerEndHue;
        // Integer division floors, so an inner band of 15..30 gives 22. A band of 350..10 unwraps
        // to 350..370, whose centre 360 wraps to 0. The red band 325..355 gives 340.
        this.centerHue = ((innerStart + innerEnd) / 2) % 360;
    }

    /**
     * Arguments run: outer start, inner start, inner end, outer end, then the minimum and maximum
     * shifts for hue, saturation and lightness. The red band's outer end is written as 365, past
     * 360.
     */
    final static class Presets {
        final static List<HueRange> ranges = new ArrayList<>();

        static {
            ranges.add(new HueRange(315, 325, 355, 365, -20, 20, -90, 30, -40, 30)); // red
            ranges.add(new HueRange(5, 15, 30, 40, -20, 15, -90, 30, -50, 40)); //orange
            ranges.add(new HueRange(40, 50, 55, 65, -10, 15, -100, 30, -50, 40)); // yellow
            ranges.add(new HueRange(65, 75, 165, 175, -45, 55, -100, 30, -50, 60)); // green
            ranges.add(new HueRange(175, 185, 220, 230, -15, 20, -90, 30, -50, 40)); // cyan
            ranges.add(new HueRange(230, 240, 305, 315, -25, 25, -100, 40, -50, 40)); // purple
        }
    }
}
