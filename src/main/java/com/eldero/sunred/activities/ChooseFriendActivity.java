/*
 * Lets the user pick people and returns the chosen ids and display names to the calling screen. In
 * group mode the candidates come from the JSON id array passed in, minus the current user.
 * Otherwise the presenter loads the friend list and calls back getFriendSuccess, which fills two
 * collapsible sections. FriendAdapter turns positions into header or person rows and toggles
 * entries in selects and names on tap. The confirm button joins both lists with commas and hands
 * them back through setResult.
 */
package com.eldero.sunred.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.sunred.R;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.fragments.contract.ChatContract;
import com.eldero.sunred.fragments.presenter.ChatPresenter;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFriendActivity extends BaseActivity<ChatPresenter> implements ChatContract.View,
		View.OnClickListener {

	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.list_clear)
	TextView list_clear;
	@ViewInject(R.id.list_smart)
	SmartRefreshLayout list_smart;
	@ViewInject(R.id.list_empty)
	TextView list_empty;
	@ViewInject(R.id.list_recycler)
	RecyclerView list_recycler;

	/**
	 * isGroup picks the candidate source and the flat list layout. isCreate decides whether the
	 * passed ids start out selected or are hidden from the friend sections.
	 */
	private boolean isGroup = false, isCreate = false;
	/**
	 * ids holds the caller's JSON array text of user ids. my_id is read from SharedpUtil so the
	 * current user can be left out in group mode.
	 */
	private String my_id = "", ids = "";
	public ArrayList<String> teams = new ArrayList<>();
	public ArrayList<String> groups = new ArrayList<>();
	public ArrayList<String> singles = new ArrayList<>();
	public ArrayList<String> doubles = new ArrayList<>();

	/**
	 * selects holds chosen user ids; names gets a row's title text each time that row is selected
	 * by a tap.
	 */
	FriendAdapter adapter = new FriendAdapter();
	public ArrayList<String> selects = new ArrayList<>();
	public ArrayList<String> names = new ArrayList<>();
	/**
	 * Expanded state of the two friend sections; a collapsed section keeps its header row but
	 * drops its member rows from the count.
	 */
	boolean isOpen1 = true, isOpen2 = true;

	/**
	 * Starts the picker for a result with request code 1234; this overload sends no isCreate
	 * extra, so onCreate reads it as false.
	 */
	public static void open(Activity context, String ids, boolean isGroup) {
		Intent intent = new Intent(context, ChooseFriendActivity.class);
		intent.putExtra("ids", ids);
		intent.putExtra("isGroup", isGroup);
		context.startActivityForResult(intent, 1234);
	}

	public static void open(Activity context, String ids, boolean isGroup,
                            boolean isCreate) {
		Intent intent = new Intent(context, ChooseFriendActivity.class);
		intent.putExtra("ids", ids);
		intent.putExtra("isGroup", isGroup);
		intent.putExtra("isCreate", isCreate);
		context.startActivityForResult(intent, 1234);
	}

	/**
	 * Views are injected before any is used. The extras are read before initView because
	 * initView's titles depend on isGroup, and refresh runs last because it touches the adapter
	 * and the empty label.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		setStatuDark(this, false);
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		isCreate = getIntent().getBooleanExtra("isCreate", false);
		ids = getIntent().getStringExtra("ids");
		my_id = SharedpUtil.getString(KeyBean.id, "");
		initView();
		refresh();
	}

	@Override
	protected void setPresenter() {
		presenter = ChatPresenter.getPresenter();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sets the group or friend titles and empty texts, shows the confirm button, and attaches the
	 * adapter. Pull-to-refresh is on and load-more is off.
	 */
	private void initView() {
		if (isGroup) {
			titlebar_text.setText("成员列表");
			list_empty.setText("成员列表为空");
		} else {
			titlebar_text.setText("好友列表");
			list_empty.setText("好友列表为空");
		}
		list_clear.setText("确定");
		list_clear.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		list_clear.setOnClickListener(this);
		list_smart.setEnableHeaderTranslationContent(false);
		// Closes the refresh indicator right away, then reloads. In friend mode the list only
		// changes when getFriendSuccess arrives.
		list_smart.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				finishRefresh();
				refresh();
			}
		});
		list_smart.setEnableRefresh(true);
		list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				finishRefresh();
			}
		});
		list_smart.setEnableLoadmore(false);
		list_recycler.setLayoutManager(new LinearLayoutManager(this));
		list_recycler.setAdapter(adapter);
	}

	/**
	 * In group mode the list is rebuilt locally from ids, skipping entries equal to my_id. For
	 * example, ids "[\"3\",\"7\"]" with my_id "7" gives singles ["3"]. Otherwise it asks the
	 * presenter for friends.
	 */
	private void refresh() {
		if (isGroup) {
			singles.clear();
			try {
				// If ids fails to parse, the exception is swallowed and singles stays empty, so
				// the empty label shows.
				JSONArray array = new JSONArray(ids);
				for (int i = 0; i < array.length(); i++) {
					if (!my_id.equals(array.optString(i))) {
						singles.add(array.optString(i));
					}
				}
			} catch (JSONException e) {
			}
			if (singles.size() > 0) {
				list_empty.setVisibility(View.GONE);
			} else {
				list_empty.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		} else {
			presenter.getFriend();
		}
	}

	/**
	 * Copies the id fields of four server arrays into teams, groups, doubles and singles. A
	 * missing array counts as empty, and entries that are not objects are skipped.
	 */
	@Override
	public void getFriendSuccess(JSONObject data) {
		teams.clear();
		JSONArray array = data.optJSONArray("collectivity");
		if (array == null) {
			array = new JSONArray();
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jobj = array.optJSONObject(i);
			if (jobj != null) {
				teams.add(jobj.optString("id"));
			}
		}
		groups.clear();
		array = data.optJSONArray("group");
		if (array == null) {
			array = new JSONArray();
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jobj = array.optJSONObject(i);
			if (jobj != null) {
				groups.add(jobj.optString("id"));
			}
		}
		doubles.clear();
		array = data.optJSONArray("both_friends");
		if (array == null) {
			array = new JSONArray();
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jobj = array.optJSONObject(i);
			if (jobj != null) {
				doubles.add(jobj.optString("id"));
			}
		}
		singles.clear();
		array = data.optJSONArray("single_friends");
		if (array == null) {
			array = new JSONArray();
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jobj = array.optJSONObject(i);
			if (jobj != null) {
				singles.add(jobj.optString("id"));
			}
		}
		// Walks the caller's ids. With isCreate they join selects once each; without it they are
		// taken out of doubles and singles. Removing by value drops only the first matching copy.
		String id = "";
		try {
			JSONArray jarr = new JSONArray(ids);
			for (int i = 0; i < jarr.length(); i++) {
				id = jarr.optString(i);
				if (isCreate) {// 如果是创建就加进已选人群
					if (!selects.contains(id)) {
						selects.add(id);
					}
				} else {// 否则将好友列表里面的已有好友筛选掉
					if (doubles.contains(id)) {
						doubles.remove(id);
					}
					if (singles.contains(id)) {
						singles.remove(id);
					}
				}
			}
		} catch (JSONException e) {
		}
		// Only the two friend sections decide whether the empty label shows; teams and groups are
		// not counted.
		if (doubles.size() + singles.size() > 0) {
			list_empty.setVisibility(View.GONE);
		} else {
			list_empty.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(
						main_statuTop.getWindowToken(),
						0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.list_clear:
            // With nothing selected the screen closes without setResult, so the caller gets the
            // default result. Otherwise selects ["12","15"] becomes ids "12,15", and names are
            // joined the same way.
            if (selects.size() > 0) {
                String id = "", name = "";
                for (int i = 0; i < selects.size(); i++) {
                    if (TextUtils.isEmpty(id)) {
                        id = selects.get(i);
                    } else {
                        id += "," + selects.get(i);
                    }
                }
                for (int i = 0; i < names.size(); i++) {
                    if (TextUtils.isEmpty(name)) {
                        name = names.get(i);
                    } else {
                        name += "," + names.get(i);
                    }
                }
                // Result code 1235 carries both joined strings under the "ids" and "names" extras.
                setResult(1235, new Intent().putExtra("ids", id).putExtra("names", name));
            }
            finish();
			break;
		}
	}

	/**
	 * 完成刷新和加载的监听
	 */
	public void finishRefresh() {
		// Each indicator is stopped only if it is active, and list_smart is checked because this
		// can run as the screen closes.
		if (list_smart != null) {
			if (list_smart.isRefreshing()) {
				list_smart.finishRefresh();
			}
			if (list_smart.isLoading()) {
				list_smart.finishLoadmore();
			}
		}
	}

	/**
	 * 好友列表
	 */
	public class FriendAdapter extends
			RecyclerView.Adapter<FriendAdapter.FriendHolder> {

		/**
		 * Every row uses the same item_friend_title layout; headers and person rows differ only in
		 * how onBindViewHolder fills them.
		 */
		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public FriendHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_friend_title, parent, false);
			return new FriendHolder(viewType, view);
		}

		/**
		 * Friend mode always has two header rows plus the members of each open section. For
		 * example, 3 doubles and 2 singles with both open give 2+3+2 = 7; with doubles collapsed
		 * they give 2+2 = 4.
		 */
		@Override
		public int getItemCount() {
			if (isGroup) {
				return singles.size();
			} else {
				int last = 2;
				if (isOpen1) {
					last += doubles.size();
				}
				if (isOpen2) {
					last += singles.size();
				}
				return last;
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void onBindViewHolder(
				final FriendHolder holder, final int position) {
			// Rows are recycled, so the header look (white background, bold title) is reset first.
			// Person branches then switch to the pressed-color background and a normal title.
			holder.itemClick.setBackground(getResources().getDrawable(
					R.color.main_white));
			holder.friend_title.setTypeface(Typeface.DEFAULT,
					Typeface.BOLD);
			if (isGroup) {
				holder.friend_miss.setVisibility(View.GONE);
				holder.friend_choose.setVisibility(View.GONE);
				holder.friend_check.setVisibility(View.VISIBLE);
				holder.itemClick.setBackground(getResources().getDrawable(
						R.color.main_press));
				holder.friend_title.setTypeface(Typeface.DEFAULT,
						Typeface.NORMAL);
				// Group mode maps position straight onto singles, with no header rows.
				final String id = singles.get(position);
				if (selects.contains(id)) {
					holder.friend_check.setSelected(true);
				} else {
					holder.friend_check.setSelected(false);
				}
				InfoUtils.setUserInfo(ChooseFriendActivity.this, id,
						holder.friend_icon, holder.friend_title, true);
				holder.itemClick.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selects.contains(id)) {
							selects.remove(id);
							names.remove(holder.friend_title.getText().toString());
						} else {
							selects.add(id);
							names.add(holder.friend_title.getText().toString());
						}
						notifyDataSetChanged();
					}
				});
			} else {
				holder.friend_miss.setVisibility(View.GONE);
				holder.friend_choose.setVisibility(View.GONE);
				holder.friend_check.setVisibility(View.GONE);
				// index is the number of visible double rows, 0 when that section is collapsed.
				// The singles header then sits at position index+1.
				int index = 0;
				if (isOpen1) {
					index = doubles.size();
				}
				if (position == 0) {
					GlideUtils.setRadius(R.mipmap.friend_double,
							holder.friend_icon);
					holder.friend_title.setText(R.string.friend_table4);
					holder.friend_choose.setSelected(isOpen1);
					holder.friend_choose.setVisibility(View.VISIBLE);
				} else if (isOpen1) {
					// This branch handles positions 1..index, which map to doubles[position-1].
					// With 3 doubles, positions 1–3 give doubles[0..2], and position 4 is the
					// singles header.
					if (index > position - 1) {
						holder.friend_check.setVisibility(View.VISIBLE);
						holder.itemClick.setBackground(getResources()
								.getDrawable(R.color.main_press));
						holder.friend_title.setTypeface(Typeface.DEFAULT,
								Typeface.NORMAL);
						final String id = doubles.get(
								position - 1);
						if (selects.contains(id)) {
							holder.friend_check.setSelected(true);
						} else {
							holder.friend_check.setSelected(false);
						}
						InfoUtils.setUserInfo(ChooseFriendActivity.this, id,
								holder.friend_icon, holder.friend_title, true);
					} else if (position - index == 1) {
						GlideUtils.setRadius(R.mipmap.friend_single,
								holder.friend_icon);
						holder.friend_title.setText(R.string.friend_table5);
						holder.friend_choose.setSelected(isOpen2);
						holder.friend_choose.setVisibility(View.VISIBLE);
					} else {
						holder.friend_check.setVisibility(View.VISIBLE);
						holder.itemClick.setBackground(getResources()
								.getDrawable(R.color.main_press));
						holder.friend_title.setTypeface(Typeface.DEFAULT,
								Typeface.NORMAL);
						// Single rows start after both headers and the visible doubles. With index
						// 3, position 5 gives singles[5-3-2] = singles[0].
						final String id = singles.get(
								position - index - 2);
						if (selects.contains(id)) {
							holder.friend_check.setSelected(true);
						} else {
							holder.friend_check.setSelected(false);
						}
						InfoUtils.setUserInfo(ChooseFriendActivity.this, id,
								holder.friend_icon, holder.friend_title, true);
					}
				} else if (position - index == 1) {
					GlideUtils.setRadius(R.mipmap.friend_single,
							holder.friend_icon);
					holder.friend_title.setText(R.string.friend_table5);
					holder.friend_choose.setSelected(isOpen2);
					holder.friend_choose.setVisibility(View.VISIBLE);
				} else {
					holder.friend_check.setVisibility(View.VISIBLE);
					holder.itemClick.setBackground(getResources().getDrawable(
							R.color.main_press));
					holder.friend_title.setTypeface(Typeface.DEFAULT,
							Typeface.NORMAL);
					// With doubles collapsed, index is 0, so position 1 is the singles header and
					// position 2 gives singles[0].
					final String id = singles.get(position
							- index - 2);
					if (selects.contains(id)) {
						holder.friend_check.setSelected(true);
					} else {
						holder.friend_check.setSelected(false);
					}
					InfoUtils.setUserInfo(ChooseFriendActivity.this, id,
							holder.friend_icon, holder.friend_title, true);
				}
				// The click handler keeps this bind's position and index. Each click ends in
				// notifyDataSetChanged, which rebinds every row, so the kept values match the
				// layout again.
				final int finalIndex = index;
				holder.itemClick.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Header taps flip a section's open flag, which changes getItemCount.
						// Person taps add or remove the id in selects and the title text in names.
						if (position == 0) {
							isOpen1 = !isOpen1;
						} else if (isOpen1) {
							if (finalIndex > position - 1) {
								String id = doubles.get(
										position - 1);
								if (selects.contains(id)) {
									selects.remove(id);
									names.remove(holder.friend_title.getText().toString());
								} else {
									selects.add(id);
									names.add(holder.friend_title.getText().toString());
								}
							} else if (position - finalIndex == 1) {
								isOpen2 = !isOpen2;
							} else {
								String id = singles.get(
										position - finalIndex
												- 2);
								if (selects.contains(id)) {
									selects.remove(id);
									names.remove(holder.friend_title.getText().toString());
								} else {
									selects.add(id);
									names.add(holder.friend_title.getText().toString());
								}
							}
						} else if (position - finalIndex == 1) {
							isOpen2 = !isOpen2;
						} else {
							String id = singles.get(
									position - finalIndex - 2);
							if (selects.contains(id)) {
								selects.remove(id);
								names.remove(holder.friend_title.getText().toString());
							} else {
								selects.add(id);
								names.add(holder.friend_title.getText().toString());
							}
						}
						// A full refresh is needed because toggling a section shifts every later
						// position.
						notifyDataSetChanged();
					}
				});
			}
		}

		/**
		 * Looks up the row's child views once per holder so binding does not search the layout
		 * again.
		 */
		public class FriendHolder extends RecyclerView.ViewHolder {
			LinearLayout itemClick;
			ImageView friend_miss, friend_icon, friend_check;
			TextView friend_point, friend_title, friend_choose;

			public FriendHolder(int viewType, View itemView) {
				super(itemView);
				getholder(viewType, itemView);
			}

			public void getholder(int viewType, View view) {
				itemClick = view.findViewById(R.id.itemClick);
				friend_miss = view.findViewById(R.id.friend_miss);
				friend_icon = view.findViewById(R.id.friend_icon);
				friend_point = view.findViewById(R.id.friend_point);
				friend_title = view.findViewById(R.id.friend_title);
				friend_choose = view.findViewById(R.id.friend_choose);
				friend_check = view.findViewById(R.id.friend_check);
			}
		}
	}

	/**
	 * Holds the views of a row built from travel_* ids; on construction it hides the button view
	 * and shows the top view.
	 */
	public class MyRecycleHolder extends RecyclerView.ViewHolder {
		LinearLayout itemClick;
		ImageView avatar;
		TextView button, name, price, top, delete, pay;
		LinearLayout bottom;

		public MyRecycleHolder(int viewType, View itemView) {
			super(itemView);
			getholder(viewType, itemView);
		}

		public void getholder(int viewType, View view) {
			itemClick = view.findViewById(R.id.itemClick);
			avatar = view.findViewById(R.id.travel_avatar);
			button = view.findViewById(R.id.travel_button);
			name = view.findViewById(R.id.travel_name);
			price = view.findViewById(R.id.travel_price);
			top = view.findViewById(R.id.travel_top);
			bottom = view.findViewById(R.id.travel_bottom);
			delete = view.findViewById(R.id.travel_delete);
			pay = view.findViewById(R.id.travel_pay);
			button.setVisibility(View.GONE);
			top.setVisibility(View.VISIBLE);
		}
	}
}
