/*
 * Describes a style text layout made of two downloads chosen by index. Index 0 is the TTF font
 * from fontUrl, cached in the fonts folder under the app root, and any other index is the JSON
 * file from jsonUrl, cached under text. Every path method takes this same index, so all calls for
 * one file must pass the same value.
 */
package com.belribex.magical.edit.entity;

import android.content.Context;
import android.text.TextUtils;

import com.belribex.magical.AppFilesDir;

import java.io.Serializable;

/**
 * 排版文字字体下载.
 */

public class StyleTextBean extends AbstTextBean implements IBean, Serializable {

    private static final long serialVersionUID = -1184910179773523963L;

    private String textStyleId;
    private String preview;
    private String image;
    private String fontUrl;
    private String fontMd5;
    private String jsonUrl;
    private String jsonMd5;
    private String unlockType;
    private String text;

    @Override
    public String getDownLoadPath(int type) {
        // Only 0 selects the font; 1, -1 or any other value selects the JSON.
        return type == 0 ? getFontUrl() : getJsonUrl();
    }

    @Override
    public String getSavePath(int from) {
        // No separate save path for either file.
        return null;
    }

    @Override
    public String getCacheSavePath(Context context, int from) {
        return from == 0 ? AppFilesDir.getRootDir(context).getAbsolutePath().concat("/fonts") : AppFilesDir
                .getRootDir(context).getAbsolutePath().concat
                ("/text");
    }

    @Override
    public String getFileName(int type) {
        // Example: index 0 with fontMd5 "f9" gives "f9.ttf", while index 1 with an empty jsonMd5
        // and id "3" gives "style_3.json".
        return (TextUtils.isEmpty(getFileMd5(type)) ? "style_".concat(getTextStyleId()) : getFileMd5(type)).concat
                (type == 0 ? ".ttf" : ".json");
    }

    @Override
    public String getFileMd5(int from) {
        // Picks the MD5 of the same file that the index picks in getDownLoadPath.
        return from == 0 ? getFontMd5() : getJsonMd5();
    }

    public String getTextStyleId() {
        return textStyleId;
    }

    public void setTextStyleId(String textStyleId) {
        this.textStyleId = textStyleId;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public String getFontMd5() {
        return fontMd5;
    }

    public void setFontMd5(String fontMd5) {
        this.fontMd5 = fontMd5;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public String getJsonMd5() {
        return jsonMd5;
    }

    public void setJsonMd5(String jsonMd5) {
        this.jsonMd5 = jsonMd5;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
