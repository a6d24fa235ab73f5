/*
 * Full-screen, swipeable viewer for a list of images given either as URLs or as local file paths.
 * openForImage stores the paths in the static pics list and starts the activity with the start
 * index and the isNet flag. onCreate reads those values, and initView sets up the ViewPager, whose
 * ImageAdapter loads each page through Glide. A long press opens a bottom menu whose actions go
 * through download, which reuses or fetches a local copy and then either reports the save or hands
 * the file to share. Tapping the image, the pager or the back area closes the viewer.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.cs.photoview.PhotoView;
import com.eldero.cs.photoview.PhotoViewAttacher;
import com.eldero.sunred.R;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.FileUtils;
import com.eldero.sunred.utils.GlideUtils;
import com.eldero.sunred.utils.OkUtil;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点击图片查看大图
 */
public class ClickImage extends BaseActivity {

    @ViewInject(R.id.click_pager)
    ViewPager click_grid;
    private ImageAdapter adapter = new ImageAdapter();
    /**
     * Static so that the list passed to openForImage outlives that call and reaches the new
     * instance. Every open viewer reads this one list, and each openForImage call replaces its
     * contents.
     */
    public static ArrayList<String> pics = new ArrayList<>();//图片路径
    private int index;//开始显示的图片位置
    /**
     * Decides whether Glide loads from a URL or from a File, and whether saving and downloading
     * apply. It is read from the Intent and defaults to true when the extra is missing.
     */
    private boolean isNet;//图片是否是网络图片
    @ViewInject(R.id.click_number)
    TextView click_number;
    @ViewInject(R.id.go_back_layout)
    RelativeLayout go_back_layout;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @Override
    protected void setPresenter() {

    }

    /**
     * The viewer is opened through this method because the paths travel in pics rather than in the
     * Intent; index is the zero-based page shown first.
     */
    public static void openForImage(Context context, ArrayList<String> pic, int index, boolean isNet) {
        pics.clear();
        pics.addAll(pic);
        Intent intent = new Intent(context, ClickImage.class);
        intent.putExtra("isNet", isNet);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click_image);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        isNet = getIntent().getBooleanExtra("isNet", true);
        index = getIntent().getIntExtra("index", 0);
        initView();
    }

    public void initView() {
        go_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        click_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // reloaded while swiping.
        click_grid.setOffscreenPageLimit(3);
        click_grid.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tracks the visible page so that index and the counter follow swipes.
                index = position;
                click_number.setText((index + 1) + "/" + pics.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The counter is one-based: start index 0 with four images reads "1/4", and position 2 of
        // 5 reads "3/5".
        click_number.setText((index + 1) + "/" + pics.size());
        click_grid.setAdapter(adapter);
        click_grid.setCurrentItem(index);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a freshly inflated view that also serves as its own key object, which
            // isViewFromObject compares by identity and destroyItem removes.
            View clickImage = View.inflate(ClickImage.this, R.layout.click_image, null);
            PhotoView photo_image = (PhotoView) clickImage.findViewById(R.id.image);
            ProgressBar pb_load_local = (ProgressBar) clickImage.findViewById(R.id.pb_load_local);

            final String url = pics.get(position);
            // Network paths load as URLs and local ones as File objects; the transparent shape is
            // the placeholder.
            if (isNet)
                GlideUtils.setGlide(url, R.drawable.shape_transparent, photo_image);
            else
                GlideUtils.setGlide(new File(url), R.drawable.shape_transparent, photo_image);
            photo_image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Opens the menu for this page's own path, captured as url, and returns true
                    // to mark the long press as handled.
                    showLong(url);
                    return true;
                }
            });
            photo_image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v1) {
                    finish();
                }
            });
            container.addView(clickImage);
            return clickImage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * 长按图片 菜单
     */
    private void showLong(final String url) {
        View click_image = View.inflate(this, R.layout.view_click_image, null);
        final TextView click_send = (TextView) click_image.findViewById(R.id.click_send);
        TextView click_save = (TextView) click_image.findViewById(R.id.click_save);
        TextView click_no = (TextView) click_image.findViewById(R.id.click_no);
        // Saving applies only to network images; local files can only be sent.
        if (isNet)
            click_save.setVisibility(View.VISIBLE);
        else
            click_save.setVisibility(View.GONE);
        click_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
            }
        });
        click_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                download(url, false);
            }
        });
        click_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                download(url, true);
            }
        });
        PopupUtil.showViewEvery(click_image, click_grid, Gravity.BOTTOM, true);
    }

    /***
     * 下载图片
     */
    private void download(final String url, final boolean isShare) {
        // A local image is shared as it is. The save branch has nothing to do for local files and
        // simply returns.
        if (!isNet) {
            if (isShare)
                share(url);
            return;
        }
        // FileUtils.getDownloadPath maps the URL to a local file. An existing non-empty file is
        // reused, while a missing or zero-length one is fetched again.
        File file = new File(FileUtils.getDownloadPath(url));
        if (file.exists() && file.length() > 0) {
            if (isShare) {
                share(file.getAbsolutePath());
            } else
                ToastUtil.showToastN("文件存在");
            return;
        }
        File path = file.getParentFile();
        // Downloads into the target file's directory under its file name, so that on success the
        // same File object points at the result.
        OkUtil.downloadAsyn(url, path.getAbsolutePath(), file.getName(), new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                if (isShare) {
                    ToastUtil.showToastN("分享失败");
                } else
                    ToastUtil.showToastN("保存失败");
            }

            @Override
            public void onResponse(String response, int status, String msg, String summary, JSONObject data, JSONArray data_array) {
                // isShare, captured from the menu choice, decides between sharing the fresh file
                // and reporting where it was saved.
                if (isShare) {
                    share(file.getAbsolutePath());
                } else
                    ToastUtil.showToastN("保存成功\n" + file.getAbsolutePath());
            }
        });
    }

    /**
     * 分享图片
     */
    private void share(String s) {
        CsUtil.e(s);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg"); // 分享图片
        // 添加图片路径
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(s)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 点击列表后弹出的标题
        startActivity(Intent.createChooser(intent, "分享"));
    }

}
