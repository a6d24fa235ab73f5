/*
 * The fragment is the presenter's view only from onCreate to onDestroy, so replies that arrive
 * after that meet a null view. The loading dialog and toasts need the hosting activity and are
 * skipped while none is attached. Subclasses must supply showToastText.
 */
package com.eldero.sunred.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.eldero.cs.view.LoadDialog;
import com.eldero.sunred.R;
import com.eldero.sunred.utils.ToastUtil;

/**
 * Base of the main screen's tabs: the presenter is created (setPresenter) and attached in
 * onCreate and detached in onDestroy; it keeps its own loading dialog.
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements BaseView {
    protected P presenter;
    private LoadDialog loadDialog;

    protected abstract void setPresenter();

    public abstract void showToastText(String text);

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setPresenter must assign presenter before this check. If it leaves it null, no view is
        // attached.
        setPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is closed so it does not outlive the fragment. Its field is cleared, so a
        // later showLoading builds a fresh one.
        closeDialog();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void showLoading() {
        // Without an activity there is no window to show a dialog in, so the call is dropped.
        if (getActivity() == null) {
            return;
        }
        // The dialog is built once and reused until closeDialog clears it.
        if (loadDialog == null) {
            loadDialog = new LoadDialog(getActivity());
            loadDialog.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
        }
        loadDialog.show();
    }

    @Override
    public void closeDialog() {
        if (loadDialog != null) {
            if (loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            loadDialog = null;
        }
    }

    @Override
    public void showToast(String msg) {
        if (getActivity() != null) {
            ToastUtil.showToastN(msg, getActivity());
        }
    }
}
