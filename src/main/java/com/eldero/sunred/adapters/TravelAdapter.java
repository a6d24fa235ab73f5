/*
 * Lists travel offers from JSON objects, showing a cover image, title, price and a sign-up button.
 * Tapping a row opens TravelInfoActivity, passing the id and the whole JSON object serialized as a
 * string under the bean extra. The button's selected state and text follow the baoming_status
 * field.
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
import com.eldero.sunred.activities.TravelInfoActivity;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.GlideUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class TravelAdapter extends RecyclerView.Adapter<TravelAdapter.MyRecycleHolder> {
    Context mContext;
    ArrayList<JSONObject> list = new ArrayList<>();
    onRefreshData refresh;

    public TravelAdapter(Context context, ArrayList<JSONObject> list, onRefreshData refresh) {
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_travel_list, parent, false);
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
        final String title = object.optString("title");

        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The object is passed as its toString JSON text, so the receiving screen has to
                // parse it back into an object.
                mContext.startActivity(new Intent(mContext, TravelInfoActivity.class).putExtra("id", id).putExtra("bean", object.toString()));
            }
        });

        GlideUtils.setRadius(object.optString("cover_img"), holder.avatar);
        holder.name.setText(title);
        holder.price.setText(object.optString("price"));

        // baoming_status "1" selects the button and shows travel_request; any other value, empty
        // included, unselects it and shows travel_fill. The text color is white in both cases, so
        // only the selected state and the text differ.
        if ("1".equals(object.optString("baoming_status"))) {
            holder.button.setSelected(true);
            holder.button.setTextColor(CsUtil.getColor(android.R.color.white));
            holder.button.setText(CsUtil.getString(R.string.travel_request));
        } else {
            holder.button.setSelected(false);
            holder.button.setTextColor(CsUtil.getColor(android.R.color.white));
            holder.button.setText(CsUtil.getString(R.string.travel_fill));
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        ImageView avatar;
        TextView name;
        TextView price;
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
            avatar = (ImageView) view.findViewById(R.id.travel_avatar);
            button = (TextView) view.findViewById(R.id.travel_button);
            name = (TextView) view.findViewById(R.id.travel_name);
            price = (TextView) view.findViewById(R.id.travel_price);
        }
    }

    public interface onRefreshData {
        void onRefreshData();
    }
}
