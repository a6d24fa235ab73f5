/*
 * Searches the user's contacts and groups locally. onCreate asks the presenter for the lists, and
 * getFriendSuccess caches four categories (collectivity, group, both_friends, single_friends) in
 * the *Data lists. The title-bar search button, or a pull-down, runs refresh, which filters each
 * category by its "name" field into the matching result list. The results are shown by a
 * SearchAdapter that is created on the first search. Tapping a result opens TalkActivity for that
 * session, and a text watcher shows the clear button only while the search box has text.
 */
package com.eldero.sunred.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.cs.textwatcher.EmojiTextWatcher;
import com.eldero.sunred.R;
import com.eldero.sunred.adapters.SearchAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.fragments.contract.ChatContract;
import com.eldero.sunred.fragments.presenter.ChatPresenter;
import com.eldero.sunred.utils.CsUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity<ChatPresenter> implements ChatContract.View, View.OnClickListener{
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left) 
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_right)
	LinearLayout list_search;
	@ViewInject(R.id.list_smart)
	SmartRefreshLayout list_smart;
	@ViewInject(R.id.list_edit) 
	EditText list_edit;
	@ViewInject(R.id.list_clear)
	ImageView list_clear;
	@ViewInject(R.id.list_recycler) 
	RecyclerView list_recycler;
	SearchAdapter adapter;

	/**
	 * Full source lists, rebuilt by getFriendSuccess. refresh only reads them, so a search made
	 * before the presenter answers matches nothing.
	 */
	public  ArrayList<JSONObject> teamData = new ArrayList<>();//群组
	public  ArrayList<JSONObject> groupData = new ArrayList<>();//群
	public  ArrayList<JSONObject> singleData = new ArrayList<>();//单向好友
	public  ArrayList<JSONObject> doubleData = new ArrayList<>();//双向好友

	/**
	 * Filtered results. The adapter is built from these same list instances, so refresh clears and
	 * refills them in place before calling notifyDataSetChanged.
	 */
	protected  ArrayList<JSONObject> teams = new ArrayList<>();
	protected  ArrayList<JSONObject> groups = new ArrayList<>();
	protected  ArrayList<JSONObject> singles = new ArrayList<>();
	protected  ArrayList<JSONObject> doubles = new ArrayList<>();

	
	@Override
	protected void setPresenter() { 
		presenter = ChatPresenter.getPresenter();
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this, false);
		initView();
		// Results arrive asynchronously in getFriendSuccess. Later searches use whatever lists
		// have arrived by then.
		presenter.getFriend();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void initView() {
		titlebar_left.setOnClickListener(this); 
		list_clear.setOnClickListener(this);
		list_search.setOnClickListener(this);
		
		list_smart.setEnableHeaderTranslationContent(false);
		list_smart.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Filtering is local and synchronous, so the pull indicator is ended at once
				// before the list is re-filtered.
				finishRefresh();
				refresh();
			}
		});
		list_smart.setEnableRefresh(true);
		list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				// Load-more is turned off below, so this only clears any loading indicator that
				// might remain.
				finishRefresh();
			}
		});
		list_smart.setEnableLoadmore(false);
		list_recycler.setLayoutManager(new LinearLayoutManager(this)); 
		
		list_edit.addTextChangedListener(new AvatarTextWatcher(list_edit));
	}
	
	/**
	 * Each missing array key becomes an empty array, and non-object entries are skipped. For
	 * example, [{...}, 5, {...}] adds two entries. A search already on screen is not re-run; the
	 * new data only applies to the next search.
	 */
	@Override
	public void getFriendSuccess(JSONObject result) {
		teamData.clear();
		JSONArray collectivity = result.optJSONArray("collectivity");
		if (collectivity == null) {
			collectivity = new JSONArray();
		}
		JSONObject object;
		for (int i = 0; i < collectivity.length(); i++) {
			object = collectivity.optJSONObject(i);
			if (object != null) {
				teamData.add(object);
			}
		}
		groupData.clear();
		JSONArray groupArray = result.optJSONArray("group");
		if (groupArray == null) {
			groupArray = new JSONArray();
		}
		for (int i = 0; i < groupArray.length(); i++) {
			object = groupArray.optJSONObject(i);
			if (object != null) {
				groupData.add(object);
			}
		}
		doubleData.clear();
		JSONArray doubleArray = result.optJSONArray("both_friends");
		if (doubleArray == null) {
			doubleArray = new JSONArray();
		}
		for (int i = 0; i < doubleArray.length(); i++) {
			object = doubleArray.optJSONObject(i);
			if (object != null) {
				doubleData.add(object);
			}
		}
		singleData.clear();
		JSONArray singleArray = result.optJSONArray("single_friends");
		if (singleArray == null) {
			singleArray = new JSONArray();
		}
		for (int i = 0; i < singleArray.length(); i++) {
			object = singleArray.optJSONObject(i);
			if (object != null) {
				singleData.add(object);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every click, including the back button, before the click is
		// handled.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);     
		imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_right:
			refresh();
			break;
		case R.id.list_clear:
			list_edit.setText("");
			list_clear.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * The view may already be null if this runs after teardown. Each indicator is finished only if
	 * it is active.
	 */
	public void finishRefresh() {
		if (null != list_smart) {
			if (list_smart.isRefreshing()) {
				list_smart.finishRefresh();
			}
			if (list_smart.isLoading()) {
				list_smart.finishLoadmore();
			}
		}
	}
	
	/**
	 * A query that is empty or only whitespace shows a hint toast and leaves the previous results
	 * unchanged. Matching is a case-sensitive substring test on "name", so "li" matches "Ali" but
	 * not "LI". An entry with no name yields "" and never matches a non-empty query.
	 */
	private void refresh() {
		String str = list_edit.getText().toString().trim();
		if (TextUtils.isEmpty(str)) {
			showToast(CsUtil.getString(R.string.search));
			return;
		}
		teams.clear();
		for (int i = 0; i < teamData.size(); i++) {
			JSONObject member = teamData.get(i);
			if (member.optString("name").contains(str)) {
				teams.add(member);
			}
		}
		groups.clear();
		for (int i = 0; i < groupData.size(); i++) {
			JSONObject member = groupData.get(i);
			if (member.optString("name").contains(str)) {
				groups.add(member);
			}
		}
		doubles.clear();
		for (int i = 0; i < doubleData.size(); i++) {
			JSONObject member = doubleData.get(i);
			if (member.optString("name").contains(str)) {
				doubles.add(member);
			}
		}
		singles.clear();
		for (int i = 0; i < singleData.size(); i++) {
			JSONObject member = singleData.get(i);
			if (member.optString("name").contains(str)) {
				singles.add(member);
			}
		}
		// The adapter is made only once. Its refresh callback re-runs this method with the text
		// currently in the box.
		if (adapter == null) {
			adapter = new SearchAdapter(this, teams,groups,singles,doubles, new SearchAdapter.onRefreshData() {
				
				@Override
				public void onRefreshData() {
					refresh();
					
				}
			});
			adapter.setOnAdapterClickListener(new SearchAdapter.OnAdapterClickListener() {
				 
				@Override
				public void onAdatperClick(boolean isgroup,String sessionId) {
					Intent intent = new Intent(SearchActivity.this, TalkActivity.class);
					// chatType 2 opens a group chat and 1 a one-to-one chat. The session id is
					// passed under the "userId" key in both cases.
					if(isgroup){
						intent.putExtra("chatType", 2);
					}else{
						intent.putExtra("chatType", 1);
					}
					intent.putExtra("userId", sessionId);
					startActivityForResult(intent, 0);
				}
			});
			list_recycler.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * super.afterTextChanged runs first so the EmojiTextWatcher handling happens before the clear
	 * button's visibility is updated.
	 */
	public class AvatarTextWatcher extends EmojiTextWatcher {
		public AvatarTextWatcher(EditText editText) {
			super(editText);
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			if (s.length() > 0) {
				list_clear.setVisibility(View.VISIBLE);
			} else {
				list_clear.setVisibility(View.GONE);
			}
		}
	}
}
