/*
 * Shows search results from four lists as one flat list with section headers, in the order teams,
 * groups, doubles, singles. getItemCount adds up the four sizes, and onBindViewHolder maps a
 * position back to its list by subtracting the sizes of the sections before it. Team and group
 * rows are bound as groups through group_id, and the other rows as users through id. A tap reports
 * that group flag and id to the listener set by setOnAdapterClickListener, and does nothing while
 * no listener is set.
 */
package com.eldero.sunred.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.utils.InfoUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyRecycleHolder> {
    Context mContext;
    protected ArrayList<JSONObject> teams = new ArrayList<>();
    protected ArrayList<JSONObject> groups = new ArrayList<>();
    protected ArrayList<JSONObject> singles = new ArrayList<>();
    protected ArrayList<JSONObject> doubles = new ArrayList<>();
    onRefreshData refresh;
    /**
     * Set after construction through setOnAdapterClickListener, and may still be null when rows
     * are tapped.
     */
    OnAdapterClickListener listener;

    public SearchAdapter(Context context, ArrayList<JSONObject> teams, ArrayList<JSONObject> groups, ArrayList<JSONObject> singles, ArrayList<JSONObject> doubles, onRefreshData refresh) {
        this.mContext = context;
        this.teams = teams;
        this.groups = groups;
        this.singles = singles;
        this.doubles = doubles;
        this.refresh = refresh;
    }

    public void setOnAdapterClickListener(OnAdapterClickListener listener) {
        this.listener = listener;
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_friend_title, parent, false);
        return new MyRecycleHolder(viewType, view);
    }

    @Override
    public int getItemCount() {
        // The row count covers all four lists. Headers add no rows of their own, because each
        // header sits inside the first row of its section.
        return teams.size() + groups.size() + singles.size() + doubles.size();
    }

    @Override
    public void onBindViewHolder(MyRecycleHolder holder, final int i) {
        JSONObject object = null;
        boolean isGroup = false;
        holder.friend_top.setVisibility(View.GONE);
        // Positions below teams.size() are team rows. Example: with 2 teams, 3 groups, 1 double
        // and 4 singles, positions 0-1 are teams, 2-4 are groups, 5 is the double and 6-9 are
        // singles.
        if (teams.size() - i > 0) {
            if (i == 0) {
                holder.friend_top.setText("\u96c6\u4f53");
                // friend_top is hidden at the start of every bind and shown only on a section's
                // first row.
                holder.friend_top.setVisibility(View.VISIBLE);
            }
            object = teams.get(i);
            isGroup = true;
        } else if (groups.size() - (i - teams.size()) <= 0) {
            // Doubles come before singles, even though the constructor takes singles first. At i =
            // 6 in the example, 1 - (6 - 5) = 0, so the row goes to singles with index 0.
            if (doubles.size() - (i - teams.size() - groups.size()) > 0) {
                int temp2 = i - teams.size() - groups.size();
                // An offset of 0 marks the first row of the section, which is the row that carries
                // the header.
                if (temp2 == 0) {
                    holder.friend_top.setText("\u53cc\u5411\u597d\u53cb");
                    holder.friend_top.setVisibility(View.VISIBLE);
                }
                object = doubles.get(temp2);
            } else if (singles.size() - (i - teams.size() - groups.size() - doubles.size()) > 0) {
                int temp2 = i - teams.size() - groups.size() - doubles.size();
                if (temp2 == 0) {
                    holder.friend_top.setText("\u5355\u5411\u597d\u53cb");
                    holder.friend_top.setVisibility(View.VISIBLE);
                }
                object = singles.get(temp2);
            }
        } else {
            // Offset into groups. In the example, i = 2 gives 0, which is the groups header row.
            int temp2 = i - teams.size();
            if (temp2 == 0) {
                holder.friend_top.setText("\u7fa4\u7ec4");
                holder.friend_top.setVisibility(View.VISIBLE);
            }
            object = groups.get(temp2);
            isGroup = true;
        }
        // object stays null only for a position beyond all four lists; in that case no info and no
        // click listener are set.
        if (object != null) {
            if (isGroup) {
                InfoUtils.setGroupInfo(mContext, object.optString("group_id"), holder.friend_icon, holder.friend_title, true);
            } else {
                InfoUtils.setUserInfo(mContext, object.optString("id"), holder.friend_icon, holder.friend_title, true);
            }

            // Final copies are made so the anonymous click listener can read them.
            final boolean finalIsGroup = isGroup;
            final JSONObject finalObject = object;
            holder.itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Groups are identified by group_id and users by id, the same keys used
                        // for binding above.
                        String id = finalIsGroup ? finalObject.optString("group_id") : finalObject.optString("id");
                        listener.onAdatperClick(finalIsGroup, id);
                    }
                }
            });
        }
    }

    public class MyRecycleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemClick;
        TextView friend_top;
        ImageView friend_icon;
        ImageView friend_miss;
        TextView friend_point;
        TextView friend_title;
        TextView friend_choose;

        public MyRecycleHolder(int viewType, View view) {
            super(view);
            getholder(viewType, view);
        }

        /**
         * friend_miss and friend_choose are hidden once, when the holder is built, and binding
         * never shows them again.
         */
        public void getholder(int viewType, View view) {
            itemClick = (LinearLayout) view.findViewById(R.id.itemClick);
            friend_top = (TextView) view.findViewById(R.id.friend_top);
            friend_miss = (ImageView) view.findViewById(R.id.friend_miss);
            friend_icon = (ImageView) view.findViewById(R.id.friend_icon);
            friend_point = (TextView) view.findViewById(R.id.friend_point);
            friend_title = (TextView) view.findViewById(R.id.friend_title);
            friend_choose = (TextView) view.findViewById(R.id.friend_choose);
            friend_miss.setVisibility(View.GONE);
            friend_choose.setVisibility(View.GONE);
        }
    }

    public interface onRefreshData {
        void onRefreshData();
    }

    /**
     * Receives whether the tapped row is a team or group, together with its group_id or user id.
     */
    public interface OnAdapterClickListener {
        void onAdatperClick(boolean isGroup, String id);
    }
}
