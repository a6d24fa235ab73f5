/*
 * Lists rental listings held as JSONObjects, optionally preceded by a banner row. When isAdvert is
 * set, position 0 is a banner fed from a JSON array cached in SharedpUtil under
 * KeyBean.advert_old, and every later position maps to list index position - 1; getItemViewType,
 * getItemCount and onBindViewHolder all apply this same offset. Tapping a listing opens
 * LiveInfoActivity with its id and title, and tapping a banner picture opens WebActivity with the
 * url stored at that index of the cached array.
 */
package com.eldero.sunred.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.LiveInfoActivity;
import com.eldero.sunred.activities.WebActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.ImageBanner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房源Adapter
 */

public class LivesAdapter extends RecyclerView.Adapter<LivesAdapter.MyRecycleHolder> {

    ArrayList<JSONObject> list;
    onRefreshData refresh;
    Context mContext;
    /**
     * When true the list is one row longer and row 0 is the banner.
     */
    boolean isAdvert;

    public LivesAdapter(Context context, ArrayList<JSONObject> list, onRefreshData refresh, boolean isAdvert) {
        this.mContext = context;
        this.list = list;
        this.refresh = refresh;
        this.isAdvert = isAdvert;
    }

    @Override
    public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int i) {
        // View type 0 inflates the banner layout and any other type the listing layout;
        // MyRecycleHolder looks up only its own type's views, so the other type's fields stay
        // null.
        if (i == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_banner_list, parent, false);
            return new MyRecycleHolder(i, view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_live_list, parent, false);
            return new MyRecycleHolder(i, view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdvert && position == 0)
            return 0;
        else return 1;
    }

    @Override
    public void onBindViewHolder(MyRecycleHolder myRecycleHolder, int position) {
        if (isAdvert && position == 0) {
            // The banner starts hidden and is shown only once at least one picture is found, so a
            // missing cache entry or unparsable JSON leaves it hidden.
            myRecycleHolder.image.setVisibility(View.GONE);
            String str = SharedpUtil.getString(KeyBean.advert_old, "");
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONArray array = new JSONArray(str);
                    ArrayList<String> urls = new ArrayList<>();
                    // Only entries that parse as objects contribute a picture, in array order.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject optJSONObject = array.optJSONObject(i);
                        if (optJSONObject != null) {
                            String pic = optJSONObject.optString("pic");
                            String url = optJSONObject.optString("url");
                            urls.add(pic);
                        }
                    }
                    if (urls.size() > 0) {
                        // Resets the indicator to the first picture before loading the new set of
                        // urls.
                        myRecycleHolder.image.setPoinstPosition(0);
                        myRecycleHolder.image.setImagesUrl(urls);
                        myRecycleHolder.image.setVisibility(View.VISIBLE);
                    }
                    myRecycleHolder.image.setOnItemClickListener(new ImageBanner.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The tapped index is checked against the cached array's length before
                            // its url is opened in WebActivity under a fixed title.
                            if (array.length() > position) {
                                mContext.startActivity(new Intent(mContext, WebActivity.class)
                                        .putExtra("webview", 1)
                                        .putExtra("webviewtitle", "详情")
                                        .putExtra("webviewurl", array.optJSONObject(position).optString("url")));
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }
        } else {
            if (isAdvert)
                position = position - 1;//因为position=0的时候是广告  所以要从1-元素个数
            JSONObject jsonObject = list.get(position);
            String id = jsonObject.optString("id");
            String title = jsonObject.optString("title");
            String rent_type_text = jsonObject.optString("rent_type_text");
            String room_type_text = jsonObject.optString("room_type_text");
            String sex_preference_text = jsonObject.optString("sex_preference_text");//性别要求
            String rent_money = jsonObject.optString("rent_money");
            String real_money = jsonObject.optString("real_money");
            // Drops the .00 part of the price: "1500.00" splits into "1500", while "1500.50"
            // contains no ".00" and is shown unchanged.
            if (real_money.contains(".00")) {
                real_money = real_money.split("\\.00")[0];
            }
            // id and title are captured on each bind, so a reused holder opens the listing it
            // currently shows.
            myRecycleHolder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, LiveInfoActivity.class)
                            .putExtra("id", id)
                            .putExtra("name", title)
                    );
                }
            });
            GlideUtils.setRadius(jsonObject.optString("cover_img"), myRecycleHolder.avatar);
            myRecycleHolder.title.setText(title);
            myRecycleHolder.des.setText(jsonObject.optString("city_text"));
            myRecycleHolder.price.setText(real_money + "元/月");
            // Tags are reset on every bind because holders are reused, and each is shown again
            // only when its text is non-empty. The third tag uses INVISIBLE instead of GONE, so it
            // keeps its space when empty.
            myRecycleHolder.tag1.setVisibility(View.GONE);
            myRecycleHolder.tag2.setVisibility(View.GONE);
            myRecycleHolder.tag3.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(rent_type_text)) {
                myRecycleHolder.tag1.setText(rent_type_text);
                myRecycleHolder.tag1.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(room_type_text)) {
                myRecycleHolder.tag2.setText(room_type_text);
                myRecycleHolder.tag2.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(sex_preference_text)) {
                myRecycleHolder.tag3.setText(sex_preference_text);
                myRecycleHolder.tag3.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (isAdvert)
            return list.size() + 1;//因为首页开始会显示广告图
        else
            return list.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * For type 0 only the banner view is filled; for type 1 only the listing views are, depending
     * on the type passed from onCreateViewHolder.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        public MyRecycleHolder(int i, View parent) {
            super(parent);
            getholder(i, parent);
        }

        ImageBanner image;
        ImageView avatar;
        LinearLayout itemClick;
        TextView title, des, price, tag1, tag2, tag3;

        public void getholder(int i, View convertView) {
            if (i == 0) {
                image = convertView.findViewById(R.id.live_image);
            } else {
                itemClick = convertView.findViewById(R.id.itemClick);
                avatar = convertView.findViewById(R.id.live_avatar);
                title = convertView.findViewById(R.id.live_title);
                des = convertView.findViewById(R.id.live_des);
                tag1 = convertView.findViewById(R.id.live_tag1);
                tag2 = convertView.findViewById(R.id.live_tag2);
                tag3 = convertView.findViewById(R.id.live_tag3);
                price = convertView.findViewById(R.id.live_price);
            }
        }
    }

    /**
     * Callback supplied through the constructor and kept in refresh.
     */
    public interface onRefreshData {
        void onRefreshData();
    }
}
