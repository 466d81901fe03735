/*
 * Abstract base for a brush-mask editing panel: the user paints regions over the image, the
 * resulting mask is scaled to the source bitmap and passed with the seekbar strength to the
 * subclass's applyMask, and the updated BeautyData goes back to the host. The source bitmap
 * arrives through an Observer registered on the activity in onCreateView and removed in
 * onDestroyView. ScaleTouchListener gestures either draw paths into DrawPathView or move and scale
 * the shared image layer, and on release the layer is animated back into bounds. The flags
 * maskEdited, pathDrawn and showingOriginal decide which progress value refreshMask uses.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.entity.BeautyData;
import com.belribex.entity.ImgLayer;
import com.belribex.entity.LayerData;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.widget.DrawPathView;
import com.belribex.magical.edit.widget.PlaybackView;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;

import java.util.Observable;
import java.util.Observer;

public abstract class MaskEditFragment extends AdjustPanelFragment {
  private Bitmap sourceBitmap;
  /**
   * Receives the new source bitmap as the notification argument, rebuilds the committed mask from
   * the subclass's createMaskBitmap, recomputes the transforms, then sizes the drawing picture to
   * fit inside the view area while keeping the source aspect ratio.
   */
  private Observer imageObserver = new Observer() {
    @Override
    public void update(Observable o, Object arg) {
      sourceBitmap = (Bitmap) arg;
      Bitmap mask = createMaskBitmap(host.getBeautyData());
      if (mask != null) {
        // Keeps a bitmap made from the subclass's mask as the committed mask; finishEditing
        // restores it on cancel. A null result leaves the previous maskBitmap in place.
        maskBitmap = Bitmap.createBitmap(mask);
      }

      initTransforms();

      if (hasSourceBitmap() && playbackView != null && drawPathView != null) {
        playbackView.setBitmap(sourceBitmap);

        float sw = sourceBitmap.getWidth();
        float sh = sourceBitmap.getHeight();
        float aspect = sw / sh;
        float width;
        float height;
        // Fits by the tighter axis. Example: with a 1080x1760 area and a 2000x1000 source,
        // 1080/2000 = 0.54 is less than 1760/1000 = 1.76, so width is 1080 and height is 1080 / 2
        // = 540.
        if (viewWidth / sw < viewHeight / sh) {
          width = viewWidth;
          height = width / aspect;
        } else {
          height = viewHeight;
          width = height * aspect;
        }

        drawPathView.pictureWidth = width;
        drawPathView.pictureHeight = height;
        drawPathView.initMask();
      }

      if (drawPathView != null && maskBitmap != null) {
        drawPathView.setMaskBitmap(maskBitmap);
      }
    }
  };

  /**
   * Last committed mask. It is replaced only by refreshMask(true), and it is the baseline that
   * finishEditing(false) puts back.
   */
  private Bitmap maskBitmap;

  // add animation for scale and translation
  ValueAnimator animator;
  TransformAnimator.TransformCallback transformListener;
  ScaleTouchListener touchHandler;
  /**
   * matrix, matrixValues and mappedPoint are scratch objects reused by the touch-up clamping;
   * onCreateView allocates them after initViews.
   */
  Matrix matrix;
  float[] matrixValues;
  PointF mappedPoint;

  // work space transform
  private float viewHeight, viewWidth;
  /**
   * Raw image size from the cloned layer; multiplied by the current scale it gives the on-screen
   * image rectangle.
   */
  float imageWidth, imageHeight; // raw image size
  /**
   * fitTransform shows the whole image centred and fillTransform covers the canvas centred;
   * originTransform and clampedTransform are recomputed on every touch-up.
   */
  TransformAnimator.TransformState fitTransform, fillTransform,
      originTransform, clampedTransform;

  // draw mask views
  DrawPathView drawPathView;
  PlaybackView playbackView;
  private Picture picture;
  private DrawPathLinkController toggleHelper;
  /**
   * Mask bitmap read back from DrawPathView during refreshes; null after a reset.
   */
  Bitmap editedMask;
  public ImageView undoButton, redoButton;

  // flags
  private float savedProgress;
  /**
   * maskEdited is set by seeking, drawing, undo/redo and resetProgress; pathDrawn suppresses the
   * seek hint toast; showingOriginal forces progress 0 in refreshMask.
   */
  boolean drawing = false, maskEdited = false, pathDrawn = false,
      showingOriginal = false;

  private View bottomPanel;

  /**
   * At progress 0 the panel is transparent and the bottom panel is pushed down by its own height;
   * at 1 both are in place. onCreateAnimator drives it.
   */
  private ProgressAnimator fadeHelper = new ProgressAnimator(new ProgressAnimator.ProgressListener() {
    @Override
    public void onProgress(float progress) {
      rootView.setAlpha(progress);
      bottomPanel.setTranslationY(bottomPanel.getHeight() * (1 - progress));
    }
  });

  // open the control panel
  @Override
  public void bindPanel(String type, boolean show, int lastPanelType,
      boolean dismissForever, boolean dismissEditPanel) {
    super.bindPanel(type, show, lastPanelType, dismissForever, dismissEditPanel);
    // A nonzero saved strength, or pending edits, is shown as is; otherwise the default strength
    // is shown. Example: saved 0.35 gives seekbar position 35.
    savedProgress = getSavedProgress(host.getBeautyData());
    if (maskEdited || savedProgress != 0)
      seekBar.setProgress((int) (savedProgress * 100f));
    else
      seekBar.setProgress((int) (getDefaultProgress() * 100f));
    ((ImageEditActivity) getActivity()).setEditing(true);
    // Re-reads the layer transforms because the image may have changed since the panel was last
    // shown.
    initTransforms();
    CenteredToast.create(getActivity(), getTrackStartId()).show();
  }

  @Override
  protected void finishEditing(boolean save) {
    // Snaps the gesture state and the layer back to the fit transform first, so the image is shown
    // whole whatever the outcome. It needs touchHandler and fitTransform from initViews.
    touchHandler.setPosition(fitTransform.transX, fitTransform.transY);
    touchHandler.setScale(fitTransform.scaleX, fitTransform.scaleY);
    applyTransform(fitTransform.transX, fitTransform.transY, fitTransform.scaleX,
        fitTransform.scaleY);

    if (save) {
      // Saving commits the current drawing as maskBitmap and the current strength as
      // savedProgress.
      refreshMask(true);
    } else if (maskEdited) {
      seekBar.setProgress((int) (savedProgress * 100f));
      // Cancelling with edits re-applies the committed mask at the saved strength, sized to the
      // workspace crop rectangle; with no committed mask a black mask of that size is applied
      // instead.
      Rect cropRect = ((ImageEditActivity) getActivity()).workSpace.getEditCropBitmap()
          .getCropRect();
      Bitmap mask;
      if (maskBitmap != null) {
        drawPathView.setMaskBitmap(maskBitmap);
        mask = Bitmap.createScaledBitmap(maskBitmap, cropRect.width(), cropRect.height(), false);
      } else {
        mask = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.BLACK);
        drawPathView.setMaskBitmap(mask);
      }
      BeautyData beautyData = host.getBeautyData();
      applyMask(beautyData, mask, savedProgress);
      host.setBeautyData(beautyData);
    }

    // Clearing the flags and resetting both icons leaves the next bindPanel starting from the
    // committed state.
    maskEdited = false;
    pathDrawn = false;
    showingOriginal = false;
    undoButton.setImageResource(R.drawable.mz);
    redoButton.setImageResource(R.drawable.l9);
    super.finishEditing(save);
  }

  @Override
  protected void resetProgress() {
    // Setting showingOriginal makes later refreshMask calls use progress 0 until the user seeks or
    // draws again. maskEdited is set so a cancel still restores the committed mask.
    maskEdited = true;
    showingOriginal = true;
    float defaultProgress = getDefaultProgress();
    seekBar.setProgress((int) (defaultProgress * 100));

    Bitmap mask;
    // The blank mask takes maskBitmap's size when there is one; otherwise it takes the size of a
    // fresh subclass mask, which may be null.
    if (maskBitmap != null) {
      mask = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
          Bitmap.Config.ARGB_8888);
    } else {
      mask = createMaskBitmap(host.getBeautyData());
    }
    if (mask != null) {
      mask.eraseColor(Color.BLACK);
      drawPathView.setMaskBitmap(mask);
    }

    editedMask = null;
    BeautyData beautyData = host.getBeautyData();
    // The default strength is applied directly here, not through refreshMask.
    applyMask(beautyData, mask, defaultProgress);
    host.setBeautyData(beautyData);
    undoButton.setImageResource(R.drawable.mz);
    redoButton.setImageResource(R.drawable.l9);
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    super.initViews(savedInstanceState);

    bottomPanel = rootView.findViewById(R.id.jb);

    drawPathView = (DrawPathView) rootView.findViewById(R.id.ei);
    playbackView = (PlaybackView) rootView.findViewById(R.id.ld);
    undoButton = (ImageView) rootView.findViewById(R.id.ij);
    redoButton = (ImageView) rootView.findViewById(R.id.i6);

    // User changes mark the mask as edited and clear showingOriginal; every change, from the user
    // or not, refreshes the preview without saving.
    seekBar.setOnSeekBarChangeListener(new AdjustSeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(AdjustSeekBar seekBar) {
      }

      @Override
      public void onStartTrackingTouch() {
        // The hint toast appears only until the first path is drawn.
        if (!pathDrawn) {
          CenteredToast.create(getActivity(), getTrackStopId()).show();
        }
      }

      @Override
      public void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
          maskEdited = true;
          showingOriginal = false;
        }
        refreshMask(false);
      }
    });

    undoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The mask is rebuilt only when DrawPathView reports that a step was actually undone.
        if (drawPathView != null && drawPathView.undo()) {
          redrawMask(false);
          maskEdited = true;
        }
      }
    });
    redoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (drawPathView != null && drawPathView.redo()) {
          redrawMask(false);
          maskEdited = true;
        }
      }
    });

    // Display size, used by the observer to fit the picture; DisplayMetrics is the fallback if the
    // WindowManager call throws. 160dp is then taken off the height.
    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    try {
      viewWidth = wm.getDefaultDisplay().getWidth();
      viewHeight = wm.getDefaultDisplay().getHeight();
    } catch (Exception e) {
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      viewWidth = metrics.widthPixels;
      viewHeight = metrics.heightPixels;
    }
    viewHeight -= DensityUtils.dpToPx(getActivity(), 160.0F);

    // One Picture is shared, so the playback view shows what the drawing view records.
    picture = new Picture();
    drawPathView.setPicture(picture);
    playbackView.setPicture(picture);

    // Passes the drawn region, plus the pan offset and zoom relative to the fit transform, to the
    // playback view. Example: fit scale 0.5 and current scale 1.0 give playback scale 2.
    drawPathView.setDrawCallback(new DrawPathView.RegionListener() {
      @Override
      public void onRegionChanged(float left, float top, float right, float bottom) {
        float offsetX = -(touchHandler.position.x - fitTransform.transX);
        float offsetY = -(touchHandler.position.y - fitTransform.transY);
        float scale = touchHandler.scaleX / fitTransform.scaleX;
        playbackView.visibleRect.set(left, top, right, bottom);
        playbackView.offsetX = offsetX;
        playbackView.offsetY = offsetY;
        playbackView.scale = scale;
        playbackView.invalidate();
      }
    });
    // Swaps each button's icon between its available and unavailable drawables.
    drawPathView.setPathListChangeListener(new DrawPathView.PathListListener() {
      @Override
      public void onUndoAvailableChanged(boolean available) {
        if (available) {
          undoButton.setImageResource(R.drawable.n0);
        } else {
          undoButton.setImageResource(R.drawable.mz);
        }
      }

      @Override
      public void onRedoAvailableChanged(boolean available) {
        if (available) {
          redoButton.setImageResource(R.drawable.l_);
        } else {
          redoButton.setImageResource(R.drawable.l9);
        }
      }
    });
    ImageEditActivity activity = (ImageEditActivity) getActivity();
    LayerData imgLayer = activity.workSpace.getImgLayer();
    // Gestures are bounded by the workspace layer's canvas and image sizes.
    touchHandler = new ScaleTouchListener(imgLayer.getCanvasWidth(), imgLayer.getCanvasHeight(),
        imgLayer.getImageWidth(), imgLayer.getImageHeight());
    touchHandler.callback = new ScaleTouchListener.TouchCallback() {
      @Override
      public void onDragStart(float x, float y) {
        drawPathView.startDraw(x, y);
      }

      // A moved drag counts as drawing, so touch-up will commit the path.
      @Override
      public void onDragMove(float x, float y) {
        drawPathView.setDrawing(x, y);
        drawing = true;
        maskEdited = true;
        pathDrawn = true;
        showingOriginal = false;
      }

      @Override
      public void onTransformChanged(final float transX, final float transY, final float scaleX,
          final float scaleY) {
        applyTransform(transX, transY, scaleX, scaleY);
      }

      @Override
      public void onSecondPointerDown() {
        // A second finger turns the gesture into a pinch, so the partial stroke is discarded.
        drawPathView.clearPath();
        drawing = false;
      }

      @Override
      public void onTouchUp() {
        // A path is committed only when the drag actually moved; a plain tap leaves the mask
        // alone.
        if (drawing) {
          drawing = false;
          redrawMask(true);
        }
        drawPathView.clearPath();

        //fix image position
        clampedTransform = new TransformAnimator.TransformState();
        ImageEditActivity activity = (ImageEditActivity) getActivity();
        LayerData imgLayer = activity.workSpace.getImgLayer();
        final float canvasWidth = imgLayer.getCanvasWidth();
        final float canvasHeight = imgLayer.getCanvasHeight();
        final float imageWidth = imgLayer.getImageWidth();
        final float imageHeight = imgLayer.getImageHeight();

        final float ratio1 = canvasWidth / imageWidth;
        final float ratio2 = canvasHeight / imageHeight;
        if (ratio1 < ratio2) {
          float transX = touchHandler.position.x;
          float right = imageWidth * touchHandler.scaleX + transX;
          if (transX >= 0) {
            transX = 0;
          } else if (right < canvasWidth) {
            transX += canvasWidth - right;
          }
          float top = (canvasHeight - touchHandler.scaleY * imageHeight) / 2;
          clampedTransform.transX = transX;
          clampedTransform.transY = top;
          clampedTransform.scaleX = touchHandler.scaleX;
          clampedTransform.scaleY = touchHandler.scaleY;
        } else {
          float left = (canvasWidth - touchHandler.scaleX * imageWidth) / 2;
          float transY = touchHandler.position.y;
          float bottom = imageHeight * touchHandler.scaleY + transY;
          if (transY >= 0) {
            transY = 0;
          } else if (bottom < canvasHeight) {
            transY += canvasHeight - bottom;
          }
          clampedTransform.transX = left;
          clampedTransform.transY = transY;
          clampedTransform.scaleX = touchHandler.scaleX;
          clampedTransform.scaleY = touchHandler.scaleY;
        }

        //the position  by matrix transform
        originTransform = new TransformAnimator.TransformState();
        float transX = touchHandler.position.x;
        float right = imageWidth * touchHandler.scaleX + transX;
        if (transX >= 0) {
          transX = 0;
        } else if (right < canvasWidth) {
          transX += canvasWidth - right;
        }
        float transY = touchHandler.position.y;
        float bottom = imageHeight * touchHandler.scaleY + transY;
        if (transY >= 0) {
          transY = 0;
        } else if (bottom < canvasHeight) {
          transY += canvasHeight - bottom;
        }
        originTransform.transX = transX;
        originTransform.transY = transY;
        originTransform.scaleX = touchHandler.scaleX;
        originTransform.scaleY = touchHandler.scaleY;

        //scale ratio
        float ratioX = touchHandler.scaleX;
        if (ratioX <= fitTransform.scaleX) {
          if (fitTransform != null) {
            TransformAnimator.animateTransform(animator, touchHandler.position.x, fitTransform.transX,
                touchHandler.position.y, fitTransform.transY, touchHandler.originX,
                touchHandler.scaleX, fitTransform.scaleX, touchHandler.scaleY, fitTransform.scaleY, transformListener);
          }
        } else if (ratioX <= fillTransform.scaleX) {
          if (clampedTransform != null) {
            float rectWidth = MaskEditFragment.this.imageWidth * clampedTransform.scaleX;
            float rectHeight = MaskEditFragment.this.imageHeight * clampedTransform.scaleY;
            // Maps the scaled image rectangle through the current position and zoom relative to
            // the clamped scale, then clampOffset gives the point used as the translation offset.
            matrixValues = MatrixPointUtils.mapRectPoints(matrixValues, matrix, rectWidth, rectHeight,
                touchHandler.position.x, touchHandler.position.y,
                touchHandler.scaleX / clampedTransform.scaleX, touchHandler.scaleY / clampedTransform.scaleY);
            float x = clampedTransform.transX;
            float y = clampedTransform.transY;
            mappedPoint = MatrixPointUtils.clampOffset(matrixValues, mappedPoint, x, y,
                x + rectWidth, y + rectHeight);
            // An animation starts only when the returned point differs from the rectangle's
            // origin.
            if (mappedPoint.x != x || mappedPoint.y != y) {
              TransformAnimator.animateTransform(animator, touchHandler.position.x, touchHandler.position.x + mappedPoint.x,
                  touchHandler.position.y, touchHandler.position.y + mappedPoint.y, touchHandler.originX,
                  touchHandler.scaleX, touchHandler.scaleX, touchHandler.scaleY,
                  touchHandler.scaleY, transformListener);
            }
          }
        } else {
          if (clampedTransform != null && originTransform != null) {
            float rectWidth = MaskEditFragment.this.imageWidth * clampedTransform.scaleX;
            float rectHeight = MaskEditFragment.this.imageHeight * clampedTransform.scaleY;
            matrixValues = MatrixPointUtils.mapRectPoints(matrixValues, matrix, rectWidth, rectHeight,
                touchHandler.position.x, touchHandler.position.y,
                touchHandler.scaleX / clampedTransform.scaleX, touchHandler.scaleY / clampedTransform.scaleY);
            float x2 = originTransform.transX;
            float y2 = originTransform.transY;
            mappedPoint = MatrixPointUtils.clampOffset(matrixValues, mappedPoint, x2, y2,
                x2 + rectWidth, y2 + rectHeight);
            if (mappedPoint.x != x2 || mappedPoint.y != y2) {
              TransformAnimator.animateTransform(animator, touchHandler.position.x, touchHandler.position.x + mappedPoint.x,
                  touchHandler.position.y, touchHandler.position.y + mappedPoint.y, touchHandler.originX,
                  touchHandler.scaleX, touchHandler.scaleX, touchHandler.scaleY,
                  touchHandler.scaleY, transformListener);
            }
          }
        }
      }
    };

    // All touches on the drawing view go to touchHandler, which splits them into drawing and
    // transforming.
    drawPathView.setOnTouchListener(touchHandler);
    // Links the drawing view with the playback container; onHiddenChanged toggles its enable flag.
    toggleHelper = new DrawPathLinkController(drawPathView, (View) playbackView.getParent());

    initTransforms();
    animator = new ValueAnimator();
    // Each animation frame updates touchHandler as well as the layer, so the next gesture starts
    // from what is on screen.
    transformListener = new TransformAnimator.TransformCallback() {
          @Override
          public void onTransformChanged(float transX, float transY, float scaleX,
                                         float scaleY) {
            touchHandler.setPosition(transX, transY);
            touchHandler.setScale(scaleX, scaleY);
            applyTransform(transX, transY, scaleX, scaleY);
          }
        };
  }

  /**
   * Fit uses the smaller canvas/image ratio and fill the larger, both centred. Example: canvas
   * 1000x1000 and image 2000x1000 give ratios 0.5 and 1; fit is scale 0.5 at (0, 250), fill is
   * scale 1 at (-500, 0). Returns with nothing changed if there is no cloned layer.
   */
  private void initTransforms() {
    ImageEditActivity activity = (ImageEditActivity) getActivity();
    LayerData data = activity.getClonedImgLayer();


    if (data == null) return;

    final float canvasWidth = data.getCanvasWidth();
    final float canvasHeight = data.getCanvasHeight();
    final float imageWidth = data.getImageWidth();
    final float imageHeight = data.getImageHeight();

    final float ratio1 = canvasWidth / imageWidth;
    final float ratio2 = canvasHeight / imageHeight;

    float ratio = Math.min(ratio1, ratio2);

    this.imageWidth = data.getImageWidth();
    this.imageHeight = data.getImageHeight();

    fitTransform = new TransformAnimator.TransformState();
    fitTransform.transX = (canvasWidth - imageWidth * ratio) / 2.0f;
    fitTransform.transY = (canvasHeight - imageHeight * ratio) / 2.0f;
    fitTransform.scaleX = ratio;
    fitTransform.scaleY = ratio;

    float fitRatio = ratio;
    ratio = Math.max(ratio1, ratio2);

    float left = (canvasWidth - imageWidth * ratio) / 2.0f;
    float top = (canvasHeight - imageHeight * ratio) / 2.0f;
    fillTransform = new TransformAnimator.TransformState();
    fillTransform.transX = left;
    fillTransform.transY = top;
    fillTransform.scaleX = ratio;
    fillTransform.scaleY = ratio;


    originTransform = new TransformAnimator.TransformState();
    originTransform.transX = 0;
    originTransform.transY = 0;
    originTransform.scaleX = fitRatio;
    originTransform.scaleY = fitRatio;


    // Gestures resume from the layer's current transform, not from fit.
    if (touchHandler != null) {
      touchHandler.setPosition(data.getTransX(), data.getTransY());
      touchHandler.setScale(data.getScaleX(), data.getScaleY());
    }
    if (drawPathView != null) {
      // Path bounds and picture rect start at the fill rectangle; applyTransform then moves them
      // with the layer.
      drawPathView.setPathBounds(left, top, this.imageWidth * ratio, this.imageHeight * ratio);
    }
    if (playbackView != null) {
      playbackView.setPictureRect(left, top, this.imageWidth * ratio, this.imageHeight * ratio);
    }
  }

  // Rebuilds the mask from the path history, committing the current path first when asked.
  private void redrawMask(boolean addCurrentPath) {
    // Zoom relative to the fit scale. Committing the current path maps it back into fit space by
    // the inverse zoom and the negated pan position.
    float scaleX = touchHandler.scaleX / fitTransform.scaleX;
    float scaleY = touchHandler.scaleY / fitTransform.scaleY;
    if (addCurrentPath) {
      drawPathView.applyTransAndScalePath(1.0f / scaleX, 1.0f / scaleY, -touchHandler.position.x
          , -touchHandler.position.y);
    } else {
      drawPathView.redrawHistory();
    }
    // The mask canvas is cleared to black, then the base bitmap and then the stroke cache are
    // drawn on top; this order puts strokes over the base.
    Canvas canvas = drawPathView.maskCanvas;
    canvas.drawColor(Color.BLACK);
    if (drawPathView.scaledBitmap != null) {
      canvas.drawBitmap(drawPathView.scaledBitmap, 0, 0, null);
    }
    if (drawPathView.cacheBitmap != null) {
      canvas.drawBitmap(drawPathView.cacheBitmap, 0, 0, null);
    }
    editedMask = drawPathView.maskBitmap;
    refreshMask(false);
  }

  /**
   * Builds the preview mask at the chosen strength and, when save is true, commits it.
   */
  private void refreshMask(boolean save) {
    BeautyData beautyData = host.getBeautyData();
    // if user didn't make any modification nor any seeking action,
    // use the saved progress.
    float progress = seekBar.getProgress() / 100f;
    // Example: with no edits and savedProgress 0, progress becomes 0 whatever the seekbar shows;
    // showingOriginal then forces 0 in every case.
    if (!maskEdited && (savedProgress == 0)) {
      progress = savedProgress;
    }
    if (showingOriginal) {
      progress = 0;
    }
    editedMask = drawPathView.getMaskBitmap();
    Bitmap bmpMask;
    if (hasSourceBitmap()) {
      // Scaled to the source size without filtering when a usable source exists; otherwise a
      // bitmap is made from the drawing as is.
      bmpMask = Bitmap.createScaledBitmap(editedMask, sourceBitmap.getWidth(),
          sourceBitmap.getHeight(), false);
    } else {
      bmpMask = Bitmap.createBitmap(editedMask);
    }
    applyMask(beautyData, bmpMask, progress);
    if (save) {
      // The committed mask and strength become the baseline for later cancels and for bindPanel.
      maskBitmap = Bitmap.createBitmap(editedMask);
      drawPathView.setMaskBitmap(maskBitmap);
      savedProgress = progress;
    }
    host.setBeautyData(beautyData);
  }

  /**
   * Unlike resetProgress, this clears the edit flags and the saved strength, so the next bindPanel
   * shows the default strength.
   */
  public final void resetMask() {
    maskEdited = false;
    pathDrawn = false;
    savedProgress = 0;
    float defaultProgress = getDefaultProgress();
    seekBar.setProgress((int) (defaultProgress * 100));

    if (maskBitmap != null) {
      // The old committed mask is erased to transparent, and a black mask of the same size is then
      // applied.
      maskBitmap.eraseColor(Color.TRANSPARENT);
    }

    Bitmap mask;
    if (maskBitmap != null) {
      mask = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
          Bitmap.Config.ARGB_8888);
    } else {
      mask = createMaskBitmap(host.getBeautyData());
    }
    if (mask != null) {
      mask.eraseColor(Color.BLACK);
      drawPathView.setMaskBitmap(mask);
    }

    editedMask = null;
    BeautyData beautyData = host.getBeautyData();
    applyMask(beautyData, mask, defaultProgress);
    host.setBeautyData(beautyData);
  }

  /**
   * A source counts only if it is present, not recycled and has positive size; refreshMask and the
   * observer fall back without it.
   */
  private boolean hasSourceBitmap() {
    return sourceBitmap != null && !sourceBitmap.isRecycled() && sourceBitmap.getWidth() > 0 &&
        sourceBitmap.getHeight() > 0;
  }

  /**
   * Writes the transform into the cloned layer, hands it to the renderer, and moves the path
   * bounds and picture rect with the image. Without an activity or layer, nothing changes.
   */
  void applyTransform(float transX, float transY, float scaleX, float scaleY) {
    ImageEditActivity activity = (ImageEditActivity) getActivity();
    if (activity == null) return;

    ImgLayer layer = activity.getClonedImgLayer();
    if (layer == null) return;

    layer.setTransX(transX);
    layer.setTransY(transY);
    layer.setScaleX(scaleX);
    layer.setScaleY(scaleY);

    activity.renderer.setImgLayer(layer);
    activity.renderer.setContentLayer(layer);
    activity.refreshRenderer();

    drawPathView.setPathBounds(transX, transY, imageWidth * scaleX, imageHeight * scaleY);
    playbackView.setPictureRect(transX, transY, imageWidth * scaleX, imageHeight * scaleY);
  }

  @Override
  public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
    // With no transition animation the default is used; otherwise the panel fades and slides in or
    // out.
    if (nextAnim == 0)
      return super.onCreateAnimator(transit, enter, nextAnim);
    return fadeHelper.setDirection(enter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // An existing rootView is reused, but initViews still runs on every call and rebinds
    // listeners.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.bc, container, false);
    }

    initViews(savedInstanceState);

    matrixValues = new float[8];
    mappedPoint = new PointF();
    matrix = new Matrix();

    ImageEditActivity activity = (ImageEditActivity) getActivity();
    // The image observer is registered only here and removed in onDestroyView.
    if (activity != null) activity.addObserver(imageObserver);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ImageEditActivity activity = (ImageEditActivity) getActivity();
    if (activity != null) activity.removeObserver(imageObserver);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // The link controller is disabled while the panel is hidden.
    if (toggleHelper != null) {
      toggleHelper.enable = !hidden;
    }
  }

  /**
   * May return null; callers skip setting the mask in that case.
   */
  public abstract Bitmap createMaskBitmap(BeautyData beautyData);

  /**
   * Writes the mask and strength into the given BeautyData; callers pass progress as seekbar
   * position / 100 and then hand the data back to the host.
   */
  public abstract void applyMask(BeautyData beautyData, Bitmap mask, float progress);

  /**
   * Resource id of the toast shown when the panel opens.
   */
  public abstract int getTrackStartId();

  /**
   * Resource id of the hint shown on seek before any path is drawn.
   */
  public abstract int getTrackStopId();

  /**
   * A return of 0 is treated as no saved strength, so the default is shown instead.
   */
  public abstract float getSavedProgress(BeautyData data);

  public abstract float getDefaultProgress();
}
