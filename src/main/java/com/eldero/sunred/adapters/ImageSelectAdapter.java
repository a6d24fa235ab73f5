/*
 * Shows a grid of picked media file paths for upload, plus a trailing add tile while there is room
 * for more. getItemCount decides whether that tile exists, and onBindViewHolder treats the row at
 * index pictures.size() as the tile and every other row as a thumbnail loaded through GlideUtils.
 * The mode set by setAddText changes the tile's prompt and when the tile is offered. Delete, tap,
 * touch and label taps all go to one ItemClickListener, while the adapter itself tracks the
 * selected label row in mSelectPosition.
 */
package com.eldero.sunred.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.GlideUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 上传图片Adapter
 */

public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.ImageHolder> {
    /**
     * Item cap in picture and audio mode; once pictures holds this many paths, getItemCount drops
     * the add tile.
     */
    public static int MAX_COUNT = 9;
    public static int MIN_COUNT = 3;
    int two, three, four;
    ArrayList<String> pictures;
    int isPic = 0;  //0图片  1音频   2视频
    /**
     * Receives every click and touch from the rows; the calls are not guarded, so it has to be set
     * before the grid is touched.
     */
    private ItemClickListener listener;
    /**
     * Gates the per-row label: while false every label is hidden, whatever mSelectPosition holds.
     */
    private Boolean isShowFm = false;

    public void setOnItemDeleteClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void ItemDeleteClickListener(View view, int postion);

        boolean OnTouchListener(View view, MotionEvent motionEvent);

        void OnItemClickListener(View view, int postion);

        void OnItemClickNumber(View view, int postion, Boolean isshow);
    }

    /**
     * Rebinds every row because both the item count and the add tile's prompt depend on the mode.
     */
    public void setAddText(int isPic) {
        this.isPic = isPic;
        notifyDataSetChanged();
    }

    public ImageSelectAdapter(ArrayList<String> pictures) {
        this.pictures = pictures;
        this.two = (BaseActivity.widthBig - 50) / 2;
        // Side length of each square tile. Example: widthBig 1080 and a main_height dimension of
        // 200 px give 990 / 3 - 200 / 4 = 330 - 50 = 280 px.
        this.three = (BaseActivity.widthBig - 90) / 3 - (int) (CsUtil.getResources().getDimension(R.dimen.main_height)) / 4;
        this.four = (BaseActivity.widthBig - 50) / 4;

    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_select, parent, false);
        return new ImageHolder(i, view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // In video mode the add tile appears only while nothing is picked: 0 paths give 1 row, 1
        // path gives 1 row.
        if (isPic == 2) {
            if (pictures.size() > 0) {
                return pictures.size();
            } else {
                return pictures.size() + 1;
            }
        } else {
            // In the other modes the add tile stays until MAX_COUNT paths exist: 8 paths give 9
            // rows, 9 paths give 9 rows.
            if (pictures.size() > MAX_COUNT - 1) {
                return pictures.size();
            } else {
                return pictures.size() + 1;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(ImageHolder myRecycleHolder, int position) {
        // The add tile is the slot just past the last path, and the size check keeps a full list
        // from treating any row as the tile. The prompts ask the user to hold to record audio, or
        // state the limit of one video or nine pictures.
        if (pictures.size() < MAX_COUNT && position == pictures.size()) {
            if (isPic == 1) {
                myRecycleHolder.photo_add.setText("长按开始录制语音");
            } else if (isPic == 2) {
                myRecycleHolder.photo_add.setText("最多上传1个视频");
            } else {
                myRecycleHolder.photo_add.setText("最多上传9张图片");
            }
            myRecycleHolder.photo_add.setVisibility(View.VISIBLE);
            myRecycleHolder.photo_delete.setVisibility(View.GONE);
            myRecycleHolder.image.setVisibility(View.GONE);
            myRecycleHolder.tv_fm.setVisibility(View.GONE);
        } else {
            // Every visibility and text is reset on each bind because a holder can be reused for
            // either the add tile or a thumbnail.
            myRecycleHolder.tv_fm.setVisibility(isShowFm ? View.VISIBLE : View.GONE);
            // Only the selected row shows mName on the styled background; every other row gets
            // empty text and a transparent background.
            if (mSelectPosition == position && isShowFm) {
                myRecycleHolder.tv_fm.setText(mName);
                myRecycleHolder.tv_fm.setBackgroundResource(R.drawable.shape_image_select_fm);
            } else {
                myRecycleHolder.tv_fm.setText("");
                myRecycleHolder.tv_fm.setBackgroundColor(0);
            }

            myRecycleHolder.photo_delete.setVisibility(View.VISIBLE);
            myRecycleHolder.image.setVisibility(View.VISIBLE);
            myRecycleHolder.photo_add.setVisibility(View.GONE);
            String s = pictures.get(position);
            // Paths ending in .mp4 get the rounded thumbnail plus the video marker; anything else
            // is loaded as a still image with a placeholder shape.
            if (s.endsWith(".mp4")) {
                GlideUtils.setRadius(new File(s), myRecycleHolder.image);
                myRecycleHolder.video.setVisibility(View.VISIBLE);
            } else {
                myRecycleHolder.video.setVisibility(View.GONE);
                GlideUtils.setRadiusNONE(new File(s), R.drawable.shape_image_select, myRecycleHolder.image);
            }
        }
        // Deleting the selected row first clears the selection and reports -1 with false, then
        // asks the listener to remove the item; pictures is not changed here.
        myRecycleHolder.photo_delete.setOnClickListener((View v) -> {
            if (mSelectPosition == position) {
                mSelectPosition = -1;
                listener.OnItemClickNumber(v, -1, false);
            }
            listener.ItemDeleteClickListener(v, position);
        });
        myRecycleHolder.fl_all.setOnClickListener((View v) -> {
            listener.OnItemClickListener(v, position);
        });
        // The listener's boolean is returned as the touch result, so returning true consumes the
        // event and keeps the click handler on fl_all from firing.
        myRecycleHolder.fl_all.setOnTouchListener((View v, MotionEvent m) -> {
            return listener.OnTouchListener(v, m);
        });
        // Tapping a label toggles selection: another row becomes selected and is reported with
        // true, while tapping the selected row reports -1 with false. All rows are rebound so the
        // old highlight disappears.
        myRecycleHolder.tv_fm.setOnClickListener((View v) -> {
            Boolean isshow = false;
            if (mSelectPosition != position) {
                mSelectPosition = position;
                isshow = true;
            } else {
                mSelectPosition = -1;
            }
            listener.OnItemClickNumber(v, mSelectPosition, isshow);
            notifyDataSetChanged();
        });
    }

    private String mName = "";
    /**
     * Index of the row whose label is highlighted, or -1 for none.
     */
    private int mSelectPosition = -1;

    public class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image, photo_delete, video;
        TextView name, photo_add, tv_fm;
        FrameLayout fl_all;

        public ImageHolder(int i, View view) {
            super(view);
            getholder(i, view);
        }

        public void getholder(int viewType, View convertView) {
            image = convertView.findViewById(R.id.photo_image);
            video = convertView.findViewById(R.id.photo_video);
            name = convertView.findViewById(R.id.photo_name);
            photo_add = convertView.findViewById(R.id.photo_add);
            photo_delete = convertView.findViewById(R.id.photo_delete);
            fl_all = convertView.findViewById(R.id.fl_all);
            tv_fm = convertView.findViewById(R.id.tv_fm);
            // The thumbnail and the add tile are both forced to a three-by-three square, so every
            // tile has the same size whatever the layout declares.
            image.setLayoutParams(new FrameLayout.LayoutParams(three, three));
            photo_add.setLayoutParams(new FrameLayout.LayoutParams(three, three));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}
