package com.belribex.magical;

/**
 * Stand-in for the Facebook SDK's SharePhotoContent (not served by any registry): the photos of
 * one share.
 */
public final class SharePhotoContent {

    public static final class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
