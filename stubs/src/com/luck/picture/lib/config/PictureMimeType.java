package com.luck.picture.lib.config;

/**
 * Stand-in for PictureSelector's PictureMimeType (which kind of media to pick). The PictureSelector
 * library isn't served here, so com.luck.picture.lib is a small replacement that asks Android's
 * own picker or camera; the app only picks images.
 */
public final class PictureMimeType {
    public static final int TYPE_IMAGE = 1;

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
