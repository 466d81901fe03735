/*
 * Keeps text sticker layers (a rendered bitmap plus placement) in step with the stickers on a
 * StickerView, and saves and restores them for a workspace. attach must run first; it supplies the
 * view and the host whose layer list each add, update and remove edits, writes back and announces
 * through onLayerChanged. layerMap links each live sticker to its layer so that later updates and
 * removals can find it. exportStickers writes the sticker drawables to PNG files and builds
 * UnfinishedSticker records. importStickers rebuilds stickers from those records and the saved
 * layers, paired by index, using createStyleSticker for template-based text.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;

import com.belribex.artists.R;
import com.belribex.entity.TextStickerLayer;
import com.belribex.magical.edit.entity.CustomTextBean;
import com.belribex.magical.edit.entity.StyleTextBean;
import com.belribex.magical.edit.entity.UnfinishedSticker;
import com.belribex.magical.edit.fragment.text.TextBean;
import com.belribex.magical.entity.ResUseStatInfo;
import com.belribex.magical.entity.WorkSpace;
import com.belribex.magical.entity.WrapBoolean;
import com.xiaopo.flying.sticker.PaintConfig;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.google.gson.Gson;

/**
 * 保存文字贴图对象
 */

public class TextStickerHelper {

    /**
     * Created eagerly, so getInstance normally returns this object; because the field is public
     * and non-final, the null check there only rebuilds the instance if something has cleared it.
     */
    public static TextStickerHelper instance = new TextStickerHelper();
    /**
     * Static flag raised by TextAlignmentFragment on each alignment click; this class neither
     * reads nor resets it.
     */
    public static boolean alignmentChanged = false;
    /**
     * Owner of the layer list; it is null until attach, and while it is null the add and remove
     * methods return without doing anything.
     */
    public TextLayerProvider host;
    /**
     * Links each sticker added or imported through this helper to its layer; entries leave the map
     * only through removeSticker.
     */
    private HashMap<Sticker, TextStickerLayer> layerMap = new HashMap<>();
    /**
     * syncLayer reads this view's size without a null check, so attach must run before any add or
     * update reaches it.
     */
    private StickerView stickerView;
    private static String TAG = "TextStickerHelper";

    public static TextStickerHelper getInstance() {
        if (instance == null) {
            synchronized (TextStickerHelper.class) {
                if (instance == null) {
                    instance = new TextStickerHelper();
                }
            }
        }
        return instance;
    }

    private TextStickerHelper() {
    }

    /**
     * Replaces both references but keeps layerMap, so entries from an earlier view remain.
     */
    public final void attach(StickerView sticker, TextLayerProvider host) {
        this.host = host;
        this.stickerView = sticker;
    }

    /**
     * Renders a new layer from the sticker (needRender true), appends it at the end of the host's
     * list and writes the list back. A null list from the host is replaced by a fresh one, so the
     * host ends up holding a single-element list. Adding the same sticker twice creates a second
     * layer, and the map then points to the newer one.
     */
    public final void addSticker(Sticker sticker) {
        if (sticker == null || host == null) {
            return;
        }

        List<TextStickerLayer> layers = host.getTextStickerLayers();

        if (layers == null) {
            layers = new ArrayList<>();
        }

        TextStickerLayer layer = new TextStickerLayer();
        syncLayer(layer, sticker, true, false);
        layers.add(layer);
        layerMap.put(sticker, layer);

        host.setTextStickerLayers(layers);
        host.onLayerChanged();
    }

    /**
     * Keeps the sticker's layer at its current position in the order.
     */
    public final boolean updateSticker(Sticker sticker, boolean needRender, boolean clearImg) {
        return updateSticker(sticker, needRender, clearImg, false);
    }

