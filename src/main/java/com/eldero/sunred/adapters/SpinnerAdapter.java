/*
 * Spinner adapter over BaseBean items that shows each item's name, with an optional drawable next
 * to the text. getView inflates a fresh item_sanjiao_text layout on every call instead of reusing
 * the view it is given, and shows the item_sanjiao view only at position 0. getItem returns null
 * and getItemId returns 0 for every position, so callers have to go by position.
 */
package com.eldero.sunred.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.beans.BaseBean;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.views.SanJiaoNone;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {
    Context context;
    ArrayList<BaseBean> objects;

    public SpinnerAdapter(Context context, ArrayList<BaseBean> objects) {
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View inflate = View.inflate(context, R.layout.item_sanjiao_text, null);
        SanJiaoNone item_sanjiao = (SanJiaoNone) inflate.findViewById(R.id.item_sanjiao);
        TextView item_text = (TextView) inflate.findViewById(R.id.item_text);
        if (i == 0) {
            item_sanjiao.setVisibility(View.VISIBLE);
        } else {
            item_sanjiao.setVisibility(View.GONE);
        }
        BaseBean baseBean = objects.get(i);
        item_text.setText(baseBean.name);
        // A res of 0 means no drawable. Any other value is handed to GlideUtils together with the
        // text view and the argument 3.
        if (baseBean.res != 0) {
            GlideUtils.setDrawableEvery(baseBean.res, item_text, 3);
        }
        return inflate;
    }
}
