/*
 * Lists teams from JSON objects, showing a cover image, name, city, a joined-versus-scale count
 * and a sex preference. The isMy flag, fixed at construction, decides the control on each row: in
 * that mode a colored status badge is shown and the button is hidden, otherwise the button shows
 * the hiring state and the badge is hidden. Tapping a row opens TeamInfoActivity with the team id
 * and name.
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
import com.eldero.sunred.activities.TeamInfoActivity;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.GlideUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class TeamsAdapter extends RecyclerView.Adapter<TeamsAdapter.MyRecycleHolder> {
    Context mContext;
    ArrayList<JSONObject> list = new ArrayList<>();
    onRefreshData refresh;
    /**
     * Chooses between the status badge and the hiring button, for every row alike.
     */
    boolean isMy;

    public TeamsAdapter(Context context, ArrayList<JSONObject> list, onRefreshData refresh, boolean isMy) {
        this.mContext = context;
        this.list = list;
        this.refresh = refresh;
        this.isMy = isMy;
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_teams_list, parent, false);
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
        final String name = object.optString("name");
        final String status = object.optString("status");

        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, TeamInfoActivity.class).putExtra("id", id).putExtra("name", name));
            }
        });

        GlideUtils.setRadius(object.optString("cover_img"), holder.avatar);
        holder.name.setText(name);
        holder.city.setText(object.optString("city"));
        // Shows a fixed prefix followed by join_num/scale. For example, join_num 3 and scale 10
        // give 3/10 after the prefix.
        holder.scale.setText("\u89c4\u6a21\uff1a" + object.optString("join_num") + "/" + object.optString("scale"));
        holder.type.setText(object.optString("sex_preference"));

        if (isMy) {
            // Status "1" and status "2" each get their own background and label. Any other value,
            // an empty one included, shows the third state.
            if ("1".equals(status)) {
                holder.status.setBackgroundResource(R.drawable.shape_button_status5);
                holder.status.setText("\u5df2\u901a\u8fc7");
            } else if ("2".equals(status)) {
                holder.status.setBackgroundResource(R.drawable.shape_button_red5);
                holder.status.setText("\u5df2\u62d2\u7edd");
            } else {
                holder.status.setBackgroundResource(R.drawable.shape_button_yellow5);
                holder.status.setText("\u5ba1\u6838\u4e2d");
            }
            // Both visibilities are set on every bind, because holders are recycled between rows
            // and would otherwise keep the previous row's state.
            holder.status.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.GONE);
        } else {
            // hiring_status "1" gives an unselected button in the main button color with the
            // teams_find text. Any other value gives a selected button with white teams_fill text.
            if ("1".equals(object.optString("hiring_status"))) {
                holder.button.setSelected(false);
                holder.button.setTextColor(CsUtil.getColor(R.color.main_button));
                holder.button.setText(CsUtil.getString(R.string.teams_find));
            } else {
                holder.button.setSelected(true);
                holder.button.setTextColor(CsUtil.getColor(android.R.color.white));
                holder.button.setText(CsUtil.getString(R.string.teams_fill));
            }
            holder.status.setVisibility(View.GONE);
            holder.button.setVisibility(View.VISIBLE);
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        ImageView avatar;
        TextView name;
        TextView city;
        TextView scale;
        TextView type;
        TextView status;
        TextView button;

        public MyRecycleHolder(int viewType, View view) {
            super(view);
            getholder(viewType, view);
        }

        /**
         * Looks up the row's views by id; viewType is not read.
         */
        public void getholder(int viewType, View view) {
            itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
            avatar = (ImageView) view.findViewById(R.id.teams_avatar);
            name = (TextView) view.findViewById(R.id.teams_name);
            city = (TextView) view.findViewById(R.id.teams_city);
            scale = (TextView) view.findViewById(R.id.teams_scale);
            type = (TextView) view.findViewById(R.id.teams_type);
            status = (TextView) view.findViewById(R.id.teams_status);
            button = (TextView) view.findViewById(R.id.teams_button);
        }
    }

    public interface onRefreshData {
        void onRefreshData();
    }
}
