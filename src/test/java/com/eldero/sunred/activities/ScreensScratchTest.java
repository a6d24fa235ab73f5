package com.eldero.sunred.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldero.sunred.server.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensScratchTest {
    static void idle() throws Exception {
        for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
    }
    static void dump(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(indent).append(v.getClass().getSimpleName()).append(" ").append(((TextView) v).getText()).append("\n");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ", sb);
    }
    static void show(Activity a) {
        StringBuilder sb = new StringBuilder();
        dump(a.getWindow().getDecorView(), "", sb);
        System.out.println("=== " + a.getClass().getSimpleName() + " toast=" + ShadowToast.getTextOfLatestToast() + "\n" + sb);
    }
    static void login() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.shared().baseUrl() + "/api/user/public/login").openConnection();
        c.setDoOutput(true); c.setRequestMethod("POST");
        try (OutputStream o = c.getOutputStream()) { o.write("username=13800000001&password=123456".getBytes()); }
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        LoginActivity.initLoginInfo(new JSONObject(body).optJSONObject("data"));
    }

    @Test
    public void smoke() throws Exception {
        ApiServer.shared();
        Activity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(); show(m);
        Activity w = Robolectric.buildActivity(WorkerActivity.class, new Intent().putExtra("title", "用工找人")).setup().get();
        idle(); show(w);
        Activity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("webview", 1).putExtra("webviewtitle", "详情").putExtra("webviewurl", "http://x/")).setup().get();
        idle(); show(web);
        Activity p = Robolectric.buildActivity(CSPhotoActivity.class, new Intent().putExtra("type", 1).putExtra("action", 2).putExtra("max", 9)).setup().get();
        idle(); show(p);
        login();
        Activity q = Robolectric.buildActivity(QuanDetailActivity.class, new Intent().putExtra("id", "5401")).setup().get();
        idle(); show(q);
        Activity r = Robolectric.buildActivity(RequestInfoActivity.class, new Intent().putExtra("id", "5302").putExtra("name", "李秀兰")).setup().get();
        idle(); show(r);
        Activity m2 = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(); show(m2);
    }
}
