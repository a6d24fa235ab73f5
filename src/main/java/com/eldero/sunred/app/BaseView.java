package com.eldero.sunred.app;

/**
 * What every screen offers its presenter: a loading dialog, closing it, and a short message.
 */
public interface BaseView {
    void showLoading();

    /**
     * In both base classes this does nothing when no dialog is open.
     */
    void closeDialog();

    void showToast(String msg);
}
