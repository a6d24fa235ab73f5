package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for PictureSelector's PictureSelectionModel, the settings of one pick (see
 * PictureSelector). forResult starts PictureSelectorActivity, which answers the caller with
 * RESULT_OK and the media, or RESULT_CANCELED.
 */
public class PictureSelectionModel {
    static final String EXTRA_CAMERA = "camera";
    static final String EXTRA_MIME_TYPE = "mime_type";
    static final String EXTRA_SELECTION_MODE = "selection_mode";
    static final String EXTRA_CROP = "crop";
    static final String EXTRA_COMPRESS = "compress";
    static final String EXTRA_MIN_COMPRESS_KB = "min_compress_kb";
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";

    /** selectionMode: one item, or several. */
    static final int SINGLE = 1;
    static final int MULTIPLE = 2;

    private final Activity activity;
    private final Intent intent;

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        this.activity = activity;
        this.intent = new Intent(activity, PictureSelectorActivity.class)
                .putExtra(EXTRA_CAMERA, camera)
                .putExtra(EXTRA_MIME_TYPE, mimeType);
    }

    /** Whether the crop is saved at reduced JPEG quality (see minimumCompressSize). */
    public PictureSelectionModel compress(boolean compress) {
        // Acts only on cut images, re-saved at JPEG quality 80; PictureSelector also compresses
        // uncropped picks.
        intent.putExtra(EXTRA_COMPRESS, compress);
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        intent.putExtra(EXTRA_SELECTION_MODE, selectionMode);
        return this;
    }

    /** Whether each image is cut to the aspect ratio (centre crop); the cut is LocalMedia's cutPath. */
    public PictureSelectionModel enableCrop(boolean enableCrop) {
        intent.putExtra(EXTRA_CROP, enableCrop);
        return this;
    }

    /** Preview paging of PictureSelector's own gallery; Android's picker has its own preview. */
    public PictureSelectionModel previewEggs(boolean previewEggs) {
        return this;
    }

    /** Images up to this size in KB are not compressed. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        intent.putExtra(EXTRA_MIN_COMPRESS_KB, kb);
        return this;
    }

    /**
     * Centre cut, no crop screen as in PictureSelector.
     */
    public PictureSelectionModel withAspectRatio(int x, int y) {
        intent.putExtra(EXTRA_ASPECT_X, x).putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
