/*
 * Models one text template: a background size, an optional image element and a WordBean text
 * element with its styling, mostly held as strings. The three rect methods parse brace-wrapped,
 * comma-separated number strings such as "{750,1334}" into RectF values. getImgRect and
 * getTextRect fall back to getBgRect whenever their own frame is missing or unusable, and
 * getBgRect caches its result in a transient field.
 */
package com.belribex.magical.edit.fragment.text;

import android.graphics.RectF;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class TextBean implements Serializable {

    private static final long serialVersionUID = -1785015842130751890L;

    private String angle;
    private String thumbnail;
    private WordBean word;
    private String frame;
    private String lock;
    private ImageBean image;
    private String backgroundImageSize;
    /**
     * Cache for getBgRect; being transient, it is not serialized and is rebuilt on first use after
     * deserialization.
     */
    private transient RectF mBgRect;

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public WordBean getWord() {
        return word;
    }

    public void setWord(WordBean word) {
        this.word = word;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public ImageBean getImage() {
        return image;
    }

    public void setImage(ImageBean image) {
        this.image = image;
    }

    public String getBackgroundImageSize() {
        return backgroundImageSize;
    }

    public void setBackgroundImageSize(String backgroundImageSize) {
        this.backgroundImageSize = backgroundImageSize;
    }

    /**
     * 获取背景图宽高
     */
    public RectF getBgRect() throws Exception {
        // The cache is only filled by a valid parse, so once set it wins over any later
        // setBackgroundImageSize call; a null result is parsed again on every call.
        if (mBgRect != null) return mBgRect;
        String backgroundImageSize = getBackgroundImageSize();
        if (!TextUtils.isEmpty(backgroundImageSize)) {
            // Braces are stripped before splitting, so "{750,1334}" becomes "750,1334" and splits
            // into "750" and "1334". Float.parseFloat trims surrounding whitespace, so "{750,
            // 1334}" also works, but a non-numeric part throws NumberFormatException out of this
            // method.
            backgroundImageSize = backgroundImageSize.replace("{", "").replace("}", "");
            String[] split = backgroundImageSize.split(",");
            // Only the first two values are used; extra parts are ignored, and fewer than two
            // leave the result null.
            if (split.length >= 2) {
                float width = Float.parseFloat(split[0]);
                float height = Float.parseFloat(split[1]);
                // A zero or negative side keeps the rect null, so callers must handle a null
                // return; for example, "{0,1334}" yields null.
                if (width > 0 && height > 0) mBgRect = new RectF(0, 0, width, height);
            }
        }

        return mBgRect;
    }

    /**
     * 获取图片区域宽高
     */
    public RectF getImgRect() throws Exception {
        // The frame is only consulted when an image with a non-empty name exists; otherwise the
        // background rect stands in.
        if (getImage() != null && !TextUtils.isEmpty(getImage().getName())) {    // 有图
            String f = getFrame();
            if (!TextUtils.isEmpty(f)) {
                f = f.replace("{", "").replace("}", "");
                String[] split = f.split(",");
                // Needs at least four values; a frame such as "{10,20,300}" falls through to the
                // background rect.
                if (split.length >= 4) {
                    float l = Float.parseFloat(split[0]);
                    float t = Float.parseFloat(split[1]);
                    float w = Float.parseFloat(split[2]);
                    float h = Float.parseFloat(split[3]);
                    // The third and fourth values go into RectF's right and bottom slots as given,
                    // so "{10,20,300,200}" yields left 10, top 20, right 300, bottom 200; a
                    // non-positive third or fourth value falls back to the background rect.
                    if (w > 0 && h > 0) return new RectF(l, t, w, h);
                }
            }
        } else { // 无图
            return getBgRect();
        }

        // Reached when the image frame is empty, has too few values or has a non-positive size; it
        // may return null, just as getBgRect can.
        return getBgRect();
    }

    /**
     * 获取文字区域宽高
     */
    public RectF getTextRect() throws Exception {
        // No word, or a word with an empty frame, means the text area is taken to be the whole
        // background.
        if (getWord() == null || TextUtils.isEmpty(getWord().getFrame())) {    // 无文字
            return getBgRect();
        } else { // 有文字
            String f = getWord().getFrame();
            if (!TextUtils.isEmpty(f)) {
                f = f.replace("{", "").replace("}", "");
                String[] split = f.split(",");
                // Parses the word frame the same way getImgRect parses the image frame: it needs
                // four values, the last two must be positive, and they become the right and bottom
                // of the RectF.
                if (split.length >= 4) {
                    float l = Float.parseFloat(split[0]);
                    float t = Float.parseFloat(split[1]);
                    float w = Float.parseFloat(split[2]);
                    float h = Float.parseFloat(split[3]);
                    if (w > 0 && h > 0) return new RectF(l, t, w, h);
                }
            }
        }

        // Fallback for a word frame with fewer than four values or a non-positive size.
        return getBgRect();
    }

    /**
     * Only its name is read in this class; an empty name makes getImgRect ignore the template's
     * frame.
     */
    public static class ImageBean implements Serializable {

        private static final long serialVersionUID = 2432426909412988839L;

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Holds the styling of the text element. Its frame string is what getTextRect parses; the
     * other values are stored unparsed, many numeric ones as strings.
     */
    public static class WordBean implements Serializable {

        private static final long serialVersionUID = -8800683510533487911L;
        /**
         * 左右对齐方式
         */
        private int locationXType;
        /**
         * 上下对齐方式
         */
        private int locationYType;
        private int lineMaxTextCount;
        private float lineSpace;
        private String textColor;
        private String angle;
        private float fontSize;
        private String text;
        /**
         * The element type is left open as List<?>, so readers must cast each entry themselves.
         */
        private List<?> gradientColors;
        private float maxFontSize;
        private String fontName;
        private float minFontSize;
        private String strokeColor;
        private float wordSpace;
        private String textAlignment;
        private float shadowRadius;
        private String frame;
        private String strokeWidth;
        private String gradientValue;
        private String shadowOpacity;
        private String shadowColor;
        private String shadowOffsetX;
        private String shadowOffsetY;

        public float getShadowRadius() {
            return shadowRadius;
        }

        public void setShadowRadius(float shadowRadius) {
            this.shadowRadius = shadowRadius;
        }

        public String getTextAlignment() {
            return textAlignment;
        }

        public void setTextAlignment(String textAlignment) {
            this.textAlignment = textAlignment;
        }

        public String getFrame() {
            return frame;
        }

        public void setFrame(String frame) {
            this.frame = frame;
        }

        public String getStrokeColor() {
            return strokeColor;
        }

        public void setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
        }

        public float getWordSpace() {
            return wordSpace;
        }

        public void setWordSpace(float wordSpace) {
            this.wordSpace = wordSpace;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public String getAngle() {
            return angle;
        }

        public void setAngle(String angle) {
            this.angle = angle;
        }

        public String getGradientValue() {
            return gradientValue;
        }

        public void setGradientValue(String gradientValue) {
            this.gradientValue = gradientValue;
        }

        public String getShadowOpacity() {
            return shadowOpacity;
        }

        public void setShadowOpacity(String shadowOpacity) {
            this.shadowOpacity = shadowOpacity;
        }

        public String getShadowOffsetX() {
            return shadowOffsetX;
        }

        public void setShadowOffsetX(String shadowOffsetX) {
            this.shadowOffsetX = shadowOffsetX;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public void setShadowColor(String shadowColor) {
            this.shadowColor = shadowColor;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public float getLineSpace() {
            return lineSpace;
        }

        public void setLineSpace(float lineSpace) {
            this.lineSpace = lineSpace;
        }

        public float getFontSize() {
            return fontSize;
        }

        public void setFontSize(float fontSize) {
            this.fontSize = fontSize;
        }

        public String getShadowOffsetY() {
            return shadowOffsetY;
        }

        public void setShadowOffsetY(String shadowOffsetY) {
            this.shadowOffsetY = shadowOffsetY;
        }

        public String getFontName() {
            return fontName;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public String getStrokeWidth() {
            return strokeWidth;
        }

        public void setStrokeWidth(String strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        public int getLineMaxTextCount() {
            return lineMaxTextCount;
        }

        public void setLineMaxTextCount(int lineMaxTextCount) {
            this.lineMaxTextCount = lineMaxTextCount;
        }

        public List<?> getGradientColors() {
            return gradientColors;
        }

        public void setGradientColors(List<?> gradientColors) {
            this.gradientColors = gradientColors;
        }

        public float getMaxFontSize() {
            return maxFontSize;
        }

        public void setMaxFontSize(float maxFontSize) {
            this.maxFontSize = maxFontSize;
        }

        public float getMinFontSize() {
            return minFontSize;
        }

        public void setMinFontSize(float minFontSize) {
            this.minFontSize = minFontSize;
        }


        public int getLocationXType() {
            return locationXType;
        }

        public void setLocationXType(int locationXType) {
            this.locationXType = locationXType;
        }

        public int getLocationYType() {
            return locationYType;
        }

        public void setLocationYType(int locationYType) {
            this.locationYType = locationYType;
        }
    }
}
