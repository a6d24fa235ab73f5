package com.eldero.sunred.beans;

/**
 * One picture or video (photo ending in .mp4) with its caption or video thumbnail in name.
 */
public class ImageBean {
    public String photo;
    /**
     * For a video this holds the thumbnail, not a caption.
     */
    public String name;
}
