/*
 * Writes the edited session out as a workspace once the editor has captured the final image, then
 * returns to the main screen. On the calling thread it composites beauty images and copies them,
 * with a JPEG thumbnail, into the workspace directory. It also exports text and image sticker
 * layers and stores the background image and its placement. It then serializes the workspace to
 * workSpace.bin and deletes the temp directory. The UI thread afterwards clears edit state, sends
 * the collected resource-use statistics, and starts MainActivity in a new task.
 */
package com.belribex.magical.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belribex.artists.R;
import com.belribex.entity.BgLayer;
import com.belribex.magical.AnalyticsHelper2;
import com.belribex.magical.BackgroundEditor;
import com.belribex.magical.BitmapUtils;
import com.belribex.magical.CroppedBodyShapeSaver;
import com.belribex.magical.EditorRenderer;
import com.belribex.magical.EffectRenderer;
import com.belribex.magical.FileUtils2;
import com.belribex.magical.MainActivity;
import com.belribex.magical.RequestParams;
import com.belribex.magical.StatisticsCallback;
import com.belribex.magical.StatsCache;
import com.belribex.magical.StorageDirs;
import com.belribex.magical.SubscribedFilterLoader;
import com.belribex.magical.TextStickerHelper;
import com.belribex.magical.WorkSpaceIo;
import com.belribex.magical.edit.entity.UnfinishedBg;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;
import com.belribex.magical.entity.ResUseStatInfo;
import com.belribex.magical.entity.WorkSpace;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves the workspace once the edited image has been captured.
 * <p>
 * Supports both new edits (creating a new workspace directory)
 * and re-saves of previously opened workspaces.
 * </p>
 */
final class ImageSaveCallback implements EditorRenderer.CaptureCallback {

    final ImageEditActivity activity;

