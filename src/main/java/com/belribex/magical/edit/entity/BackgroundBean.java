/*
 * Describes a background category (id, unlock type, name, preview) with its list of background
 * images. Each image entry is a downloadable item whose file name comes from its MD5 or, failing
 * that, its id, and every entry is cached in the same background folder under the app root.
 * UnfinishedBg keeps one category and one entry together.
 */
package com.belribex.magical.edit.entity;

import android.content.Context;
import android.text.TextUtils;

import com.belribex.magical.AppFilesDir;

import java.io.Serializable;
import java.util.List;

public class BackgroundBean implements IBean, Serializable {

    private static final long serialVersionUID = -6866669700608742776L;
    private String categoryId;
    private String unlockType;
    private String name;
    private String preview;
    /**
     * Entries of this category; the field is null until set, and the getter returns the list it
     * holds, not a copy.
     */
    private List<BgListBean> bgList;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public List<BgListBean> getBgList() {
        return bgList;
    }

    public void setBgList(List<BgListBean> bgList) {
        this.bgList = bgList;
    }

    /**
     * One background image: its status and progress come from AbstractDownloadStatus, while its
     * downloading and downloaded flags are its own fields, since it does not extend AbstTextBean.
     */
    public static class BgListBean extends AbstractDownloadStatus implements IBean, Serializable {

        private static final long serialVersionUID = 3824349574402469462L;
        private String bgId;
        private String image;
        private String thumb;
        private boolean mIsDownloading;
        private boolean mAlreadyDown;
        private String md5;

        public String getBgId() {
            return bgId;
        }

        public void setBgId(String bgId) {
            this.bgId = bgId;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String link) {
            this.image = link;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String preview) {
            this.thumb = preview;
        }

        public boolean isDownloading() {
            return mIsDownloading;
        }

        public void setDownloading(boolean downloading) {
            mIsDownloading = downloading;
        }

        public boolean isAlreadyDown() {
            return mAlreadyDown;
        }

        public void setAlreadyDown(boolean alreadyDown) {
            mAlreadyDown = alreadyDown;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        @Override
        public String getDownLoadPath(int type) {
            // Ignores the index, because each entry has one file, its image URL.
            return getImage();
        }

        @Override
        public String getSavePath(int from) {
            // No separate save path; null for any index.
            return null;
        }

        @Override
        public String getCacheSavePath(Context context, int from) {
            // Every entry shares this folder, so getFileName is what keeps the files apart.
            return AppFilesDir.getRootDir(context).getAbsolutePath().concat("/background");
        }

        @Override
        public String getFileName(int type) {
            // Example: md5 "ab12" gives "ab12.bg", while a null or empty md5 with bgId "7" gives
            // "7.bg"; the index is passed on, but getFileMd5 ignores it.
            String fileMd5 = getFileMd5(type);
            if (TextUtils.isEmpty(fileMd5)) {
                fileMd5 = getBgId();
            }
            return fileMd5.concat(".bg");
        }

        @Override
        public String getFileMd5(int from) {
            return getMd5();
        }
    }
}
