/*
 * Lists requests held as JSON objects, one row per request, showing the requester's avatar and
 * name, a city line, age, a sex marker and the date the request was added. Tapping a row opens
 * RequestInfoActivity with the request id and the user's nickname. Fields are read with optString,
 * so a missing key comes back as an empty string and the row still binds with that field blank.
 */
package com.eldero.sunred.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.RequestInfoActivity;
import com.eldero.sunred.utils.DateTimeUtil;
import com.eldero.sunred.utils.InfoUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.MyRecycleHolder> {
    Context mContext;
    ArrayList<JSONObject> list = new ArrayList<>();
    onRefreshData refresh;

    public RequestsAdapter(Context context, ArrayList<JSONObject> list, onRefreshData refresh) {
        this.mContext = context;
        this.list = list;
        this.refresh = refresh;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_request_list, parent, false);
        return new MyRecycleHolder(viewType, view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(MyRecycleHolder holder, int i) {
        final JSONObject object = list.get(i);
        final String id = object.optString("id");
        final String uid = object.optString("uid");
        final String user_nickname = object.optString("user_nickname");

        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, RequestInfoActivity.class).putExtra("id", id).putExtra("name", user_nickname));
            }
        });

        // Avatar and name are filled in by InfoUtils from the uid, not from fields of the row's
        // own object.
        InfoUtils.setUserInfo(mContext, uid, holder.avatar, holder.name, false);
        // The city is shown after a fixed label prefix.
        holder.city.setText("\u610f\u5411\u96c6\u4f53\u5730\u70b9\uff1a" + object.optString("city"));
        holder.sex.setText(object.optString("age"));
        // The sex view is selected for any value other than "1", including an empty or missing
        // field, so its selected state is what tells the two apart.
        holder.sex.setSelected(!"1".equals(object.optString("sex")));
        // add_time is formatted by DateTimeUtil into a year-month-day date.
        holder.time.setText(DateTimeUtil.parseToString(object.optString("add_time"), "yyyy-MM-dd"));
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        ImageView avatar;
        TextView name;
        TextView sex;
        TextView time;
        TextView city;
        TextView scale;

        public MyRecycleHolder(int viewType, View view) {
            super(view);
            getholder(viewType, view);
        }

        /**
         * Looks up the row's views by id; viewType is not read.
         */
        public void getholder(int viewType, View view) {
            itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
            avatar = (ImageView) view.findViewById(R.id.request_avatar);
            name = (TextView) view.findViewById(R.id.request_name);
            sex = (TextView) view.findViewById(R.id.request_sex);
            time = (TextView) view.findViewById(R.id.request_time);
            city = (TextView) view.findViewById(R.id.request_city);
        }
    }

    /**
     * Callback type that the constructor takes and stores in refresh.
     */
    public interface onRefreshData {
        void onRefreshData();
    }
}
