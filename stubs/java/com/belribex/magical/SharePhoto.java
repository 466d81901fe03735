package com.belribex.magical;

import android.graphics.Bitmap;

/**
 * Stand-in for the Facebook SDK's SharePhoto (not served by any registry): one photo to share.
 */
public final class SharePhoto {

    public static final class Builder {
        public Bitmap bitmap;

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
