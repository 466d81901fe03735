/*
 * Turns poster text beans into MediaProject layers and draws those layers onto a canvas. drawTexts
 * sets up the paints and then handles each layer in turn. It computes the layer's scaled box, sets
 * the text, shadow and background colors and fills the background. It then calls wrapText to break
 * and fit the text and drawLines to paint it. The box bounds and paints live in static fields that
 * drawTexts sets and both helpers read, so the helpers only work during a drawTexts call and calls
 * must not overlap. Sizes, spacings and coordinates are multiplied by the scale argument, except
 * stroke width and shadow radius and offsets.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.belribex.magical.pins.entity.Poster;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosterTextRenderer {
    private static final String LOG_TAG = PosterTextRenderer.class.getSimpleName();

    /**
     * Box of the layer being drawn, in canvas pixels after scaling; drawTexts sets these for each
     * layer and wrapText and drawLines read them.
     */
    private static int left;
    private static int top;
    private static int right;
    private static int bottom;
    private static int width;
    private static int height;

    /**
     * Created at the start of drawTexts and set to null at its end, so wrapText and drawLines can
     * only run inside drawTexts.
     */
    private static TextPaint fillPaint;
    private static TextPaint strokePaint;
    private static TextPaint shadowPaint;
    private static Paint backgroundPaint;
    private static Paint borderPaint;

    /**
     * Copies each bean into a MediaProject, keeping the field pairing below: background colors go
     * to pathList and their style to startTime, text colors to textList, color style to color,
     * alignment to fontPath, and text to extraData. Returns null, not an empty list, for null or
     * empty input. Null beans and null points are skipped.
     */
    public static List<MediaProject> buildTextLayers(List<Poster.PosterTextBean> posterTextBeans) {
        List<MediaProject> mediaProjects = null;
        if (posterTextBeans != null && posterTextBeans.size() > 0) {
            mediaProjects = new ArrayList<>();
            for (Poster.PosterTextBean posterTextBean : posterTextBeans) {
                if (posterTextBean == null) {
                    continue;
                }

                MediaProject mediaProject = new MediaProject();
                mediaProject.pathList = posterTextBean.getBackground_color();
                mediaProject.startTime = posterTextBean.getBackground_color_style();
                // The rest of the pairing, which drawTexts and its helpers rely on: endTime holds
                // the text type, filePath the font name, scaleX the font size and rotation the
                // minimum font size. text and alpha hold the stroke color and size, offsetX the
                // line space and offsetY the letter spacing. index, speed, title, volume, posX and
                // posY hold the shadow switch, radius, color, opacity and x and y offsets.
                mediaProject.endTime = posterTextBean.getText_type();
                mediaProject.filePath = posterTextBean.getFont_name();
                mediaProject.scaleX = posterTextBean.getFont_size();
                mediaProject.scaleY = posterTextBean.getMax_font_size();
                mediaProject.rotation = posterTextBean.getMin_font_size();
                mediaProject.text = posterTextBean.getStroke_color();
                mediaProject.alpha = posterTextBean.getStroke_size();
                mediaProject.textList = posterTextBean.getColor();
                mediaProject.color = posterTextBean.getColor_style();
                mediaProject.offsetX = posterTextBean.getLine_space();
                mediaProject.offsetY = posterTextBean.getLabel_space();
                mediaProject.fontPath = posterTextBean.getAlignment();
                mediaProject.extraData = posterTextBean.getText();
                mediaProject.layer = posterTextBean.getMax_length();
                mediaProject.index = posterTextBean.getShadow_enabled();
                mediaProject.speed = posterTextBean.getShadow_radius();
                mediaProject.title = posterTextBean.getShadow_color();
                mediaProject.volume = posterTextBean.getShadow_opacity();
                mediaProject.posX = posterTextBean.getShadow_dx();
                mediaProject.posY = posterTextBean.getShadow_dy();

                // Points keep their order in keyFrames; drawTexts reads the first as the box's
                // top-left and the second as its bottom-right, so a bean with fewer than two
                // non-null points is never drawn.
                List<Poster.PosterTextBean.PointsBean> pointsBeans = posterTextBean.getPoints();
                if (pointsBeans != null && pointsBeans.size() > 0) {
                    List<MediaProject.Coordinate> coordinateList = new ArrayList<>();
                    for (Poster.PosterTextBean.PointsBean pointsBean : pointsBeans) {
                        if (pointsBean == null) {
                            continue;
                        }

                        MediaProject.Coordinate coordinate = new MediaProject.Coordinate();
                        coordinate.x = pointsBean.getX();
                        coordinate.y = pointsBean.getY();
                        coordinateList.add(coordinate);
                    }
                    mediaProject.keyFrames = coordinateList;
                }

                mediaProjects.add(mediaProject);
            }
        }
        return mediaProjects;
    }

    /**
     * Paints are rebuilt on every call, so nothing carries over between calls. Within one call
     * they are shared by all layers: a typeface set for one layer is not cleared before the next,
     * while shaders and the shadow layer are reset for each layer.
     */
    public static void drawTexts(Context context, Canvas canvas, List<MediaProject> mediaProjects, float scale) {
        // The white starting color applies only until some layer sets a text color; later layers
        // without colors keep the last color set.
        fillPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        shadowPaint = new TextPaint();
        shadowPaint.setColor(Color.WHITE);
        backgroundPaint = new Paint();
        strokePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // STROKE style makes this paint outline the glyphs rather than fill them.
        strokePaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2.0F));
        borderPaint.setColor(Color.GREEN);

        if (mediaProjects != null && mediaProjects.size() > 0) {
            for (MediaProject mediaProject : mediaProjects) {
                if (mediaProject == null) {
                    continue;
                }

                List<MediaProject.Coordinate> coordinateList = mediaProject.keyFrames;
                // A layer needs both box corners; layers with fewer than two points are skipped.
                if (coordinateList == null || coordinateList.size() < 2) {
                    continue;
                }
                MediaProject.Coordinate leftTop = coordinateList.get(0);
                MediaProject.Coordinate rightBottom = coordinateList.get(1);

                // Corners are scaled into canvas pixels and truncated by the int cast; e.g. point
                // (100, 40) at scale 0.5 gives left 50, top 20.
                left = (int) (leftTop.x * scale);
                top = (int) (leftTop.y * scale);
                right = (int) (rightBottom.x * scale);
                bottom = (int) (rightBottom.y * scale);
                width = right - left;
                height = bottom - top;

                // All three paints start each layer at the same scaled size, which wrapText may
                // later lower.
                float textSize = mediaProject.scaleX * scale;
                fillPaint.setTextSize(textSize);
                strokePaint.setTextSize(textSize);
                shadowPaint.setTextSize(textSize);

                // 渲染文字
                List<String> pointList = mediaProject.textList;
                // Clearing first keeps a gradient from the previous layer from covering this
                // layer's solid color.
                fillPaint.setShader(null);
                if (pointList != null && pointList.size() > 0) {
                    // With two or more colors the first two form a gradient chosen by the color
                    // style: 2 runs left to right, 1 top to bottom, 3 radial from the box center.
                    // Any other style fills solid with the first color. Colors past the second are
                    // ignored.
                    if (pointList.size() >= 2) {
                        String colorPair0 = pointList.get(0);
                        String colorPair1 = pointList.get(1);
                        if (colorPair0 != null && colorPair1 != null) {
                            int colorStyle;
                            if ((colorStyle = mediaProject.color) == 2) {
                                // Color.parseColor throws IllegalArgumentException on a string it
                                // cannot read, and nothing here catches it.
                                Shader shader = new LinearGradient(left, height / 2, right, height / 2, Color.parseColor(colorPair0), Color.parseColor(colorPair1), Shader.TileMode.CLAMP);
                                fillPaint.setShader(shader);
                            } else if (colorStyle == 1) {
                                Shader shader = new LinearGradient(width / 2, top, width / 2, bottom, Color.parseColor(colorPair0), Color.parseColor(colorPair1), Shader.TileMode.CLAMP);
                                fillPaint.setShader(shader);
                            } else if (colorStyle == 3) {
                                // Radius is half the longer side, in integer division; e.g. a 300
                                // by 100 box gives 150, and a 301 by 100 box also gives 150.
                                float radius = (width > height) ? (width / 2) : (height / 2);
                                Shader shader = new RadialGradient(left + width / 2, top + height / 2, radius, Color.parseColor(colorPair0), Color.parseColor(colorPair1), Shader.TileMode.CLAMP);
                                fillPaint.setShader(shader);
                            } else {
                                fillPaint.setColor(Color.parseColor(colorPair0));
                            }
                        }
                    } else {
                        // A single color is used as a solid fill.
                        String color0 = pointList.get(0);
                        if (color0 != null) {
                            fillPaint.setColor(Color.parseColor(color0));
                        }
                    }
                }

                // Fonts are read from assets under "fonts/"; if loading throws, the trace is
                // printed and the paints keep their current typeface.
                String fontPath = mediaProject.filePath;
                if (fontPath != null) {
                    AssetManager assetManager = context.getAssets();
                    String assetsPath = "fonts/" + fontPath;
                    try {
                        Typeface typeface = Typeface.createFromAsset(assetManager, assetsPath);
                        if (typeface != null) {
                            fillPaint.setTypeface(typeface);
                            strokePaint.setTypeface(typeface);
                            shadowPaint.setTypeface(typeface);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 阴影
                shadowPaint.clearShadowLayer();
                // A value of 1 turns the shadow on. The 0 to 1 opacity becomes an alpha from 0 to
                // 255 that replaces the color's own alpha; e.g. 0.5 gives 127.
                if (mediaProject.index == 1) { // 开启阴影
                    String shadowColor = mediaProject.title;
                    if (shadowColor != null) {
                        int shadowAlpha = (int) (mediaProject.volume * 255);
                        int color = Color.parseColor(shadowColor);
                        int newColor = Color.argb(shadowAlpha, Color.red(color), Color.green(color), Color.blue(color));
                        // Blur radius is the shadow radius plus the stroke paint's current width,
                        // clamped to 0 to 25; e.g. 10 plus 3 gives 13, and 30 clamps to 25.
                        float radius = mediaProject.speed + strokePaint.getStrokeWidth();
                        if (radius < 0) radius = 0;
                        if (radius > 25) radius = 25;
                        shadowPaint.setShadowLayer(radius, mediaProject.posX, mediaProject.posY, newColor);
                    }
                }

                // 背景颜色
                List<String> backgroundTextList = mediaProject.pathList;
                // Cleared for the same reason as the text shader, so a previous layer's background
                // gradient does not carry over.
                backgroundPaint.setShader(null);
                // The background fills the whole box before any text is drawn, and only when
                // background colors exist. Its gradient direction is read from startTime, which
                // holds the background color style.
                if (backgroundTextList != null && backgroundTextList.size() > 0) {
                    if (backgroundTextList.size() >= 2) {
                        String colorPair0 = backgroundTextList.get(0);
                        String colorPair1 = backgroundTextList.get(1);
                        if (colorPair0 != null && colorPair1 != null) {
                            int colorStyle;
                            if ((colorStyle = mediaProject.startTime) == 2) {
                                Shader shader = new LinearGradient(left, height / 2, right, height / 2, Color.parseColor(colorPair0), Color.parseColor(colorPair1), Shader.TileMode.CLAMP);
                                backgroundPaint.setShader(shader);
                            } else if (colorStyle == 1) {
                                Shader shader = new LinearGradient(width / 2, top, width / 2, bottom, Color.parseColor(colorPair0), Color.parseColor(colorPair1), Shader.TileMode.CLAMP);
                                backgroundPaint.setShader(shader);
                            } else if (colorStyle == 3) {
                                float radius = (width > height) ? (width / 2) : (height / 2);
                                Shader shader = new RadialGradient(left + width / 2, top + height / 2, radius, Color.parseColor(colorPair0), Color.parseColor(colorPair1), Shader.TileMode.CLAMP);
                                backgroundPaint.setShader(shader);
                            } else {
                                backgroundPaint.setColor(Color.parseColor(colorPair0));
                            }
                        }
                    } else {
                        String color0 = backgroundTextList.get(0);
                        if (color0 != null) {
                            backgroundPaint.setColor(Color.parseColor(color0));
                        }
                    }

                    canvas.drawRect(left, top, right, bottom, backgroundPaint);
                }

                // 描边颜色
                strokePaint.setColor(Color.TRANSPARENT);
                // The stroke stays transparent unless a non-empty stroke color is given; its width
                // is taken unscaled.
                String strokeColor = mediaProject.text;
                if (strokeColor != null && !TextUtils.isEmpty(strokeColor)) {
                    strokePaint.setColor(Color.parseColor(strokeColor));
                    float strokeSize = mediaProject.alpha;
                    strokePaint.setStrokeWidth(strokeSize);
                }
                // wrapText may shrink the paints' text size and drawLines reads that size back, so
                // wrapping must come before drawing.
                String wrappedText = wrapText(mediaProject, scale);
                drawLines(mediaProject, wrappedText, canvas, scale);
            }
        }

        fillPaint = null;
        shadowPaint = null;
        backgroundPaint = null;
        strokePaint = null;
    }

    /**
     * Counts non-overlapping matches of a regex, compiling it on every call; callers pass a regex,
     * so special characters would need escaping.
     */
    private static int countMatches(String string, String regex) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(string);

        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    /**
     * Returns the layer text with newlines inserted so each line fits the box width. While the
     * lines are taller than the box and the size is above the minimum, it lowers all three paints'
     * text size by 1 and wraps again. If the text still does not fit, trailing lines are dropped.
     * Height is the font size per line plus line spacing between lines.
     */
    private static String wrapText(MediaProject mediaProject, float scale) {
        float fontSize;
        float lineSpacing;
        // A minimum of zero or less allows no shrinking at all.
        float minFontSize = mediaProject.rotation;
        lineSpacing = mediaProject.offsetX * scale;
        float letterSpacing = mediaProject.offsetY * scale;

        String wrapText;
        float height;
        boolean isReachLimit;

        while (true) {
            String text = mediaProject.extraData;
            // Each pass starts again from the original text, so breaks found at a larger size are
            // thrown away.
            wrapText = formatDate(mediaProject.endTime, text);
            String[] lines = wrapText.split("\\n");
            fontSize = fillPaint.getTextSize();

            int index = 0;
            for (String srcLine : lines) {
                String line = srcLine;
                String temp = line.replace("\n", "");
                // Estimated width is the measured glyph width plus letter spacing per gap, with
                // each space removing two gaps; e.g. "ab c" with spacing 2 adds (4 − 1 − 2) × 2 =
                // 2 pixels.
                float textWidth = (temp.length() - 1 - countMatches(temp, " ") * 2) * letterSpacing;
                int textWidthNum = 0;
                textWidth += fillPaint.measureText(line);
                // While the line overflows, the loop below finds the longest prefix that fits by
                // dropping one character at a time from the end. A newline then goes into wrapText
                // after that prefix, and the remainder is measured again.
                while (textWidth > width) {
                    temp = line.replace("\n", "");
                    int textLen = temp.length();
                    textWidth = (textLen - 1 - countMatches(temp, " ") * 2) * letterSpacing + fillPaint.measureText(line);
                    String remainderWord;
                    int j;
                    // 从末尾逐字缩短，直到前半段能放进宽度
                    for (j = 0; (textLen - j) > 0; j++)
                    {
                        String firstPart = line.substring(0, textLen - j);
                        if (j > 0)
                        {
                            remainderWord = line.substring(textLen - j, textLen - j + 1);
                        }
                        if (j > 0 && j <= textLen - 1)
                        {
                            remainderWord = line.substring(textLen - j - 1, textLen - j);
                        }
                        float lWidth = (firstPart.length() - 1 - countMatches(firstPart, " ") * 2) * letterSpacing;
                        textWidth = fillPaint.measureText(firstPart) + lWidth;

                        if (textWidth <= width)
                        {
                            // After this increment textLen − j + 1 equals the fitting prefix's
                            // length; e.g. a 10-character line whose first 7 fit stops at j = 3,
                            // becomes 4, and 10 − 4 + 1 = 7.
                            j++;

                            break;
                        }
                    }
                    // index is where this source line starts in wrapText, and textWidthNum counts
                    // the newlines already inserted into it, each of which shifts later positions
                    // by one.
                    if (j > 0) {
                        StringBuilder sb = new StringBuilder(wrapText);
                        int start = srcLine.length() - j + 1;
                        start = index + start;
                        sb.insert(start + textWidthNum, "\n");
                        wrapText = sb.toString();

                        textWidthNum++;
                        line = srcLine.substring(start - index, srcLine.length());
                        textWidth = (float) (line.length() - 1 - countMatches(line, " ") * 2) * letterSpacing;
                        textWidth += fillPaint.measureText(line);
                    }
                }

                // Moves index past this line, its own newline and every break inserted into it.
                index += (srcLine.length() + 1 + textWidthNum);
            }

            lines = wrapText.split("\\n");
            // E.g. 3 lines at size 40 with spacing 10 give 40 × 3 + 2 × 10 = 140.
            height = fontSize * lines.length + (lines.length - 1) * lineSpacing;
            if (!(height > PosterTextRenderer.height)) {
                break;
            }

            // Shrinking stops when no positive minimum is set or the size has come down to it.
            isReachLimit = !(minFontSize > 0) || !(fontSize > minFontSize);
            if (isReachLimit) {
                break;
            }
            fontSize -= 1;
            // All three paints shrink together so shadow, fill and stroke are drawn at one size.
            fillPaint.setTextSize(fontSize);
            strokePaint.setTextSize(fontSize);
            shadowPaint.setTextSize(fontSize);
        }

        // 字号已到下限仍放不下时，从末尾逐行删除
        while (height > PosterTextRenderer.height) {
            // Drops the last line on each pass and stops once no newline is left, so a single line
            // that still overflows is kept.
            int newLineIndex = wrapText.lastIndexOf("\n");
            if (newLineIndex < 0 || newLineIndex >= wrapText.length()) {
                break;
            }

            wrapText = wrapText.substring(0, newLineIndex);
            String[] lines = wrapText.split("\\n");
            height = fontSize * lines.length + (lines.length - 1) * lineSpacing;
        }
        return wrapText;
    }

    /**
     * Draws each line one character at a time, three times over: shadow paint, then fill, then
     * stroke on top. The x position grows by each glyph's width plus letter spacing, with no
     * spacing added after a space.
     */
    private static void drawLines(MediaProject mediaProject, String text, Canvas canvas, float scale) {
        float textSize = fillPaint.getTextSize();
        float lineSpacing;
        lineSpacing = mediaProject.offsetX * scale;
        float letterSpacing = mediaProject.offsetY;
        String[] lines = text.split("\\n");
        for (String line : lines) {
            int textLength = line.length();
            float letterSpacingValue = mediaProject.offsetY * scale;
            float idleTextWidth = (textLength - 1) * letterSpacingValue;

            // A null alignment, or any value other than center or right, starts at the box's left
            // edge; e.g. box width 200 and a line of 150 plus 10 spacing centers at (200 − 160) /
            // 2 = 20.
            float marginStartLeft = 0;
            String alignment = mediaProject.fontPath;
            if (alignment != null) {
                switch (alignment) {
                    case "center":
                        marginStartLeft = (width - (fillPaint.measureText(line) + idleTextWidth)) / 2;
                        break;

                    case "right":
                        marginStartLeft = width - (fillPaint.measureText(line) + idleTextWidth);
                        break;
                }
            }

            float tempLineWidth = 0;
            for (int i = 0; i < textLength; i++) {
                char c = line.charAt(i);
                String text1 = String.valueOf(c);
                canvas.drawText(String.valueOf(c), left + marginStartLeft + tempLineWidth, top + textSize + lineSpacing, shadowPaint);
                canvas.drawText(String.valueOf(c), left + marginStartLeft + tempLineWidth, top + textSize + lineSpacing, fillPaint);
                canvas.drawText(String.valueOf(c), left + marginStartLeft + tempLineWidth, top + textSize + lineSpacing, strokePaint);
                if (text1.equals(" ")){
                    tempLineWidth += fillPaint.measureText(text1);
                }else{
                    tempLineWidth = tempLineWidth + fillPaint.measureText(text1) + letterSpacingValue;
                }
            }

            // Baselines fall at top + n × (size + lineSpacing) for line n; e.g. size 40 and
            // spacing 10 give 50, 100 and 150.
            textSize = fillPaint.getTextSize() + textSize + lineSpacing;

        }
    }

    /**
     * For type 2 the text is used as a SimpleDateFormat pattern, with English names, to format the
     * current time; an invalid pattern prints a trace and the text comes back unchanged. Any other
     * type returns the text as given.
     */
    private static String formatDate(int type, String dataStr) {
        String result = dataStr;
        if (type == 2) {
            Date dateTime = new Date();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(result, Locale.ENGLISH);
                result = sdf.format(dateTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
