/*
 * Lists the districts of one city as text rows and highlights the row last tapped. The selected
 * index lives in the adapter: a tap stores the row's current position, rebinds all rows so only
 * that row takes the selected colour, and then passes the district's name and id to the listener.
 */
package com.eldero.hyphenate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldero.hyphenate.entity.CityBean;
import com.eldero.sunred.R;
import com.eldero.sunred.utils.CsUtil;

import java.util.List;

/**
 * The districts of one city, inside its expansion panel on the city picker. A tap marks the
 * district and reports its name and id.
 */
public class CityItemAdapter extends RecyclerView.Adapter<CityItemAdapter.CityItemHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, String vn, String vid);
    }

    private final Context context;
    private final List<CityBean.SonListBean> list;
    private ItemClickListener listener;
    /**
     * -1 means nothing is selected, so every row starts in the normal colour.
     */
    private int selected = -1;

    public CityItemAdapter(Context context, List<CityBean.SonListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CityItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityItemHolder(LayoutInflater.from(context).inflate(R.layout.ease_row_city, parent, false));
    }

    @Override
    public void onBindViewHolder(final CityItemHolder holder, int position) {
        final CityBean.SonListBean bean = list.get(position);
        holder.name.setText(bean.getName());
        // The colour is set on every bind, so a recycled row never keeps the highlight from an
        // earlier position.
        holder.name.setTextColor(CsUtil.getColor(position == selected ? R.color.main_button : R.color.main_dark));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read from the holder at click time, since the position given to
                // this bind can be out of date by then.
                selected = holder.getAdapterPosition();
                // A full refresh repaints the previously selected row back to the normal colour.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(view, bean.getName(), bean.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class CityItemHolder extends RecyclerView.ViewHolder {
        TextView name;

        CityItemHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.ease_city_name);
        }
    }
}
