/*
 * Lays out one poster template inside this fragment once its container has been measured. The
 * first layout pass reads the image paths and the parcel from the arguments. It keeps the template
 * file in the poster directory only if its MD5 matches the expected hash, then calls loadPoster.
 * loadPoster parses the JSON config chunk into a Poster and fits the canvas into the measured
 * area. It then stacks background, clipped shape views holding the user's images, fixed images, a
 * text overlay and a watermark, in that order. The scale, the view lists and the bitmap cache it
 * fills are later used by the touch handler, onActivityResult and applyFilter.
 */
package com.belribex.magical;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.entity.FilterData;
import com.belribex.magical.pins.entity.Poster;
import com.belribex.magical.pins.ui.activity.WatermarkDialogActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.google.gson.Gson;

/**
 * 功能：海报片段，用于加载和显示具体海报
 */

public class PosterFragment extends BaseFragment5 {
    private static final String TAG = PosterFragment.class.getSimpleName();

    /**
     * User image paths from the arguments. Entry i feeds the shape at list index i, so extra paths
     * are ignored and shapes without a path keep only their white background.
     */
    List<String> imagePaths;
    ParcelData resourceInfo;
    public FrameLayout posterContainer;
    public ImageView backgroundView;
    private ImageView watermarkView;

    /**
     * Absolute path of the template file after its hash check, or null when the file is absent or
     * does not match; loadPoster is only called when this is non-null.
     */
    public String localPath;
    /**
     * scale converts canvas units to pixels and is reused by the text touch test; gradientRadius
     * stays 0 unless the radial background is chosen.
     */
    private float scale = 1, gradientRadius;
    /**
     * Size of posterContainer captured in the first layout pass, before loadPoster shrinks the
     * container to the fitted canvas.
     */
    public int viewWidth, viewHeight;

    /**
     * Set by applyBackground: 1 horizontal gradient, 2 vertical gradient, 3 radial gradient, 0
     * solid colour or any other value.
     */
    public int colorStyle;
    /**
     * Parsed background colours in config order, or null when the config lists none.
     */
    public int[] colors;

    public Poster poster = null;
    /**
     * Filled together by addShapes, so index i of imageViews (the BitmapFillView) and of
     * shapeViews (its clipping frame) belong to the same shape.
     */
    private List<View> imageViews, shapeViews;
    /**
     * Decoded user bitmaps keyed by image path; getBitmaps finds them through the path stored as
     * each shape view's tag, and a failed decode is stored as null.
     */
    private HashMap<String, Bitmap> bitmapCache;
    /**
     * Encoded bytes of each fixed image view added by addImages; loadPoster resets it to null
     * before rebuilding.
     */
    private HashMap<ImageView, byte[]> imageBytes;
    private PosterTextView textOverlay;
    /**
     * Text item the user tapped, set by the overlay's touch handler and updated in
     * onActivityResult when the editor returns.
     */
    private Poster.PosterTextBean selectedText;

    public FilterData filterData = null;
    public String name;