    /**
     * Returns false for a null sticker or for a sticker with no layer in layerMap, and true
     * otherwise, including when there is no host and nothing is done. needRender forces a fresh
     * bitmap, while clearImg drops the bitmap and takes precedence over needRender.
     */
    public final boolean updateSticker(Sticker sticker, boolean needRender, boolean clearImg, boolean moveToTop) {
        if (sticker == null) {
            return false;
        }
        if (host == null) {
            return true;
        }
        List<TextStickerLayer> layers = host.getTextStickerLayers();
        // The layer is updated in place, so the host's list already holds the new values before it
        // is written back.
        TextStickerLayer layer = layerMap.get(sticker);

        if (layer == null) {
            return false;
        }

        syncLayer(layer, sticker, needRender, clearImg);

        // The others keep their order: for [A, B, C, D], moving B gives [A, C, D, B].
        if (moveToTop) {
            if (host != null) {
                List<TextStickerLayer> layers2 = host.getTextStickerLayers();
                // With zero or one layer there is nothing to reorder, and the list is written back
                // unchanged.
                if (layers2 != null && layers2.size() > 1 && layerMap != null) {
                    TextStickerLayer layer2 = layerMap.get(sticker);
                    if (layer2 != null && layers2.contains(layer2)) {
                        // remove(int) returns the removed layer and add appends it at the end; the
                        // contains check keeps indexOf from returning -1.
                        layers2.add(layers2.remove(layers2.indexOf(layer2)));
                    }
                    host.setTextStickerLayers(layers2);
                    host.onLayerChanged();
                } else {
                    host.setTextStickerLayers(layers2);
                    host.onLayerChanged();
                }
            }
        } else {
            // Even without reordering, the list is written back and onLayerChanged is called,
            // because syncLayer has changed the layer.
            host.setTextStickerLayers(layers);
            host.onLayerChanged();
        }
        return true;
    }

    /**
     * Removes the sticker's layer from the map and from the host's list; a sticker with no layer
     * is ignored. With notifyChanged false the list is still written back, but onLayerChanged is
     * not called.
     */
    public final void removeSticker(Sticker sticker, boolean notifyChanged) {
        if (sticker == null || host == null) {
            return;
        }

        List<TextStickerLayer> layers = host.getTextStickerLayers();
        TextStickerLayer layer = layerMap.get(sticker);

        if (layer != null) {
            layerMap.remove(sticker);
            layers.remove(layer);
            host.setTextStickerLayers(layers);
            if (notifyChanged) {
                host.onLayerChanged();
            }
        }
    }

    /**
     * Copies the sticker's current geometry into the layer. For the image, clearImg empties it;
     * otherwise it is rendered when needRender is set or no image exists yet, so an existing
     * bitmap is reused.
     */
    private void syncLayer(TextStickerLayer layer, Sticker sticker, boolean needRender, boolean clearImg) {
        int width = sticker.getWidth();
        int height = sticker.getHeight();

        if (clearImg) {
            layer.setImg(null);
        } else if (needRender || layer.getImg() == null) {
            renderLayerImage(1.0f, layer, sticker);
        }

        layer.setImageWidth(width);
        layer.setImageHeight(height);

        layer.setCanvasHeight(stickerView.getHeight());
        layer.setCanvasWidth(stickerView.getWidth());

        // The layer stores a box centred on the sticker: the two diagonal lengths give its width
        // and height, and trans is its top-left corner. For example, centre (200,150) with width2
        // 100 and height2 60 gives transX 150 and transY 120; the halving is integer division, so
        // 101 halves to 50.
        int width2 = (int) sticker.getDiagonalLengthFlipped();
        int height2 = (int) sticker.getDiagonalLength();
        PointF centerPt = sticker.getCenterPoint();

        layer.setTransX(centerPt.x - (width2 / 2));
        layer.setTransY(centerPt.y - (height2 / 2));

        // Scale relates that box to the sticker's own size: a sticker 50 wide with a box 100 wide
        // gives scaleX 2.0. This is float division, so a zero size gives Infinity or NaN rather
        // than an exception.
        layer.setScaleX(width2 * 1.0f / width);
        layer.setScaleY(height2 * 1.0f / height);

        layer.setAngle(sticker.getRotationAngle());
    }

