/*
 * Shows a list of JSON rows, each as either a heading row or a value row with max and min inputs,
 * chosen by the row's "ValuesInfo" flag. The caller passes the rows and a refresh callback to the
 * constructor, and can set a click listener later. Each value row gets a focus listener that
 * checks the max input against that row's bounds and shows a toast when the input is out of range.
 */
package com.eldero.sunred.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ValuesAdapter extends RecyclerView.Adapter<ValuesAdapter.MyRecycleHolder> {
    Context mContext;
    ArrayList<JSONObject> datas;
    onRefreshData refresh;
    OnAdapterClickListener listener;

    public ValuesAdapter(Context context, ArrayList<JSONObject> datas, onRefreshData refresh) {
        mContext = context;
        this.datas = datas;
        // A null list is replaced with an empty one, so getItemCount and binding never see null.
        if (datas == null)
            this.datas = new ArrayList<>();
        this.refresh = refresh;
    }

    @Override
    public ValuesAdapter.MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_values_list, parent, false);
        return new ValuesAdapter.MyRecycleHolder(viewType, view);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(final ValuesAdapter.MyRecycleHolder holder, int position) {
        // Holders are reused, so list_ge is set on every bind: hidden on the first row and shown
        // on all others.
        if (position == 0) {
            holder.list_ge.setVisibility(View.GONE);
        } else {
            holder.list_ge.setVisibility(View.VISIBLE);
        }
        JSONObject object = datas.get(position);
        // optBoolean reads a missing key as false, so rows without a true "ValuesInfo" use the
        // heading layout below.
        if (object.optBoolean("ValuesInfo")) {
            holder.list_titlell.setVisibility(View.GONE);
            holder.list_namell.setVisibility(View.VISIBLE);
            holder.list_name.setText(object.optString("subValueNm"));
            // Both inputs are cleared so a recycled holder does not keep text typed into another
            // row, and the bounds are shown as hints.
            holder.list_max.setText("");
            holder.list_min.setText("");
            holder.list_max.setHint(object.optString("maxValue"));
            holder.list_min.setHint(object.optString("minValue"));
            // optDouble gives NaN for a missing or non-numeric bound, and every comparison with
            // NaN is false, so that side never raises a toast.
            final double maxValue = object.optDouble("maxValue");
            final double minValue = object.optDouble("minValue");
            // Setting the listener replaces the one a recycled holder carried, so the check uses
            // this row's bounds.
            holder.list_max.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String word = holder.list_max.getText().toString();
                        if (!TextUtils.isEmpty(word)) {
                            // Text that fails to parse leaves d at 0, so with bounds 10 and 50 the
                            // input "abc" gives the "不能小于10.0" toast.
                            double d = 0;
                            try {
                                d = Double.parseDouble(word);
                            } catch (Exception e) {
                            }
                            // Example: with bounds 10 and 50, the input "60" passes the first test
                            // and fails the second, so "不能大于50.0" is shown; both messages print
                            // the bound as a double.
                            if (d < minValue) {
                                ToastUtil.showToastN("不能小于"+minValue, mContext);
                            }
                            if (d > maxValue) {
                                ToastUtil.showToastN("不能大于"+maxValue, mContext);
                            }
                        }
                    }
                }
            });
        } else {
            holder.list_namell.setVisibility(View.GONE);
            holder.list_titlell.setVisibility(View.VISIBLE);
            holder.list_title.setText(object.optString("mainValueNm"));
        }
    }

    public void setOnAdapterClickListener(OnAdapterClickListener listener) {
        this.listener = listener;
    }

    public interface onRefreshData {
        public void onRefreshData();
    }

    public interface OnAdapterClickListener {
        public void onAdatperClick(boolean isMax, String string);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Holds the views of one item_values_list row, whose layout has both the heading section and
     * the value section; binding decides which one is visible.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        View list_ge;
        LinearLayout list_titlell;
        TextView list_title;
        LinearLayout list_namell;
        TextView list_name;
        EditText list_min;
        EditText list_max;

        public MyRecycleHolder(int type, View view) {
            super(view);
            getholder(type, view);
        }

        public void getholder(int type, View view) {
            itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
            list_titlell = (LinearLayout) view.findViewById(R.id.list_titlell);
            list_ge = view.findViewById(R.id.list_ge);
            list_title = (TextView) view.findViewById(R.id.list_title);
            list_namell = (LinearLayout) view.findViewById(R.id.list_namell);
            list_name = (TextView) view.findViewById(R.id.list_name);
            list_min = (EditText) view.findViewById(R.id.list_min);
            list_max = (EditText) view.findViewById(R.id.list_max);
        }
    }
}