    /**
     * The paths and parcel are only read back in the first layout callback, not in onCreate.
     */
    public static PosterFragment newInstance(ArrayList<String> imgPaths, ParcelData resourceInfo) {
        PosterFragment fragment = new PosterFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("img", imgPaths);
        bundle.putParcelable("data", resourceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cc, container, false);
        posterContainer = (FrameLayout) rootView.findViewById(R.id.jj);

        // Added first and filling the container, so every view added later draws above it.
        backgroundView = new ImageView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        posterContainer.addView(backgroundView, params);

        imageViews = new ArrayList<View>();
        shapeViews = new ArrayList<View>();

        // The setup needs real pixel sizes, and getWidth/getHeight are still 0 while onCreateView
        // runs, so it waits for the first global layout.
        posterContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the setup runs a single time; loadPoster changes the
                // container's layout params, which triggers further layout passes that would
                // otherwise reload the poster.
                posterContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                viewWidth = posterContainer.getWidth();
                viewHeight = posterContainer.getHeight();

                Bundle arguments = getArguments();
                if (arguments != null) {
                    imagePaths = (List<String>) arguments.getSerializable("img");
                    resourceInfo = (ParcelData) arguments.getParcelable("data");

                    if (imagePaths != null && resourceInfo != null) {
                        String path = null;

                        String configUrl = resourceInfo.artist;
                        String configFileHash = resourceInfo.album;

                        // The parcel's artist string is used as the template URL and album as the
                        // expected MD5; if either is null, path stays null and nothing is loaded.
                        if (configUrl != null && configFileHash != null) {
                            int i = configUrl.lastIndexOf("/");
                            if (i > 0 && i < configUrl.length()) {
                                // The substring keeps the leading slash, so a URL ending in
                                // "/t.wf" maps to the poster directory plus "/t.wf". A slash at
                                // index 0, or no slash at all, skips the lookup.
                                String fileName = configUrl.substring(i, configUrl.length());
                                path = StorageDirs.getPosterDir(getActivity()).getAbsolutePath() + fileName;
                                File file = new File(path);
                                if (file.exists()) {
                                    // A file whose MD5 cannot be computed, or differs from the
                                    // expected hash, is treated as missing.
                                    String hashCode = CryptoUtil.computeMd5(file);
                                    if (hashCode == null || !hashCode.equals(configFileHash)) {
                                        path = null;
                                    }
                                } else {
                                    path = null;
                                }
                            }
                        }

                        localPath = path;

                        if (localPath != null) {
                            loadPoster();
                        }
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Fetches the config chunk from WfFileReader using 1 and the number of user images. A null
     * chunk or null data leaves the container empty. An IOException from the watermark lookup or
     * from addImages stops the build, and views already added stay in place.
     */
    public void loadPoster() {
        imageBytes = null;
        int count = imagePaths.size();

        try {
            WfFileReader.Chunk chunk = WfFileReader.findChunk(localPath, 1, count);
            if (chunk != null && chunk.data != null) {
                String config = new String(chunk.data);
                // Textual patches made before Gson runs. An empty watermark array becomes an empty
                // object, to match the single watermark bean. A zero is placed after the opening
                // quote of color_style, so an empty value becomes "0".
                config = config.replace("poster_watermark\":[]", "poster_watermark\":{}");
                config = config.replace("color_style\":\"", "color_style\":\"0");

                Gson parser = new Gson();
                Poster poster = parser.fromJson(config, Poster.class);
                this.poster = poster;

                if (poster != null) {
                    // Fits the canvas inside the measured area on the tighter axis. Example: a
                    // 1000x2000 canvas in a 1080x1920 view gives 1.08 against 0.96. So scale is
                    // 0.96, the height is 1920 and the width is 1920/2 = 960.
                    float width = poster.getCanvas_width();
                    float height = poster.getCanvas_height();
                    float rate = height / width;
                    float defaultScale = viewWidth / width;
                    float scaleHeight = viewHeight / height;

                    int defaultWidth, defaultHeight;
                    if (defaultScale < scaleHeight) {
                        scale = defaultScale;
                        defaultWidth = viewWidth;
                        defaultHeight = (int) (defaultWidth * rate);
                    } else {
                        scale = scaleHeight;
                        defaultHeight = viewHeight;
                        defaultWidth = (int) (defaultHeight / rate);
                    }
                    // Centers the fitted canvas. In the example above the left margin is
                    // (1080-960)/2 = 60 and the top margin is 0.
                    float viewLeft = (viewWidth - defaultWidth) / 2f;
                    float viewTop = (viewHeight - defaultHeight) / 2f;

                    // Shrinks the container itself to the fitted canvas, so each child's margins,
                    // measured from its top-left corner, equal canvas coordinates times scale. The
                    // cast expects the container's parent to supply FrameLayout params.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posterContainer.getLayoutParams();
                    params.width = defaultWidth;
                    params.height = defaultHeight;
                    params.leftMargin = (int) viewLeft;
                    params.topMargin = (int) viewTop;
                    posterContainer.setLayoutParams(params);

                    // Order matters: each call adds views to the same container, so later layers
                    // draw over earlier ones and the watermark ends up on top.
                    applyBackground(poster);
                    addShapes(poster, scale);
                    addImages(poster, scale);
                    addTexts(poster, scale);

                    Poster.PosterWatermarkBean watermarkBean = poster.getPoster_watermark();
                    if (watermarkBean != null) {
                        List<Poster.PosterWatermarkBean.PointsBean> points = watermarkBean.getPoints();
                        // points[0] and points[1] are taken as the top-left and bottom-right
                        // corners in canvas units; fewer than two points skips the watermark.
                        if (points != null && points.size() >= 2) {
                            Poster.PosterWatermarkBean.PointsBean pointsBean1 = points.get(0);
                            Poster.PosterWatermarkBean.PointsBean pointsBean2 = points.get(1);
                            if (pointsBean1 != null && pointsBean2 != null) {
                                WfFileReader.Chunk chunk2 = WfFileReader.findChunk(localPath, 3, watermarkBean.getData_id());
                                if (chunk2 != null && chunk2.data != null) {
                                    // Example: corners (100,50) and (300,150) at scale 0.5 give
                                    // margins 50 and 25 and a 100x50 box; each coordinate is
                                    // truncated to int separately.
                                    final int left = (int) (pointsBean1.getX() * scale);
                                    final int top = (int) (pointsBean1.getY() * scale);
                                    final int right = (int) (pointsBean2.getX() * scale);
                                    final int bottom = (int) (pointsBean2.getY() * scale);
                                    final int width1 = right - left;
                                    final int height1 = bottom - top;

                                    watermarkView = new ImageView(getActivity());
                                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width1, height1);
                                    params1.leftMargin = left;
                                    params1.topMargin = top;
                                    posterContainer.addView(watermarkView, params1);
                                    byte[] data = chunk2.data;
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    watermarkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    // The decoded bitmap is also kept as the view's tag, so other
                                    // code can reach it without decoding again.
                                    watermarkView.setTag(bitmap);
                                    watermarkView.setImageBitmap(bitmap);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the shared colour state first, so a poster with no background entries leaves colors
     * null and colorStyle 0. Two or more entries build a gradient chosen by color_style; a single
     * entry gives a solid colour.
     */
    private void applyBackground(Poster poster) {
        colors = null;
        colorStyle = 0;
        gradientRadius = 0;
        List<String> background_color = poster.getBackground_color();

        if (background_color != null && background_color.size() > 0) {
            if (background_color.size() >= 2) {
                int[] c = new int[background_color.size()];
                for (int i = 0; i < background_color.size(); i++) {
                    c[i] = Color.parseColor(background_color.get(i));
                }

                colors = c;
                colorStyle = poster.getColor_style();
                if (colorStyle == 1) {
                    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, c);
                    posterContainer.setBackgroundDrawable(drawable);
                } else if (colorStyle == 2) {
                    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, c);
                    posterContainer.setBackgroundDrawable(drawable);
                } else if (colorStyle == 3) {
                    float radius;
                    // The radius is half the longer measured side, computed in integer math. For
                    // example, 1080x1920 gives 960. It uses the measured area, not the fitted
                    // canvas.
                    if (viewHeight > viewWidth) {
                        radius = viewHeight / 2;
                    } else {
                        radius = viewWidth / 2;
                    }
                    gradientRadius = radius;
                    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, c);
                    drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    drawable.setGradientRadius(radius);
                    posterContainer.setBackgroundDrawable(drawable);
                } else {
                    // An unknown style falls back to the first colour and records style 0, so
                    // later readers of colorStyle see a solid background.
                    posterContainer.setBackgroundColor(c[0]);
                    colorStyle = 0;
                }
            } else {
                // A single entry keeps colorStyle at 0 and stores a one-element colors array; a
                // null entry leaves colors null.
                String color = background_color.get(0);
                if (color != null) {
                    posterContainer.setBackgroundColor(Color.parseColor(color));
                    colors = new int[]{Color.parseColor(color)};
                }
            }
        }
    }

    /**
     * Turns each shape that has an svg string and two corner points into a ClipFrameLayout clipped
     * to the parsed path, wrapping a BitmapFillView with the user image of the same index. Because
     * i is the list index, a skipped shape still uses up its image path.
     */
    private void addShapes(Poster poster, float scale) {
        List<Poster.PosterShapesBean> shapes = poster.getPoster_shapes();
        if (shapes != null && shapes.size() > 0) {
            for (int i = 0; i < shapes.size(); i++) {
                Poster.PosterShapesBean shapeBean = shapes.get(i);
                if (shapeBean != null) {
                    List<Poster.PosterShapesBean.PointsBean> points = shapeBean.getPoints();
                    if (points != null && points.size() >= 2) {
                        Poster.PosterShapesBean.PointsBean pointsBean1 = points.get(0);
                        Poster.PosterShapesBean.PointsBean pointsBean2 = points.get(1);
                        if (pointsBean1 != null && pointsBean2 != null) {
                            String svg = shapeBean.getSvg();
                            if (svg != null) {
                                Path path = SvgPathParser.parsePath(svg);

                                // Corners are scaled, then truncated one by one. Example: x from
                                // 10.7 to 50.2 at scale 1 gives left 10, right 50 and width 40.
                                float left_f = pointsBean1.getX() * scale;
                                float top_f = pointsBean1.getY() * scale;
                                float right_f = pointsBean2.getX() * scale;
                                float bottom_f = pointsBean2.getY() * scale;

                                int left = (int) left_f;
                                int top = (int) top_f;
                                int right = (int) right_f;
                                int bottom = (int) bottom_f;

                                final int width1 = right - left;
                                final int height1 = bottom - top;

                                BitmapFillView imageView = new BitmapFillView(getActivity());
                                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                                imageView.setBackgroundColor(Color.parseColor("#ffffff"));
                                imageView.setNeedBitmapTrans(true);

                                if (i < imagePaths.size()) {
                                    String imagePath = imagePaths.get(i);
                                    if (imagePath != null) {
                                        // Decoded at about half the measured width to limit
                                        // memory; the original stays reachable through bitmapCache
                                        // for applyFilter.
                                        Bitmap decodeBitmap = decodeBitmap(imagePath, null, viewWidth / 2f);

                                        if (bitmapCache == null) {
                                            bitmapCache = new HashMap<String, Bitmap>();
                                        }
                                        bitmapCache.put(imagePath, decodeBitmap);

                                        // The path tag is the key getBitmaps uses to look up this
                                        // view's original bitmap.
                                        imageView.setTag(imagePath);
                                        if (decodeBitmap != null) {
                                            imageView.setBitmap(decodeBitmap);
                                        }
                                    }
                                }

                                ClipFrameLayout clipFrameLayout = new ClipFrameLayout(getActivity());
                                clipFrameLayout.setPath(path);
                                // The clip frame is tagged with its svg string.
                                clipFrameLayout.setTag(svg);

                                clipFrameLayout.addView(imageView, new ViewGroup.LayoutParams(-1, -1));

                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width1, height1);
                                params.leftMargin = left;
                                params.topMargin = top;
                                posterContainer.addView(clipFrameLayout, params);

                                // Both lists are appended in the same step, keeping their indices
                                // aligned for applyFilter.
                                imageViews.add(imageView);
                                shapeViews.add(clipFrameLayout);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Places fixed images from the template file: each image's data_id selects a chunk, with 3
     * passed alongside it. The chunk is decoded to fit its box, and the raw bytes are kept in
     * imageBytes. An IOException from the file read is passed up to loadPoster.
     */
    private void addImages(Poster poster, float scale) throws IOException {
        List<Poster.PosterImageBean> images = poster.getPoster_image();
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                Poster.PosterImageBean imageBean = images.get(i);
                if (imageBean != null) {
                    List<Poster.PosterImageBean.PointsBean> points = imageBean.getPoints();
                    if (points != null && points.size() >= 2) {
                        Poster.PosterImageBean.PointsBean pointsBean1 = points.get(0);
                        Poster.PosterImageBean.PointsBean pointsBean2 = points.get(1);
                        if (pointsBean1 != null && pointsBean2 != null) {
                            WfFileReader.Chunk chunk = WfFileReader.findChunk(localPath, 3, imageBean.getData_id());
                            if (chunk != null && chunk.data != null) {
                                final int left = (int) (pointsBean1.getX() * scale);
                                final int top = (int) (pointsBean1.getY() * scale);
                                final int right = (int) (pointsBean2.getX() * scale);
                                final int bottom = (int) (pointsBean2.getY() * scale);
                                final int width1 = right - left;
                                final int height1 = bottom - top;

                                ImageView imageView = new ImageView(getActivity());
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width1, height1);
                                params.leftMargin = left;
                                params.topMargin = top;
                                posterContainer.addView(imageView, params);

                                byte[] data = chunk.data;

                                // The sample size is based on the box width, so a 2000-pixel-wide
                                // image in a 500-pixel box is decoded at one quarter size.
                                Bitmap decodeBitmap = decodeBitmap(null, data, width1);

                                if (imageBytes == null) {
                                    imageBytes = new HashMap<ImageView, byte[]>();
                                }
                                imageBytes.put(imageView, data);

                                // The tag holds the decoded bitmap, unlike shape views, whose tag
                                // holds the image path.
                                imageView.setTag(decodeBitmap);
                                imageView.setImageBitmap(decodeBitmap);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A single full-size PosterTextView draws every text item. It is created only when the config
     * lists texts. Its list receives only items that have two corner points and non-null text.
     */
    private void addTexts(Poster poster, float scale) {
        List<Poster.PosterTextBean> texts = poster.getPoster_text();
        if (texts != null && texts.size() > 0) {
            textOverlay = new PosterTextView(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            posterContainer.addView(textOverlay, params);
            textOverlay.setScale(scale);

            // On ACTION_DOWN, hit-tests the tap against each text box scaled by the current scale,
            // in list order; the first box that contains the tap decides. Every path returns
            // false, so the overlay never consumes the touch.
            textOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && PosterFragment.this.poster != null) {
                        float scale = PosterFragment.this.scale;
                        float x = event.getX();
                        float y = event.getY();

                        if (textOverlay != null) {
                            List<Poster.PosterTextBean> textBeanList = textOverlay.getTextBeanList();
                            if (textBeanList != null && textBeanList.size() > 0) {
                                for (int i = 0; i < textBeanList.size(); i++) {
                                    Poster.PosterTextBean textBean = textBeanList.get(i);
                                    if (textBean != null) {
                                        List<Poster.PosterTextBean.PointsBean> points = textBean.getPoints();
                                        if (points != null && points.size() >= 2) {
                                            Poster.PosterTextBean.PointsBean pointsBean1 = points.get(0);
                                            Poster.PosterTextBean.PointsBean pointsBean2 = points.get(1);
                                            if (pointsBean1 != null && pointsBean2 != null) {
                                                int left = (int) (pointsBean1.getX() * scale);
                                                int top = (int) (pointsBean1.getY() * scale);
                                                int right = (int) (pointsBean2.getX() * scale);
                                                int bottom = (int) (pointsBean2.getY() * scale);

                                                // Edges count as inside. A tap on a box whose type
                                                // is not 1 still ends the search, so a box lower in
                                                // the list is never reached.
                                                if (x >= left && x <= right && y >= top && y <= bottom) {
                                                    int text_type = textBean.getText_type();
                                                    // Opens the editor with the current text and its max
                                                    // length; the result arrives in onActivityResult
                                                    // under request code 100.
                                                    if (text_type == 1) { // 用户编辑
                                                        selectedText = textBean;
                                                        String text = textBean.getText();
                                                        int maxLength = textBean.getMax_length();
                                                        Intent intent = new Intent(getActivity(), WatermarkDialogActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putInt("type", 0);
                                                        bundle.putString("text", text);
                                                        bundle.putInt("max_length", maxLength);
                                                        intent.putExtras(bundle);
                                                        startActivityForResult(intent, 100);
                                                    }

                                                    return false;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return false;
                }
            });

            // Items without two points or without text are left out of the overlay list, so they
            // are neither drawn by the overlay nor hit-tested.
            for (Poster.PosterTextBean text : texts) {
                List<Poster.PosterTextBean.PointsBean> points = text.getPoints();
                if (points != null && points.size() >= 2) {
                    Poster.PosterTextBean.PointsBean pointsBean1 = points.get(0);
                    Poster.PosterTextBean.PointsBean pointsBean2 = points.get(1);
                    if (pointsBean1 != null && pointsBean2 != null) {
                        String content = text.getText();
                        if (content != null) {
                            // The overlay's list is created lazily and filled directly through its
                            // field.
                            if (textOverlay.textBeanList == null) {
                                textOverlay.textBeanList = new ArrayList<Poster.PosterTextBean>();
                            }
                            textOverlay.textBeanList.add(text);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the edited text from the editor. setText changes the same object that sits in the
     * overlay list, so set(i, ...) stores the entry that is already there. invalidate then redraws
     * the overlay with the new text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String text = bundle.getString("text");

                    if (selectedText != null && textOverlay != null) {
                        List<Poster.PosterTextBean> textBeanList = textOverlay.getTextBeanList();
                        if (textBeanList != null && textBeanList.size() > 0) {
                            int i = textBeanList.indexOf(selectedText);
                            selectedText.setText(text);
                            if (i >= 0 && i < textOverlay.textBeanList.size() && selectedText != null) {
                                textOverlay.textBeanList.set(i, selectedText);
                            }
                            textOverlay.invalidate();
                        }
                    }
                }
            }
        }
    }

    /**
     * With a null filter, restores the original cached bitmaps; otherwise the filtered results go
     * to the shape views in order. Bitmap i goes to imageViews entry i, relying on the aligned
     * order from addShapes. The filter is remembered in filterData.
     */
    public void applyFilter(FilterData filterData) {
        this.filterData = filterData;
        List<Bitmap> afterBitmaps;
        if (filterData == null) {
            afterBitmaps = getBitmaps();
        } else {
            afterBitmaps = FilterUtils.applyFilter(getActivity(), filterData, getBitmaps(), "filter");
        }
        for (int i = 0; i < imageViews.size(); i++) {
            BitmapFillView imageView = (BitmapFillView) imageViews.get(i);
            Bitmap bitmap = afterBitmaps.get(i);
            imageView.updateBitmap(bitmap);
        }
    }

    /**
     * Returns one entry per shape view in imageViews order, with null where no image was decoded
     * or the cache was never created.
     */
    private List<Bitmap> getBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (View imageView : imageViews) {
            Bitmap bitmap = bitmapCache != null ? bitmapCache.get(imageView.getTag()) : null;
            bitmaps.add(bitmap);
        }
        return bitmaps;
    }

    /**
     * Decodes in two passes: calcSampleSize reads only the bounds, then this decodes at that
     * reduction. A file path takes priority over bytes.
     */
    private static Bitmap decodeBitmap(String filePath, byte[] bytes, float requiredWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calcSampleSize(filePath, bytes, requiredWidth);

        Bitmap bitmap = null;
        if (filePath != null) {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } else if (bytes != null) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }

        return bitmap;
    }

    /**
     * The sample size is the longer side divided by requiredWidth, truncated. Example: a 4000x3000
     * image with requiredWidth 540 gives 7. An image smaller than requiredWidth gives 0, which
     * BitmapFactory treats like 1.
     */
    private static int calcSampleSize(String filePath, byte[] bytes, float requiredWidth) {
        BitmapFactory.Options options;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError error) {
            options = null;
        } catch (Exception e) {
            options = null;
        }

        int sampleSize = 1;

        // compute sample size
        if (options != null) {
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            if (filePath != null) {
                BitmapFactory.decodeFile(filePath, options);
            } else if (bytes != null) {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            }

            int width = options.outWidth;
            int height = options.outHeight;

            if (width >= height) {
                sampleSize = (int) (width / requiredWidth);
            } else {
                sampleSize = (int) (height / requiredWidth);
            }
        }
        return sampleSize;
    }

}
