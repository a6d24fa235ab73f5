/*
 * Shows news articles beneath a fixed header row. Position 0 always uses the header layout, whose
 * three entries each open WebActivity on a fixed article page titled from a string resource; every
 * other position i binds list item i - 1, so getItemCount reports one more than the list size.
 * Tapping an article opens its view_url in WebActivity under a detail title. All four click
 * handlers pass webview 1 together with the title and url extras.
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
import com.eldero.sunred.activities.WebActivity;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.DateTimeUtil;
import com.eldero.sunred.utils.GlideUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 资讯Adapter
 */

public class OldNewsAdapter extends RecyclerView.Adapter<OldNewsAdapter.MyRecycleHolder> {

    /**
     * Replaced by the constructor's list, so the adapter reads the caller's list itself rather
     * than a copy.
     */
    ArrayList<JSONObject> list = new ArrayList<>();
    onRefreshData refresh;
    Context mContext;

    public OldNewsAdapter(Context context, ArrayList<JSONObject> list, onRefreshData refresh) {
        this.mContext = context;
        this.list = list;
        this.refresh = refresh;
    }

    @Override
    public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Type 0 inflates the header and type 1 an article row; the holder looks up only the views
        // of its own type.
        if (i == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.old_top, parent, false);
            return new MyRecycleHolder(i, view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_news_list, parent, false);
            return new MyRecycleHolder(i, view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {//第一个显示 养老常识
            return 0;
        } else
            return 1;
    }

    @Override
    public void onBindViewHolder(MyRecycleHolder myRecycleHolder, int i) {
        // The header's titles and targets are all fixed, so nothing in this branch depends on list
        // data.
        if (i == 0) {
            myRecycleHolder.old_old.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext,
                            WebActivity.class).putExtra("webview", 1)
                            .putExtra("webviewtitle", CsUtil.getString(R.string.old_old))
                            .putExtra("webviewurl",
                                    "https://api.news-portal.example/h5/single_article/3.html")
                    );
                }
            });
            myRecycleHolder.old_about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext,
                            WebActivity.class).putExtra("webview", 1)
                            .putExtra("webviewtitle", CsUtil.getString(R.string.old_about))
                            .putExtra("webviewurl",
                                    "https://api.news-portal.example/h5/single_article/2.html")
                    );
                }
            });
            myRecycleHolder.old_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext,
                            WebActivity.class).putExtra("webview", 1)
                            .putExtra("webviewtitle", CsUtil.getString(R.string.old_user))
                            .putExtra("webviewurl",
                                    "https://api.news-portal.example/h5/single_article/4.html")
                    );
                }
            });

        } else {
            // Shifted by one because the header takes row 0; for example, row 3 shows list item 2.
            JSONObject jsonObject = list.get(i - 1);
            String id = jsonObject.optString("id");
            String title = jsonObject.optString("title");
            String description = jsonObject.optString("description");
            String upd_time = jsonObject.optString("upd_time");
            String url = jsonObject.optString("view_url");
            // url is captured on each bind, so a reused holder opens the article it currently
            // shows.
            myRecycleHolder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext,
                            WebActivity.class).putExtra("webview", 1)
                            .putExtra("webviewtitle", CsUtil.getString(R.string.old_detail))
                            .putExtra("webviewurl", url)
                    );
                }
            });
            // The cover image is loaded with rounded corners through GlideUtils.
            GlideUtils.setRadius(jsonObject.optString("cover_img"), myRecycleHolder.avatar);
            myRecycleHolder.title.setText(title);
            // upd_time is reformatted by DateTimeUtil.parseToString into year-month-day
            // hour:minute form.
            myRecycleHolder.time.setText(DateTimeUtil.parseToString(upd_time, "yyyy-MM-dd HH:mm"));
            myRecycleHolder.des.setText(description);
        }
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;//第一项为顶部入口
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Which fields are non-null depends on the view type: header holders have the three entry
     * views, and article holders have the row views.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        public MyRecycleHolder(int i, View parent) {
            super(parent);
            getholder(i, parent);
        }

        ImageView avatar;
        LinearLayout itemClick;
        TextView time, title, des, old_old, old_about, old_user;

        public void getholder(int i, View convertView) {
            if (i == 0) {
                old_old = convertView.findViewById(R.id.old_old);
                old_about = convertView.findViewById(R.id.old_about);
                old_user = convertView.findViewById(R.id.old_user);
            } else {
                itemClick = convertView.findViewById(R.id.itemClick);
                avatar = convertView.findViewById(R.id.news_avatar);
                title = convertView.findViewById(R.id.news_title);
                des = convertView.findViewById(R.id.news_des);
                time = convertView.findViewById(R.id.news_time);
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