    /**
     * Draws the sticker into a new ARGB bitmap sized width*scale*factor by height*scale*factor,
     * truncated to int. For example, 200x80 at scale 1.5 and factor 1.0 gives 300x120.
     * Bitmap.createBitmap throws IllegalArgumentException if either side truncates to 0.
     */
    private static void renderLayerImage(float factor, TextStickerLayer layer, Sticker sticker) {
        int width = sticker.getWidth();
        int height = sticker.getHeight();
        float scale = sticker.getScale();

        Bitmap bitmap = Bitmap.createBitmap((int) (width * scale * factor),
                                            (int) (height * scale * factor), Bitmap.Config.ARGB_8888);
        // The sticker's public scale field is set to factor and matrixDirty is flagged before
        // drawing, and both stay changed on the sticker after this call.
        sticker.matrixDirty = true;
        sticker.scale = factor;
        Canvas c = new Canvas(bitmap);
        // The draw filter turns on anti-aliasing and bitmap filtering for everything drawn on this
        // canvas.
        c.setDrawFilter(new PaintFlagsDrawFilter(0,
                                                 Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        sticker.draw(c, false);
        layer.setImg(bitmap);
    }

    /**
     * 批量导出所有文字贴图
     */
    public final List<UnfinishedSticker> exportStickers(Context context, String sharePath, List<TextStickerLayer> layers, boolean isPhotoEditor) {
        // Returns null when the helper is not attached or either list is null. Otherwise it builds
        // one record per index up to the shorter of the view's stickers and the given layers,
        // pairing sticker i with layer i, and sets each layer's imgPath to that sticker's PNG.
        if (stickerView == null) {
            return null;
        }
        final String FOLDER_NAME = "/text_sticker";
        // Every PNG goes into a text_sticker subfolder; sharePath must not be null, since concat
        // is called on it.
        sharePath = sharePath.concat(FOLDER_NAME);
        List<UnfinishedSticker> stickers = new ArrayList<>();
        List<Sticker> userStickers = stickerView.getStickers();

        if (userStickers == null || layers == null) {
            return null;
        }
        int counts = Math.min(userStickers.size(), layers.size());

        // The folder is wiped and recreated only when there is something to export, so files from
        // an earlier export are deleted; with no stickers, any old files stay.
        if (counts > 0) {
            FileUtils2.deleteDirectory(sharePath);
            File f = new File(sharePath);

            if (!f.exists()) {
                f.mkdirs();
            }
        }

        for (int i = 0; i < counts; i++) {
            Sticker s = userStickers.get(i);
            Object sticker_tag = s.tag;
            UnfinishedSticker unfinishedSticker = new UnfinishedSticker();
            // The tag decides which bean the record carries and which usage id is reported and
            // added to the stats; a sticker with another tag or none gets no bean and no report.
            if (sticker_tag != null) {
                if (sticker_tag instanceof StyleTextBean) {
                    unfinishedSticker.setStyleTextBean((StyleTextBean) sticker_tag);
                    AnalyticsHelper2.reportEvent(context, isPhotoEditor ? "photo_editor_save_text_used" : "collage_editor_save_text_used", "Style_" + ((StyleTextBean) sticker_tag).getTextStyleId());
                    StatsCache.getResUseStats().add(new ResUseStatInfo("textStyleId", ((StyleTextBean) sticker_tag).getTextStyleId()));
                } else if (sticker_tag instanceof CustomTextBean) {
                    unfinishedSticker.setCustomTextBean((CustomTextBean) sticker_tag);
                    AnalyticsHelper2.reportEvent(context, isPhotoEditor ? "photo_editor_save_text_used" : "collage_editor_save_text_used", "Custom_" + ((CustomTextBean) sticker_tag).getTextCustomId());
                    StatsCache.getResUseStats().add(new ResUseStatInfo("textCustomId", ((CustomTextBean) sticker_tag).getTextCustomId()));
                }
            }

            // A sticker without a drawable gets no PNG, and its layer keeps the imgPath it had
            // before.
            Drawable drawable = (s instanceof TextSticker2) ? ((TextSticker2) s).drawable : s.getDrawable2();

            if (drawable != null) {
                // The drawable is rendered at its intrinsic size, not its on-screen size;
                // createBitmap throws if that width or height is 0 or less.
                drawable.setBounds(
                        0,
                        0,
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight()
                );

                Bitmap b = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                                                       .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                drawable.draw(new Canvas(b));

                // System.nanoTime gives each file in the folder its own name.
                String path = sharePath + "/" + System.nanoTime() + ".png";

                BitmapUtils.saveBitmap(b, path, Bitmap.CompressFormat.PNG);
                layers.get(i).setImgPath(path);
            }

            // Android's Matrix.getValues fills 9 values, so the last 7 of the 16 slots stay 0.
            float[] mtx = new float[16];
            s.matrix.getValues(mtx);
            unfinishedSticker.setMatrix(mtx);
            float[] size = new float[2];
            // The reference size is the user image size when one is set, and otherwise the view's
            // size; a user width of 0 with a view width of 1080 gives 1080. importStickers uses
            // this size to scale style stickers.
            int userSizeWidth = stickerView.getUserImgWidth() == 0 ? stickerView.getWidth() : stickerView.getUserImgWidth();
            int userSizeHeight = stickerView.getUserImgHeigh() == 0 ? stickerView.getHeight() : stickerView.getUserImgHeigh();
            size[0] = (float) userSizeWidth;
            size[1] = (float) userSizeHeight;
            unfinishedSticker.setSize(size);
            unfinishedSticker.setPaintConfig(s.getPaintConfig());

            if (s instanceof TextSticker) {
                unfinishedSticker.setText(((TextSticker) s).text);
            } else if (s instanceof TextSticker2) {
                unfinishedSticker.setText(((TextSticker2) s).text);
            }
            stickers.add(unfinishedSticker);
        }
        return stickers;
    }

    /**
     * 批量导入文字贴图
     */
    public final List<Sticker> importStickers(Context artistsContext, WorkSpace workSpace, float scaleFactor, WrapBoolean wrapBoolean) {
        // Null workSpace gives null, and missing lists give an empty list. Each rebuilt sticker is
        // rendered into its paired layer at scaleFactor and, when a view is attached, added to it
        // and to layerMap. wrapBoolean is set to true whenever a style entry cannot be rebuilt and
        // is skipped; this method never sets it to false.
        if (workSpace == null) {
            return null;
        }
        List<Sticker> result = new ArrayList<>();
        List<UnfinishedSticker> stickers = workSpace.getTextObjectLayers();
        List<TextStickerLayer> layers = workSpace.getTextStickerLayers();

        if (stickers == null || layers == null) {
            return result;
        }
        int counts = Math.min(stickers.size(), layers.size());

        for (int i = 0; i < counts; i++) {
            Object sobj = stickers.get(i);
            TextStickerLayer layer = layers.get(i);

            // Null layers and entries that are not UnfinishedSticker are skipped without touching
            // wrapBoolean.
            if (layer != null && sobj instanceof UnfinishedSticker) {
                UnfinishedSticker s = (UnfinishedSticker) sobj;
                StyleTextBean styleTextBean = s.getStyleTextBean();
                CustomTextBean customTextBean = s.getCustomTextBean();
                PaintConfig paintConfig = s.getPaintConfig();

                // A style sticker needs the saved PNG, the template JSON in the bean's cache and a
                // bgRect in that JSON; if any one is missing, wrapBoolean is set and the entry is
                // skipped.
                if (styleTextBean != null) {

                    if (TextUtils.isEmpty(layer.getImgPath())) {
                        if (wrapBoolean != null) {
                            wrapBoolean.setValue(true);
                        }
                        continue;
                    }

                    Bitmap bmp = BitmapFactory.decodeFile(layer.getImgPath());

                    if (bmp == null) {
                        if (wrapBoolean != null) {
                            wrapBoolean.setValue(true);
                        }
                        continue;
                    }

                    BitmapDrawable drawable = new BitmapDrawable(bmp);

                    // Setting the target density makes the drawable scale the bitmap for this
                    // screen's dpi.
                    drawable.setTargetDensity(artistsContext.getResources().getDisplayMetrics().densityDpi);
                    // The JSON path is built from getCacheSavePath and getFileName called with 1;
                    // the font path passed below uses 0.
                    String info_json1 = FileUtils2.readTextFile(artistsContext, styleTextBean.getCacheSavePath(artistsContext,
                                                                                                               1).concat("/").concat(styleTextBean.getFileName(1)));

                    if (TextUtils.isEmpty(info_json1)) {
                        if (wrapBoolean != null) {
                            wrapBoolean.setValue(true);
                        }
                        continue;
                    }

                    try {
                        Gson jsonParser = new Gson();
                        TextBean bean = jsonParser.fromJson(info_json1, TextBean.class);
                        RectF bgRect = bean.getBgRect();

                        if (bgRect != null && layer != null) {
                            // The canvas size stored in the layer is the fallback, and the size
                            // saved at export replaces it when present.
                            int userSizeW = (int) layer.getCanvasWidth();
                            int userSizeH = (int) layer.getCanvasHeight();
                            float[] sizeValue = s.getSize();

                            if (sizeValue != null) {
                                userSizeW = (int) sizeValue[0];
                                userSizeH = (int) sizeValue[1];
                            }

                            // Empty saved text falls back to the string resource hc; transPt is
                            // null, so no offset is returned.
                            TextSticker2 sticker = createStyleSticker(styleTextBean, artistsContext, bean, drawable, bgRect, bean.getImgRect(), bean.getTextRect(),
                                                                     userSizeW, userSizeH, styleTextBean.getCacheSavePath(artistsContext, 0).concat("/").concat(styleTextBean.getFileName(0)),
                                                                     TextUtils.isEmpty(s.getText()) ? artistsContext.getResources().getString(R.string.hc) : s.getText(), null, paintConfig);

                            if (s.getMatrix() != null) {
                                Matrix m = new Matrix();
                                m.setValues(s.getMatrix());
                                sticker.setMatrix(m);
                            }

                            TextStickerHelper.renderLayerImage(scaleFactor, layer, sticker);
                            // Unless workSpace.isPins() is true, a style sticker comes back
                            // unselected, while a plain text sticker (below) comes back with
                            // visible false.
                            if (!workSpace.isPins()) {
                                sticker.selected = false;
                            }
                            if (stickerView != null) {
                                stickerView.addStickerSilently(sticker, 1, null, s.getMatrix() != null);
                                layerMap.put(sticker, layer);
                            }
                            result.add(sticker);
                        } else if (wrapBoolean != null) {
                            wrapBoolean.setValue(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (wrapBoolean != null) {
                            wrapBoolean.setValue(true);
                        }
                    }

                } else {

                    // This branch has no try block, so an exception here, for example from
                    // Typeface.createFromFile, reaches the caller.
                    TextSticker sticker = new TextSticker(artistsContext);

                    if (paintConfig != null) {

                        // The custom font and tag are applied only when a paint config was saved,
                        // so a custom bean without a config gives an untagged sticker with default
                        // paint.
                        if (customTextBean != null) {
                            paintConfig.setTypeface(Typeface.createFromFile(customTextBean.getCacheSavePath(artistsContext,
                                                                                                            0).concat("/").concat(customTextBean.getFileName(0))));
                            sticker.tag = customTextBean;
                        }
                        sticker.setPaintConfig(paintConfig);
                    }
                    sticker.setText(TextUtils.isEmpty(s.getText()) ? artistsContext.getResources().getString(R.string.hc) : s.getText());
                    if (s.getMatrix() != null) {
                        Matrix m = new Matrix();
                        m.setValues(s.getMatrix());
                        sticker.setMatrix(m);
                    }

                    TextStickerHelper.renderLayerImage(scaleFactor, layer, sticker);
                    if (!workSpace.isPins()) {
                        sticker.visible = false;
                    }
                    if (stickerView != null) {
                        stickerView.addStickerSilently(sticker, 1, null, s.getMatrix() != null);
                        layerMap.put(sticker, layer);
                    }
                    result.add(sticker);
                }
            }
        }

        // After import, the view's border and icon display are switched off through
        // setShowBorderAndIcons(false, false).
        if (stickerView != null) {
            stickerView.setShowBorderAndIcons(false, false);
        }
        return result;
    }

    /**
     * Builds a template text sticker: geometry comes from the template rects, and its PaintConfig
     * is either the given config or one built from the template's word settings, with the font
     * always loaded from path. It then refreshes the sticker and derives scaleFactor. If transPt
     * is supplied, it receives the image rect's top-left scaled to the user size.
     */
    public static TextSticker2 createStyleSticker(StyleTextBean styleTextBean, Context context, TextBean info, Drawable drawable, RectF bgRectF, RectF imgRectF, RectF textRectF,
                                                  int userSizeW, int userSizeH, String path, String text, PointF transPt, PaintConfig config) {
        // The smaller side of the user size is used for all scaling below; 1080x1920 gives 1080.
        userSizeW = userSizeH > userSizeW ? userSizeW : userSizeH;

        // The offset is the image rect's right and bottom edges. The text box left is textLeft
        // minus imgLeft, and its right is that amount plus textRight: image left 20, text left 50
        // and text right 300 give 30 and 330.
        int transW = (int) (imgRectF.right * 1.0f);
        int transH = (int) (imgRectF.bottom * 1.0f);
        int w = (int) ((textRectF.left - imgRectF.left) * 1.0f);
        int x2 = (int) (w + textRectF.right * 1.0f);
        int h = (int) ((textRectF.top - imgRectF.top) * 1.0f);
        int y2 = (int) (h + textRectF.bottom * 1.0f);

        TextSticker2 sticker = new TextSticker2(context);
        if (sticker.customTransOffset == null) {
            sticker.customTransOffset = new Point();
        }
        sticker.customTransOffset.x = transW;
        if (sticker.customTransOffset == null) {
            sticker.customTransOffset = new Point();
        }
        sticker.customTransOffset.y = transH;
        Rect coverRt = new Rect(w, h, x2, y2);
        sticker.drawable = drawable;
        // The drawable rect uses the new sticker's own width and height.
        sticker.drawableRect.set(0, 0, sticker.getWidth(), sticker.getHeight());
        sticker.textBounds.set(coverRt.left, coverRt.top, coverRt.right, coverRt.bottom);
        // Text falls back from the given text to the template's text, then to a fixed prompt.
        // textChanged is true only for non-empty text that differs from the template.
        sticker.text = TextUtils.isEmpty(text) ? (TextUtils.isEmpty(info.getWord().getText()) ? "Please enter text" : info.getWord().getText()) : text;
        sticker.multiLine = false;
        sticker.textChanged = !TextUtils.isEmpty(text) && !text.equals(info.getWord().getText());
        // The bean stores the template's own text, not the text shown on the sticker.
        styleTextBean.setText(info.getWord().getText());

        // With no config, one is built from the template; with a config, its settings are kept and
        // only its typeface is replaced from path.
        if (config == null) {
            config = sticker.getPaintConfig().setTypeface(Typeface.createFromFile(path));

            String shadow_dx = info.getWord().getShadowOffsetX();

            if (!TextUtils.isEmpty(shadow_dx)) {
                // Offsets, stroke width, opacity and angles are strings parsed with
                // Float.parseFloat. An empty value keeps the default, but a non-numeric one throws
                // NumberFormatException, which importStickers catches.
                config.setShadowX2Px(Float.parseFloat(shadow_dx));
            }

            String shadow_dy = info.getWord().getShadowOffsetY();

            if (!TextUtils.isEmpty(shadow_dy)) {
                config.setShadowY2Px(Float.parseFloat(shadow_dy));
            }

            config.setShadowRadius(info.getWord().getShadowRadius());

            String strokeWidth = info.getWord().getStrokeWidth();

            if (!TextUtils.isEmpty(strokeWidth)) {
                config.setTextStokeWidth(context, Float.parseFloat(strokeWidth));
            }

            // The codes "0", "1" and "2" map to normal, centre and opposite; any other code leaves
            // the alignment as it was.
            switch (info.getWord().getTextAlignment()) {
                case "0":
                    config.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                    break;

                case "1":
                    config.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    break;

                case "2":
                    config.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                    break;
            }
            // The second argument is the fallback colour passed to ColorUtils.parseColor: black
            // stroke, white text and transparent shadow.
            config.setStokeColor(ColorUtils.parseColor(info.getWord().getStrokeColor(), Color.BLACK));
            config.setColor(ColorUtils.parseColor(info.getWord().getTextColor(), Color.WHITE));
            config.setShadowColor(ColorUtils.parseColor(info.getWord().getShadowColor(), Color.TRANSPARENT));
            String shadow_alpha = info.getWord().getShadowOpacity();

            if (!TextUtils.isEmpty(shadow_alpha)) {
                // Opacity is multiplied by 100 and truncated, so "0.5" becomes 50.
                config.setShadowAlpha((int) (Float.parseFloat(shadow_alpha) * 100f));
            }
            config.setLetterSpaceByNet(info.getWord().getWordSpace());
            config.setLineSpacingExtra(info.getWord().getLineSpace());
            config.setMaxLetter(info.getWord().getLineMaxTextCount());
            config.setMaxTextSizePixels(info.getWord().getFontSize());
            config.setRealMaxTextSizePixels(info.getWord().getMaxFontSize());
            config.setMinTextSizePixels(info.getWord().getMinFontSize());

            String textAngle = info.getWord().getAngle();

            if (!TextUtils.isEmpty(textAngle)) {
                config.setTextAngle(Float.parseFloat(textAngle));
            }

            String stickerAngle = info.getAngle();

            if (!TextUtils.isEmpty(stickerAngle)) {
                config.setAngle(Float.parseFloat(stickerAngle));
            }
        } else {
            sticker.setPaintConfig(config.setTypeface(Typeface.createFromFile(path)));
        }

        // A positive per-line letter limit turns on multiline; otherwise the false value set above
        // stays.
        if (config.getMaxLetter() > 0) {
            sticker.multiLine = true;
        }
        sticker.tag = styleTextBean;
        // refresh runs before scaleFactor and the location types are assigned.
        sticker.refresh();
        // scaleFactor maps template pixels to the user size, for example 1080 / 720 = 1.5.
        sticker.scaleFactor = 1.0f / bgRectF.width() * userSizeW;
        sticker.locationXType = info.getWord().getLocationXType();
        sticker.locationYType = info.getWord().getLocationYType();
        if (transPt != null) {
            // x is divided by the bg width and y by the bg height, but both are multiplied by
            // userSizeW; left 36 with a bg width of 720 and a size of 1080 gives 54.
            transPt.set(new PointF(imgRectF.left * 1.0f / bgRectF.width() * userSizeW,
                                   imgRectF.top * 1.0f / bgRectF.height() * userSizeW));
        }
        return sticker;
    }

    /**
     * True when any sticker on the view has a StyleTextBean tag whose unlockType is "3"; false
     * when no view is attached or no sticker matches.
     */
    public final boolean hasLockedStyle() {
        if (stickerView == null) {
            return false;
        }
        List<Sticker> stickers = stickerView.getStickers();

        for (Sticker s : stickers) {
            Object obj = s.tag;

            if (obj != null && obj instanceof StyleTextBean) {
                if ("3".equals(((StyleTextBean) obj).getUnlockType())) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void removeLockedStickers() {
        if (stickerView == null) {
            return;
        }
        List<Sticker> stickers = stickerView.getStickers();

        // Iterating from the end keeps the remaining indices valid if a removal shrinks this list.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker s = stickers.get(i);
            Object obj = s.tag;

            if (obj != null && obj instanceof StyleTextBean) {

                if ("3".equals(((StyleTextBean) obj).getUnlockType())) {
                    // Removes the sticker from the view and from the layers, passing notifyChanged
                    // false, so onLayerChanged is not called for these removals.
                    stickerView.removeSticker(s, false, false);
                    removeSticker(s, false);
                }
            }
        }
    }
}
