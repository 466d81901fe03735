/*
 * Draws a poster's text layers. onDraw turns the public list of text beans into layers through
 * PosterTextRenderer and draws them at the current scale. The private helpers set up the fill and
 * stroke text paints from a single bean: font, solid or gradient color, drop shadow and outline.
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
import android.view.View;

import com.belribex.magical.pins.entity.Poster;

import java.util.List;

public class PosterTextView extends View {

  private static final String TAG = PosterTextView.class.getSimpleName();
  /**
   * Bounds that setTextColor uses as gradient endpoints and to size the radial radius.
   */
  private int left;
  private int top;
  private int right;
  private int bottom;
  private int width;
  private int height;
  /**
   * Multiplier passed to the renderer; the default of 1 draws at the beans' own size.
   */
  private float scale = 1;

  /**
   * Read on every draw; a null or empty list draws nothing beyond the base view.
   */
  public List<Poster.PosterTextBean> textBeanList;

  private TextPaint  textPaint;
  private Paint      backgroundPaint;
  private TextPaint  strokeTextPaint;
  private Paint      outlinePaint;
  public PosterTextView(Context context) {
    super(context, null, 0);

    textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint = new Paint();
    strokeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    // The stroke paint draws only glyph outlines, so it can be layered over the filled text.
    strokeTextPaint.setStyle(Paint.Style.STROKE);

    outlinePaint = new Paint();
    outlinePaint.setStyle(Paint.Style.STROKE);
    // The outline paint is a 2 dp green stroke.
    outlinePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));
    outlinePaint.setColor(Color.GREEN);
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  public List<Poster.PosterTextBean> getTextBeanList() {
    return textBeanList;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (textBeanList != null && textBeanList.size() > 0) {
      // Layers are rebuilt from the beans on every draw, so changes to the list appear on the next
      // invalidate.
      List<MediaProject> projects = PosterTextRenderer.buildTextLayers(textBeanList);
      if (projects != null) {
        PosterTextRenderer.drawTexts(getContext(), canvas, projects, scale);
      }
    }
  }

  /**
   * Loads fonts/ plus the bean's font_name from the app assets into both the fill and stroke
   * paints. A missing or unreadable font makes createFromAsset throw; the error is caught and
   * logged, and both paints keep their previous typeface.
   */
  private void setTypeFace(Poster.PosterTextBean textBean) {
    String fontName = textBean.getFont_name();
    if (fontName != null) {

      Typeface tf;

      AssetManager assets = getContext().getAssets();
      String path = "fonts/" + fontName;

      try {
        tf = Typeface.createFromAsset(assets, path);
        if (tf != null) {
          textPaint.setTypeface(tf);
          strokeTextPaint.setTypeface(tf);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void setTextColor(Poster.PosterTextBean textBean) {
    List<String> colorList = textBean.getColor();
    // With two or more colors, the first two become gradient endpoints and color_style chooses the
    // gradient. A single color gives a solid fill. Color.parseColor throws
    // IllegalArgumentException on a string it cannot parse.
    if (colorList != null && colorList.size() > 0) {
      if (colorList.size() >= 2) {
        String c1 = colorList.get(0);
        String c2 = colorList.get(1);
        if (c1 != null && c2 != null) {

          int colorStyle = textBean.getColor_style();
          if (colorStyle == 2) {//水平渐变
            Shader shader = new LinearGradient(left, height / 2, right, height / 2, Color
                .parseColor(c1), Color.parseColor(c2), Shader.TileMode.CLAMP);
            textPaint.setShader(shader);
          } else if (colorStyle == 1) {//垂直渐变
            Shader shader = new LinearGradient(width / 2, top, width / 2, bottom, Color.parseColor
                (c1), Color.parseColor(c2), Shader.TileMode.CLAMP);
            textPaint.setShader(shader);
          } else if (colorStyle == 3) {//辐射渐变

            // The radius is half the larger side; a 200 by 80 area gives 100.
            float radius = width > height ? width / 2 : height / 2;

            Shader shader = new RadialGradient(left + width / 2, top + height / 2, radius,
                Color.parseColor(c1), Color.parseColor(c2), Shader.TileMode.CLAMP);
            textPaint.setShader(shader);
          } else {
            // Any other style falls back to the first color as a solid fill.
            textPaint.setColor(Color.parseColor(c1));
          }
        }
      } else {
        String color = colorList.get(0);
        if (color != null) {
          textPaint.setColor(Color.parseColor(color));
        }
      }
    }
  }

  private void setTextShadow(Poster.PosterTextBean textBean) {
    int shadowEnabled = textBean.getShadow_enabled();
    if (shadowEnabled == 1) {//有阴影
      String shadowColor = textBean.getShadow_color();
      if (shadowColor != null) {
        float opacity = textBean.getShadow_opacity();
        // Opacity is scaled to 0–255 and truncated, so 0.5 gives 127. This value replaces whatever
        // alpha the parsed shadow color had.
        int alpha = (int) (opacity * 255);
        int baseColor = Color.parseColor(shadowColor);
        int color = Color.argb(alpha, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
        float shadowRadius = textBean.getShadow_radius();
        float shadowDx = textBean.getShadow_dx();
        float shadowDy = textBean.getShadow_dy();

        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
      }
    }
  }

  private void setStrokePaint(Poster.PosterTextBean textBean) {
    // Reset to transparent first, so a bean with no stroke color draws no visible outline even if
    // an earlier bean set one.
    strokeTextPaint.setColor(Color.TRANSPARENT);
    String stroke_color = textBean.getStroke_color();
    if (TextUtils.isEmpty(stroke_color)) {
      return;
    }
    strokeTextPaint.setColor(Color.parseColor(stroke_color));
    float strokeSize = textBean.getStroke_size();
    // The stroke width is taken directly from the bean's stroke_size.
    strokeTextPaint.setStrokeWidth(strokeSize);

    float textSize = strokeTextPaint.getTextSize();
    strokeTextPaint.setTextSize(textSize);
  }
}
