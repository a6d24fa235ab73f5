/*
 * Backs an editing grid for up to MAX_COUNT media items. Items at server urls come first, then
 * local file paths from pictures, then one add cell while the total is below the limit. Positions
 * are mapped back to an index in one of the two lists for each tap. Delete taps are reported to
 * the listener with the list and index, and the grid is then redrawn; the adapter itself removes
 * nothing. Tapping the add cell goes to the listener or opens CSPhotoActivity. Tapping an item
 * either previews it in ClickImage or, when an avatar is set, makes it the new avatar.
 */
package com.eldero.sunred.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.CSPhotoActivity;
import com.eldero.sunred.activities.ClickImage;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.GlideUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageEditAdapter extends RecyclerView.Adapter<ImageEditAdapter.ImageHolder> {
    /**
     * Static and not final, so a change here alters the limit for every instance and for the add
     * cell logic in getItemCount and onBindViewHolder.
     */
    public static int MAX_COUNT = 9;
    public static int MIN_COUNT = 3;
    /**
     * Path or url of the item marked with the tv_fm label; while it is empty, tapping an item
     * previews it instead of choosing it.
     */
    String avatar = "";
    ArrayList<String> urls;
    ArrayList<String> pictures;
    int two;
    int three;
    int four;
    Activity activity;

    private onAdapterItemClickListener listener;

    public ImageEditAdapter(Activity activity, ArrayList<String> urls, ArrayList<String> pictures, String avatar) {
        this.activity = activity;
        this.urls = urls;
        this.pictures = pictures;
        this.avatar = avatar;
        // getDimension returns pixels as a float, and the cast drops the fraction.
        two = (BaseActivity.widthBig - 50) / 2;
        int main_height = (int) CsUtil.getResources().getDimension(R.dimen.main_height);
        // Side of each square cell; with widthBig 1080 and main_height 120, it is 990 / 3 - 30 =
        // 300.
        three = (BaseActivity.widthBig - 90) / 3-main_height/4;
        four = (BaseActivity.widthBig - 50) / 4;
    }

    public interface onAdapterItemClickListener {
        /**
         * type is true when position is an index into urls and false when it is an index into
         * pictures.
         */
        void onItemDeleteClickListener(boolean type, int position);

        void onItemAaddListener();

        void onItemAvatarSelectListener(String avatar);
    }

    public void setOnAdapterItemClickListener(onAdapterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup group, int position) {
        View belowlayout = LayoutInflater.from(
                group.getContext()).inflate(
                R.layout.item_photo_select, group, false);
        ImageHolder sh = new ImageHolder(position, belowlayout);
        return sh;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // one extra slot for the "add" item while below the maximum
        int size = urls.size() + pictures.size();
        // With MAX_COUNT 9, eight items give 9 cells (eight plus the add cell), while nine items
        // give 9 cells with no add cell.
        return size > MAX_COUNT - 1 ? size : size + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {
        // The add cell sits right after the last item; with 2 urls and 3 pictures it is position
        // 5, and position 3 shows pictures.get(1).
        int addPosition = urls.size() + pictures.size();
        if (addPosition < MAX_COUNT && position == addPosition) {
            holder.photo_add.setVisibility(View.VISIBLE);
            holder.photo_delete.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.tv_fm.setVisibility(View.GONE);
        } else {
            // The label is hidden first so a recycled holder does not keep it; it is shown again
            // below only when the item matches avatar.
            holder.tv_fm.setVisibility(View.GONE);
            holder.photo_delete.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.photo_add.setVisibility(View.GONE);
            if (position < urls.size()) {
                String url = urls.get(position);
                holder.video.setVisibility(View.GONE);
                // Server items always hide the video marker, whatever their extension.
                GlideUtils.setRadius(url, R.drawable.shape_image_select, holder.image);
                if (!TextUtils.isEmpty(avatar) && avatar.equals(url)) {
                    holder.tv_fm.setVisibility(View.VISIBLE);
                }
            } else {
                String s = pictures.get(position - urls.size());
                if (!TextUtils.isEmpty(avatar) && avatar.equals(s)) {
                    holder.tv_fm.setVisibility(View.VISIBLE);
                }
                // A local .mp4 loads its thumbnail from the file and shows the video marker; a
                // local picture loads through setRadiusNONE with the shape_image_select drawable.
                if (s.endsWith(".mp4")) {
                    GlideUtils.setRadius(new File(s), holder.image);
                    holder.video.setVisibility(View.VISIBLE);
                } else {
                    holder.video.setVisibility(View.GONE);
                    GlideUtils.setRadiusNONE(new File(s),R.drawable.shape_image_select, holder.image);
                }
            }
        }

        // position is captured at bind time; with 2 urls, a tap at position 3 reports (false, 1),
        // meaning pictures index 1.
        holder.photo_delete.setOnClickListener(view -> {
            if (listener != null) {
                if (position < urls.size())
                    listener.onItemDeleteClickListener(true, position);
                else
                    listener.onItemDeleteClickListener(false, position - urls.size());
            }
            // Runs even without a listener, in which case the lists are unchanged and the grid
            // simply redraws.
            notifyDataSetChanged();
        });

        holder.fl_all.setOnClickListener(view -> {
            // Recomputed from the current list sizes at tap time; once the total reaches MAX_COUNT
            // no position can equal it, so the add branch cannot run.
            int addPosition1 = urls.size() + pictures.size();
            if (position == addPosition1) {
                if (listener != null)
                    listener.onItemAaddListener();
                else
                    CSPhotoActivity.openForImage(ImageEditAdapter.this.activity, pictures, urls.size());
            } else {
                // The preview gets a one-item list starting at index 0, with the last flag true
                // for a server url and false for a local path.
                if (TextUtils.isEmpty(avatar)) {
                    if (position < urls.size()) {
                        String s = urls.get(position);
                        ArrayList<String> strings = new ArrayList<>();
                        strings.add(s);
                        ClickImage.openForImage(ImageEditAdapter.this.activity, strings, 0, true);
                    } else {
                        final String s = pictures.get(position - urls.size());
                        ArrayList<String> strings = new ArrayList<>();
                        strings.add(s);
                        ClickImage.openForImage(ImageEditAdapter.this.activity, strings, 0, false);
                    }
                } else {
                    // Choosing a new avatar updates the field and tells the listener, but no
                    // redraw is triggered here.
                    if (position < urls.size())
                        avatar = urls.get(position);
                    else
                        avatar = pictures.get(position - urls.size());
                    if (listener != null) {
                        listener.onItemAvatarSelectListener(avatar);
                    }
                }
            }
        });

    }

    public class ImageHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        ImageView video;
        TextView photo_add;
        TextView tv_fm;
        ImageView photo_delete;
        FrameLayout fl_all;

        public ImageHolder(int viewType, View belowlayout) {

            super(belowlayout);
            getholder(viewType, belowlayout);
        }

        public void getholder(int viewType, View belowlayout) {
            image = (ImageView) belowlayout.findViewById(R.id.photo_image);
            video = (ImageView) belowlayout.findViewById(R.id.photo_video);
            name = (TextView) belowlayout.findViewById(R.id.photo_name);
            photo_add = (TextView) belowlayout.findViewById(R.id.photo_add);
            photo_delete = (ImageView) belowlayout.findViewById(R.id.photo_delete);
            fl_all = (FrameLayout) belowlayout.findViewById(R.id.fl_all);
            tv_fm = (TextView) belowlayout.findViewById(R.id.tv_fm);
            // Cell sizes are fixed once when the holder is created, from the three value computed
            // in the constructor.
            image.setLayoutParams(new FrameLayout.LayoutParams(three, three));
            photo_add.setLayoutParams(new FrameLayout.LayoutParams(three, three));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        }
    }
}
