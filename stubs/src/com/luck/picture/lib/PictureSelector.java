package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2.x (gallery/camera picker with crop and compression). The library
 * isn't served here, so this is a small working replacement: PictureSelectorActivity asks
 * Android's own gallery picker or camera for the media, copies and crops it into the app's cache,
 * and returns it to the caller's onActivityResult, read back with obtainMultipleResult.
 */
public class PictureSelector {
    static final String EXTRA_RESULT = "extra_result_media";

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    /**
     * mimeType is ignored, so the camera always takes a photo, unlike PictureSelector, which can
     * record video.
     */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    /** The picked media from a result intent; empty when there is none. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data != null) {
            Serializable media = data.getSerializableExtra(EXTRA_RESULT);
            if (media instanceof List) {
                result.addAll((List<LocalMedia>) media);
            }
        }
        return result;
    }
}
