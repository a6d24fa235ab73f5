/*
 * Lets the user pick tags grouped by category, either during first setup or when editing tags
 * already chosen. onCreate reads the edit flag and the preselected ids from the Intent. initView
 * then builds one titled FlowLayout per group from the stored JSON, and setFlow fills each group
 * with clickable tags. Each group keeps its own list of chosen ids, registered in flowMap under
 * the group name, while names collects the chosen tag names across all groups. The bottom button
 * sends all ids through the presenter and closes on setInfoSuccess; in edit mode the title-bar
 * buttons return ids and names to the caller instead.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.TagContract;
import com.eldero.sunred.activities.presenter.TagPresenter;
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

/**
 * 选择标签
 */
public class ChooseTagActivity extends BaseActivity<TagPresenter> implements TagContract.View, View.OnClickListener {

    @ViewInject(R.id.choose_tags)
    LinearLayout choose_tags;
    @ViewInject(R.id.choose_button)
    TextView choose_button;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    /**
     * Read from the "isEdit" extra. True preselects the ids in tag_ids and makes the title-bar
     * buttons hand back a result; false shows the bottom submit button.
     */
    boolean isEdit = false;
    /**
     * Filled only in edit mode; setFlow marks a tag as selected when its id is in this list.
     */
    ArrayList<String> tag_ids = new ArrayList<>();//默认被选中的标签
    /**
     * Names of every selected tag across all groups, in the order they were selected; only read
     * when building the edit-mode result.
     */
    ArrayList<String> names = new ArrayList<>();
    /**
     * The key is the group name kept as the FlowLayout's view tag. The value is the same list
     * object that setFlow's click listeners edit, so removals show up here without another put. A
     * group whose tags were all deselected stays in the map with an empty list and adds nothing to
     * the joined ids.
     */
    Map<String, ArrayList<String>> flowMap = new HashMap<>();//标签map

