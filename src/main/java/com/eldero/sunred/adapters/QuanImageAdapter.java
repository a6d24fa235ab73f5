/*
 * Shows a grid of images or videos from a list of ImageBean entries, sizing each square cell from
 * the screen width and opening a viewer on tap. onBindViewHolder reads each bean's name and photo,
 * picks a cell size, loads a thumbnail through GlideUtils or FileUtils, and attaches a click
 * listener. The isVideo flag is one field shared by all rows and is only ever set to true, so once
 * any .mp4 path has been bound, later binds and taps take the video branch. A tap on an image
 * passes every photo path and the tapped position to ClickImage.
 */
package com.eldero.sunred.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.activities.ClickImage;
import com.eldero.sunred.activities.VideoUrlActivity;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.ImageBean;
import com.eldero.sunred.utils.FileUtils;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.OkUtil;

import java.util.ArrayList;

public class QuanImageAdapter extends RecyclerView.Adapter<QuanImageAdapter.ImageHolder> {
    ArrayList<ImageBean> pictures;
    boolean isVideo = false;

    /**
     * Square cell edge lengths are the screen width less 100 pixels, split into two, three or four
     * parts. For a width of 1080 they are 490, 326 and 245, because integer division drops the
     * remainders.
     */
    int two;
    int three;
    int four;

    public QuanImageAdapter(ArrayList<ImageBean> pictures) {
        this.pictures = pictures;
        two = (BaseActivity.widthBig - 100) / 2;
        three = (BaseActivity.widthBig - 100) / 3;
        four = (BaseActivity.widthBig - 100) / 4;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0L;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
        return new ImageHolder(viewType, view);
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, final int position) {
        ImageBean bean = pictures.get(position);
        final String name = bean.name;
        final String photo = bean.photo;
        // A path ending in .mp4 marks the adapter as showing video. The check is case sensitive,
        // so .MP4 does not match.
        if (photo.endsWith(".mp4")) {
            isVideo = true;
        }
        // With fewer than three items, video cells use the half-width size and image cells the
        // third-width size. With three or more items, every cell uses the third-width size.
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
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isVideo) {
            holder.video.setVisibility(View.VISIBLE);
            // Without a name, the thumbnail is taken from the video path itself. With a name, that
            // name is loaded from the server as a cover image and gets the upload path prefix
            // unless it already contains the host.
            if (TextUtils.isEmpty(name)) {
                FileUtils.setVideoUrl(holder.image, photo);
            } else {
                GlideUtils.setRadius(OkUtil.toUrl(name.contains("https://api.app-host.example/") ? name : "https://api.app-host.example/upload/" + name).toString(), holder.image);
            }
        } else {
            holder.video.setVisibility(View.GONE);
            GlideUtils.setRadius(photo, holder.image);
            // The caption is only set and shown when name is non-empty.
            if (!TextUtils.isEmpty(name)) {
                holder.name.setText(name);
                holder.name.setVisibility(View.VISIBLE);
            }
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A video tap hands the file path to VideoUrlActivity under the filePath extra. An
                // image tap builds the full list of photo paths so the viewer can start at
                // position.
                if (isVideo) {
                    holder.image.getContext().startActivity(new Intent(holder.image.getContext(), VideoUrlActivity.class).putExtra("filePath", photo));
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < pictures.size(); i++) {
                        list.add(pictures.get(i).photo);
                    }
                    ClickImage.openForImage(holder.image.getContext(), list, position, true);
                }
            }
        });
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView video;
        TextView name;

        public ImageHolder(int viewType, View view) {
            super(view);
            getholder(viewType, view);
        }

        /**
         * Looks up the three child views by id; viewType is passed in but not read.
         */
        public void getholder(int viewType, View view) {
            image = (ImageView) view.findViewById(R.id.photo_image);
            video = (ImageView) view.findViewById(R.id.photo_video);
            name = (TextView) view.findViewById(R.id.photo_name);
        }
    }
}
