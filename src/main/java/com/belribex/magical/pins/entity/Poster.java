/*
 * Holds a parsed poster template as plain data: the canvas size, the background colours, and three
 * lists of placed items (photo shapes, decorative images and texts) plus one watermark. Every item
 * type extends Box, so each one carries its own list of corner points on the same canvas that
 * canvas_width and canvas_height describe. The field names are snake_case, matching the keys of
 * the template JSON. Getters hand back the stored objects and lists themselves, not copies.
 * PosterTextBean.setText is the only setter, so edited text is the one value written back into a
 * loaded template.
 */
package com.belribex.magical.pins.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A poster template: the type-1 JSON chunk of a .wf template file.
 */
public class Poster implements Serializable {

    /**
     * A fixed version id lets a serialized Poster be read back by a build whose class changed only
     * in compatible ways; the nested classes declare none, so theirs is computed from their shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Width and height of the template canvas; the points of every Box are given on this canvas.
     */
    private float canvas_width;
    private float canvas_height;
    /**
     * Colours are held as strings, in whatever notation the template uses; nothing here parses
     * them.
     */
    private List<String> background_color;
    private int color_style;
    /**
     * Never initialised here, so each list stays null until something assigns it.
     */
    private List<PosterShapesBean> poster_shapes;
    private List<PosterImageBean> poster_image;
    private List<PosterTextBean> poster_text;
    private PosterWatermarkBean poster_watermark;

    public float getCanvas_width() {
        return canvas_width;
    }

    public float getCanvas_height() {
        return canvas_height;
    }

    public List<String> getBackground_color() {
        return background_color;
    }

    public int getColor_style() {
        return color_style;
    }

    public List<PosterShapesBean> getPoster_shapes() {
        return poster_shapes;
    }

    public List<PosterImageBean> getPoster_image() {
        return poster_image;
    }

    public List<PosterTextBean> getPoster_text() {
        return poster_text;
    }

    public PosterWatermarkBean getPoster_watermark() {
        return poster_watermark;
    }

    /** a box on the canvas: its two corner points */
    public static class Box implements Serializable {
        /**
         * The getter returns this list itself, so a caller that edits it changes the template.
         */
        private List<PointsBean> points;

        public List<PointsBean> getPoints() {
            return points;
        }

        /**
         * One corner of a Box, as two floats.
         */
        public static class PointsBean implements Serializable {
            private float x;
            private float y;

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }
        }
    }

    /** a photo shape: SVG clip path in its box */
    public static class PosterShapesBean extends Box {
        /**
         * The clip outline as an SVG string, kept unparsed.
         */
        private String svg;

        public String getSvg() {
            return svg;
        }
    }

    /** a decorative image; data_id is its .wf chunk */
    public static class PosterImageBean extends Box {
        private int data_id;

        public int getData_id() {
            return data_id;
        }
    }

    /** a text; text_type 1 is editable by the user, 2 a date format */
    public static class PosterTextBean extends Box {
        /**
         * Same shape as the poster-level background_color and color_style, but held for each text.
         */
        private List<String> background_color;
        private int background_color_style;
        private int text_type;
        private String font_name;
        /**
         * A starting size plus the bounds min_font_size and max_font_size, all held as given;
         * nothing here clamps font_size into that range.
         */
        private float font_size;
        private float max_font_size;
        private float min_font_size;
        private String stroke_color;
        private float stroke_size;
        private List<String> color;
        private int color_style;
        private float line_space;
        private float label_space;
        private String alignment;
        private String text;
        /**
         * An int cap on the text length; setText does not enforce it.
         */
        private int max_length;
        /**
         * An int flag rather than a boolean; the shadow radius, colour, opacity and offsets below
         * sit beside it.
         */
        private int shadow_enabled;
        private float shadow_radius;
        private String shadow_color;
        private float shadow_opacity;
        private float shadow_dx;
        private float shadow_dy;

        public List<String> getBackground_color() {
            return background_color;
        }

        public int getBackground_color_style() {
            return background_color_style;
        }

        public int getText_type() {
            return text_type;
        }

        public String getFont_name() {
            return font_name;
        }

        public float getFont_size() {
            return font_size;
        }

        public float getMax_font_size() {
            return max_font_size;
        }

        public float getMin_font_size() {
            return min_font_size;
        }

        public String getStroke_color() {
            return stroke_color;
        }

        public float getStroke_size() {
            return stroke_size;
        }

        public List<String> getColor() {
            return color;
        }

        public int getColor_style() {
            return color_style;
        }

        public float getLine_space() {
            return line_space;
        }

        public float getLabel_space() {
            return label_space;
        }

        public String getAlignment() {
            return alignment;
        }

        public String getText() {
            return text;
        }

        public int getMax_length() {
            return max_length;
        }

        public int getShadow_enabled() {
            return shadow_enabled;
        }

        public float getShadow_radius() {
            return shadow_radius;
        }

        public String getShadow_color() {
            return shadow_color;
        }

        public float getShadow_opacity() {
            return shadow_opacity;
        }

        public float getShadow_dx() {
            return shadow_dx;
        }

        public float getShadow_dy() {
            return shadow_dy;
        }

        /**
         * Replaces the template text in place, so every holder of this bean sees the edit.
         */
        public void setText(String text) {
            this.text = text;
        }
    }

    /** the watermark image */
    public static class PosterWatermarkBean extends PosterImageBean {
    }
}
