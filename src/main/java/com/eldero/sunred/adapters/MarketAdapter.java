/*
 * Lists the child regions of a CityBean by name and lets the user pick one. The picked name is
 * kept in names, drawn in the highlight colour, and reported with its id to the
 * MarketItemClickListener. Selection is matched by name, so entries sharing a name are all
 * highlighted together.
 */
package com.eldero.sunred.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.hyphenate.entity.CityBean;
import com.eldero.sunred.R;

import java.util.ArrayList;

/**
 * 省市区Adapter
 */

public class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.MyRecycleHolder> {

    ArrayList<CityBean.SonListBean> list;
    Context context;

    public MarketAdapter(Activity mContext, ArrayList<CityBean.SonListBean> list) {
        this.context = mContext;
        this.list = list;
    }

    private MarketItemClickListener listener;

    public void setItemClickListener(MarketItemClickListener listener) {
        this.listener = listener;
    }

    public interface MarketItemClickListener {
        void onMarketItemClick(String name, String code);
    }

    @Override
    public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new MyRecycleHolder(type, LayoutInflater.from(context).inflate(R.layout.item_market_list, parent, false));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(MyRecycleHolder myRecycleHolder, int position) {
        CityBean.SonListBean sonListBean = list.get(position);
        String name = sonListBean.getName();
        myRecycleHolder.name.setText(name);
        // The colour is set on every bind in both branches because rows are recycled and may carry
        // an old highlight.
        if (names.equals(name)) {
            myRecycleHolder.name.setTextColor(context.getResources().getColor(R.color.holo_red_light));
        } else {
            myRecycleHolder.name.setTextColor(context.getResources().getColor(R.color.black_deep));
        }
        myRecycleHolder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the clicked row is recoloured here; a previously picked row keeps its
                // highlight until it is bound again. The listener is called unchecked, so it must
                // be set first.
                names = name;
                myRecycleHolder.name.setTextColor(context.getResources().getColor(R.color.holo_red_light));
                listener.onMarketItemClick(sonListBean.getName(), sonListBean.getId());
            }
        });

    }

    private String names = "";

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        int size = list.size();
        // An empty list clears the picked name, so a list loaded afterwards starts with nothing
        // highlighted.
        if (size == 0) names = "";
        return size;
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout itemClick;

        public MyRecycleHolder(int i, View parent) {
            super(parent);
            getholder(i, parent);
        }


        public void getholder(int i, View convertView) {
            name = convertView.findViewById(R.id.name);
            itemClick = convertView.findViewById(R.id.itemClick);
        }
    }
}
