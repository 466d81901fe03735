/*
 * Serializable holders for a sticker market category and its stickers, filled from the server's
 * fields. The category carries its banner list and sticker list. Its select flag is transient, so
 * it is not serialized and comes back false.
 */
package com.belribex.magical.edit.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A sticker category of the sticker market, with its banners and stickers.
 */
public class StickerCateBean implements IBean, Serializable {

    /**
     * A fixed id keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String categoryId;
    private String name;
    private String unlockType;
    private String icon;
    private List<String> banners;
    private int total;
    private List<StickersBean> stickers;
    /**
     * UI selection only; it is false again after deserialization.
     */
    private transient boolean select;

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public String getIcon() {
        return icon;
    }

    public List<String> getBanners() {
        return banners;
    }

    public int getTotal() {
        return total;
    }

    public List<StickersBean> getStickers() {
        return stickers;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * One sticker: its image and how it is placed (scaleType 0 place, 1 cover, 2 stretch).
     */
    public static class StickersBean implements IBean, Serializable {

        /**
         * The nested class needs its own id because it is serialized within the category's sticker
         * list.
         */
        private static final long serialVersionUID = 1L;
        private String image;
        private String thumb;
        private String bgColor;
        private String unlockType;
        private String cateId;
        private int blur;
        private int version;
        /** percent */
        private int alpha;
        private int scaleType;
        private String initialSize;
        /** "{x,y}" */
        private String locationSize;
        private int locationType;

        public String getImage() {
            return image;
        }

        public String getThumb() {
            return thumb;
        }

        public String getBgColor() {
            return bgColor;
        }

        public String getUnlockType() {
            return unlockType;
        }

        /**
         * Along with cateId, the only sticker fields that can change after parsing.
         */
        public void setUnlockType(String unlockType) {
            this.unlockType = unlockType;
        }

        public void setCateId(String cateId) {
            this.cateId = cateId;
        }

        public int getBlur() {
            return blur;
        }

        public int getVersion() {
            return version;
        }

        public int getAlpha() {
            return alpha;
        }

        public int getScaleType() {
            return scaleType;
        }

        public String getInitialSize() {
            return initialSize;
        }

        public String getLocationSize() {
            return locationSize;
        }

        public int getLocationType() {
            return locationType;
        }
    }
}
