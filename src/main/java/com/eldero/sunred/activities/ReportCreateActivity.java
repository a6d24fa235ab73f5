/*
 * Lets the user file a report against another user, whose id comes from the launching intent's
 * "id" extra. On creation it asks the presenter for the list of report causes and lets the user
 * change the cause through a wheel popup, write a description, toggle a flag and attach photos in
 * a three-column grid. Submitting checks the input, then uploads local photos one at a time. Each
 * presenter upload callback stores the path-to-url mapping and runs upload again, until every
 * image has a url. The urls are then joined and the report is sent, and a successful report shows
 * an overlay panel whose button closes the screen.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.textwatcher.EmojiTextWatcher;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.ReportCreateContract;
import com.eldero.sunred.activities.presenter.ReportCreatePresenter;
import com.eldero.sunred.adapters.ImageEditAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.views.wheel.PopupListWheel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportCreateActivity extends BaseActivity<ReportCreatePresenter> implements ReportCreateContract.View, View.OnClickListener {


    @ViewInject(R.id.activity_ll)
    LinearLayout activity_ll;

    @ViewInject(R.id.titlebar_left)
    LinearLayout mTitlebarLeft;
    @ViewInject(R.id.titlebar_text)
    TextView mTitlebarText;

    @ViewInject(R.id.report_cause)
    TextView report_cause;
    @ViewInject(R.id.report_black)
    ImageView report_black;
    @ViewInject(R.id.report_des)
    EditText report_des;
    @ViewInject(R.id.report_photo)
    RecyclerView mreport_photo;
    /**
     * Shows remote urls (urls1) and local file paths (mImages1) in one grid; its delete callback
     * says which of the two lists the position belongs to.
     */
    private ImageEditAdapter mAdapter1;
    @ViewInject(R.id.report_submit)
    TextView report_submit;
    @ViewInject(R.id.report_overll)
    LinearLayout report_overll;
    @ViewInject(R.id.report_over)
    TextView report_over;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    /**
     * Cause objects from the server, kept in the same order as the wheel items, so a wheel
     * position indexes straight into this list.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    private ArrayList<String> urls1 = new ArrayList<>();
    private ArrayList<String> mImages1 = new ArrayList<>();
    private String userId = "";

    /**
     * Not cleared by submit, so a second submit does not upload again any image that already has a
     * url.
     */
    Map<String, String> pathToUrl = new HashMap<>();
    /**
     * Used only to number the progress toasts; submit resets it, so with three local images of
     * which the first is already mapped, the toasts read 1 and 2.
     */
    int count = 0;
    /**
     * cause holds the selected cause id; submit rejects it when it is "0".
     */
    private String cause = "", des = "";

    @Override
    protected void setPresenter() {
        presenter = ReportCreatePresenter.getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportc);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        userId = getIntent().getStringExtra("id");

        initView();
        initImage();
        presenter.getReportList();

    }

    private void initView() {
        mTitlebarText.setText("举报");

        mTitlebarLeft.setOnClickListener(this);
        activity_ll.setOnClickListener(this);

        report_cause.setOnClickListener(this);
        report_black.setOnClickListener(this);
        report_submit.setOnClickListener(this);
        report_over.setOnClickListener(this);
        report_des.addTextChangedListener(new EmojiTextWatcher(report_des));
        // The flag starts selected, so unless the user toggles it off, create sends is_black as
        // "1".
        report_black.setSelected(true);
    }

    private void initImage() {
        mAdapter1 = new ImageEditAdapter(this, urls1, mImages1, "");
        mreport_photo.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter1.setOnAdapterItemClickListener(new ImageEditAdapter.onAdapterItemClickListener() {
            @Override
            public void onItemDeleteClickListener(boolean isUrl, int position) {
                // position indexes into whichever list isUrl names, so removing from the wrong
                // list would drop a different image.
                if (isUrl) {
                    urls1.remove(position);
                } else {
                    mImages1.remove(position);
                }
                mAdapter1.notifyDataSetChanged();
            }

            @Override
            public void onItemAaddListener() {
                // Passes the current local selection and the number of remote images already
                // shown.
                CSPhotoActivity.openForImage(ReportCreateActivity.this, mImages1, urls1.size());
            }

            @Override
            public void onItemAvatarSelectListener(String picture) {

            }
        });
        mreport_photo.setAdapter(mAdapter1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 3001 is handled; the picker's static selectList replaces the local list
        // entirely and is then cleared, so the next opening does not start from a stale selection.
        if (resultCode == 3001) {
            mImages1.clear();
            mImages1.addAll(CSPhotoActivity.selectList);
            mAdapter1.notifyDataSetChanged();
            CSPhotoActivity.selectList.clear();
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, including a click on the background layout, which
        // dismisses it when the user taps outside the input.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.report_over:
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.report_cause:
                final ArrayList<String> array = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    array.add(list.get(i).optString("name"));
                }
                // The wheel items are rebuilt from list on each tap, so they reflect the latest
                // getReportListSuccess result; with an empty list the wheel has no items.
                PopupUtil.showWheelButtom(report_cause, array, new PopupListWheel.OnDoneListener() {
                    @Override
                    public void onDoing(int position, String item) {
                        JSONObject object = list.get(position);
                        cause = object.optString("id");
                        report_cause.setText(object.optString("name"));
                    }
                });
                break;
            case R.id.report_black:
                report_black.setSelected(!report_black.isSelected());
                break;
            case R.id.report_submit:
                submit();
                break;

        }
    }

    public void submit() {
        des = report_des.getText().toString().trim();
        if (TextUtils.isEmpty(des)) {
            showToast("请详细说明举报内容");
            return;
        }
        // Blocks submission when the cause label is blank or the chosen id is "0".
        if (TextUtils.isEmpty(report_cause.getText().toString().trim()) || "0".equals(cause)) {
            showToast(CsUtil.getString(R.string.coll_city_choose));
            return;
        }
        count = 0;
        upload();
    }

    // Uploads the next local image that has no remote url yet; once all are uploaded, submits the report
    public void upload() {
        // Returns after starting the first unmapped upload, so only one upload is in flight at a
        // time. Example with images A and B: the first call uploads A, uploadSuccess maps A and
        // calls upload again, which skips A and uploads B, and the third call finds nothing left
        // and calls create.
        for (int i = 0; i < mImages1.size(); i++) {
            String url = pathToUrl.get(mImages1.get(i));
            if (TextUtils.isEmpty(url)) {
                count++;
                showToastText("正在上传第" + count + "张");
                presenter.upload(mImages1.get(i));
                return;
            }
        }
        create();
    }

    @Override
    public void getReportListSuccess(JSONArray array) {
        list.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                // Only the first non-null object becomes the default, and only while no cause is
                // chosen yet; null entries are skipped so list positions still match the wheel.
                if (TextUtils.isEmpty(cause)) {
                    cause = object.optString("id");
                    report_cause.setText(object.optString("name"));

                }
                list.add(object);
            }
        }
    }

    @Override
    public void reportSuccess() {
        report_overll.setVisibility(View.VISIBLE);
    }

    @Override
    public void uploadSuccess(String path, String url) {
        // Records the result before calling upload again, so the loop skips this image and moves
        // on to the next unmapped one.
        pathToUrl.put(path, url);
        upload();
    }

    public void create() {
        // Builds a comma-joined list, remote urls first and then uploaded local images in order,
        // skipping empty ones so there is no leading or doubled comma; urls1 ["a"] with mapped
        // local urls "b" and "c" gives "a,b,c".
        String picture = "";
        for(int i = 0; i < urls1.size(); i++) {
            String url = urls1.get(i);
            if(!TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(picture)) {
                    picture = url;
                } else {
                    picture += "," + url;
                }
            }
        }
        for (int i = 0; i < mImages1.size(); i++) {
            String url = pathToUrl.get(mImages1.get(i));
            if (!TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(picture)) {
                    picture = url;
                } else {
                    picture += "," + url;
                }
            }
        }
        // The selected state of the flag toggle is sent as "1", otherwise "0".
        String is_black = "0";
        if (report_black.isSelected())
            is_black = "1";
        presenter.report(userId, cause, des, picture, is_black);
    }
}
