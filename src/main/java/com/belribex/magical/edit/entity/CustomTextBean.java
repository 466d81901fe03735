/*
 * Describes a downloadable font for custom text layout: one TTF file fetched from fontUrl, matched
 * to fontMd5 and cached in the fonts folder under the app root, the same folder StyleTextBean uses
 * for its index 0.
 */
package com.belribex.magical.edit.entity;

import android.content.Context;
import android.text.TextUtils;

import com.belribex.magical.AppFilesDir;

import java.io.Serializable;

/**
 * 自定义排版字字体下载
 */

public class CustomTextBean extends AbstTextBean implements IBean, Serializable {

    private static final long serialVersionUID = -2426502962400279879L;

    private String textCustomId;
    private String preview;
    private String fontUrl;
    private String fontMd5;

    public String getTextCustomId() {
        return textCustomId;
    }

    public void setTextCustomId(String textCustomId) {
        this.textCustomId = textCustomId;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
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

    @Override
    public String getDownLoadPath(int type) {
        // Ignores the index, since this bean has a single file.
        return getFontUrl();
    }

    @Override
    public String getSavePath(int from) {
        return null;
    }

    @Override
    public String getCacheSavePath(Context context, int from) {
        return AppFilesDir.getRootDir(context).getAbsolutePath().concat("/fonts");
    }

    @Override
    public String getFileName(int type) {
        // Example: fontMd5 "c3" gives "c3.ttf", while an empty fontMd5 with id "5" gives
        // "custom_5.ttf"; the prefix keeps it apart from a style font named "style_5.ttf" in the
        // shared folder.
        return (TextUtils.isEmpty(getFileMd5(type)) ? "custom_".concat(getTextCustomId()) : getFileMd5(type)).concat
                (".ttf");
    }

    @Override
    public String getFileMd5(int from) {
        return getFontMd5();
    }
}
