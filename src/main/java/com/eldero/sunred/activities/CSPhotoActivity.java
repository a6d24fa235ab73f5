/*
 * Runs a media picker whose state lives in chosen, the ordered pick. onCreate reads the extras set
 * by open, seeds chosen with the earlier pick and builds both lists. It then either starts the
 * camera (action 1) or loads the media store once the read permission is confirmed. Grid taps go
 * through toggle, while deletions and the add cell go through the ImageSelectAdapter listener, and
 * camera results come in through onActivityResult. Each change ends in changed, and done copies
 * chosen into selectList before finishing with the result code.
 */
package com.eldero.sunred.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.adapters.ImageSelectAdapter;
import com.eldero.sunred.app.BaseActivity;
import com.eldero.sunred.utils.GlideUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks local photos or one video. The picked paths come back in the static selectList, never in
 * the result Intent: result code 3001 for photos, 3002 for a video. Extras: type (1 photos, 2
 * video), action (1 camera at once, 2 the device album), max (how many may be picked) and select
 * (the paths picked before, shown as already chosen).
 */
public class CSPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The pick handed back to the caller; the caller copies it and clears it.
     */
    public static ArrayList<String> selectList = new ArrayList<>();

    /**
     * These views are bound by ViewUtils.inject in onCreate and are null before that call.
     */
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.photo_grid)
    RecyclerView photo_grid;
    @ViewInject(R.id.photo_empty)
    TextView photo_empty;
    @ViewInject(R.id.photo_selected)
    RecyclerView photo_selected;

    /**
     * Request code of the camera Intent; onActivityResult ignores every other code.
     */
    private static final int REQUEST_CAMERA = 3000;
    /**
     * Permission request codes, told apart in onRequestPermissionsResult.
     */
    private static final int PERMISSION_READ = 1;
    private static final int PERMISSION_CAMERA = 2;

    /**
     * 1 photos, 2 video.
     */
    private int type = 1;
    /**
     * 1 camera, 2 album.
     */
    private int action = 2;
    /**
     * Upper bound on chosen.size(), replaced by the max extra in onCreate.
     */
    private int max = ImageSelectAdapter.MAX_COUNT;
    /**
     * The device's media, newest first.
     */
    private ArrayList<String> medias = new ArrayList<>();
    /**
     * The current pick, in the order it was made.
     */
    private ArrayList<String> chosen = new ArrayList<>();
    private MediaAdapter mediaAdapter = new MediaAdapter();
    private ImageSelectAdapter selectAdapter;
    /**
     * The file the camera was told to write to. It is saved in onSaveInstanceState, so the result
     * can still be found if the activity is recreated while the camera app is open.
     */
    private File cameraFile;

    /**
     * Photos, at most ImageSelectAdapter.MAX_COUNT, starting from the current pick.
     */
    public static void openForImage(Activity activity, ArrayList<String> current) {
        open(activity, 1, 2, ImageSelectAdapter.MAX_COUNT, current);
    }

    /**
     * Photos, where uploaded pictures already take part of the ImageSelectAdapter.MAX_COUNT places.
     */
    public static void openForImage(Activity activity, ArrayList<String> current, int uploaded) {
        // Each uploaded picture removes one place: uploaded 3 lowers max by 3. An uploaded equal
        // to MAX_COUNT leaves max at 0, so toggle refuses every new pick.
        open(activity, 1, 2, ImageSelectAdapter.MAX_COUNT - uploaded, current);
    }

    /**
     * One video (an .mp4 file).
     */
    public static void openForVideo(Activity activity, ArrayList<String> current) {
        open(activity, 2, 2, 1, current);
    }

    /**
     * One photo, from the camera when isCamera is true, otherwise from the album.
     */
    public static void openForAvatar(Activity activity, boolean isCamera) {
        // An empty earlier pick and max 1, so each tap in toggle replaces the pick.
        open(activity, 1, isCamera ? 1 : 2, 1, new ArrayList<String>());
    }

    private static void open(Activity activity, int type, int action, int max, ArrayList<String> current) {
        // Every caller uses request code 1234; the pick itself travels back in selectList.
        activity.startActivityForResult(new Intent(activity, CSPhotoActivity.class)
                .putExtra("type", type)
                .putExtra("action", action)
                .putExtra("max", max)
                .putStringArrayListExtra("select", current), 1234);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csphoto);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        // Missing extras fall back to photos, the album and MAX_COUNT.
        type = getIntent().getIntExtra("type", 1);
        action = getIntent().getIntExtra("action", 2);
        max = getIntent().getIntExtra("max", ImageSelectAdapter.MAX_COUNT);
        ArrayList<String> select = getIntent().getStringArrayListExtra("select");
        if (select != null) {
            chosen.addAll(select);
        }
        // initView runs before any loading, so mediaAdapter and selectAdapter exist when results
        // arrive.
        initView();
        // Restores the camera target after recreation; the key matches the one used in
        // onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        if (action == 1) {
            // Only a fresh start opens the camera, so a recreation does not launch it a second
            // time.
            if (savedInstanceState == null) {
                startCamera();
            }
        } else if (hasPermission(readPermission())) {
            loadMedia();
        } else {
            // In album mode without the permission, loading waits for onRequestPermissionsResult
            // to call loadMedia.
            requestPermissions(new String[]{readPermission()}, PERMISSION_READ);
        }
    }

    @Override
    protected void setPresenter() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    private void initView() {
        titlebar_text.setText(type == 2 ? getString(R.string.screens_photo_video) : getString(R.string.screens_photo_image));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_right.setVisibility(View.VISIBLE);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        showCount();

        photo_grid.setLayoutManager(new GridLayoutManager(this, 3));
        photo_grid.setAdapter(mediaAdapter);

        // selectAdapter is given chosen itself; the delete handler below removes from chosen and
        // then notifies it.
        selectAdapter = new ImageSelectAdapter(chosen);
        if (type == 2) {
            selectAdapter.setAddText(2);
        }
        selectAdapter.setOnItemDeleteClickListener(new ImageSelectAdapter.ItemClickListener() {
            @Override
            public void ItemDeleteClickListener(View view, int position) {
                // Removing shifts later picks one place down, and changed renumbers the grid
                // badges.
                chosen.remove(position);
                changed();
            }

            @Override
            public boolean OnTouchListener(View view, MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void OnItemClickListener(View view, int position) {
                // The cell after the last pick is the adapter's add cell: it takes a new one with
                // the camera. A picked item opens the full-screen preview.
                if (position == chosen.size()) {
                    // The add cell also respects max: when the pick is full it shows the limit
                    // message instead of opening the camera.
                    if (chosen.size() < max) {
                        startCamera();
                    } else {
                        showToast(maxText());
                    }
                } else {
                    ClickImage.openForImage(CSPhotoActivity.this, chosen, position, false);
                }
            }

            @Override
            public void OnItemClickNumber(View view, int position, Boolean isChecked) {
            }
        });
        photo_selected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photo_selected.setAdapter(selectAdapter);
    }

    private String readPermission() {
        // From API 33 on, media reads need READ_MEDIA_VIDEO or READ_MEDIA_IMAGES, chosen by type;
        // earlier versions use READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 33) {
            return type == 2 ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private boolean hasPermission(String permission) {
        // Below API 23 permissions are granted at install, so the check is skipped there. This
        // also keeps requestPermissions, an API 23 call, from running on those versions.
        return Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for a single permission, so only the first result is read; an empty
        // array, as from an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == PERMISSION_READ) {
            if (granted) {
                loadMedia();
            } else {
                showToast(getString(R.string.screens_photo_nopermission));
                // The empty text is shown because nothing was loaded.
                photo_empty.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == PERMISSION_CAMERA) {
            if (granted) {
                startCamera();
            } else {
                showToast(getString(R.string.screens_photo_nocamera));
                // In camera mode there is nothing else to show, so the screen closes without
                // setting a result.
                if (action == 1) {
                    finish();
                }
            }
        }
    }

    /**
     * Reads the device's photos (or its .mp4 videos) from the media store, newest first, off the
     * main thread.
     */
    private void loadMedia() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Paths are collected in a local list and handed over on the UI thread, so medias
                // only changes on the thread where the adapter reads it.
                final ArrayList<String> found = new ArrayList<>();
                Uri uri = type == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Videos are limited to the MIME type video/mp4; for photos every image row is
                // taken.
                String selection = type == 2 ? MediaStore.MediaColumns.MIME_TYPE + "=?" : null;
                String[] args = type == 2 ? new String[]{"video/mp4"} : null;
                // Only the file path column is read, and rows come ordered by DATE_ADDED
                // descending.
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                        selection, args, MediaStore.MediaColumns.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // Rows without a path are skipped, so no null path reaches the grid.
                        if (path != null) {
                            found.add(path);
                        }
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced rather than appended to, so a second load does not
                        // duplicate items.
                        medias.clear();
                        medias.addAll(found);
                        mediaAdapter.notifyDataSetChanged();
                        // A null cursor or a query with no rows leaves the empty text shown.
                        photo_empty.setVisibility(medias.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Takes a photo (or records a video) into a new file of this app; the camera writes it through
     * the FileProvider.
     */
    private void startCamera() {
        // Without the camera permission it is requested first, and a granted result calls
        // startCamera again.
        if (!hasPermission(Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The name is made unique from the current time in milliseconds, with .mp4 for video and
        // .jpg otherwise. cameraFile is set before the launch so onActivityResult can find the
        // file.
        cameraFile = new File(dir, "cs" + System.currentTimeMillis() + (type == 2 ? ".mp4" : ".jpg"));
        // The authority is the package name plus .fileprovider and has to match the provider the
        // app declares.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(type == 2 ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // Only a file that really exists counts as a result.
        if (resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            String path = cameraFile.getAbsolutePath();
            if (action == 1) {
                // Camera mode hands the new file straight back.
                chosen.clear();
                chosen.add(path);
                done();
            } else {
                // The new file goes to the top so the grid stays newest first, and it is picked at
                // once; the add cell only opened the camera while room was left.
                medias.add(0, path);
                chosen.add(path);
                photo_empty.setVisibility(View.GONE);
                changed();
            }
        } else if (action == 1) {
            // A cancelled or failed capture in camera mode ends the screen, and the caller sees
            // the default cancelled result.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(main_statuTop.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                done();
                break;
        }
    }

    /**
     * Hands the pick back. An empty pick is handed back too: the caller's list then becomes empty.
     */
    private void done() {
        // selectList is static and shared with the caller, so it is replaced in full rather than
        // added to.
        selectList.clear();
        selectList.addAll(chosen);
        setResult(type == 2 ? 3002 : 3001);
        finish();
    }

    /**
     * A tap picks a media item or drops it again. With room for one only, a tap replaces the pick.
     */
    private void toggle(String path) {
        // A second tap on a picked path removes it, and the later picks move up one number.
        if (chosen.contains(path)) {
            chosen.remove(path);
        } else if (max == 1) {
            chosen.clear();
            chosen.add(path);
        } else if (chosen.size() < max) {
            chosen.add(path);
        } else {
            showToast(maxText());
            return;
        }
        changed();
    }

    private String maxText() {
        // Video has one fixed message; the image message gets max filled in.
        return type == 2 ? getString(R.string.screens_photo_max_video) : String.format(getString(R.string.screens_photo_max_image), max);
    }

    private void changed() {
        // Both lists read chosen, so both are refreshed together with the count.
        mediaAdapter.notifyDataSetChanged();
        selectAdapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        // Fills the done text with the number picked and with max, in that order.
        titlebar_rightt.setText(String.format(getString(R.string.screens_photo_done), chosen.size(), max));
    }

    public class MediaAdapter extends RecyclerView.Adapter<MediaHolder> {
        @Override
        public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_csphoto, parent, false);
            return new MediaHolder(view);
        }

        @Override
        public void onBindViewHolder(MediaHolder holder, int position) {
            final String path = medias.get(position);
            GlideUtils.setGlide(new File(path), holder.image);
            // In video mode the video mark shows on every cell.
            holder.video.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
            // A picked item shows its place in the pick, starting at 1.
            int index = chosen.indexOf(path);
            // indexOf gives -1 for a path that is not picked, which leaves the badge unselected
            // and empty.
            holder.check.setSelected(index >= 0);
            holder.check.setText(index >= 0 ? String.valueOf(index + 1) : "");
            // The listener is set on every bind because recycled holders move between paths.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return medias.size();
        }
    }

    public class MediaHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView video;
        TextView check;

        public MediaHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.csphoto_image);
            video = (ImageView) view.findViewById(R.id.csphoto_video);
            check = (TextView) view.findViewById(R.id.csphoto_check);
            // Square cells, three to a row.
            int side = BaseActivity.widthBig / 3;
            // A widthBig of 1080, for example, gives 360 by 360 cells.
            view.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        }
    }
}
