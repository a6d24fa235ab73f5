package com.eldero.sunred.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.OkUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.HttpUrl;

/**
 * Shows a web page under the title bar. Extras: webviewtitle (title text) and webviewurl (the
 * page, its scheme and host taken from the sunred.api setting as OkUtil does); every caller also
 * passes webview = 1, the url mode, which is the only mode.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.web_webview)
    WebView web_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();
    }

    @Override
    protected void setPresenter() {
    }

    private void initView() {
        titlebar_text.setText(getIntent().getStringExtra("webviewtitle"));
        titlebar_left.setOnClickListener(this);

        WebSettings settings = web_webview.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on, but the on-screen zoom buttons are not drawn.
        settings.setDisplayZoomControls(false);
        web_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A tel: link asks first and then opens the dialer; other links stay in this page.
                if (url.startsWith("tel:")) {
                    // Every "tel:" in the link is removed, so "tel:12345" gives "12345" for both
                    // the dialog and the call.
                    String mobile = url.replace("tel:", "");
                    showAlertDialog(mobile, "呼叫", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startCall(mobile);
                        }
                    });
                } else {
                    webView.loadUrl(url);
                }
                // Returning true for every link keeps the WebView from loading it on its own; the
                // else branch loads it in this view instead.
                return true;
            }
        });
        String url = getIntent().getStringExtra("webviewurl");
        CsUtil.e("webviewurl:" + url);
        // An address that isn't a web address is loaded as it is given.
        if (url != null && HttpUrl.parse(url) != null) {
            // HttpUrl.parse returns null for anything but http and https, so only those are
            // rebuilt through OkUtil.toUrl.
            url = OkUtil.toUrl(url).toString();
        }
        web_webview.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }
}
