/*
 * Shows a paged list of orders under two tabs. The flag isLeft picks which tab's orders the
 * presenter fetches and how each row is drawn. Pull-to-refresh, tab switches and successful
 * deletes all go back to page 1 through refresh(), while load-more raises page before asking the
 * presenter. Results come back through getOrderListSuccess, which replaces the list on page 1,
 * appends on later pages, keeps only entries whose type is "1" and then notifies the inner
 * adapter. The adapter binds each JSON order into MyRecycleHolder and sends taps to the detail,
 * payment or delete-confirmation flows with that row's order_id.
 */
package com.eldero.sunred.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.eldero.sunred.activities.contract.OrderContract;
import com.eldero.sunred.activities.presenter.OrderPresenter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.GlideUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity<OrderPresenter> implements View.OnClickListener, OrderContract.View {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.chat_1)
    TextView chat_1;
    @ViewInject(R.id.chat_line1)
    TextView chat_line1;

    @ViewInject(R.id.chat_2)
    TextView chat_2;
    @ViewInject(R.id.chat_line2)
    TextView chat_line2;
    @ViewInject(R.id.list_recycler)
    RecyclerView list_recycler;

    @ViewInject(R.id.list_smart)
    SmartRefreshLayout list_smart;
    @ViewInject(R.id.list_empty)
    TextView list_empty;

    /**
     * Selects the active tab: true for the first (chat_1), false for the second. List requests,
     * row binding and the extras passed to the detail screen all read it.
     */
    boolean isLeft = true;

    /**
     * Orders currently shown. The adapter reads this list directly, so each change here is
     * followed by notifyDataSetChanged in getOrderListSuccess.
     */
    private ArrayList<JSONObject> list = new ArrayList<>();
    /**
     * 1-based page of the last request. getOrderListSuccess compares it with 1 to choose between
     * replacing and appending.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(OrderActivity.this, true);
        String order_id = getIntent().getStringExtra("order_id");
        initView();
        // Starts a refresh on the layout that initView has set up, so initView must run first for
        // the refresh listener to be in place.
        list_smart.autoRefresh();
    }

    @Override
    protected void setPresenter() {
        presenter = OrderPresenter.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {

        titlebar_left.setOnClickListener(this);
        // Tab taps are ignored when that tab is already selected, so tapping it again neither
        // restyles nor reloads.
        chat_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLeft) {
                    isLeft = true;
                    showView();
                }
            }
        });
        chat_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLeft) {
                    isLeft = false;
                    showView();
                }
            }
        });

        list_smart.setEnableHeaderTranslationContent(false);
        list_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The indicator is closed at once; the request then runs without a spinner and its
                // result arrives later through getOrderListSuccess.
                finishRefresh();
                refresh();
            }
        });
        list_smart.setEnableRefresh(true);
        list_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                finishRefresh();
                // Page is raised before the request so getOrderListSuccess sees a value above 1
                // and appends. For example, after page 1 a load-more asks for page 2 of the same
                // tab.
                page++;
                presenter.getOrderList(isLeft, page);
            }
        });
        // Load-more stays off until a response reports is_end_page as false.
        list_smart.setEnableLoadmore(false);
        list_recycler.setLayoutManager(new LinearLayoutManager(this));
        list_recycler.setAdapter(adapter);


    }

    /**
     * Resets both tab labels to the normal size, dark colour and hidden underline. It then
     * enlarges, recolours and underlines only the selected tab and reloads page 1 for it.
     */
    private void showView() {
        chat_1.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_bigsize)));
        chat_2.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_bigsize)));
        chat_1.setTextColor(CsUtil.getColor(R.color.main_dark));
        chat_2.setTextColor(CsUtil.getColor(R.color.main_dark));
        chat_line1.setVisibility(View.INVISIBLE);
        chat_line2.setVisibility(View.INVISIBLE);
        if (isLeft) {
            chat_1.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_moresize)));
            chat_1.setTextColor(CsUtil.getColor(R.color.main_button));
            chat_line1.setVisibility(View.VISIBLE);
        } else {
            chat_2.setTextSize(CsUtil.px2sp(CsUtil.getDimension(R.dimen.item_moresize)));
            chat_2.setTextColor(CsUtil.getColor(R.color.main_button));
            chat_line2.setVisibility(View.VISIBLE);
        }
        refresh();
    }

    /**
     * Restarts paging at 1 for the current tab; because page is 1, the success callback clears the
     * list before adding rows.
     */
    private void refresh() {
        page = 1;
        presenter.getOrderList(isLeft, page);
    }

    OrderAdapter adapter = new OrderAdapter();

    public class OrderAdapter extends RecyclerView.Adapter<MyRecycleHolder> {


        @NonNull
        @Override
        public MyRecycleHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_travel_list, viewGroup, false);
            return new MyRecycleHolder(i, view);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull MyRecycleHolder myHolder, int position) {
            // Listeners capture this row's order_id, so a recycled holder gets new listeners on
            // every bind.
            JSONObject obj = list.get(position);
            String typeId = obj.optString("id");
            String order_id = obj.optString("order_id");
            myHolder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderActivity.this, OrderInfoActivity.class);
                    // CLEAR_TOP reuses an OrderInfoActivity already in the task and closes the
                    // activities above it, instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("order_id", order_id);
                    // The detail screen uses isLeft to choose between the pay-button layout and
                    // the payment-info layout.
                    intent.putExtra("isLeft", isLeft);
                    startActivity(intent);
                }
            });

            myHolder.top.setText("订单号：" + order_id);
            // goods_data supplies the product title, cover image and price shown in the row.
            JSONObject data = obj.optJSONObject("goods_data");
            String title = data.optString("title");

            GlideUtils.setRadius(data.optString("cover_img"), myHolder.avatar);
            myHolder.name.setText(title);
            myHolder.price.setText(data.optString("price"));
            // The pay button appears only on rows of the first tab.
            if (isLeft) {
                myHolder.pay.setVisibility(View.VISIBLE);
            } else {
                myHolder.pay.setVisibility(View.GONE);
            }
            myHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deletion runs only after the user confirms; the list then reloads from
                    // deleteSuccess.
                    showYesNo("温馨提示", "确定删除此订单？", "确定", new OnDialogClickListener() {
                        @Override
                        public void onDialogClick(boolean ifYes) {
                            if (ifYes) {

                                presenter.delete(order_id);
                            }
                        }
                    });
                }
            });

            myHolder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OrderActivity.this, OrderPayActivity.class).putExtra("order_id", order_id));
                }
            });
        }

    }

    /**
     * Holds the views of one travel-item row. getholder looks them up once and fixes their
     * visibility: travel_button hidden, order header and bottom bar shown.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        ImageView avatar;
        TextView name;
        TextView price;
        TextView button;
        TextView top;
        TextView delete;
        TextView pay;
        LinearLayout bottom;

        public MyRecycleHolder(int i, View view) {
            super(view);
            getholder(i, view);
        }

        public void getholder(int i, View view) {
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
            bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles one page of results. is_end_page decides whether load-more stays enabled, and page 1
     * replaces the list while later pages append. Only orders whose type is "1" are kept, so a
     * page can add fewer rows than the server sent, or none. Example: on page 2, three items of
     * types 1, 2 and 1 append two rows.
     */
    @Override
    public void getOrderListSuccess(JSONObject data) {
        JSONArray array = data.optJSONArray("list");
        list_smart.setEnableLoadmore(!data.optBoolean("is_end_page"));
        if (page == 1) {
            list.clear();
        }
        // If the response has no list array, nothing is added; on page 1 the list was still
        // cleared, so the empty label appears.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                String payStatu = obj.optString("type");
                if ("1".equals(payStatu)) {
                    list.add(obj);
                }
            }
        }
        // The empty label depends on the whole accumulated list, not just this page.
        if (list.size() > 0) {
            list_empty.setVisibility(View.GONE);
        } else {
            list_empty.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void deleteSuccess() {
        // After any delete, reloads page 1 of the current tab and drops any later pages already
        // loaded.
        refresh();
    }

    @Override
    public void getOrderDetailSuccess(JSONObject data) {

    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before handling any click. Only the back area is handled, and it
        // closes the screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//显示和隐藏输入法的方法
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0); //隐藏输入法
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

    /**
     * 刷新完成
     */
    public void finishRefresh() {
        // Returns early if the layout is not yet injected. Otherwise it closes whichever
        // indicator, refresh or load-more, is active.
        if (list_smart == null) {
            return;
        }
        if (list_smart.isRefreshing()) {
            list_smart.finishRefresh();
        }
        if (list_smart.isLoading()) {
            list_smart.finishLoadmore();
        }
    }
}
