/*
 * Manages a workspace folder through static helpers. They save and load the WorkSpace object as an
 * encrypted file, replace the single .txt marker that records a selection, and rebuild the edited
 * crop bitmap with the body-shape data applied. saveWorkSpace passes the parent folder's name as
 * the key. loadWorkSpace reads workSpace.bin through FileUtils2.readEncryptedFile and parses the
 * result with Gson.
 */
package com.belribex.magical;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belribex.magical.edit.entity.EditCropBitmap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belribex.magical.entity.WorkSpace;

import java.io.File;
import java.io.IOException;

/**
 * 工作空间输入输出
 */

public final class WorkSpaceIo {
    /**
     * Deletes every .txt file in the folder, then creates one named <seconds>_<select>.txt, for
     * example <seconds>_3.txt for select 3. If the path is not a directory, listFiles returns null
     * and the loop throws NullPointerException.
     */
    public static void resetMarkerFile(String templateConfigFileDirPath, int select) {
        for (File item : (new File(templateConfigFileDirPath).listFiles())) {
            if (item.getName().endsWith(".txt")) {
                item.delete();
            }
        }

        File selectFile = new File(templateConfigFileDirPath + "/" + TimeUtils.currentTimeSeconds() + "_" + select + ".txt");
        try {
            // A creation failure is only printed; the method still returns normally.
            selectFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveWorkSpace(WorkSpace workSpace, String workSpaceFilePath) {
        File workSpacePathFile = new File(workSpaceFilePath);
        // The key is the name of the folder that contains the file; for example, abc/workSpace.bin
        // is saved with key "abc".
        String workSpaceKey = workSpacePathFile.getParentFile().getName();
        FileUtils2.saveObjectEncrypted(workSpace, workSpaceFilePath, workSpaceKey);
    }

    public static WorkSpace loadWorkSpace(String folderPath) {
        File file = new File(folderPath + File.separator + "workSpace.bin");
        WorkSpace workSpace = null;
        // A missing file or a JSON syntax error both give null, so callers must handle a null
        // workspace.
        if (file.exists()) {
            try {
                Gson jsonParser = new Gson();
                String absolutePath = file.getAbsolutePath();
                file.getParentFile().getName();
                workSpace = jsonParser.fromJson(FileUtils2.readEncryptedFile(absolutePath), WorkSpace.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return workSpace;
    }

    /**
     * Returns the crop bitmap reshaped with the workspace's beauty data. As a side effect, it
     * stores reshaped whitening and dispel-black images into that beauty data when their source
     * files exist.
     */
    public static Bitmap applyBeautyToBitmap(WorkSpace workSpace) {
        EditCropBitmap editCropBitmap = workSpace.getEditCropBitmap();
        Bitmap editedCropTempBitmap = CroppedBodyShapeSaver.applyBodyShapeToCrop(editCropBitmap, workSpace.getBeautyData(), editCropBitmap.getBitmap());

        // Each extra image is reshaped only when its path is non-empty and the file exists;
        // otherwise the value already in the beauty data is left unchanged.
        if (!TextUtils.isEmpty(editCropBitmap.getWhiteningImgPath()) && new File
                (editCropBitmap.getWhiteningImgPath()).exists()) {
            workSpace.getBeautyData().setWhiteningImg(
                    CroppedBodyShapeSaver.applyBodyShapeFromFile(editCropBitmap, workSpace.getBeautyData(), editCropBitmap.getWhiteningImgPath()));
        }
        if (!TextUtils.isEmpty(editCropBitmap.getDispelBlackImgPath()) && new File
                (editCropBitmap.getDispelBlackImgPath()).exists()) {
            workSpace.getBeautyData().setDispelBlackImg(CroppedBodyShapeSaver
                    .applyBodyShapeFromFile(editCropBitmap, workSpace.getBeautyData(), editCropBitmap.getDispelBlackImgPath()));
        }

        return editedCropTempBitmap;
    }
}
