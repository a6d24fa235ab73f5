/*
 * Shows a paging list of images in a ViewPager, with a row of dots laid over its bottom edge.
 * setImagesUrl and setImages both copy into one mixed list and go through setItems. setItems
 * rebuilds the adapter, jumps to the stored page and recreates one dot per image when there are
 * two or more. The page-change listener keeps position, the dot colours and the optional caption
 * TextView in step as the user swipes. Clicks on a page report its index to whatever listener is
 * set at click time.
 */
package com.eldero.sunred.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.sunred.R;
import com.eldero.sunred.utils.CsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：左右翻页显示网络图片或本地图片资源，多于一张时底部显示圆点；
 * 可把页码文字写到外部文字框；点击回调列表中的下标
 */
public class ImageBanner extends FrameLayout {
    private ViewPager viewPager;
    private LinearLayout dots;
    /**
     * Holds Integer resource ids or String URLs; the adapter picks how to load each entry by its
     * type.
     */
    private List<Object> images = new ArrayList<>();
    /**
     * The current page, which is also the index of the highlighted dot read by updateDots.
     */
    private int position = 0;
    private TextView textView;
    private ArrayList<String> texts;
    private OnItemClickListener listener;

    public ImageBanner(Context context) {
        this(context, null);
    }

    public ImageBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        // The pager is created in code and has no id from XML; a generated id lets the framework
        // save and restore its view state.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = dp(8);
        addView(dots, dotsParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                position = page;
                updateDots();
                // Captions are optional and may be fewer than the pages; a page past the end of
                // texts leaves the previous caption in place.
                if (textView != null && texts != null && page < texts.size()) {
                    textView.setText(texts.get(page));
                }
            }
        });
    }

    /**
     * 设置显示第几页（之后设置图片时生效）
     */
    public void setPoinstPosition(int position) {
        // The value is only stored here and read by setItems, where a value past the end of the
        // new list falls back to page 0: 5 with three images shows the first image.
        this.position = position;
    }

    /**
     * 显示网络图片（替换之前的内容）
     */
    public void setImagesUrl(ArrayList<String> urls) {
        // Copying into a List<Object> lets URLs and resource ids share one adapter; a null list
        // throws NullPointerException from the ArrayList constructor.
        setItems(new ArrayList<Object>(urls));
    }

    /**
     * 显示本地图片资源（替换之前的内容）
     */
    public void setImages(ArrayList<Integer> resIds) {
        setItems(new ArrayList<Object>(resIds));
    }

    /**
     * 翻页时把texts中对应页的文字设置到textView
     */
    public void setTexts(TextView textView, ArrayList<String> texts) {
        this.textView = textView;
        this.texts = texts;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void setItems(List<Object> items) {
        images = items;
        if (position >= images.size()) {
            position = 0;
        }
        // A new adapter each time makes the pager drop all its pages and recreate them for the new
        // list.
        viewPager.setAdapter(new BannerAdapter());
        viewPager.setCurrentItem(position, false);
        dots.removeAllViews();
        // A single image, or none, gets no dots, so updateDots then has nothing to colour.
        if (images.size() > 1) {
            for (int i = 0; i < images.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.leftMargin = params.rightMargin = dp(3);
                dots.addView(dot, params);
            }
        }
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // The dot at position uses widgets_dot_select and every other dot uses
            // widgets_dot_normal; each dot gets its own drawable so that the colours stay
            // independent.
            shape.setColor(CsUtil.getColor(i == position ? R.color.widgets_dot_select : R.color.widgets_dot_normal));
            dots.getChildAt(i).setBackground(shape);
        }
    }

    private int dp(int dp) {
        // Converts dp to pixels for this screen and truncates: at density 1.5, 6 dp becomes 9 px
        // and 3 dp becomes 4 px (4.5 cut down).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int index) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Object image = images.get(index);
            if (image instanceof Integer) {
                imageView.setImageResource((Integer) image);
            } else {
                // Any entry that is not an Integer, here a String URL from setImagesUrl, is loaded
                // into the view by Glide.
                Glide.with(getContext()).load(image).into(imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // index is the page's position in images, fixed when the page view is
                        // created.
                        listener.onItemClick(index);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int index, Object object) {
            // Pages are removed here because instantiateItem added them to the container itself.
            container.removeView((View) object);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
