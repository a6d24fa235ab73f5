package com.eldero.sunred.zsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.PermissionActivity;
import com.luck.picture.lib.permissions.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkScratchTest {
    @Test
    public void picker() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PictureSelector.create(a).openGallery(PictureMimeType.ofImage()).compress(true).selectionMode(1)
                .enableCrop(true).previewEggs(true).minimumCompressSize(100).withAspectRatio(1, 1).forResult(188);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(188, req.requestCode);
        ActivityController<PictureSelectorActivity> c = Robolectric.buildActivity(PictureSelectorActivity.class, req.intent).setup();
        PictureSelectorActivity p = c.get();
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        System.out.println("picker intent: " + pick.intent);
        Bitmap bm = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(p.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bos.toByteArray()));
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        for (int i = 0; i < 100 && !p.isFinishing(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        List<LocalMedia> media = PictureSelector.obtainMultipleResult(shadowOf(p).getResultIntent());
        System.out.println("cut: " + media.get(0).getCutPath() + " " + new java.io.File(media.get(0).getCutPath()).length());
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(media.get(0).getCutPath(), o);
        System.out.println("cut size " + o.outWidth + "x" + o.outHeight);
    }

    @Test
    public void permissions() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> got = new AtomicReference<>();
        new RxPermissions(a).request(Manifest.permission.CAMERA).subscribe(b -> got.set(b));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNull(got.get());
        PermissionActivity pa = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        System.out.println("asked: " + java.util.Arrays.toString(shadowOf(pa).getLastRequestedPermission().requestedPermissions));
        pa.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(Boolean.TRUE, got.get());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        got.set(null);
        new RxPermissions(a).request(Manifest.permission.CAMERA).subscribe(b -> got.set(b));
        assertEquals(Boolean.TRUE, got.get());
    }

    @Test
    public void share() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder sb = new StringBuilder();
        UMWeb w = new UMWeb("http://x");
        w.setTitle("t");
        new ShareAction(a).setPlatform(SHARE_MEDIA.QQ).withMedia(w).setCallback(new UMShareListener() {
            public void onStart(SHARE_MEDIA p) { sb.append("start "); }
            public void onResult(SHARE_MEDIA p) { sb.append("result"); }
            public void onError(SHARE_MEDIA p, Throwable t) { }
            public void onCancel(SHARE_MEDIA p) { }
        }).share();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("start result", sb.toString());
        assertEquals("t", ShareAction.lastMedia.getTitle());
    }
}
