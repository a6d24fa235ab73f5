/*
 * Shows the detail page of one travel item passed in as an id and a JSON string extra. The JSON
 * fills the name, the price, an image banner with a page counter, and a sign-up button whose look
 * depends on the item's status, while a WebView loads the item's detail page. onCreate checks both
 * extras and then initView wires everything once. Inside the page, a tel: link asks for
 * confirmation before calling, and any other link stays in the same WebView. The add action passes
 * the same id and JSON on to the create screen when the user is logged in, and opens the login
 * screen otherwise.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.views.ImageBanner;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;
    @ViewInject(R.id.titlebar_line)
    TextView titlebar_line;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.travel_banner)
    ImageBanner travel_banner;
    @ViewInject(R.id.travel_count)
    TextView travel_count;
    @ViewInject(R.id.travel_name)
    TextView travel_name;
    @ViewInject(R.id.travel_price)
    TextView travel_price;
    @ViewInject(R.id.travel_webview)
    WebView travel_webview;

    @ViewInject(R.id.travel_addll)
    LinearLayout travel_addll;
    @ViewInject(R.id.travel_add)
    TextView travel_add;
    @ViewInject(R.id.travel_button)
    TextView travel_button;

    private String id;
    /**
     * Parsed from the "bean" extra in onCreate. It stays null when the extra is empty or is not
     * valid JSON, and in that case onCreate closes the screen before initView ever reads it.
     */
    private JSONObject bean;

    private int tranR = 0x00ed151f;
    private int tranW = 0x00ffffff;
    /**
     * The leading 00 byte is the alpha channel, so this colour makes the title bar background
     * fully transparent.
     */
    private int colorR = 0x00ed151f;    //标题背景色
    private int colorW = 0x00ffffff;   //标题字体颜色

    @Override
    protected void setPresenter() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travelinfo);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this,false);

        id = getIntent().getStringExtra("id");
        String jsonString = getIntent().getStringExtra("bean");
        try {
            if (!TextUtils.isEmpty(jsonString)) bean = new JSONObject(jsonString);
        } catch (JSONException e) {
        }
        // Both extras are required. An empty id, a missing bean string or a JSON parse error
        // (swallowed by the empty catch above) all end in finish(), and the return keeps initView
        // from running against a null bean.
        if (TextUtils.isEmpty(id) || bean == null) {
            finish();
            return;
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs once from onCreate, after the views are injected. Every value here is read with an opt*
     * getter, so a missing key gives an empty string or a null array instead of an exception.
     */
    private void initView() {
        titlebar_ll.setBackgroundColor(colorR);
        titlebar_text.setTextColor(colorW);
        titlebar_text.setVisibility(View.GONE);
        titlebar_line.setVisibility(View.GONE);
        titlebar_left.setOnClickListener(this);
        travel_add.setOnClickListener(this);

        String title = bean.optString("title");
        String detailUrl = bean.optString("detail_url");
        String price = bean.optString("price");
        String baomingStatus = bean.optString("baoming_status");

        // An empty value leaves the layout's own text in place instead of blanking it.
        if (!TextUtils.isEmpty(title)) travel_name.setText(title);
        if (!TextUtils.isEmpty(price)) travel_price.setText(price);

        // Only the exact string "1" chooses the outlined red request button and shows the add row.
        // Any other value falls to the yellow fill button with the add row hidden, and that
        // includes an absent key, for which optString gives "".
        if ("1".equals(baomingStatus)) {
            travel_button.setBackgroundResource(R.drawable.shape_kuang_red5);
            travel_button.setTextColor(CsUtil.getColor(R.color.main_button));
            travel_button.setText(CsUtil.getString(R.string.travel_request));

            travel_addll.setVisibility(View.VISIBLE);
        } else {
            travel_button.setBackgroundResource(R.drawable.shape_button_yellow5);
            travel_button.setTextColor(CsUtil.getColor(android.R.color.white));
            travel_button.setText(CsUtil.getString(R.string.travel_fill));

            travel_addll.setVisibility(View.GONE);
        }

        // Each picture object's "url" goes into banners, and a counter label goes into texts at
        // the same index; for three pictures the labels are "1/3", "2/3" and "3/3".
        JSONArray ja = bean.optJSONArray("pics");
        if (ja == null) ja = new JSONArray();
        ArrayList<String> banners = new ArrayList<>();
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            String url = jo.optString("url");
            banners.add(url);
            texts.add((i + 1) + "/" + ja.length());
        }
        travel_banner.setPoinstPosition(0);
        travel_banner.setOnItemClickListener(new ImageBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The listener captures banners, so a tap opens the image viewer over the same
                // list, starting at the tapped position.
                ClickImage.openForImage(TravelInfoActivity.this, banners, position, true);
            }
        });
        // With no pictures, a single local drawable is shown instead. travel_count then keeps its
        // layout text, because texts is empty.
        if (banners.size() > 0) {
            travel_count.setText(texts.get(0));
            travel_banner.setImagesUrl(banners);
            travel_banner.setTexts(travel_count, texts);
        } else {
            ArrayList<Integer> urls = new ArrayList<>();
            urls.add(R.drawable.shape_sanjiao5);
            travel_banner.setImages(urls);
        }
        travel_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        travel_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            // Returning true keeps every link inside this screen. A tel: link has its prefix
            // stripped and is dialled only after the user confirms the dialog. Every other URL is
            // loaded again into this same WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                CsUtil.e(url);
                if (url.startsWith("tel:")) {
                    String mobile = url.replace("tel:", "");
                    showAlertDialog(mobile, "呼叫", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startCall(mobile);
                        }
                    });
                } else {
                    travel_webview.loadUrl(url);
                }
                return true;
            }
        });

        // These settings are applied before the loadUrl call below, so the first page load already
        // has JavaScript, network images and pinch zoom. The on-screen zoom buttons are hidden, so
        // zooming works by gesture only.
        WebSettings settings = travel_webview.getSettings();
        settings.setDefaultTextEncodingName("utf-8");//设置默认为utf-8
        //启用JavaScript
        settings.setJavaScriptEnabled(true);
        //允许加载网络图片
        settings.setBlockNetworkImage(false);

        settings.setSupportZoom(true); //设置可以支持缩放
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // detail_url comes from the bean; when that key is absent, optString hands an empty string
        // to loadUrl.
        travel_webview.loadUrl(detailUrl);
    }

    @Override
    public void onClick(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        // The soft keyboard is hidden first on every click, using the status view's window token.
        switch (view.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.travel_add:
                // When logged in, the create screen gets the same id and the bean re-serialised
                // with toString(). Otherwise the login screen opens with request code 1234.
                if (KeyBean.getLoginState()) {
                    startActivity(new Intent(this, TravelCreateActivity.class)
                            .putExtra("id", id).putExtra("bean", bean.toString()));
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1234);
                }
                break;
        }
    }
}
