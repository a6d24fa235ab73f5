package com.eldero.sunred.app;

/**
 * Holds the view of one screen. The view is set when the screen is created and nulled when it is
 * destroyed, so callbacks that arrive later find mView null and do nothing.
 */
public abstract class BasePresenter<V extends BaseView> {
    /**
     * Null before attachView and after detachView; check it before each callback.
     */
    protected V mView;

    public void attachView(V view) {
        this.mView = view;
    }

    public void detachView() {
        this.mView = null;
    }
}
