/*
 * Stands in for the library's own picking screen by sending the user to Android's gallery picker
 * or camera instead. onCreate starts one of them, and onActivityResult copies the returned items
 * into the cache on a worker thread. Each copied item is cropped when the caller asked for it, and
 * the screen then finishes with the media list. cameraUri is shared by openCamera,
 * onSaveInstanceState, fromCamera and the cancel branch, so a recreated screen can still read the
 * photo or delete its empty gallery entry.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the PictureSelector stand-in (see PictureSelector): a window-less screen that asks
 * Android's gallery picker (ACTION_GET_CONTENT, else ACTION_PICK) or camera (ACTION_IMAGE_CAPTURE)
 * for the media, copies each item into the app's cache, cuts it to the asked aspect ratio when
 * cropping is on, and answers its caller with RESULT_OK and the media (RESULT_CANCELED when
 * nothing was picked or it could not be read).
 */
public class PictureSelectorActivity extends Activity {
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final String STATE_CAMERA_URI = "camera_uri";
    /** Longest side an image is decoded at before cropping. */
    private static final int MAX_SIDE = 2048;

    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the picker or camera is open: its answer still comes here.
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
            return;
        }
        try {
            if (getIntent().getBooleanExtra(PictureSelectionModel.EXTRA_CAMERA, false)) {
                openCamera();
            } else {
                openGallery();
            }
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    private void openGallery() {
        int mimeType = getIntent().getIntExtra(PictureSelectionModel.EXTRA_MIME_TYPE, PictureMimeType.ofImage());
        String type = mimeType == PictureMimeType.ofImage() ? "image/*" : "*/*";
        boolean multiple = getIntent().getIntExtra(PictureSelectionModel.EXTRA_SELECTION_MODE,
                PictureSelectionModel.MULTIPLE) == PictureSelectionModel.MULTIPLE;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(type)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        try {
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple), REQUEST_GALLERY);
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes to a new gallery entry; if none can be made, the camera's small preview
        // bitmap ("data") is used instead.
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            cameraUri = null;
        }
        if (cameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_CAMERA && cameraUri != null) {
                getContentResolver().delete(cameraUri, null, null);
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final boolean camera = requestCode == REQUEST_CAMERA;
        // Copying and cutting read and write whole images, so they run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<LocalMedia> media = null;
                try {
                    media = camera ? fromCamera(data) : fromGallery(data);
                } catch (IOException | RuntimeException e) {
                    media = null;
                }
                final ArrayList<LocalMedia> result = media;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null || result.isEmpty()) {
                            setResult(RESULT_CANCELED);
                        } else {
                            setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, result));
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    private ArrayList<LocalMedia> fromCamera(Intent data) throws IOException {
        File file;
        if (cameraUri != null) {
            file = copy(cameraUri, 0);
        } else {
            Bitmap preview = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
            if (preview == null) {
                return null;
            }
            file = newFile(0, "jpg");
            writeJpeg(preview, file, 100);
        }
        ArrayList<LocalMedia> media = new ArrayList<>();
        media.add(toMedia(file, 0));
        return media;
    }

    private ArrayList<LocalMedia> fromGallery(Intent data) throws IOException {
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.size() > 1 && getIntent().getIntExtra(PictureSelectionModel.EXTRA_SELECTION_MODE,
                PictureSelectionModel.MULTIPLE) == PictureSelectionModel.SINGLE) {
            uris = uris.subList(0, 1);
        }
        ArrayList<LocalMedia> media = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            media.add(toMedia(copy(uris.get(i), i), i));
        }
        return media;
    }

    private LocalMedia toMedia(File file, int index) throws IOException {
        String cutPath = null;
        if (getIntent().getBooleanExtra(PictureSelectionModel.EXTRA_CROP, false)) {
            cutPath = cut(file, index).getPath();
        }
        return new LocalMedia(file.getPath(), cutPath);
    }

    /** Copies the picked item into the cache, so it has a plain file path. */
    private File copy(Uri uri, int index) throws IOException {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        File file = newFile(index, extension == null || extension.isEmpty() ? "jpg" : extension);
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /**
     * Turns the image upright (EXIF orientation) and cuts its centre to the asked aspect ratio
     * (the whole image when none was asked), saved as JPEG; compressed at lower quality when
     * compression is on and the image is bigger than the minimum size.
     */
    private File cut(File source, int index) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        int degrees = orientation(source);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int aspectX = getIntent().getIntExtra(PictureSelectionModel.EXTRA_ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(PictureSelectionModel.EXTRA_ASPECT_Y, 0);
        int cw = w;
        int ch = h;
        if (aspectX > 0 && aspectY > 0) {
            ch = w * aspectY / aspectX;
            if (ch > h) {
                ch = h;
                cw = h * aspectX / aspectY;
            }
        }
        Bitmap cut = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        boolean compress = getIntent().getBooleanExtra(PictureSelectionModel.EXTRA_COMPRESS, false)
                && source.length() > getIntent().getIntExtra(PictureSelectionModel.EXTRA_MIN_COMPRESS_KB, 0) * 1024L;
        File file = newFile(index, "cut.jpg");
        writeJpeg(cut, file, compress ? 80 : 100);
        return file;
    }

    private static int orientation(File file) {
        try {
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static void writeJpeg(Bitmap bitmap, File file, int quality) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("cannot write " + file);
            }
        }
    }

    private File newFile(int index, String extension) throws IOException {
        File dir = new File(getCacheDir(), "picture_selector");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + "." + extension);
    }
}
