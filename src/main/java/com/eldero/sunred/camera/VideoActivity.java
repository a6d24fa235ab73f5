/*
 * Plays a video, whose path comes in the "filePath" intent extra, onto a TextureView through a
 * MediaPlayerManager. Playback starts in onResume if the texture is already available, or from the
 * surface listener once it is. onPause stops it, so each resume plays again. Two buttons finish
 * the activity, one of them with a result code.
 */
package com.eldero.sunred.camera;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.eldero.sunred.R;

/**
 * 文件描述：展示视频的Activity
 */

public class VideoActivity extends Activity implements View.OnClickListener {
    private TextureView video_texture;
    private MediaPlayerManager playerManager;
    private RelativeLayout video_ok;
    private RelativeLayout video_return;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Null when the caller sets no "filePath" extra; both playback paths check for this before
        // calling playMedia.
        filePath = getIntent().getStringExtra("filePath");
        initView();
        initDatas();
    }

    private void initView() {
        video_texture = (TextureView) findViewById(R.id.video_texture);
        video_ok = (RelativeLayout) findViewById(R.id.video_ok);
        video_return = (RelativeLayout) findViewById(R.id.video_return);
        video_ok.setOnClickListener(this);
        video_return.setOnClickListener(this);
    }

    /**
     * 初始化其他数据
     */
    protected void initDatas() {
        // Passes the application context, not the activity, to get the manager.
        playerManager = MediaPlayerManager.getInstance(getApplication());
    }

    /**
     * 开始播放视频
     */
    private void startPlay() {
        if (video_texture == null || !video_texture.isAvailable())
            return;
        video_ok.setVisibility(View.VISIBLE);
        video_return.setVisibility(View.VISIBLE);
        Surface surface = new Surface(video_texture.getSurfaceTexture());
        playerManager.playMedia(surface, filePath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the texture is already available, for example after a pause, playback starts at
        // once; otherwise the listener starts it when the surface is created.
        if (video_texture.isAvailable()) {
            if(filePath == null)
                return;
            video_ok.setVisibility(View.VISIBLE);
            video_return.setVisibility(View.VISIBLE);
            Surface surface = new Surface(video_texture.getSurfaceTexture());
            playerManager.playMedia(surface, filePath);
        } else {
            video_texture.setSurfaceTextureListener(listener);
        }
    }

    @Override
    protected void onPause() {
        // Stops before super.onPause so the video does not keep playing in the background.
        playerManager.stopMedia();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (filePath != null) {
                video_ok.setVisibility(View.VISIBLE);
                Surface s = new Surface(surface);
                playerManager.playMedia(s, filePath);
            } else {
                // With no path only the confirm button is hidden, so the return button still
                // works.
                video_ok.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_ok:
                // Result code 12 tells the caller the video was confirmed; the return button
                // finishes with no result set, so the caller gets RESULT_CANCELED.
                setResult(12);
                finish();
                break;
            case R.id.video_return:
                finish();
                break;
        }
    }
}
