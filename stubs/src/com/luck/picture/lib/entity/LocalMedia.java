package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * Stand-in for PictureSelector's LocalMedia (one picked item). The PictureSelector library isn't
 * served here (see PictureSelector): path is the picked image copied into the app's cache, and
 * cutPath its crop, set when the selection asked for one.
 */
public class LocalMedia implements Serializable {
    private final String path;
    private final String cutPath;

    public LocalMedia(String path, String cutPath) {
        this.path = path;
        this.cutPath = cutPath;
    }

    public String getCutPath() {
        return cutPath;
    }
}
