package com.belribex.magical.entity;

/**
 * One intro page: title and description text, the raw video, an optional logo (0 = none) and the
 * cover drawable shown until the video renders.
 */
public class NavigationPagerBean {

    private final String title;
    private final String desc;
    private final int img;
    private final int logo;
    private final int imgCover;

    public NavigationPagerBean(String title, String desc, int img, int logo, int imgCover) {
        this.title = title;
        this.desc = desc;
        this.img = img;
        this.logo = logo;
        this.imgCover = imgCover;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getImg() {
        return img;
    }

    public int getLogo() {
        return logo;
    }

    public int getImgCover() {
        return imgCover;
    }
}
