/*
 * Builds a screen that creates a new group or, when a JSON "bean" extra is passed, edits an
 * existing one with its name, city, pictures and tags prefilled. The tag sections come from a JSON
 * array saved in shared preferences, and each tap updates a per-section id list kept in flowMap.
 * Submitting first validates the form. It then uploads local images one at a time through the
 * presenter, and each success callback triggers the next upload until none remain. Finally it
 * joins the picture URLs and tag ids into comma-separated strings and calls either createGroup or
 * editGroup.
 */
package com.eldero.sunred.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.textwatcher.EmojiTextWatcher;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.GroupCreateContract;
import com.eldero.sunred.activities.presenter.GroupCreatePresenter;
import com.eldero.sunred.adapters.ImageEditAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.FlowLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCreateActivity extends BaseActivity<GroupCreatePresenter> implements GroupCreateContract.View,
        View.OnClickListener {
    @ViewInject(R.id.titlebar_left)
    LinearLayout           mTitlebarLeft;
    @ViewInject(R.id.titlebar_text)
    TextView               mTitlebarText;
    @ViewInject(R.id.main_statuTop)
    View                   main_statuTop;
    @ViewInject(R.id.group_name)
    EditText               group_name;
    @ViewInject(R.id.group_city)
    TextView               group_city;
    @ViewInject(R.id.group_friend)
    TextView               group_friend;
    @ViewInject(R.id.activity_ll)
    LinearLayout           activity_ll;
    @ViewInject(R.id.group_photo)
    RecyclerView           mgroup_photo;
    @ViewInject(R.id.group_submit)
    TextView               group_submit;
    @ViewInject(R.id.group_mains)
    LinearLayout           group_mains;

    /**
     * The adapter shares urls1 (pictures already on the server) and mImages1 (local file paths),
     * so changes to either list show after notifyDataSetChanged.
     */
    private ImageEditAdapter mAdapter1;
    private ArrayList<String> urls1    = new ArrayList<>();
    private ArrayList<String> mImages1 = new ArrayList<>();
    /**
     * Maps each local path to its uploaded URL; a path with no entry still needs uploading, and
     * entries persist so a repeated submit skips files already sent.
     */
    Map<String, String>       pathToUrl = new HashMap<>();
    /**
     * Numbers the upload progress toast; submit resets it to 0.
     */
    int count = 0;

    /**
     * Tag ids from the edited group, used only to preselect tags when the sections are built.
     */
    private ArrayList<String> tagIds      = new ArrayList<>();
    private String            name        = "";
    /**
     * "0" means no city chosen, which submit rejects; the city chooser result replaces it with the
     * returned code.
     */
    private String            city        = "0";
    private String            uids        = "";
    /**
     * Section title to the ids selected in it; a section gets an entry only after one of its tags
     * has been selected.
     */
    Map<String, ArrayList<String>> flowMap = new HashMap<>();
    JSONObject          bean;

    @Override
    protected void setPresenter() {
        presenter = GroupCreatePresenter.getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupc);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        // The bean is parsed before the init calls because initView and initData branch on it; a
        // missing or malformed extra leaves it null, which means create mode.
        String json = getIntent().getStringExtra("bean");
        try {
            if (!TextUtils.isEmpty(json))
                bean = new JSONObject(json);
        } catch (JSONException e) {
        }

        // initData must run before initImage and initFlow, because it fills urls1 for the adapter
        // and tagIds for the preselection done in setFlow.
        initView();
        initData();
        initImage();
        initFlow();
    }

    private void initView() {
        if (bean != null)
            mTitlebarText.setText("编辑群组");
        else
            mTitlebarText.setText("创建群组");
        mTitlebarLeft.setOnClickListener(this);
        activity_ll.setOnClickListener(this);
        group_city.setOnClickListener(this);
        group_friend.setOnClickListener(this);
        group_submit.setOnClickListener(this);

        group_name.addTextChangedListener(new EmojiTextWatcher(group_name));
    }

    private void initFlow() {
        // The prefs value is expected to be an array of objects, each holding a "name" and a
        // "son_list" array of tags with "id" and "name".
        group_mains.removeAllViews();
        String bean = SharedpUtil.getString(KeyBean.use_group, "");
        if (!TextUtils.isEmpty(bean)) {
            try {
                JSONArray array = new JSONArray(bean);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject b = array.optJSONObject(i);
                    String     m = b.optString("name");
                    JSONArray  s = b.optJSONArray("son_list");
                    View v = View.inflate(this, R.layout.item_flow_create, null);
                    TextView   t1 = (TextView) v.findViewById(R.id.flow_title);
                    FlowLayout f1 = (FlowLayout) v.findViewById(R.id.flow_flow);
                    t1.setText(m);
                    // The section name becomes the FlowLayout tag, which setFlow reads back as its
                    // flowMap key.
                    f1.setTag(m);
                    setFlow(f1, s);
                    group_mains.addView(v);
                }
            } catch (JSONException e) {
            }
        }
    }

    private void initImage() {
        mAdapter1 = new ImageEditAdapter(this, urls1, mImages1, "");
        mgroup_photo.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter1.setOnAdapterItemClickListener(new ImageEditAdapter.onAdapterItemClickListener() {
            @Override
            public void onItemDeleteClickListener(boolean isUrl, int position) {
                // The adapter reports whether the deleted item is a server URL, so the position
                // indexes urls1 or mImages1 accordingly.
                if (isUrl) {
                    urls1.remove(position);
                } else {
                    mImages1.remove(position);
                }
                mAdapter1.notifyDataSetChanged();
            }

            @Override
            public void onItemAvatarSelectListener(String path) {

            }

            @Override
            public void onItemAaddListener() {
                // The picker receives the current local selection and the count of server pictures
                // already held.
                CSPhotoActivity.openForImage(GroupCreateActivity.this, mImages1, urls1.size());
            }
        });
        mgroup_photo.setAdapter(mAdapter1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by resultCode, not by requestCode.
        if (resultCode == 3001) {
            mImages1.clear();
            // The picker hands back its choice through a static list, which replaces the local
            // selection and is then cleared so the next pick starts empty.
            mImages1.addAll(CSPhotoActivity.selectList);
            mAdapter1.notifyDataSetChanged();
            CSPhotoActivity.selectList.clear();
        } else if (resultCode == 1235) {
            String ids = data.getStringExtra("ids");
            String names = data.getStringExtra("names");
            if (!TextUtils.isEmpty(ids)) {
                // The returned ids replace those already held, so the friends sent are the ones
                // named on screen.
                uids = ids;
            }
            group_friend.setText("选择好友   " + names);
        } else if (resultCode == 1237) {
            // The city code goes into city for submission, while the display name goes into the
            // view that submit also checks.
            String id = data.getStringExtra("code");
            String name = data.getStringExtra("city");
            city = id;
            group_city.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, so tapping activity_ll, which has no case below,
        // only dismisses the keyboard.
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.group_submit:
                submit();
                break;
            case R.id.group_city:
                startActivityForResult(new Intent(this, ChooseCityToActivity.class).putExtra("city", group_city.getText().toString().trim()), 1234);
                break;
            case R.id.group_friend:
                // The current uids are passed so the chooser can start from the friends already
                // picked.
                ChooseFriendActivity.open(this, uids, false, true);
                break;
        }
    }

    public void submit() {
        name = group_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(CsUtil.getString(R.string.coll_name_input));
            return;
        }
        // Both a shown city name and a non-"0" code are required.
        if (TextUtils.isEmpty(group_city.getText().toString().trim()) || "0".equals(city)) {
            showToast(CsUtil.getString(R.string.coll_city_choose));
            return;
        }
        if (urls1.size() + mImages1.size() < 1) {
            showToast("至少选择1张图片");
            return;
        }

        // Only sections present in flowMap are checked, so a section whose tags were all
        // deselected (an empty list) blocks submission.
        for (String ss : flowMap.keySet()) {
            ArrayList<String> ids = flowMap.get(ss);
            if (ids == null || ids.size() < 1) {
                showToast("每组至少选择一个标签");
                return;
            }
        }
        count = 0;
        upload();
    }

    // Uploads the next local image that has no URL yet; uploadSuccess calls back here until all are done
    public void upload() {
        // The scan restarts from the start on each call. With three new images, the calls upload
        // the first, second and third in turn, showing counts 1, 2 and 3, and the fourth call
        // finds none left and creates the group.
        for (int i = 0; i < mImages1.size(); i++) {
            if (TextUtils.isEmpty(pathToUrl.get(mImages1.get(i)))) {
                count++;
                showToastText("正在上传第" + count + "张");
                presenter.upload(mImages1.get(i));
                return;
            }
        }
        create();
    }

    @Override
    public void createGroupSuccess() {
        finish();
    }

    @Override
    public void uploadSuccess(String path, String url) {
        // Recording the URL before calling upload again is what moves the scan past this path.
        pathToUrl.put(path, url);
        upload();
    }

    private void initData() {
        if (bean == null)
            return;
        // A missing "pics" array is treated as empty, so no existing pictures are loaded.
        JSONArray array = bean.optJSONArray("pics");
        if (array == null)
            array = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            urls1.add(array.optString(i));
        }
        name = bean.optString("name");
        city = bean.optString("city");
        String tags_ids = bean.optString("tags_ids");
        if (!TextUtils.isEmpty(tags_ids)) {
            // Empty pieces from stray commas, such as in "3,,5", are skipped.
            String tags[] = tags_ids.split(",");
            for (int i = 0; i < tags.length; i++) {
                if (!TextUtils.isEmpty(tags[i]))
                    tagIds.add(tags[i]);
            }
        }
        group_name.setText(name);
        group_city.setText(bean.optString("city_text"));
    }

    public void create() {
        // The cover is the first non-empty URL, taking server pictures before uploaded ones. With
        // urls1 = [a] and uploads b and c, the cover is a and images becomes "a,b,c".
        String cover  = "";
        String images = "";
        for (int i = 0; i < urls1.size(); i++) {
            String url = urls1.get(i);
            if (!TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(cover)) {
                    cover = url;
                }
                if (TextUtils.isEmpty(images)) {
                    images = url;
                } else {
                    images += "," + url;
                }
            }
        }
        for (int i = 0; i < mImages1.size(); i++) {
            // Local paths with no uploaded URL are left out of the joined string.
            String url = pathToUrl.get(mImages1.get(i));
            if (!TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(cover)) {
                    cover = url;
                }
                if (TextUtils.isEmpty(images)) {
                    images = url;
                } else {
                    images += "," + url;
                }
            }
        }

        String tags = "";
        // Ids are joined across all sections in HashMap iteration order, so the order of sections
        // in the string is not fixed.
        for (String ss : flowMap.keySet()) {
            ArrayList<String> ids = flowMap.get(ss);
            for (int i = 0; i < ids.size(); i++) {
                if (TextUtils.isEmpty(tags)) {
                    tags = ids.get(i);
                } else {
                    tags += "," + ids.get(i);
                }
            }
        }
        // Existing pictures are sent without the server's upload prefix
        if (!TextUtils.isEmpty(images) && images.contains("http://upload-host.example/upload/")) {
            images = images.replace("http://upload-host.example/upload/", "");
        }
        // The edit call adds the group id from the bean; the other arguments match the create
        // call.
        if (bean != null)
            presenter.editGroup(bean.optString("group_id"), name, city, "", tags, uids, images, cover);
        else
            presenter.createGroup(name, city, "", tags, uids, images, cover);
    }

    public void setFlow(FlowLayout gallery, JSONArray flows) {
        gallery.removeAllViews();
        String title = (String) gallery.getTag();
        // One list per section is shared by all of that section's tag listeners and is stored as
        // that section's flowMap value, so every tap changes what submit and create read.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < flows.length(); i++) {
            JSONObject bean = flows.optJSONObject(i);
            final String id    = bean.optString("id");
            View         view  = View.inflate(this, R.layout.item_flow, null);
            final TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(bean.optString("name"));
            // Tags whose id is in tagIds start selected, which puts this section into flowMap at
            // build time.
            if (tagIds.contains(id)) {
                ids.add(id);
                textView.setSelected(true);
                textView.setTextColor(CsUtil.getColor(android.R.color.white));
                flowMap.put(title, ids);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ids.contains(id)) {
                        // Deselecting also drops the id from tagIds, so a later rebuild of the
                        // sections will not preselect it again.
                        if (tagIds.contains(id)) {
                            tagIds.remove(id);
                        }
                        ids.remove(id);
                        textView.setSelected(false);
                        textView.setTextColor(CsUtil.getColor(R.color.main_dark));
                    } else {
                        // The section with this exact title allows one tag and every other section
                        // allows three; for example, a fourth tap in a full section only shows a
                        // toast and changes nothing.
                        if ("文化".equals(title)) {
                            if (ids.size() >= 1) {
                                showToast("最多选择一个标签");
                                return;
                            }
                        } else {
                            if (ids.size() >= 3) {
                                showToast("最多选择三个标签");
                                return;
                            }
                        }
                        ids.add(id);
                        textView.setSelected(true);
                        textView.setTextColor(CsUtil.getColor(android.R.color.white));
                        flowMap.put(title, ids);
                    }
                }
            });
            gallery.addView(view);
        }
    }
}
