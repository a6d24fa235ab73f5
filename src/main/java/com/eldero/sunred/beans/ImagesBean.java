package com.eldero.sunred.beans;

/**
 * Holds one image url.
 */
public class ImagesBean<T> {
    private T imageUrl;

    /**
     * Any type is accepted; T is fixed by whoever creates the bean.
     */
    public void setImageUrl(T imageUrl) {
        this.imageUrl = imageUrl;
    }
}
