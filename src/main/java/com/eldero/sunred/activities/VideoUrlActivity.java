/*
 * Plays one video and offers a long-press menu to save it or send it to friends; the "isUrl" extra
 * decides whether the video is a remote URI or a local file path. Saving and sending both resolve
 * a download path into the shared path field. Saving either downloads the file through the chat
 * SDK with the account's access token or copies the local file on a worker thread, and then asks
 * the media scanner to index the result. Sending needs the file to be saved already. It opens the
 * friend chooser, and onActivityResult takes the chosen ids, opens a chat screen with the file
 * attached, and closes this player.
 */
package com.eldero.sunred.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.eldero.sunred.R;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.FileUtils;
import com.eldero.sunred.utils.PopupUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class VideoUrlActivity extends BaseActivity {

    private VideoView videoView;
    private LinearLayout videoText;
    private String filePath;
    /**
     * Defaults to true when the extra is absent. filePath is then treated as a URI and, on save,
     * downloaded rather than copied.
     */
    private boolean isUrl = true;
    private RelativeLayout ll;
    /**
     * Read from preferences once at start; an empty value disables the long-press menu.
     */
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videourl);
        filePath = getIntent().getStringExtra("filePath");
        isUrl = getIntent().getBooleanExtra("isUrl", true);
        user_id = SharedpUtil.getString(KeyBean.id, "");
        initView();
    }

    private void initView() {
        Uri uri = Uri.parse(filePath);
        videoView = (VideoView) this.findViewById(R.id.videoView);
        videoText = (LinearLayout) this.findViewById(R.id.videoText);
        ll = (RelativeLayout) this.findViewById(R.id.ll);
        //使用android自带的控制器
        videoView.setMediaController(new MediaController(this));
        //准备完成后隐藏加载提示
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loading hint stays visible until the player has prepared the source.
                videoText.setVisibility(View.GONE);
            }


        });
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());


        // A URI goes through setVideoURI and a plain path through setVideoPath. start is requested
        // at the end of initView in both cases, and the prepared listener hides the hint once data
        // is ready.
        if (isUrl) {
            videoView.setVideoURI(uri);
        } else {
            videoView.setVideoPath(filePath);
        }

        ll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu opens only for a logged-in user.
                if (!TextUtils.isEmpty(user_id))
                    showLong(filePath);
                // Returning true consumes the long press whether or not the menu opened.
                return true;
            }
        });
        videoView.start();
    }

    private void showLong(final String content) {
        View inflate = View.inflate(this, R.layout.view_click_image, null);
        TextView send = (TextView) inflate.findViewById(R.id.click_send);
        TextView save = (TextView) inflate.findViewById(R.id.click_save);
        TextView no = (TextView) inflate.findViewById(R.id.click_no);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                // path is written into the field, not a local, because onActivityResult and
                // sendMessage read it later. A file that already exists with content is never
                // downloaded again.
                path = FileUtils.getDownloadPath(content);


                File file = new File(path);
                CsUtil.e(path);
                if (file.exists() && file.length() > 0) {
                    showToast("文件已存在");
                } else {
                    saveToLocal(content, path);
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                path = FileUtils.getDownloadPath(content);


                File file = new File(path);
                CsUtil.e(path);
                if (file.exists() && file.length() > 0) {
                    ChooseFriendActivity.open(VideoUrlActivity.this, "[]", false);
                } else {
                    showToast("正在下载文件，请稍后...");
                    saveToLocal(content, path);
                }
            }
        });
        // Request 1234. ChooseFriendActivity answers with 1235 and an "ids" extra.
        PopupUtil.showViewEvery(inflate, videoView, Gravity.BOTTOM, true);
    }

    /**
     * Last download target, computed by the save or send action; it is null until one of them
     * runs.
     */
    String path;

    private void saveToLocal(final String url, final String path) {
        // The loading dialog shown here is closed in every result branch below, on success and on
        // failure, always on the UI thread.
        showLoading();
        if (isUrl) {
            Map<String, String> headers = new HashMap<>();
            // The remote download sends the chat SDK's access token as a bearer header and asks
            // for raw bytes.
            headers.put("Authorization", "Bearer " + EMClient.getInstance().getAccessToken());
            headers.put("Accept", "application/octet-stream");
            EMClient.getInstance().chatManager().downloadFile(url, path, headers, new EMCallBack() {
                @Override
                public void onSuccess() {
                    runOnUiThread(() -> {
                        closeDialog();
                        showToast("已保存到相册-我的下载");
                        if (!TextUtils.isEmpty(path)) {
                            // The media-scanner broadcast makes the saved file visible to gallery
                            // apps.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                        }
                    });
                }

                @Override
                public void onError(int i, String s) {
                    runOnUiThread(() -> {
                        closeDialog();
                        showToast("下载失败");
                    });
                }

                @Override
                public void onProgress(int i, String s) {
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // b turns true only after the whole copy finishes. Any exception, such as a
                    // missing source file, leaves it false and is otherwise swallowed. finalB
                    // exists because the inner Runnable can only capture an effectively final
                    // value.
                    boolean b = false;
                    try {
                        File file = new File(url);
                        File fileNew = new File(path);
                        if (!fileNew.getParentFile().exists()) fileNew.getParentFile().mkdirs();
                        if (fileNew.exists()) fileNew.delete();
                        FileInputStream fis = new FileInputStream(file);
                        int read = 0;
                        FileOutputStream fos = new FileOutputStream(fileNew);
                        // Copies in 1024-byte chunks; read returns -1 at end of file, which ends
                        // the loop.
                        byte buf[] = new byte[1024];
                        while ((read = fis.read(buf)) > 0) {
                            fos.write(buf, 0, read);
                        }
                        fis.close();
                        fos.close();
                        b = true;
                    } catch (Exception e) {
                    }
                    boolean finalB = b;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeDialog();
                            if (finalB) {
                                showToast("已保存到相册-我的下载");
                                if (!TextUtils.isEmpty(path)) {
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                                }
                            } else {
                                showToast("保存失败");
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1235 is handled, and the file is sent only if the one at path still exists
        // and is non-empty.
        if (resultCode == 1235) {
            String user_id2 = data.getStringExtra("ids");
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                sendMessage(user_id2);
            }
        }
    }

    private void sendMessage(String user_id) {
        try {
            // Any open chat screen is closed first so that only the new one remains. The empty
            // catch covers the case where no instance is set.
            TalkActivity.activityInstance.finish();
        } catch (Exception e) {
        }
        Intent intent = new Intent(this, TalkActivity.class);
        intent.putExtra("userId", user_id);
        intent.putExtra("file_path", path);
        // The chat screen receives the saved file path with file_type "3" and an empty file_time,
        // and then this player finishes.
        intent.putExtra("file_type", "3");
        intent.putExtra("file_time", "");
        startActivity(intent);
        finish();
    }

    @Override
    protected void setPresenter() {

    }


    /**
     * Registered in initView. Its body is empty, so reaching the end of playback triggers nothing
     * further in this class.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
        }

    }

}
