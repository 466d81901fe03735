/*
 * Groups int constants, one per named shader, so other code can refer to a shader by name rather
 * than by a raw number. There is no behavior here, only values.
 */
package com.belribex.magical;

/**
 * Holds no members of its own; it serves only as a namespace for the nested class.
 */
public final class ShaderResources {

    /**
     * Every value is a compile-time constant, so Java copies it into each class that reads it.
     * Changing one here takes effect elsewhere only after those classes are rebuilt.
     */
    public static final class ShaderIds {
        /**
         * Values rise in declaration order and no two are equal, so each name maps to a distinct
         * id. A new name needs a value not already used.
         */
        public static final int aberration = 2131427328;
        public static final int beautify = 2131427329;
        public static final int beauty_mix = 2131427330;
        public static final int blur1 = 2131427331;
        public static final int blur2 = 2131427332;
        public static final int blur_f = 2131427333;
        public static final int blur_v = 2131427334;
        public static final int brightness = 2131427335;
        public static final int brightness_negative_30 = 2131427336;
        public static final int complexion_complexion = 2131427337;
        public static final int complexion_wheat = 2131427338;
        public static final int complexion_whitening = 2131427339;
        public static final int contrast = 2131427340;
        public static final int dark_circles = 2131427341;
        public static final int exposure_negative = 2131427342;
        public static final int exposure_positive = 2131427343;
        public static final int fade_f = 2131427344;
        public static final int grain_f = 2131427345;
        public static final int highlight_tone_f = 2131427351;
        public static final int highlight_tone_tint_f = 2131427352;
        public static final int highlight_tone_tint_v = 2131427353;
        public static final int highlight_tone_v = 2131427354;
        public static final int hsl_f = 2131427355;
        public static final int hsl_v = 2131427356;
        public static final int layer_bg_f = 2131427357;
        public static final int layer_blend_f = 2131427358;
        public static final int layer_overlay_f = 2131427359;
        public static final int layer_v = 2131427360;
        public static final int lut_blend = 2131427361;
        public static final int lut_f = 2131427362;
        public static final int lut_v = 2131427363;
        public static final int mask_f = 2131427364;
        public static final int mask_v = 2131427365;
        public static final int mix_f = 2131427366;
        public static final int mix_v = 2131427367;
        public static final int overlay = 2131427368;
        public static final int rainbow = 2131427370;
        public static final int rgb2yuv = 2131427371;
        public static final int saturation = 2131427372;
        public static final int scaling_wrapping_f = 2131427373;
        public static final int scaling_wrapping_v = 2131427374;
        public static final int shadow = 2131427375;
        public static final int shadow_tone_f = 2131427376;
        public static final int shadow_tone_tint_f = 2131427377;
        public static final int shadow_tone_tint_v = 2131427378;
        public static final int shadow_tone_v = 2131427379;
        public static final int sharpenf = 2131427380;
        public static final int sharpenv = 2131427381;
        public static final int structure_f = 2131427382;
        public static final int structure_v = 2131427383;
        public static final int temperature = 2131427384;
        public static final int vertex = 2131427385;
        public static final int vertex_beauty = 2131427386;
        public static final int vignette = 2131427387;
        public static final int whitening = 2131427388;
        public static final int xblur = 2131427389;
        public static final int yblur = 2131427390;
    }
}
