/*
 * Lists workers from JSON rows and, when isAdvert is set, adds an advert banner as an extra first
 * row. View type 0 is the banner and type 1 is a worker row; view creation, the holder and binding
 * all branch on that split. When the banner is present, worker rows read the list shifted down by
 * one. Banner images come from a JSON array saved in shared preferences, and tapping a banner
 * image or a worker row opens another activity.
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
import com.eldero.sunred.activities.WebActivity;
import com.eldero.sunred.activities.WorkerInfoActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.InfoUtils;
import com.eldero.sunred.utils.SharedpUtil;
import com.eldero.sunred.views.ImageBanner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkersAdapter extends RecyclerView.Adapter<WorkersAdapter.MyRecycleHolder> {
    Context mContext;
    ArrayList<JSONObject> list;
    onRefreshData refresh;
    boolean isAdvert = false;

    public WorkersAdapter(Context context, ArrayList<JSONObject> list, onRefreshData refresh, boolean isAdvert) {
        mContext = context;
        this.list = list;
        this.refresh = refresh;
        this.isAdvert = isAdvert;
    }

    @Override
    public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_banner_list, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_worker_list, parent, false);
        }
        return new MyRecycleHolder(viewType, view);
    }

    @Override
    public int getItemCount() {
        // The banner adds one row: 5 workers give 6 rows with the banner and 5 without it.
        if (isAdvert) {
            return list.size() + 1;
        }
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdvert && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(MyRecycleHolder holder, int position) {
        if (isAdvert && position == 0) {
            // The banner reads the saved advert array, not the adapter's list. An empty or missing
            // string leaves the banner view as it is.
            String image_json = SharedpUtil.getString(KeyBean.advert_worker, "");
            if (!TextUtils.isEmpty(image_json)) {
                try {
                    final JSONArray array = new JSONArray(image_json);
                    ArrayList<String> images = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Entries that are not objects are skipped; every other entry adds its
                        // "pic" to the image list.
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            String mpic = object.optString("pic");
                            object.optString("url");
                            images.add(mpic);
                        }
                    }
                    // The banner is made visible only when at least one image was found; otherwise
                    // its visibility stays as the layout set it.
                    if (images.size() > 0) {
                        holder.image.setPoinstPosition(0);
                        holder.image.setImagesUrl(images);
                        holder.image.setVisibility(View.VISIBLE);
                    }
                    holder.image.setOnItemClickListener(new ImageBanner.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The tapped index is checked against the array length before that
                            // entry's "url" is opened in WebActivity.
                            if (array.length() > position) {
                                mContext.startActivity(new Intent(mContext, WebActivity.class)
                                        .putExtra("webview", 1).putExtra("webviewtitle", "详情")
                                        .putExtra("webviewurl", array.optJSONObject(position).optString("url")));
                            }
                        }
                    });
                } catch (JSONException e) {

                }
            }
        } else {
            int item_position = position;
            if (isAdvert) {
                // Example: with the banner, adapter position 3 reads list index 2.
                item_position = position - 1;
            }
            final JSONObject object = list.get(item_position);
            final String id = object.optString("id");
            final String uid = object.optString("uid");
            final String name = object.optString("user_nickname");
            String sex = object.optString("sex");
            String age = object.optString("age");
            double money = object.optDouble("salary_per_hour");
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, WorkerInfoActivity.class).putExtra("id", id).putExtra("name", name));
                }
            });
            // The row's nickname is used only as an extra for the detail screen; the name and
            // avatar views are passed to InfoUtils together with the uid.
            InfoUtils.setUserInfo(mContext, uid, holder.avatar, holder.name, false);
            holder.sex.setText(age);
            // The sex view shows the age text, and its selected state is set for any sex value
            // other than "1".
            holder.sex.setSelected(!"1".equals(sex));
            holder.message.setText(object.optString("city_text"));

            // keep at most one decimal place of the hourly rate
            double max = money * 10;
            // Example: 12.34 gives max 123.4 and remainder 3.4, so money becomes 12.3. A rate of
            // 20 gives remainder 0 and stays 20, printed as "20.0" because money is still a
            // double. A missing rate is NaN, fails the test and casts to 0.
            if (max % 10 > 0) {
                money = ((int) max) / 10.0;
            } else {
                money = (int) money;
            }
            holder.pay.setText(money + "元/小时");
            holder.pay.setTextColor(CsUtil.getColor(R.color.main_button));
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public interface onRefreshData {
        public void onRefreshData();
    }

    /**
     * One holder class serves both row types: type 0 finds only the banner view and type 1 only
     * the worker views, so the other set stays null.
     */
    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        ImageView avatar;
        TextView name, sex, message, pay;
        ImageBanner image;

        public MyRecycleHolder(int type, View view) {
            super(view);
            getholder(type, view);
        }

        public void getholder(int type, View view) {
            if (type == 0) {
                image = (ImageBanner) view.findViewById(R.id.live_image);
            } else {
                itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
                avatar = (ImageView) view.findViewById(R.id.worker_avatar);
                name = (TextView) view.findViewById(R.id.worker_name);
                sex = (TextView) view.findViewById(R.id.worker_sex);
                message = (TextView) view.findViewById(R.id.worker_message);
                pay = (TextView) view.findViewById(R.id.worker_pay);
            }
        }
    }
}
