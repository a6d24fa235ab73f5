/*
 * Lists CityBean entries by name and keeps one selected entry, which is drawn in red. Each tap is
 * reported with the entry's name, id and child list. The selection is stored as the tapped name
 * and position. Binding compares each row's name with the stored name, and a tap refreshes the
 * previously tapped row before it updates the state and restyles the tapped row directly.
 */
package com.eldero.sunred.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.hyphenate.entity.CityBean;
import com.eldero.sunred.R;

import java.util.ArrayList;

public class VillaageAdapter extends RecyclerView.Adapter<VillaageAdapter.MyRecycleHolder> {

    Context context;
    ArrayList<CityBean> list;
    /**
     * Position of the last tapped row, used only to refresh that row on the next tap; it is 0
     * before any tap.
     */
    private int positions = 0;
    /**
     * Name of the selected entry. Because it starts empty, no named row is highlighted until the
     * first tap, and every row with the selected name is highlighted.
     */
    private String names = "";

    public VillaageAdapter(Activity context, ArrayList<CityBean> list) {
        this.context = context;
        this.list = list;

    }

    private ItemClickListener listener;

    /**
     * Must be set before any row is tapped, because the click handler calls it directly.
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;

    }


    @Override
    public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_village_list, parent, false);
        return new MyRecycleHolder(type, view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final MyRecycleHolder holder, final int position) {
        final CityBean bean = this.list.get(position);
        final String name = bean.getName();
        final ArrayList<CityBean.SonListBean> itemList = bean.getSon_list();
        holder.name.setText(name);
        // The selected row turns red and shows its forward image unless its name is "不限". Rows
        // that are not selected are reset to black with the image hidden.
        if (names.equals(name)) {
            if (!name.equals("不限")) {
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
            holder.name.setTextColor(context.getResources().getColor(R.color.holo_red_light));
        } else {
            holder.image.setVisibility(View.GONE);
            holder.name.setTextColor(context.getResources().getColor(R.color.black_deep));
        }
        holder.itemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rebind scheduled here runs after names is changed below, so the old row no
                // longer matches and loses its highlight.
                notifyItemChanged(positions);
                positions = position;
                names = name;
                listener.onItemClick(bean.getName(), bean.getId(), itemList);
                holder.name.setTextColor(context.getResources().getColor(R.color.holo_red_light));
                // On a tap, the image depends on the child list being non-empty, so getSon_list
                // must not return null.
                if (itemList.size() != 0) {
                    holder.image.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;
        LinearLayout itemClick;


        public MyRecycleHolder(int type, View view) {
            super(view);
            getholder(type, view);
        }

        public void getholder(int type, View view) {
            name = (TextView) view.findViewById(R.id.name);
            image = (ImageView) view.findViewById(R.id.forward);
            itemClick = (LinearLayout) view.findViewById(R.id.itemClick);

        }

    }

    public interface ItemClickListener {
        void onItemClick(String cityName, String id, ArrayList<CityBean.SonListBean> itemList);
    }
}
