/*
 * Prepares an edit session's files and first bitmap on a worker thread, then hands the results to
 * the UI thread. It empties the workspace temp directory and then takes one of two paths. When
 * actionType is 1 it copies existing beauty images into the temp directory; otherwise it copies
 * the source file into a new timestamped workspace directory. It then points the EditCropBitmap at
 * those paths and decodes the image downsampled to the screen. Beauty data is applied to produce
 * currentBitmap, and a restored session also re-imports stickers and the background. A decode
 * failure closes the activity; otherwise the UI thread refreshes stickers, may show a notice, and
 * resets the panel.
 */
package com.belribex.magical.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belribex.artists.R;
import com.belribex.entity.BgLayer;
import com.belribex.magical.BackgroundEditor;
import com.belribex.magical.BitmapUtils;
import com.belribex.magical.EffectRenderer;
import com.belribex.magical.FileUtils2;
import com.belribex.magical.MagicalApplication;
import com.belribex.magical.StorageDirs;
import com.belribex.magical.TextStickerHelper;
import com.belribex.magical.WorkSpaceIo;
import com.belribex.magical.entity.WorkSpace;
import com.belribex.magical.entity.WrapBoolean;

import java.io.File;
import java.util.List;

/**
 * Prepares the workspace files and decodes the image on a background thread,
 * then updates the UI.
 */
final class ImageProcessTask implements Runnable {

    final ImageEditActivity activity;

    ImageProcessTask(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean errorShown = true;
        // Clearing the temp directory first means the only files there are the ones copied below,
        // so beauty images left from an earlier session can't be picked up through the paths set
        // later.
        FileUtils2.deleteDirectory(StorageDirs.getWorkspaceTempDir(activity));
        String tempDir = StorageDirs.getWorkspaceTempDir(activity);
        String str = tempDir + "/whitening.png";
        String str2 = tempDir + "/dispelblack.png";
        // actionType 1 reopens an existing workspace. Its saved whitening and dispel-black images
        // are copied into the temp directory when they exist, and imgPath keeps its current value.
        if (activity.actionType == 1) {
            if (!TextUtils.isEmpty(activity.workSpace.getEditCropBitmap().getWhiteningImgPath()) &&
                    new File(activity.workSpace.getEditCropBitmap().getWhiteningImgPath()).exists()) {
                FileUtils2.copyFile(activity.workSpace.getEditCropBitmap().getWhiteningImgPath(), str);
            }
            if (!TextUtils.isEmpty(activity.workSpace.getEditCropBitmap().getDispelBlackImgPath()) &&
                    new File(activity.workSpace.getEditCropBitmap().getDispelBlackImgPath()).exists()) {
                FileUtils2.copyFile(activity.workSpace.getEditCropBitmap().getDispelBlackImgPath(), str2);
            }
        } else {
            // Any other action starts a new workspace: a directory named by the current time in
            // milliseconds gets a copy of the source file as originalImg.png, which becomes
            // imgPath.
            activity.imagePath = StorageDirs.getWorkspaceDir(activity) + "/" + String.valueOf(System.currentTimeMillis());
            File file = new File(activity.imagePath);
            if (!file.exists()) {
                file.mkdir();
            }
            String str3 = file.getAbsolutePath() + "/originalImg.png";
            FileUtils2.copyFile(activity.filePath, str3);
            activity.workSpace.getEditCropBitmap().setImgPath(str3);
        }
        // From here the EditCropBitmap points at the temp copies even when nothing was copied;
        // ImageSaveCallback checks that these files exist before it copies them.
        activity.workSpace.getEditCropBitmap().setWhiteningImgPath(str);
        activity.workSpace.getEditCropBitmap().setDispelBlackImgPath(str2);
        WorkSpace workSpace = activity.workSpace;
        int i = activity.screenWidth;
        int i2 = activity.screenHeight;
        String imgPath = workSpace.getEditCropBitmap().getImgPath();
        Bitmap decodeSampled;
        // A screen dimension of -1 turns off downsampling, and the image is decoded at full size.
        if (i != -1 && i2 != -1) {
            List<Integer> imageSize = BitmapUtils.getImageSize(imgPath);
            int width = imageSize.get(0).intValue();
            int height = imageSize.get(1).intValue();
            int sampleSize;
            if (width <= i && height <= i2) {
                sampleSize = 1;
            } else {
                // use the smaller of the two scale ratios
                int widthRatio = Math.round((float) width / i);
                // Example: a 4000x3000 image on a 1080x1920 screen gives a width ratio of
                // round(3.70)=4 and a height ratio of round(1.56)=2, so the sample size is 2.
                sampleSize = Math.round((float) height / i2);
                if (sampleSize >= widthRatio) {
                    sampleSize = widthRatio;
                }
            }
            decodeSampled = BitmapUtils.decodeSampled(MagicalApplication.instance, imgPath, sampleSize);
        } else {
            decodeSampled = BitmapUtils.decodeSampled(MagicalApplication.instance, imgPath, 1);
        }
        if (decodeSampled == null) {
            decodeSampled = null;
        } else {
            workSpace.getEditCropBitmap().setBitmap(decodeSampled);
        }
        // On failure the UI thread shows the error string, hides the loading indicator and
        // finishes the activity. The return stops the steps below from running without a bitmap.
        if (decodeSampled == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    activity.showToastById(R.string.es);
                    activity.hideLoading();
                    activity.finish();
                }
            });
            return;
        }
        // This relies on the decoded bitmap having been set on the EditCropBitmap above. The
        // beauty result becomes the bitmap the activity displays.
        activity.currentBitmap = WorkSpaceIo.applyBeautyToBitmap(activity.workSpace);
        // Both sticker importers and the background check below share wrapBoolean; the background
        // check sets it when the saved background image can't be decoded.
        WrapBoolean wrapBoolean = new WrapBoolean();
        if (activity.isRestored) {
            TextStickerHelper.getInstance().importStickers(activity, activity.workSpace, 1.0f, wrapBoolean);
            EffectRenderer.getInstance().importStickers(activity, activity.workSpace, false, wrapBoolean);
            if (activity.workSpace.getBgLayer() != null && !TextUtils.isEmpty(activity.workSpace.getBgLayer().getImgPath())) {
                Bitmap decodeFile = BitmapFactory.decodeFile(activity.workSpace.getBgLayer().getImgPath());
                if (decodeFile == null) {
                    wrapBoolean.setValue(true);
                    BackgroundEditor.getInstance().lastType = -1;
                    BgLayer bgLayer = activity.workSpace.getBgLayer();
                    if (bgLayer != null) {
                        bgLayer.setColor(-1);
                    }
                }
                // This is assigned even when the decode returned null, so any earlier background
                // bitmap is replaced.
                BackgroundEditor.getInstance().testBitmap = decodeFile;
            }
        }
        // The notice is skipped only when the workspace has no layers and wrapBoolean was never
        // set; either condition alone shows it.
        if (!ImageEditActivity.hasLayers(activity.workSpace) && !wrapBoolean.isValue()) {
            errorShown = false;
        }
        final boolean showNotice = errorShown;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ImageEditActivity.refreshStickerView(activity);
                if (activity.stickerPanelVisible) {
                    ImageEditActivity.hideStickerPanel(activity);
                }
                if (showNotice) {
                    // The toast appears at once, while hasEdits is only set 200 ms later.
                    activity.contentView.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            activity.hasEdits = true;
                        }
                    }, 200L);
                    activity.showToastById(R.string.dv);
                }
                activity.resetPanel();
            }
        });
    }
}
