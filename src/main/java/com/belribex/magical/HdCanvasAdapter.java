/*
 * Shows a strip of collage-layout thumbnails, each drawn by placing one ImageView per bitmap into
 * the rectangles that an HdCanvasJson describes. setData supplies the bitmaps and layouts and
 * resets a per-position cache of those ImageViews; bindItem then fetches or builds the cached
 * views for a position, moves them into the row's container and hands off to layoutShapes, which
 * converts shape coordinates from canvas units to pixels. The scale sets each thumbnail's width as
 * a multiple of the fixed item height, and compact mode switches to a second row layout with
 * smaller inner areas. Rows also show a lock badge and a selection border, driven by a purchase
 * check and selectedIndex.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.magical.pins.hd.HdCanvasJson;
import com.belribex.magical.pins.hd.SubHdCanvasJson;
import com.belribex.magical.pins.hd.SubHdPointJson;
import com.belribex.magical.pins.widget.RoundFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

public final class HdCanvasAdapter extends BaseRecyclerAdapter {
    private List<Bitmap> bitmaps;
    private Context context;
    /**
     * Width-to-height ratio of every thumbnail: its width is itemHeight times scale.
     */
    private float   scale;
    private int     screenHeight;
    private int     screenWidth;
    private Drawable          selectedBorder;
    private int               selectedIndex;
    /**
     * Maps a position to the ImageViews for that row, one per bitmap in order; it is created by
     * setData, so setData must run before the first bind.
     */
    private HashMap<Integer, List<View>> viewCache;
    public boolean showSelection = true;
    private int  itemHeight;
    /**
     * Holds the BillingManager purchase check; when true, the lock badge is hidden on every row.
     */
    private boolean darkMode;
    private boolean compactMode = false;

    @Override
    public final void bindItem(int i, View view, int i2, Object obj) {
        HdCanvasJson canvasJson = (HdCanvasJson) obj;
        FrameLayout container = (FrameLayout) ViewHolderUtil.get(view, R.id.m7);
        // Views are built once per position and reused on later binds, so a rebound row gets its
        // existing views back rather than new ones.
        if (!this.viewCache.containsKey(i)) {
            this.viewCache.put(i, attachMosaic(this.context, this.bitmaps));
        }
        attachViews(this.viewCache.get(i), container);
        // 2 dp becomes the container's inset on each side, and 1 dp the gap around each shape
        // inside layoutShapes.
        int spacing = dpToPx(this.context, 2.0f);
        int bqSpacing = dpToPx(this.context, 1.0f);
        layoutShapes(canvasJson, this.scale, spacing, bqSpacing, container, i);
        RoundFrameLayout holder = (RoundFrameLayout) ViewHolderUtil.get(view, R.id.dt);
        ViewGroup.LayoutParams layoutParams = holder.getLayoutParams();
        // For example, with itemHeight 300 and scale 0.75 the rounded holder becomes 225 by 300
        // pixels.
        layoutParams.width = (int) (((float) this.itemHeight) * this.scale);
        layoutParams.height = this.itemHeight;
        holder.setLayoutParams(layoutParams);
        FrameLayout fl = (FrameLayout) ViewHolderUtil.get(view, R.id.at);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) fl.getLayoutParams();
        // Compact rows shrink the inner frame by 28 dp in each direction and move it 9 dp down.
        if (compactMode) {
            int margin = DensityUtils.dpToPx(context, 28f);
            marginLayoutParams.width = (int) (((float) itemHeight) * scale - (float) margin);
            marginLayoutParams.height = (int) (((float) itemHeight) - (float) margin);
            marginLayoutParams.topMargin = DensityUtils.dpToPx(context, 9f);
        } else {
            marginLayoutParams.width = (int) (itemHeight * scale);
            marginLayoutParams.height = itemHeight;
        }
        fl.setLayoutParams(marginLayoutParams);
        // The badge shows only for layouts whose lock value is not 1, and only while the purchase
        // check is false.
        if (canvasJson.getLock() != 1 && !this.darkMode) {
            ViewHolderUtil.get(view, R.id.hu).setVisibility(View.VISIBLE);
        } else {
            ViewHolderUtil.get(view, R.id.hu).setVisibility(View.INVISIBLE);
        }
        // Only the selected position gets the border drawable; other rows hide the border view, so
        // a recycled view doesn't carry it over.
        if (this.selectedIndex == i) {
            View selectBorder = ViewHolderUtil.get(view, R.id.nl);
            BackgroundHelper.applyBackground(selectBorder, this.selectedBorder);
            if (this.showSelection) {
                selectBorder.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        ViewHolderUtil.get(view, R.id.nl).setVisibility(View.INVISIBLE);
    }

    /**
     * Starts with the first row selected and a scale of 1; height is the pixel height that every
     * thumbnail uses.
     */
    public HdCanvasAdapter(Context context, int height, boolean isCompact) {
        super(context);
        this.selectedIndex = 0;
        this.scale = 1.0f;
        this.showSelection = true;
        this.compactMode = false;
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If the window service lookup fails, the resources' DisplayMetrics supply the screen size
        // instead.
        try {
            this.screenWidth = windowManager.getDefaultDisplay().getWidth();
            this.screenHeight = windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            this.screenWidth = dm.widthPixels;
            this.screenHeight = dm.heightPixels;
        }
        this.itemHeight = height;
        this.darkMode = BillingManager.checkPurchased(this.context);

        // Transparent fill with a 2-unit border in the highlight color, shown over the selected
        // thumbnail.
        Drawable mask = BackgroundHelper.newBuilder()
                .border(context, 2.0f, Color.parseColor("#FFC44C"))
                .solidColor(0)
                .build();

        this.selectedBorder = mask;
        compactMode = isCompact;
    }

    /**
     * Same as the three-argument constructor with compact mode off.
     */
    public HdCanvasAdapter(Context context, int height) {
        this(context,height,false);
    }

    /**
     * Swaps in an empty cache so that views built for earlier data are not reused; shape j of
     * every layout shows bitmap j, so no layout may have more shapes than there are bitmaps.
     */
    public final void setData(List<Bitmap> bitmaps, List<HdCanvasJson> hdCanvasJsons) {
        this.viewCache = new LinkedHashMap();
        this.bitmaps = bitmaps;
        this.setItems(hdCanvasJsons);
    }

    /**
     * Every row depends on the scale, so all rows are rebound.
     */
    public final void setScale(float scale) {
        this.scale = scale;
        notifyDataSetChanged();
    }

    /**
     * Refreshes only the old and new rows, and nothing at all when the index is unchanged; a
     * previous index of -1 means no row was selected.
     */
    public final void setSelectedIndex(int selectedIndex) {
        int prevIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        if (prevIndex != selectedIndex) {
            if (prevIndex != -1) {
                notifyItemChanged(prevIndex);
            }
            notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Rechecks the purchase state and rebinds all rows only when it has changed, since it drives
     * every row's badge.
     */
    public final void updateDarkMode() {
        boolean bought = BillingManager.checkPurchased(this.context);
        if (this.darkMode != bought) {
            this.darkMode = bought;
            notifyDataSetChanged();
        }
    }

    /**
     * Makes one disabled, center-cropped ImageView per bitmap, in list order.
     */
    private static List<View> attachMosaic(Context context, List<Bitmap> bitmaps) {
        List<View> views = new ArrayList();
        for (int i = 0; i < bitmaps.size(); i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap((Bitmap) bitmaps.get(i));
            iv.setEnabled(false);
            views.add(iv);
        }
        return views;
    }

    /**
     * A view can have only one parent, so each cached view's current parent is emptied first
     * (removeAllViews clears that whole parent, not just the view); then the target container is
     * emptied and the views are added in order, with later ones drawn on top.
     */
    private static void attachViews(List<View> list, FrameLayout layout) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getParent() != null) {
                ((ViewGroup) list.get(i).getParent()).removeAllViews();
            }
        }
        layout.removeAllViews();
        for (int i2 = 0; i2 < list.size(); i2++) {
            layout.addView((ImageView) list.get(i2));
        }
    }

    @Override
    public final ItemType[] getItemTypes() {
        // Type 0 inflates the regular row layout and type 1 the compact one; getItemViewType gives
        // every position the same type, depending on compactMode.
        return new ItemType[]{new ItemType(0, R.layout.ak),new ItemType(1, R.layout.al)};
    }

    @Override
    public final int getItemViewType(int position) {
        return compactMode? 1 : 0 ;
    }

    @Override
    public final void onItemBound(View view, int position) {
    }

    /**
     * Maps each shape's two corner points from canvas units into the container, then insets every
     * side by thumbDistance except sides that lie on the canvas edge.
     */
    private void layoutShapes(HdCanvasJson canvasJson, float scale, int border, int thumbDistance, FrameLayout container, int position) {
        float width = ((float) this.itemHeight) * scale;
        float height = (float) this.itemHeight;

        // Compact mode shrinks the drawing area by 30 dp in each direction before the ratios are
        // taken.
        if (compactMode) {
            int margin = DensityUtils.dpToPx(context, 30f);
            width = (int) (((float) itemHeight) * this.scale - (float) margin);
            height = (int) (((float) itemHeight) - (float) margin);
        }

        float canvasHeight = (float) canvasJson.getCanvas_height();
        float canvasWidth = ((float) canvasJson.getCanvas_width()) * scale;
        FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        containerLayoutParams.width = ((int) width) - (border * 2);
        containerLayoutParams.height = ((int) height) - (border * 2);
        container.setLayoutParams(containerLayoutParams);
        // Pixels per canvas unit on each axis; the scale factors cancel in the width ratio,
        // leaving width divided by canvas_width. Example: itemHeight 300, scale 1 and a 100 by 100
        // canvas give 3 pixels per unit both ways, so edgeRight and edgeBottom are both 300.
        float containerHeight = height / canvasHeight;
        float containerWidth = (width / canvasWidth) * scale;
        float edgeRight = ((float) canvasJson.getCanvas_width()) * containerWidth;
        float edgeBottom = canvasHeight * containerHeight;

        if (canvasJson != null && canvasJson.getShapes() != null) {
            List<SubHdCanvasJson> subShapes = canvasJson.getShapes();
            for (int j = 0; j < subShapes.size(); j++) {
                SubHdCanvasJson hdanvasJson = (SubHdCanvasJson) subShapes.get(j);
                // Shape j takes the j-th cached view, so shape order decides which bitmap fills
                // which cell.
                ImageView view = (ImageView) ((List) this.viewCache.get(Integer.valueOf(position))).get(j);
                // Point 0 is read as the top-left corner and point 1 as the bottom-right; every
                // shape needs both.
                float left = ((float) ((SubHdPointJson) hdanvasJson.getPoints().get(0)).getX()) * containerWidth;
                float top = ((float) ((SubHdPointJson) hdanvasJson.getPoints().get(0)).getY()) * containerHeight;
                float right = ((float) ((SubHdPointJson) hdanvasJson.getPoints().get(1)).getX()) * containerWidth;
                float bottom = ((float) ((SubHdPointJson) hdanvasJson.getPoints().get(1)).getY()) * containerHeight;
                // Starts from an inset of thumbDistance on all four sides. Example with 3 pixels
                // per unit and thumbDistance 3: a shape from (0,0) to (50,100) maps to left 0, top
                // 0, right 150 and bottom 300, so the left-edge rule gives width 147 at margin 0
                // and the full-height rule gives height 300 at margin 0. Edges are found by exact
                // float equality.
                float width2 = (right - left) - ((float) (thumbDistance * 2));
                float height2 = (bottom - top) - ((float) (thumbDistance * 2));
                float marginLeft = ((float) thumbDistance) + left;
                float marginTop = ((float) thumbDistance) + top;
                // Shapes touching the canvas edges get no gap on that side
                if (left == 0.0f && right != edgeRight) {
                    width2 += (float) thumbDistance;
                    marginLeft -= (float) thumbDistance;
                }
                // Right side on the edge with the left side inside: only the width grows, so the
                // left inset stays.
                if (!(left == 0.0f || right != edgeRight)) {
                    width2 += (float) thumbDistance;
                }
                // A shape spanning the full width drops both insets.
                if (left == 0.0f && right == edgeRight) {
                    width2 += (float) (thumbDistance * 2);
                    marginLeft -= (float) thumbDistance;
                }
                if (top == 0.0f && bottom != edgeBottom) {
                    height2 += (float) thumbDistance;
                    marginTop -= (float) thumbDistance;
                }
                if (!(top == 0.0f || bottom != edgeBottom)) {
                    height2 += (float) thumbDistance;
                }
                if (top == 0.0f && bottom == edgeBottom) {
                    height2 += (float) (thumbDistance * 2);
                    marginTop -= (float) thumbDistance;
                }
                // attachViews added these views to a FrameLayout, so their params are
                // FrameLayout.LayoutParams.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.width = (int) width2;
                layoutParams.height = (int) height2;
                layoutParams.leftMargin = (int) marginLeft;
                layoutParams.topMargin = (int) marginTop;
                // FIT_CENTER keeps the whole tilted picture inside its cell; fixed layouts fill
                // the cell with CENTER_CROP.
                if (canvasJson.getFreedom() == 1) {
                    // Free layouts get a random tilt of -15..14 degrees
                    view.setRotation((int) (new Random(System.nanoTime()).nextInt(30) - 15));
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                view.setLayoutParams(layoutParams);

            }
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 2 dp at density 2.625 gives 5.25 +
     * 0.5 = 5.75, which truncates to 5.
     */
    private static int dpToPx(Context c, float dp) {
        return (int) ((dp * c.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * The target is halved, then halved again for more than three files: a target of 600 gives
     * 300, or 150 for four or more files. Each file is decoded with a sample size that
     * calculateInSampleSize derives from that value, one bitmap per path in order.
     */
    public static List<Bitmap> decodeSampledBitmaps(List<String> filePaths, int targetDimension) {
        int sampleSize = Math.round(((float) targetDimension) / 2.0f);
        if (filePaths.size() > 3) {
            sampleSize /= 2;
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < filePaths.size(); i++) {
            String imagePath = filePaths.get(i);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = calculateInSampleSize(imagePath, sampleSize);
            bitmaps.add(BitmapFactory.decodeFile(imagePath, opt));
        }
        return bitmaps;
    }

    // Ratio of the longer image side to the target size
    private static int calculateInSampleSize(String imagePath, int  targetDimension) {
        int insampleSize = 1;
        BitmapFactory.Options opt = null;
        // If creating the options object fails, the sample size stays at 1.
        try {
            opt = new BitmapFactory.Options();
        } catch (OutOfMemoryError e) {
        } catch (Exception e2) {
        }
        if (opt != null) {
            // Reads only the image's width and height, without decoding any pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opt);
            int imageWidth = opt.outWidth;
            int imageHeight = opt.outHeight;
            // Example: a 4000 by 3000 photo against 150 gives 4000 / 150 = 26.67, truncated to 26.
            if (imageWidth >= imageHeight) {
                insampleSize = (int) (((float) imageWidth) / ((float) targetDimension));
            } else {
                insampleSize = (int) (((float) imageHeight) / ((float) targetDimension));
            }
        }
        return insampleSize;
    }
}
