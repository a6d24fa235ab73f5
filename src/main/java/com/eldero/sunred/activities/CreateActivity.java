/*
 * Builds a post from trimmed text plus one kind of media: several images, one voice recording, or
 * one video, chosen by the mode held in isLeft. Switching modes and leaving without a prompt are
 * only allowed while no images and no recording are attached. Submitting uploads each local file
 * through the presenter one at a time; every uploadSuccess stores the returned URL in pathToUrl
 * and calls upload again until nothing is left, then create sends the id, text, URLs, type code
 * and ext. Voice recording runs from touch events that the image adapter forwards to
 * onPressToSpeakBtnTouch, which drives voiceRecorder and reports the file back through
 * EaseVoiceRecorderCallback.
 */
package com.eldero.sunred.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.textwatcher.EmojiTextWatcher;
import com.eldero.hyphenate.model.EaseVoiceRecorder;
import com.eldero.hyphenate.widget.chatrow.EaseChatRowVoicePlayer;
import com.eldero.sunred.R;
import com.eldero.sunred.activities.contract.CreateContract;
import com.eldero.sunred.activities.presenter.CreatePresenter;
import com.eldero.sunred.adapters.ImageSelectAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.FileUtils;
import com.eldero.sunred.utils.MediaUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建
 */
public class CreateActivity extends BaseActivity<CreatePresenter> implements CreateContract.View, View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;

    @ViewInject(R.id.create_submit)
    TextView create_submit;
    @ViewInject(R.id.create_content)
    EditText create_content;
    @ViewInject(R.id.create_image)
    TextView create_image;
    @ViewInject(R.id.create_voice)
    TextView create_voice;
    @ViewInject(R.id.create_video)
    TextView create_video;
    @ViewInject(R.id.create_images)
    RecyclerView create_images;
    @ViewInject(R.id.create_voicell)
    LinearLayout create_voicell;
    @ViewInject(R.id.create_micll)
    LinearLayout create_micll;
    @ViewInject(R.id.create_voices)
    TextView create_voices;
    @ViewInject(R.id.create_delete)
    ImageView create_delete;
    @ViewInject(R.id.create_mic)
    ImageView create_mic;
    @ViewInject(R.id.create_anima)
    ImageView create_anima;

    /**
     * 当前状态
     */
    private int isLeft = 0; //0 图片 1 语音 2视频
    /**
     * Read from the "id" intent extra in onCreate and passed unchanged as the first argument of
     * presenter.create.
     */
    private String id = "";
    private String content = "";
    /**
     * Local file of the finished recording; empty means no recording, which submit, mode switching
     * and the back button all check.
     */
    private String voicePath = "";
    /**
     * Sent as the last argument of create: the recording length as text in voice mode, replaced by
     * the thumbnail URL in video mode.
     */
    private String ext = "";

    /**
     * Local paths of the picked files, shared with the adapter so edits here need
     * notifyDataSetChanged; in video mode only index 0 is used.
     */
    private ArrayList<String> images = new ArrayList<>();
    private ImageSelectAdapter adapter = new ImageSelectAdapter(images);
    protected EaseVoiceRecorder voiceRecorder;
    protected Drawable[] micImages;
    /**
     * msg.what picks the mic level frame, so the recorder's messages must carry a value from 0 to
     * 13, the indices of the 14 drawables built in showView.
     */
    protected Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            create_mic.setImageDrawable(micImages[msg.what]);
        }
    };
    /**
     * Local path to uploaded URL; it is never cleared, so files uploaded before a failed or
     * repeated submit are skipped on the next one.
     */
    Map<String, String> pathToUrl = new HashMap<>();
    /**
     * Counts uploads started in the current image round for the progress toast only; submit resets
     * it, so it may differ from the image index when some images already have URLs.
     */
    int count = 0;
    /**
     * Local path of the video's first-frame thumbnail; it is cleared when the video upload starts,
     * so a new frame is taken for each video upload.
     */
    String 缩略图 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);

        // getStringExtra gives null when the extra is missing, and that value goes to create as
        // is.
        id = getIntent().getStringExtra("id");

        // initView wires listeners and the adapter before showView sets the adapter's add text for
        // the starting image mode.
        initView();
        showView();
    }

    @Override
    protected void setPresenter() {
        presenter = CreatePresenter.getPresenter();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker's reply is told apart by resultCode, not requestCode: 3001 for images, 3002
        // for video.
        if (resultCode == 3001) {
            images.clear();
            images.addAll(CSPhotoActivity.selectList);
            adapter.notifyDataSetChanged();

            // The picker's static selection is cleared after copying so a later result cannot
            // bring back old paths.
            CSPhotoActivity.selectList.clear();
        } else if (resultCode == 3002) {
            images.clear();
            if (CSPhotoActivity.selectList.size() > 0) {
                // Only logs the size of the first picked video file.
                CsUtil.e("fileSize:" + FileUtils.getFileSize(new File(CSPhotoActivity.selectList.get(0))));
                images.addAll(CSPhotoActivity.selectList);
            }
            adapter.notifyDataSetChanged();

            CSPhotoActivity.selectList.clear();
        }
    }

    private void initView() {
        titlebar_text.setText("发布动态");
        titlebar_left.setOnClickListener(this);

        create_image.setOnClickListener(this);
        create_voice.setOnClickListener(this);
        create_video.setOnClickListener(this);
        create_voicell.setOnClickListener(this);
        create_delete.setOnClickListener(this);

        create_submit.setOnClickListener(this);

        //九宫格
        create_images.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        adapter.setOnItemDeleteClickListener(new ImageSelectAdapter.ItemClickListener() {
            @Override
            public void ItemDeleteClickListener(View view, int position) {
                // Removing by position shifts later images down, so the adapter is refreshed as a
                // whole.
                images.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void OnItemClickListener(View view, int position) {
                // A position equal to the list size is the cell after the last item, handled as
                // the add button; in voice mode a click does nothing because recording runs from
                // touches.
                if (position == images.size()) {//添加
                    if (isLeft == 1) {//录音
                    } else if (isLeft == 2) {//视频
                        CSPhotoActivity.openForVideo(CreateActivity.this, images);
                    } else {//图片
                        CSPhotoActivity.openForImage(CreateActivity.this, images);
                    }
                } else {
                    // Tapping an existing item opens a preview at that index.
                    ClickImage.openForImage(CreateActivity.this, images, position, false);
                }
            }

            @Override
            public void OnItemClickNumber(View view, int position, Boolean isChecked) {

            }

            @Override
            public boolean OnTouchListener(View v, MotionEvent event) {
                // Only voice mode consumes touches; in the other modes false lets the normal click
                // handling run.
                if (isLeft == 1) {//录音
                    return onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderCallback() {
                        @Override
                        public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                            voicePath = voiceFilePath;
                            // An empty path hides the voice row; otherwise the length, e.g. 5, is
                            // stored as "5" in ext and shown.
                            if (TextUtils.isEmpty(voicePath)) {
                                create_voices.setText("");
                                create_voicell.setVisibility(View.GONE);
                            } else {
                                ext = "" + voiceTimeLength;
                                create_voices.setText(ext);
                                create_voicell.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                return false;
            }
        });
        create_images.setAdapter(adapter);

        //限制输入表情
        create_content.addTextChangedListener(new EmojiTextWatcher(create_content));
    }

    /**
     * Resets all three mode tabs to unselected dark text, then highlights only the current mode in
     * white and tells the adapter which mode it is in.
     */
    private void showView() {
        create_image.setSelected(false);
        create_image.setTextColor(CsUtil.getColor(R.color.main_dark));
        create_voice.setSelected(false);
        create_voice.setTextColor(CsUtil.getColor(R.color.main_dark));
        create_video.setSelected(false);
        create_video.setTextColor(CsUtil.getColor(R.color.main_dark));


        if (isLeft == 1) {
            // The recorder and its frames are built the first time voice mode is shown and reused
            // after switching away and back.
            if (voiceRecorder == null) {
                voiceRecorder = new EaseVoiceRecorder(micImageHandler);
                micImages = new Drawable[]{
                        getResources().getDrawable(R.drawable.ease_record_animate_01),
                        getResources().getDrawable(R.drawable.ease_record_animate_02),
                        getResources().getDrawable(R.drawable.ease_record_animate_03),
                        getResources().getDrawable(R.drawable.ease_record_animate_04),
                        getResources().getDrawable(R.drawable.ease_record_animate_05),
                        getResources().getDrawable(R.drawable.ease_record_animate_06),
                        getResources().getDrawable(R.drawable.ease_record_animate_07),
                        getResources().getDrawable(R.drawable.ease_record_animate_08),
                        getResources().getDrawable(R.drawable.ease_record_animate_09),
                        getResources().getDrawable(R.drawable.ease_record_animate_10),
                        getResources().getDrawable(R.drawable.ease_record_animate_11),
                        getResources().getDrawable(R.drawable.ease_record_animate_12),
                        getResources().getDrawable(R.drawable.ease_record_animate_13),
                        getResources().getDrawable(R.drawable.ease_record_animate_14)
                };
            }


            create_voice.setSelected(true);
            create_voice.setTextColor(CsUtil.getColor(android.R.color.white));
        } else if (isLeft == 2) {//视频
            create_video.setSelected(true);
            create_video.setTextColor(CsUtil.getColor(android.R.color.white));
        } else {
            create_image.setSelected(true);
            create_image.setTextColor(CsUtil.getColor(android.R.color.white));
        }

        adapter.setAddText(isLeft);
    }

    /**
     * Every click first hides the soft keyboard.
     */
    @Override
    public void onClick(View v) {
        //获取输入法管理器
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏输入法键盘
        imm.hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.titlebar_left:
                // Text alone does not trigger the confirm dialog; only attached images or a
                // recording do.
                if (TextUtils.isEmpty(voicePath) && images.size() <= 0) {
                    finish();
                } else {
                    showYesNo("温馨提示", "确定放弃此次发布？", "确定", new OnDialogClickListener() {
                        @Override
                        public void onDialogClick(boolean sureOrCancle) {
                            if (sureOrCancle) {
                                finish();
                            }
                        }
                    });
                }
                break;

            case R.id.create_submit://发布
                submit();
                break;

            case R.id.create_image://图片
                // Pressing the current tab does nothing; another tab is taken only while no media
                // is attached, otherwise a toast asks to delete it first.
                if (isLeft == 0) {
                    return;
                } else {
                    if (TextUtils.isEmpty(voicePath) && images.size() <= 0) {
                        isLeft = 0;
                        showView();
                    } else {
                        showToast("当前已选择内容，请删除后切换");
                    }
                }

                break;

            case R.id.create_voice://语音
                if (isLeft == 1) {
                    return;
                } else {
                    if (TextUtils.isEmpty(voicePath) && images.size() <= 0) {
                        isLeft = 1;
                        showView();
                    } else {
                        showToast("当前已选择内容，请删除后切换");
                    }
                }
                break;

            case R.id.create_video://视频
                if (isLeft == 2) {
                    return;
                } else {
                    if (TextUtils.isEmpty(voicePath) && images.size() <= 0) {
                        isLeft = 2;
                        showView();
                    } else {
                        showToast("当前已选择内容，请删除后切换");
                    }
                }
                break;

            case R.id.create_delete://删除录音
                // Clears the path and the length shown; any URL already in pathToUrl for this file
                // stays.
                voicePath = "";
                ext = "";
                create_voices.setText("");
                create_voicell.setVisibility(View.GONE);
                break;

            case R.id.create_voicell://播放录音
                // The shared MediaUtils.isPlay flag decides whether this tap starts or stops
                // playback.
                if (!MediaUtils.isPlay) {
                    MediaUtils.startMusic(create_anima, voicePath);
                } else {
                    MediaUtils.stopMusic(create_anima);
                }
                break;
        }
    }

    /**
     * Text is trimmed first; media counts as present by mode: the recording path in voice mode,
     * the image list in image and video mode. With media present the upload loop runs and ends in
     * create; with text only create runs at once, e.g. "hi" with no images in image mode sends
     * empty resources and type "3".
     */
    public void submit() {
        boolean contentEmpty = false;
        boolean mediaEmpty = false;

        content = create_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            content = "";
            contentEmpty = true;
        } else {
            contentEmpty = false;
        }

        if (isLeft == 1) {
            if (TextUtils.isEmpty(voicePath)) mediaEmpty = true;
            else mediaEmpty = false;
        } else {
            if (images.size() < 1) {
                mediaEmpty = true;
            } else mediaEmpty = false;
        }

        if (contentEmpty && mediaEmpty) {
            if (TextUtils.isEmpty(content)) showToast("请输入内容或者至少选择一个文件");
        } else {//有一个就行了
            if (mediaEmpty == false) {//媒体不为空:传递媒体
                // Restarts the progress count so toasts for this submit begin at 1.
                count = 0;
                upload();
            } else {//内容，传递内容
                create();
            }
        }
    }

    /**
     * 上传
     */
    public void upload() {
        // Each call starts at most one upload and returns; uploadSuccess calls back here, so the
        // loop goes on until every needed URL is in pathToUrl and control falls through to create.
        if (isLeft == 1) {//语音
            if (TextUtils.isEmpty(pathToUrl.get(voicePath))) {
                showToast("正在上传语音");
                presenter.upload(voicePath);
                return;
            }
        } else if (isLeft == 2) {//视频
            // Video takes three passes: the first uploads the video and clears the thumbnail; the
            // second finds the video URL, extracts the first frame and uploads it; the third finds
            // both and calls create.
            if (TextUtils.isEmpty(pathToUrl.get(images.get(0)))) {//视频
                showToast("正在上传视频");
                presenter.upload(images.get(0));
                缩略图 = "";
                return;
            } else if (TextUtils.isEmpty(pathToUrl.get(缩略图))) {//如果缩略图未上传，就上传
                缩略图 = FileUtils.getVideoFisrt(images.get(0));

                showToast("正在上传视频缩略图");
                presenter.upload(缩略图);
                return;
            }
        } else {
            // Uploads the first image without a URL, in list order; with three images where the
            // first was uploaded earlier, this call uploads the second and shows the count 1.
            for (int i = 0; i < images.size(); i++) {
                if (TextUtils.isEmpty(pathToUrl.get(images.get(i)))) {
                    count++;
                    showToastText("正在上传第" + count + "张");
                    presenter.upload(images.get(i));
                    return;
                }
            }
        }

        create();
    }

    /**
     * Type codes sent: "2" for voice, "1" for video, "3" for images; resources holds the uploaded
     * URL or URLs.
     */
    public void create() {
        String resources = "";
        String type = "1";
        if (isLeft == 1) {//语音
            type = "2";
            resources = "";
            if (!TextUtils.isEmpty(voicePath)) {
                resources = pathToUrl.get(voicePath);
            }
        } else if (isLeft == 2) {//视频
            type = "1";
            resources = "";
            if (images.size() > 0) {
                resources = pathToUrl.get(images.get(0));
            }
            // In video mode the duration slot carries the thumbnail URL, and create stops with a
            // toast if that upload left no URL.
            ext = pathToUrl.get(缩略图);
            if (TextUtils.isEmpty(ext)) {
                ext = "";
                showToast("获取视频缩略图失败");
                return;
            }
        } else {//图片
            type = "3";
            resources = "";
            // Image URLs are joined with commas in list order, skipping images without a URL, e.g.
            // URLs a and b give "a,b".
            for (int i = 0; i < images.size(); i++) {
                String url = pathToUrl.get(images.get(i));

                if (!TextUtils.isEmpty(url)) {
                    if (TextUtils.isEmpty(resources)) {
                        resources = url;
                    } else {
                        resources = resources + "," + url;
                    }
                }
            }
        }

        presenter.create(id, content, resources, type, ext);
    }

    @Override
    public void createSuccess() {
        // Result code 1236 tells the caller that the post was created.
        setResult(1236);
        finish();
    }

    @Override
    public void uploadSuccess(String localUrl, String url) {
        // Storing the URL before calling upload is what moves the loop past this file.
        pathToUrl.put(localUrl, url);
        upload();
    }


    //***************录音——循环步骤******************/
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
        // Down starts recording, move shows cancel hints, up either keeps or discards the clip by
        // where the finger is, and any other action discards and returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    // Any chat voice that is playing is stopped before recording starts.
                    EaseChatRowVoicePlayer voicePlayer = EaseChatRowVoicePlayer.getInstance(CreateActivity.this);
                    if (voicePlayer.isPlaying()) {
                        voicePlayer.stop();
                    }

                    v.setPressed(true);
                    startRecording();
                } catch (Exception e) {
                    v.setPressed(false);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                // A negative y means the finger is above the view's top edge, the cancel zone;
                // isMove flips on each crossing so each hint shows once per crossing.
                if (event.getY() < 0) {
                    if (isMove) {
                        showToast(CsUtil.getString(R.string.release_to_cancel));
                        isMove = false;
                    }
                } else {
                    if (isMove == false) {
                        showToastText(CsUtil.getString(R.string.move_up_to_cancel));
                        isMove = true;
                    }
                }

                return true;

            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // Releasing in the cancel zone throws the clip away without calling the callback.
                if (event.getY() < 0) {
                    // discard the recorded audio.
                    discardRecording();
                } else {
                    // stop recording and hand the voice file to the callback
                    try {
                        int length = stopRecoding();
                        // 401 from stopRecoding means recording was not permitted; it is checked
                        // before the positive-length case because 401 is itself positive.
                        if (length == 401) {
                            showToast(CsUtil.getString(R.string.Recording_without_permission));
                        } else if (length > 0) {
                            if (recorderCallback != null)
                                recorderCallback.onVoiceRecordComplete(getVoiceFilePath(), length);
                        } else {
                            showToast(CsUtil.getString(R.string.The_recording_time_is_too_short));
                        }
                    } catch (Exception e) {
                        // Any exception while stopping is reported as no sound detected, and the
                        // callback is not called.
                        showToast("未检测到声音");
                    }
                }
                return true;

            default:
                discardRecording();
                return false;
        }
    }


    /**
     * Starts false, so the first move inside the view shows the move-up hint and sets it true.
     */
    private boolean isMove = false;

    public void startRecording() {
        // Without external storage no recording is started and the mic overlay stays hidden.
        if (!FileUtils.isSDCardExist()) {
            showToast(CsUtil.getString(R.string.Send_voice_need_sdcard_support));
            return;
        }

        try {
            create_micll.setVisibility(View.VISIBLE);
            showToastText(CsUtil.getString(R.string.move_up_to_cancel));
            // On any failure the overlay is hidden again and a partial recording, if any, is
            // discarded.
            voiceRecorder.startRecording(this);
        } catch (Exception e) {
            create_micll.setVisibility(View.GONE);
            CsUtil.e(e.getMessage());
            if (voiceRecorder != null) {
                voiceRecorder.discardRecording();
            }
            showToast(CsUtil.getString(R.string.recoding_fail));
        }
    }

    public String getVoiceFilePath() {
        return voiceRecorder.getVoiceFilePath();
    }

    public void discardRecording() {
        try {
            // Only a recording in progress is discarded, so calling this after stopRecoding leaves
            // the saved file alone; exceptions are ignored.
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                create_micll.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public int stopRecoding() {
        // The overlay is hidden before stopping so it goes away even when stopRecoding throws.
        create_micll.setVisibility(View.GONE);
        return voiceRecorder.stopRecoding();
    }

    //***************录音——循环步骤结束******************/

    //***************录音——循环步骤的回调******************/
    public interface EaseVoiceRecorderCallback {
        /**
         * on voice record complete
         *
         * @param voiceFilePath   录音完毕后的文件路径
         * @param voiceTimeLength 录音时长
         */
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
    //***************录音——循环步骤结束******************/
}
