/*
 * Shows a grid of image and video thumbnails described by ImageBean entries. Square cell sizes are
 * worked out once in the constructor from BaseActivity.widthBig. Each bind picks a cell size from
 * the list length and media type and shows a video marker for .mp4 entries. It then loads the
 * thumbnail through GlideUtils, or through FileUtils for videos that have no name.
 */
package com.eldero.sunred.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.ImageBean;
import com.eldero.sunred.utils.FileUtils;
import com.eldero.sunred.utils.GlideUtils;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    /**
     * The empty list is only a starting value; the constructor replaces it with the caller's list.
     */
    ArrayList<ImageBean> pictures = new ArrayList<>();
    int two;
    int three;
    int four;
    /**
     * Set on each bind to whether the item being bound is a video.
     */
    boolean isVideo = false;

    public ImageAdapter(ArrayList<ImageBean> pictures) {
        this.pictures = pictures;
        // Cell sides in pixels after taking 100 off widthBig; with widthBig 1080, two is 980 / 2 =
        // 490, while three and four are both 980 / 4 = 245.
        two = (BaseActivity.widthBig - 100) / 2;
        three = (BaseActivity.widthBig - 100) / 4;
        four = (BaseActivity.widthBig - 100) / 4;


    }


    @Override
    public ImageHolder onCreateViewHolder(ViewGroup group, int position) {
        View belowlayout = LayoutInflater.from(
                group.getContext()).inflate(
                R.layout.item_photo, group, false);
        ImageHolder sh = new ImageHolder(position, belowlayout);
        return sh;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {
        // Every position in the list is bound.
        if (position < pictures.size()) {
            ImageBean bean = pictures.get(position);
            String name = bean.name;

            String photo = bean.photo;
            // The check is on the extension only and is case-sensitive, so a path ending in ".MP4"
            // is treated as a picture.
            isVideo = photo.endsWith(".mp4");
            // With fewer than three entries a video gets the larger two-sized square and a picture
            // gets the three size; with three or more entries every item gets three whatever its
            // name. For widthBig 1080, a lone video is 490 by 490 and a lone picture is 245 by
            // 245.
            if (pictures.size() < 3) {
                if (isVideo) {
                    holder.image.setLayoutParams(new FrameLayout.LayoutParams(two, two));
                } else {
                    holder.image.setLayoutParams(new FrameLayout.LayoutParams(three, three));
                }
            } else {
                if (!TextUtils.isEmpty(name)) {
                    holder.image.setLayoutParams(new FrameLayout.LayoutParams(three, three));
                } else {
                    holder.image.setLayoutParams(new FrameLayout.LayoutParams(three, three));
                }
            }
            // Crops the thumbnail to fill the square cell without distortion.
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (isVideo) {
                holder.video.setVisibility(View.VISIBLE);
                // A video with no name has its thumbnail built from the photo path by FileUtils;
                // otherwise the name is used as the thumbnail image location.
                if (TextUtils.isEmpty(name)) {
                    FileUtils.setVideoUrl(holder.image, photo);
                } else {
                    // relative names are resolved against the upload directory
                    if (!name.contains("https://api.photoapp.example/"))
                        name = "https://api.photoapp.example/" + "upload/" + name;
                    // A name that lacks the server prefix, such as cover.jpg, is loaded from the
                    // server prefix followed by upload/cover.jpg.
                    GlideUtils.setRadius(name, holder.image);
                }
            } else {
                holder.video.setVisibility(View.GONE);
                // A picture loads straight from its photo path, and the video marker is hidden
                // again in case this holder last showed a video.
                GlideUtils.setRadius(photo, holder.image);
            }
        }
    }


    public class ImageHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        ImageView video;

        public ImageHolder(int viewType, View belowlayout) {

            super(belowlayout);
            getholder(viewType, belowlayout);
        }

        public void getholder(int viewType, View belowlayout) {
            image = (ImageView) belowlayout.findViewById(R.id.photo_image);
            video = (ImageView) belowlayout.findViewById(R.id.photo_video);
            // The name view is looked up, but binding never writes to it.
            name = (TextView) belowlayout.findViewById(R.id.photo_name);


        }
    }
}
