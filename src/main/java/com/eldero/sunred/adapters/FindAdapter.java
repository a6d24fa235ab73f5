/*
 * Shows a list of users, each one a JSONObject, as tappable rows in a RecyclerView. Each bind
 * reads the id, nickname, age and sex fields. It hands the avatar and name views to
 * InfoUtils.setUserInfo, writes the age into the sex view and uses the view's selected state to
 * show the sex. Tapping a row opens UserInfoActivity with that user's id and nickname.
 */
package com.eldero.sunred.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.UserInfoActivity;
import com.eldero.sunred.utils.InfoUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class FindAdapter extends RecyclerView.Adapter<FindAdapter.MyRecycleHolder> {

    onRefreshData refresh;
    ArrayList<JSONObject> list;
    Activity activity;

    /**
     * Keeps the caller's list object itself, so getItemCount and binding see whatever the caller
     * later adds or removes once a notify call is made.
     */
    public FindAdapter(Activity activity, ArrayList<JSONObject> list, onRefreshData refresh) {
        this.activity = activity;
        this.list = list;
        this.refresh = refresh;
    }


    @Override
    public MyRecycleHolder onCreateViewHolder(ViewGroup group, int position) {
        View belowlayout = LayoutInflater.from(activity).inflate(
                R.layout.item_find_list, group, false);
        MyRecycleHolder sh = new MyRecycleHolder(position, belowlayout);
        return sh;
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, sex;
        LinearLayout itemClick;

        public MyRecycleHolder(int viewType, View belowlayout) {

            super(belowlayout);
            getholder(viewType, belowlayout);
        }

        public void getholder(int viewType, View belowlayout) {
            itemClick = (LinearLayout) belowlayout.findViewById(R.id.itemClick);
            avatar = (ImageView) belowlayout.findViewById(R.id.find_avatar);
            name = (TextView) belowlayout.findViewById(R.id.find_name);
            sex = (TextView) belowlayout.findViewById(R.id.find_sex);

        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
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
    public void onBindViewHolder(final MyRecycleHolder holder, int position) {
        JSONObject object = list.get(position);
        // optString returns an empty string for a missing key, so a row with no id or nickname
        // still binds without throwing.
        final String id = object.optString("id");

        final String name = object.optString("user_nickname");
        final String age = object.optString("age");
        final String sex = object.optString("sex");

        // The listener is replaced on every bind, so a recycled row opens the user it currently
        // shows rather than the one it first held.
        holder.itemClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UserInfoActivity.open(activity, id, name);
            }
        });

        InfoUtils.setUserInfo(activity,id, holder.avatar, holder.name, false);
        // The sex view shows the age as text, and its selected state encodes the sex: "1" gives
        // not selected, while any other value, including a missing one, gives selected.
        holder.sex.setText(age);
        if ("1".equals(sex)) {
            holder.sex.setSelected(false);
        } else {
            holder.sex.setSelected(true);
        }

    }

    /**
     * Callback the owning screen supplies so it can be asked to reload the list.
     */
    public interface onRefreshData {
        public void onRefreshData();
    }
}
