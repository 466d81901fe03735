/*
 * Shows a vertical, reorderable column of photos taken from file paths in the arguments, with a
 * panel toggle and prev/next buttons that move the tapped photo up or down. onCreateView builds
 * one RoundImageView per path, sized to the content width and the photo's aspect ratio and stacked
 * by top margins, then starts PhotoLoadTask to decode sampled bitmaps off the main thread.
 * imageViews, topMargins and photoPaths run in parallel by index, and bitmapCache is looked up by
 * path, so swapItems swaps all three lists together. applyScale and applyOffset reshape the column
 * from stored base sizes and are reapplied after each move.
 */
package com.belribex.magical;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.belribex.artists.R;
import com.belribex.magical.pins.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

public class PhotoPreviewFragment extends BaseFragment5 implements View.OnClickListener
{
    FrameLayout frameContainer;
    /**
     * Null until a photo is tapped; while null, indexOf returns -1 and the prev and next buttons
     * do nothing.
     */
    RoundImageView selectedView = null;
    ScrollView scrollView;
    ImageView toggleButton;
    Button prevButton, nextButton;
    ConstraintLayout contentLayout;

    /** Last factor passed to applyScale. */
    private float scale = 0f;
    /** Last factor passed to applyOffset. */
    private float offsetFactor = 0f;

    private int screenWidth;
    private int screenHeight;

    /**
     * Starts empty, is replaced by the decoded map when PhotoLoadTask finishes, and is set to null
     * when the view is destroyed.
     */
    HashMap<String, Bitmap> bitmapCache;
    public LinkedList<RoundImageView> imageViews;
    private android.support.constraint.ConstraintSet constraints;
    ArrayList<String> photoPaths;

    private boolean panelExpanded = false;

    /**
     * Base top margin of each view in the unspaced stack, indexed like imageViews; applyOffset
     * adds spacing on top of these and swapItems exchanges them.
     */
    private LinkedList<Integer> topMargins;

    /** Spacing added between consecutive images per unit of offset factor. */
    private int baseSpacing = 0;

    /** Vertical margin of the content layout per unit of scale factor. */
    private int baseTopMargin = 0;

    public FrameLayout panelContainer;
    public ImageView coverImage;

    public String prefixText = " ";
    public String suffixText = " ";
    public String label;

    private final boolean disabled = false;
    private final String TAG = PhotoPreviewFragment.class.getSimpleName();
    /**
     * Static scratch buffer reused by getMatrixValue on every call.
     */
    private static final float[] matrixValues = new float[9];

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        View view = layoutInflater.inflate(R.layout.bo, viewGroup, false);
        frameContainer = view.findViewById(R.id.jj);
        panelContainer = view.findViewById(R.id.dr);
        coverImage = view.findViewById(R.id.h5);
        contentLayout = view.findViewById(R.id.ds);
        prevButton = view.findViewById(R.id.bd);
        nextButton = view.findViewById(R.id.bc);
        toggleButton = view.findViewById(R.id.hb);
        scrollView = view.findViewById(R.id.n2);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        // Without the path list the view is returned bare: imageViews, topMargins, bitmapCache and
        // constraints stay null and the load task is not started.
        photoPaths = getArguments().getStringArrayList("photoListPath");
        if (photoPaths == null)
        {
            return view;
        }

        constraints = new android.support.constraint.ConstraintSet();

        // "window" is the value of Context.WINDOW_SERVICE.
        WindowManager windowManager = (WindowManager) getActivity().getSystemService("window");

        try
        {
            // Pixel size of the default display; if reading it throws, the resource display
            // metrics are used instead.
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        } catch (Exception exception)
        {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }

        // Converted once here; applyScale and applyOffset multiply these by their factors.
        baseTopMargin = DensityUtils.dpToPx(getActivity(), 36);
        baseSpacing = DensityUtils.dpToPx(getActivity(), 32);

        topMargins = new LinkedList<>();
        imageViews = new LinkedList<>();
        bitmapCache = new HashMap<>();