    ImageSaveCallback(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCaptured(Bitmap bitmap) {
        // An imagePath already set (ImageProcessTask sets one for new images) is reused; only when
        // it is empty is a new directory named from System.nanoTime().
        if (TextUtils.isEmpty(activity.imagePath)) {
            activity.imagePath = StorageDirs.getWorkspaceDir(activity) + "/" + String.valueOf(System.nanoTime());
        }
        String str = activity.imagePath + "/whitening.png";
        String str2 = activity.imagePath + "/dispelblack.png";
        String str3 = activity.imagePath + "/thumbImg.png";
        String str4 = activity.imagePath + "/bg.png";
        Bitmap whiteningImg = activity.workSpace.getBeautyData().getWhiteningImg();
        Bitmap dispelBlackImg = activity.workSpace.getBeautyData().getDispelBlackImg();
        if (whiteningImg != null) {
            // Each beauty image is composited and written to the path the EditCropBitmap currently
            // holds, which after ImageProcessTask is the temp-directory copy.
            CroppedBodyShapeSaver.compositeAndSave(activity.workSpace.getEditCropBitmap(),
                    activity.workSpace.getBeautyData(), whiteningImg,
                    activity.workSpace.getEditCropBitmap().getWhiteningImgPath());
        }
        if (dispelBlackImg != null) {
            CroppedBodyShapeSaver.compositeAndSave(activity.workSpace.getEditCropBitmap(),
                    activity.workSpace.getBeautyData(), dispelBlackImg,
                    activity.workSpace.getEditCropBitmap().getDispelBlackImgPath());
        }
        // The copy is skipped when no file exists at the path, for example when there is neither a
        // new whitening image nor an earlier one.
        if (new File(activity.workSpace.getEditCropBitmap().getWhiteningImgPath()).exists()) {
            FileUtils2.copyFile(activity.workSpace.getEditCropBitmap().getWhiteningImgPath(), str);
        }
        if (new File(activity.workSpace.getEditCropBitmap().getDispelBlackImgPath()).exists()) {
            FileUtils2.copyFile(activity.workSpace.getEditCropBitmap().getDispelBlackImgPath(), str2);
        }
        BitmapUtils.saveBitmap(bitmap, str3, Bitmap.CompressFormat.JPEG);
        // The paths are repointed after the copies and before saveWorkSpace, so the serialized
        // workspace names the workspace-directory files; the temp originals are deleted at the
        // end.
        activity.workSpace.getEditCropBitmap().setWhiteningImgPath(str);
        activity.workSpace.getEditCropBitmap().setDispelBlackImgPath(str2);
        activity.workSpace.setSoleImg(str3);
        activity.workSpace.setWorkSpace(true);
        new StringBuffer();
        // Both exporters write sticker data under imagePath, and their results replace the layer
        // objects the workspace stores.
        activity.workSpace.setTextObjectLayers(TextStickerHelper.getInstance().exportStickers(activity, activity.imagePath, activity.workSpace.getTextStickerLayers(), true));
        activity.workSpace.setImgObjectLayers(EffectRenderer.getInstance().exportStickers(activity, activity.imagePath, activity.workSpace.getImgStickerLayers()));
        BackgroundEditor instance = BackgroundEditor.getInstance();
        WorkSpace workSpace = activity.workSpace;
        BgLayer bgLayer = workSpace.getBgLayer();
        // A committed background bitmap is saved as bg.png. Without one, the layer path is cleared
        // and any bg.png from an earlier save is deleted, so a reload can't pick it up.
        if (bgLayer != null) {
            if (instance.committedBitmap != null) {
                BitmapUtils.saveBitmap(instance.committedBitmap, str4, Bitmap.CompressFormat.PNG);
                bgLayer.setImgPath(str4);
            } else {
                bgLayer.setImgPath("");
                File file = new File(str4);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        // Tab labels are 0 None, 1 Photo, 2 Blur and 3 Color, with any other index giving an empty
        // string. The label is reported unless both a committed item and a committed category
        // exist. In that case the value is categoryId_bgId and a bgId use is recorded instead.
        String name = instance.currentTab == 0 ? "None"
                : instance.currentTab == 2 ? "Blur"
                : instance.currentTab == 3 ? "Color"
                : instance.currentTab == 1 ? "Photo" : "";
        AnalyticsHelper2.reportEvent(activity, "photo_editor_save_background_used",
                (instance.committedItem == null || instance.committedBean == null)
                        ? name
                        : instance.committedBean.getCategoryId() + "_" + instance.committedItem.getBgId());
        if (!(instance.committedItem == null || instance.committedBean == null)) {
            StatsCache.getResUseStats().add(new ResUseStatInfo("bgId", instance.committedItem.getBgId()));
        }
        UnfinishedBg bgObject = workSpace.getBgObject();
        if (bgObject == null) {
            bgObject = new UnfinishedBg();
        }
        // Placement is stored only when a background view exists: its content matrix values, the
        // padding and the committed selection go into bgObject, which is created if the workspace
        // has none.
        if (instance.backgroundView != null) {
            float[] fArr = new float[16];
            instance.backgroundView.getContentMatrix().getValues(fArr);
            bgObject.setMatrix(fArr);
            bgObject.setPadding(instance.currentPadding);
            bgObject.setBackgroundBean(instance.committedBean);
            bgObject.setBgListBean(instance.committedItem);
            workSpace.setBgObject(bgObject);
        }
        // The temp directory is deleted only after the workspace file has been written and the
        // marker file reset to 0.
        WorkSpaceIo.saveWorkSpace(activity.workSpace, activity.imagePath + "/workSpace.bin");
        WorkSpaceIo.resetMarkerFile(activity.imagePath, 0);
        FileUtils2.deleteDirectory(StorageDirs.getWorkspaceTempDir(activity));
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ImageEditActivity.clearEditState(activity);
                FilterBean filterBean = activity.workSpace.getFilterBean();
                if (filterBean != null) {
                    // Each collected stat, including this filter use, becomes a one-entry map from
                    // resource name to id. The list is then sent as JSON under metaJson in a
                    // signed request tagged resUse.
                    StatsCache.getResUseStats().add(new ResUseStatInfo("filterId", filterBean.getFilterId()));
                }
                List<ResUseStatInfo> resUseStats = StatsCache.getResUseStats();
                // statsMaps is replaced with a new list on every save; this method does not clear
                // the list returned by getResUseStats.
                StatsCache.statsMaps = new ArrayList<>();
                for (ResUseStatInfo next : resUseStats) {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put(next.getResName(), next.getResId());
                    StatsCache.statsMaps.add(hashMap);
                }
                String metaJson = new Gson().toJson(StatsCache.statsMaps);
                StatisticsCallback callback = new StatisticsCallback();
                RequestParams params = new RequestParams();
                params.put("metaJson", metaJson);
                SubscribedFilterLoader.requestSigned("https://api.example/".concat("stat/resUse.php"), params, activity, "resUse", callback);
                Intent intent = new Intent(activity, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK starts MainActivity in a fresh task and
                // finishes the activities of the existing one, this editor included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("actionBackAfterSave", "true");
                intent.putExtra("actionBackAfterSaveChanged", "true");
                activity.startActivity(intent);
                activity.hideLoading();
                activity.overridePendingTransition(R.anim.aa, R.anim.a3);
            }
        });
    }
}