    @Override
    protected void setPresenter() {
        presenter = TagPresenter.getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosetag);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        if (isEdit) {
            tag_ids.clear();
            String se = getIntent().getStringExtra("tag_ids");
            // A null or empty extra leaves tag_ids empty; otherwise "3,7" becomes ["3", "7"].
            if (!TextUtils.isEmpty(se)) {
                String[] split = se.split(",");
                for (int i = 0; i < split.length; i++) {
                    tag_ids.add(split[i]);
                }
            }
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titlebar_text.setText("选择标签");
        // In edit mode the right title-bar button saves. Otherwise it skips setup, and the bottom
        // button submits.
        if (isEdit) {
            titlebar_rightt.setText("保存");
        } else {
            choose_button.setVisibility(View.VISIBLE);
            titlebar_rightt.setText("跳过");
        }
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        choose_button.setOnClickListener(this);

        // Clears earlier group views so that building the groups again does not duplicate them.
        choose_tags.removeAllViews();

        // The stored value is a JSON array of groups, each with a name and a son_list array of
        // tags that carry id and name. When the value is missing or empty, no groups are built.
        String use_person = SharedpUtil.getString(KeyBean.use_person, "");
        if (!TextUtils.isEmpty(use_person))
            try {
                // A malformed string throws here and leaves the screen with no groups; the opt
                // reads below return empty or null instead of throwing.
                JSONArray array = new JSONArray(use_person);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    String name = object.optString("name");
                    JSONArray son_list = object.optJSONArray("son_list");
                    View haveTag_item = View.inflate(this, R.layout.item_flow_create, null);
                    TextView flow_title = (TextView) haveTag_item.findViewById(R.id.flow_title);
                    FlowLayout flow_flow = (FlowLayout) haveTag_item.findViewById(R.id.flow_flow);
                    flow_title.setText(name);
                    // The group name is stored as the view tag so that setFlow can read it back
                    // both as the flowMap key and to choose the selection limit.
                    flow_flow.setTag(name);
                    setFlow(flow_flow, son_list);
                    choose_tags.addView(haveTag_item);
                }
            } catch (JSONException e) {
            }

    }

    @Override
    public void setInfoSuccess() {
        finish();
    }

    /**
     * Builds one TextView per tag and wires its selection toggle. ids is this group's own
     * selection list, and every click listener of the group shares it.
     */
    public void setFlow(FlowLayout flow_flow, JSONArray flow_datas) {
        flow_flow.removeAllViews();
        String tag = (String) flow_flow.getTag();
        ArrayList<String> ids = new ArrayList<>();
        for (int j = 0; j < flow_datas.length(); j++) {
            JSONObject flow_data = flow_datas.optJSONObject(j);
            String id = flow_data.optString("id");
            String name = flow_data.optString("name");
            View flow_item = View.inflate(this, R.layout.item_flow, null);
            TextView textView = (TextView) flow_item.findViewById(R.id.textView);
            textView.setText(name);
            // Preselection happens only in edit mode; the group's ids list enters flowMap as soon
            // as one of its tags is selected.
            if (isEdit && tag_ids.contains(id)) {
                ids.add(id);
                names.add(name);
                textView.setSelected(true);
                textView.setTextColor(CsUtil.getColor(android.R.color.white));
                flowMap.put(tag, ids);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a selected tag deselects it and also drops its id from tag_ids.
                    if (ids.contains(id)) {
                        if (isEdit && tag_ids.contains(id)) {
                            tag_ids.remove(id);
                        }
                        ids.remove(id);
                        names.remove(name);
                        textView.setSelected(false);
                        textView.setTextColor(CsUtil.getColor(R.color.main_dark));
                    } else {
                        // The group named 文化 allows one tag and every other group allows three.
                        // For example, with three ids already in a group, a fourth click shows the
                        // toast and adds nothing.
                        if ("文化".equals(tag)) {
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
                        names.add(name);
                        textView.setSelected(true);
                        textView.setTextColor(CsUtil.getColor(android.R.color.white));
                        // Putting the same list again changes nothing; it only registers the group
                        // the first time any of its tags is picked.
                        flowMap.put(tag, ids);
                    }
                }
            });
            flow_flow.addView(flow_item);
        }

    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before handling any click, using the window token of the
        // status-bar spacer view.
        InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.choose_button:
                // Joins the ids of all groups with commas. For example, groups holding ["3","7"]
                // and ["12"] give "3,7,12" or "12,3,7", because HashMap key order is not the
                // display order. An empty selection sends "".
                String use_ids = "";
                for (String key : flowMap.keySet()) {
                    ArrayList<String> arrayList = flowMap.get(key);
                    for (int i = 0; i < arrayList.size(); i++) {
                        String sex_id = arrayList.get(i);
                        if (TextUtils.isEmpty(use_ids)) {
                            use_ids = sex_id;
                        } else
                            use_ids += "," + sex_id;
                    }
                }
                // setInfoSuccess finishes the screen once the presenter reports success.
                presenter.setInfo(use_ids);
                break;
            case R.id.titlebar_left:
            case R.id.titlebar_right:
                // Outside edit mode, both title-bar buttons just close the screen without sending
                // anything.
                if (isEdit) {
                    String use_ids2 = "";
                    for (String key : flowMap.keySet()) {
                        ArrayList<String> arrayList = flowMap.get(key);
                        for (int i = 0; i < arrayList.size(); i++) {
                            String sex_id = arrayList.get(i);
                            if (TextUtils.isEmpty(use_ids2)) {
                                use_ids2 = sex_id;
                            } else
                                use_ids2 += "," + sex_id;
                        }
                    }
                    String str_names = "";
                    for (int i = 0; i < names.size(); i++) {
                        if (TextUtils.isEmpty(str_names)) {
                            str_names = names.get(i);
                        } else
                            str_names += "," + names.get(i);
                    }
                    Intent intent = new Intent();
                    // The result carries the keys "tags_ids" and "names" with result code 1235.
                    // The back arrow and the save button both return it, so the caller gets the
                    // current choice either way.
                    intent.putExtra("tags_ids", use_ids2);
                    intent.putExtra("names", str_names);
                    setResult(1235, intent);
                }
                finish();
                break;
        }
    }
}