        contentLayout.clearAnimation();
        FrameLayout.LayoutParams constrainLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        int contentPadding = DensityUtils.dpToPx(getActivity(), 24);
        // Example at density 3 on a 1080 px screen: 24dp is 72 px, so the content is 1080 - 144 =
        // 936 px wide.
        constrainLayoutParams.width = screenWidth - contentPadding * 2; // 24dp padding on each side
        contentLayout.setLayoutParams(constrainLayoutParams);

        int top = 0;
        final int n = photoPaths.size();
        for (int i = 0; i < n; i++)
        {
            String path = photoPaths.get(i);

            final RoundImageView imageView = new RoundImageView(getActivity());
            // swapItems addresses each view by this id through the ConstraintSet, so ids must be
            // unique within the layout.
            imageView.setId(i + 1);  // Set a unique ID
            // With MATRIX the image is drawn through the image matrix that fitImageToView and
            // applyScale set.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setTag(path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are read here; the pixels are decoded later in PhotoLoadTask.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;

            // Calculate new dimensions based on the same width but maintain aspect ratio
            int newWidth = screenWidth - DensityUtils.dpToPx(getActivity(), 24) * 2;
            // Example: a 4000 x 3000 photo at a width of 936 px gets a height of 3000 * 936 / 4000
            // = 702 px.
            int newHeight = (originalHeight * newWidth) / originalWidth;

            imageViews.add(imageView);

            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(newWidth, newHeight);
            layoutParams.leftToLeft = contentLayout.getId();
            layoutParams.rightToRight = contentLayout.getId();
            layoutParams.topToTop = contentLayout.getId();
            // Each view is pinned to the top of the content and pushed down by the summed heights
            // of the views before it; heights 702 and 1248 give margins 0, 702 and 1950.
            layoutParams.topMargin = top;
            topMargins.add(top);
            top += layoutParams.height;

            contentLayout.addView(imageView, layoutParams);

            // Set click listener
            final View.OnClickListener OnClickListener = new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    // A tap selects this view, draws its stroke and removes the stroke from every
                    // other view.
                    selectedView = imageView;
                    selectedView.setDrawStroke(true);

                    int selectedIndex = imageViews.indexOf(selectedView);
                    int count = imageViews.size();
                    for (int i = 0; i < count; i++)
                    {
                        if (i != selectedIndex)
                        {
                            RoundImageView roundImageView = imageViews.get(i);
                            if (roundImageView != null)
                            {
                                roundImageView.setDrawStroke(false);
                            }
                        }
                    }

                    // The button backgrounds depend on position: index 0 and the last index each
                    // get their own pair, middle positions get oi and og; a single photo is index
                    // 0 and so takes the first branch.
                    if (imageViews.indexOf(selectedView) == 0)
                    {
                        prevButton.setBackgroundResource(R.drawable.oj);
                        nextButton.setBackgroundResource(R.drawable.og);
                    } else if (imageViews.indexOf(selectedView) == imageViews.size() - 1)
                    {
                        prevButton.setBackgroundResource(R.drawable.oi);
                        nextButton.setBackgroundResource(R.drawable.oh);
                    } else
                    {
                        prevButton.setBackgroundResource(R.drawable.oi);
                        nextButton.setBackgroundResource(R.drawable.og);
                    }
                }
            };
            imageView.setOnClickListener(OnClickListener);
        }

        // Snapshot of the layout taken after all views are added, so swapItems can edit margins in
        // it and apply it.
        constraints.clone(contentLayout);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public final void run()
            {
            }
        }, 500);

        (new PhotoLoadTask()).execute();
        return view;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.hb:
                // Without a toggle listener the button does nothing, and panelExpanded does not
                // flip.
                if (toggleListener != null)
                {
                    boolean panelExpanded = !this.panelExpanded;
                    this.panelExpanded = panelExpanded;
                    float f = 0f;
                    if (panelExpanded)
                    {
                        // Expanded removes the bottom padding and slides the button down by
                        // dimension ep; collapsed restores that padding and slides the button back
                        // to 0.
                        scrollView.setPadding(0, 0, 0, 0);
                        toggleButton.setImageResource(R.drawable.l5);
                        f = getResources().getDimensionPixelSize(R.dimen.ep);
                    } else
                    {
                        scrollView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ep));
                        toggleButton.setImageResource(R.drawable.l4);
                    }
                    toggleButton.animate().translationY(f).setDuration(200L).start();
                    toggleListener.onPanelToggle(panelExpanded);
                }
                break;
            case R.id.bd:
                // Swaps the selected photo with its upper neighbour; afterwards the view at
                // prevIndex - 1 is the one that was selected, so the selection follows it.
                int prevIndex = imageViews.indexOf(selectedView);

                if (prevIndex == -1 || prevIndex == 0)
                {
                    return;
                }

                swapItems(prevIndex - 1, prevIndex, false);
                selectedView = imageViews.get(prevIndex - 1);

                if (prevIndex - 1 == 0)
                {
                    prevButton.setBackgroundResource(R.drawable.oj);
                }

                nextButton.setBackgroundResource(R.drawable.og);
                break;
            case R.id.bc:
                // Mirror of the prev case: swaps with the lower neighbour, and the selected view
                // ends up at nextIndex + 1.
                int nextIndex = imageViews.indexOf(selectedView);

                if (nextIndex == -1 || nextIndex == imageViews.size() - 1)
                {
                    return;
                }

                swapItems(nextIndex, nextIndex + 1, true);
                selectedView = imageViews.get(nextIndex + 1);

                if (nextIndex + 1 == imageViews.size() - 1)
                {
                    nextButton.setBackgroundResource(R.drawable.oh);
                }

                prevButton.setBackgroundResource(R.drawable.oi);
                break;
            default:
                break;
        }
    }

    /**
     * Reads only the bounds and takes the photo width over two thirds of the content width,
     * rounded half up. Example at density 3 on a 1080 px screen: 936 px container, 624 px
     * viewable; a 4000 px wide photo gives 6.41 + 0.5, which becomes 6. Returns 1 while detached.
     */
    private int calculateSampleSize(String path)
    {
        int sampleSize = 1;
        if (getActivity() != null)
        {
            BitmapFactory.Options opts = null;

            try
            {
                opts = new BitmapFactory.Options();
            } catch (OutOfMemoryError | Exception e)
            {
            }

            if (opts != null)
            {
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);

                float containerWidth = (float) screenWidth - DensityUtils.dpToPx(getActivity(), 48);
                float viewableWidth = containerWidth / 3 * 2;
                sampleSize = (int)((opts.outWidth / viewableWidth) + 0.5f);
            }
        }
        return sampleSize;
    }

    /**
     * factor times 36dp becomes the content's top and bottom margin, and each image is narrowed by
     * twice that, then refitted and centred through its matrix; heights stay unchanged. Example at
     * density 3: factor 0.5 gives 54 px, so the width becomes 1080 - 144 - 108 = 828 px.
     */
    public final void applyScale(float factor)
    {
        scale = factor;
        // padding
        int padding = (int) (baseTopMargin * factor);

        // Padding
        int originalPadding = DensityUtils.dpToPx(getActivity(), 24);

        // Update top margin
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        frameLayoutParams.topMargin = padding;
        frameLayoutParams.bottomMargin = padding;
        contentLayout.setLayoutParams(frameLayoutParams);

        // Update image views
        final int n = imageViews.size();
        for (int i = 0; i < n; i++)
        {
            RoundImageView imageView = imageViews.get(i);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = screenWidth - originalPadding * 2 - padding * 2;
            imageView.setLayoutParams(layoutParams);

            // getWidth and getHeight still report the last laid-out size here, because
            // setLayoutParams only requests a new layout, so the size is read from the layout params.
            fitImageToView(imageView);

            // Center the scaled image inside the view
            Matrix matrix = imageView.getImageMatrix();
            Drawable drawable = imageView.getDrawable();
            // Views that PhotoLoadTask has not filled yet have no drawable; they keep the new
            // width but skip the centring.
            if (drawable == null)
            {
                continue;
            }
            Rect rect = drawable.getBounds();
            float[] values = new float[9];
            matrix.getValues(values);

            float scaleX = values[0];
            float skewY = values[3];
            // The scale is the length of the matrix's first column, which equals the uniform scale
            // when there is no rotation.
            float matrixScale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);

            float transX = values[2];
            float transY = values[5];
            float right = rect.width() * matrixScale + transX;
            float bottom = rect.height() * matrixScale + transY;
            RectF boundsRectF = new RectF(transX, transY, right, bottom);

            float currentLeft = boundsRectF.left;
            float currentTop = boundsRectF.top;
            float currentWidth = boundsRectF.right - boundsRectF.left;
            float currentHeight = boundsRectF.bottom - boundsRectF.top;

            // Example: an 828 x 702 view and a 936 x 702 scaled image give targetLeft -54 and
            // targetTop 0, so the overflow is cut evenly on both sides.
            float targetLeft = (layoutParams.width - currentWidth) / 2;
            float targetTop = (layoutParams.height - currentHeight) / 2;

            Matrix imageMatrix = imageView.getImageMatrix();
            // Shifting by the difference moves the image's current top-left corner onto the
            // target.
            imageMatrix.postTranslate(targetLeft - currentLeft, targetTop - currentTop);
            imageView.setImageMatrix(imageMatrix);
        }
    }

    /**
     * Applies spacing between the images.
     *
     * @param factor multiplier for the base spacing
     */
    public final void applyOffset(float factor)
    {
        offsetFactor = factor;
        // Margins are rebuilt from topMargins on each call, so repeated calls with one factor
        // don't add up. Example at density 3: factor 1 gives 96 px, so the view at index 2 sits
        // 192 px below its base margin.
        int margin = (int) (baseSpacing * factor);
        final int n = imageViews.size();
        for (int i = 0; i < n; i++)
        {
            RoundImageView imageView = imageViews.get(i);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.topMargin = topMargins.get(i) + margin * i;
            imageView.setLayoutParams(layoutParams);
        }

        contentLayout.invalidate();
    }

    public interface OnPanelToggleListener
    {
        void onPanelToggle(boolean visible);
    }



    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        bitmapCache = null;
    }

    /**
     * Decodes each photo at its sample size into a new map off the main thread and assigns it as
     * bitmapCache only when all are done; until then fitImageToView finds no bitmap and returns
     * early.
     */
    final class PhotoLoadTask extends AsyncTask
    {
        @Override
        protected final Object doInBackground(Object[] results)
        {
            HashMap<String, Bitmap> cache = new HashMap<>();
            int n = photoPaths.size();
            for (int i = 0; i < n; i++)
            {
                String path = photoPaths.get(i);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = calculateSampleSize(path);
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                cache.put(path, bitmap);
            }
            bitmapCache = cache;
            return null;
        }

        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // doInBackground returns null, so the cast is applied to null.
            super.onPostExecute((String) result);
            // If the fragment is detached, the decoded bitmaps stay in bitmapCache and are never
            // shown.
            if (getActivity() != null)
            {
                (new Handler()).postDelayed(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        // Duplicate paths share one map entry, so the loop runs once per view and
                        // each view looks up its own path.
                        for (int i = 0; i < imageViews.size(); i++)
                        {
                            RoundImageView imageView = imageViews.get(i);
                            imageView.setImageBitmap(bitmapCache.get(photoPaths.get(i)));
                            // Fitting comes after setImageBitmap so that the view has a drawable
                            // to scale.
                            fitImageToView(imageView);
                        }
                    }

                }, 200);
            }
        }
    }

    /**
     * The toggle button reports each new expanded state here; while this is null the button has no
     * effect.
     */
    public OnPanelToggleListener toggleListener;

    /**
     * Reads one of the nine matrix entries, indexed by Matrix constants such as MSCALE_X.
     */
    private static float getMatrixValue(Matrix matrix, int value)
    {
        matrix.getValues(matrixValues);
        return matrixValues[value];
    }

    /**
     * Stores the paths under the "photoListPath" key that onCreateView reads.
     */
    public static PhotoPreviewFragment newInstance(ArrayList<String> list)
    {
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("photoListPath", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Scales the matrix so the bitmap covers the view's layout size, taking the larger of the
     * width and height ratios; dividing by the matrix's current scale turns that into an absolute
     * scale. Example: an 828 x 702 view and a 667 x 500 bitmap give max(1.241, 1.404) = 1.404, so
     * a matrix already at 1.241 is post-scaled by 1.131. The bitmap is found through this view's
     * index in photoPaths, so the lists must stay in the same order.
     */
    private void fitImageToView(RoundImageView imageView)
    {
        Matrix matrix = imageView.getImageMatrix();
        int position = imageViews.indexOf(imageView);
        Bitmap image = bitmapCache.get(photoPaths.get(position));
        if (image == null)
        {
            return;
        }
        float scaleX = imageView.getLayoutParams().width / (image.getWidth() * 1f);
        float scaleY = imageView.getLayoutParams().height / (image.getHeight() * 1f);
        float defaultScale = Math.max(scaleX, scaleY);
        // current scale of the image matrix
        float exportedScaleFactor = (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2) + Math.pow(getMatrixValue(matrix,
                Matrix.MSKEW_Y), 2));
        float finalScale = defaultScale / exportedScaleFactor;
        matrix.postScale(finalScale, finalScale);
        imageView.setImageMatrix(matrix);
    }

    /**
     * Swaps adjacent items, with a above b: a's view takes margin firstValue + b's height and b's
     * view takes a's old margin, animated through the constraint set. Example: margins 0 and 702
     * with heights 702 and 1248 give b 0 and a 1248. The constraint margins leave out offset
     * spacing, so scale and offset are reapplied at the end.
     */
    private void swapItems(int a, int b, boolean expand)
    {
        RoundImageView firstImageView = imageViews.get(a);
        RoundImageView secondImageView = imageViews.get(b);

        // Get view heights
        ConstraintLayout.LayoutParams firstLayout = (ConstraintLayout.LayoutParams) firstImageView.getLayoutParams();
        ConstraintLayout.LayoutParams secondLayout = (ConstraintLayout.LayoutParams) secondImageView.getLayoutParams();

        // Mark the height
        int firstValue = (int) topMargins.get(a);
        int secondValue = (int) topMargins.get(b);
        topMargins.set(a, firstValue + secondLayout.height);
        topMargins.set(b, firstValue);

        // 3 is the top side
        constraints.setMargin(firstImageView.getId(), 3, firstValue + secondLayout.height);
        constraints.setMargin(secondImageView.getId(), 3, firstValue);

        if (expand)
        {
            // The views have not moved yet: moving down targets a's top plus b's height, about
            // where a's view will start, and moving up targets a's top, where b's view will start.
            scrollView.smoothScrollTo(0, (int) imageViews.get(a).getY() + imageViews.get(b).getHeight());
        } else
        {
            scrollView.smoothScrollTo(0, (int) imageViews.get(a).getY());
        }

        android.support.transition.TransitionManager.beginDelayedTransition(contentLayout);
        constraints.applyTo(contentLayout);

        // After these swaps, index i of the three lists again refers to the same view, path and
        // base margin, which fitImageToView and applyOffset rely on.
        Collections.swap(imageViews, a, b);
        Collections.swap(topMargins, a, b);
        Collections.swap(photoPaths, a, b);

        // reapply the current scale and offset
        applyScale(scale);
        applyOffset(offsetFactor);
    }
}
