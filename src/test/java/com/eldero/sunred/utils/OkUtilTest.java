/*
 * Checks OkUtil's asynchronous get, post, multipart upload and download against the app's API
 * routes under Robolectric. Each test hands OkUtil a Reply, which records whichever callback
 * fires. Reply.await then pumps the main looper until that happens, so a callback posted to the
 * main thread can run inside the test. The system property sunred.api is shared state: setUp saves
 * it after ApiServer.shared(), and tearDown puts it back because failedCallReachesOnError points
 * it at a closed port.
 */
package com.eldero.sunred.utils;

import android.os.Looper;

import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.server.ApiServer;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * OkUtil's rules, through the API stand-in: the {code,msg,data} split, codes passed on, failures
 * reaching onError, and the multipart upload.
 */
@RunWith(RobolectricTestRunner.class)
public class OkUtilTest {

    /** What one callback received. */
    static class Reply extends OkUtil.ResultCallback {
        /**
         * Set by finish from either callback; await polls it to tell that a callback has run.
         */
        boolean done;
        /**
         * True when the callback ran on the main looper's thread; await fails the test otherwise.
         */
        boolean onMain;
        String body, msg, data;
        int code;
        JSONObject object;
        JSONArray array;
        Exception error;

        @Override
        public void onError(Request request, Exception e) {
            // Only the error is kept and body stays null, which failedCallReachesOnError checks to
            // show that onResponse never ran.
            error = e;
            finish();
        }

        @Override
        public void onResponse(String body, int code, String msg, String data, JSONObject dataObject, JSONArray dataArray) {
            this.body = body;
            this.code = code;
            this.msg = msg;
            this.data = data;
            this.object = dataObject;
            this.array = dataArray;
            finish();
        }

        private void finish() {
            // Taken at the moment the callback runs, so it reflects the thread OkUtil delivered
            // on, not the test thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /**
         * Polls up to 200 times, each time running what is queued on the main looper and then
         * sleeping 25 ms, so a reply has about 5 seconds of wall time plus idle time to arrive.
         */
        Reply await() throws InterruptedException {
            for (int i = 0; i < 200 && !done; i++) {
                // Under Robolectric the main looper runs posted work only when idled, so without
                // this a callback posted there would never run.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertTrue("no callback", done);
            assertTrue("callback off the main thread", onMain);
            return this;
        }
    }

    private String api;

    @Before
    public void setUp() {
        ApiServer.shared();
        // Read after ApiServer.shared() so that tearDown restores whatever address is in effect
        // once the server is set up.
        api = System.getProperty("sunred.api");
    }

    @After
    public void tearDown() {
        System.setProperty("sunred.api", api);
    }

    /**
     * Logs in as the fixed account 13800000001; the tests expect a correct password to give code 0
     * with a token and a wrong one code 1.
     */
    private Reply login(String password) throws InterruptedException {
        Map<String, String> map = new HashMap<>();
        map.put("username", "13800000001");
        map.put("password", password);
        Reply reply = new Reply();
        OkUtil.postAsyn("https://api.app.example/api/user/public/login", map, reply);
        return reply.await();
    }

    @Test
    public void replyIsSplitForTheCallback() throws Exception {
        Reply reply = login("123456");
        assertNull(reply.error);
        // Code 0 is the success case. Data is an object here, so dataObject carries the token and
        // dataArray comes back empty.
        assertEquals(0, reply.code);
        assertEquals(0, new JSONObject(reply.body).getInt("code"));
        assertFalse(reply.msg.isEmpty());
        assertFalse(reply.object.optString("token").isEmpty());
        // data is handed over as the JSON text of that same object, so parsing it again yields the
        // same token.
        assertEquals(reply.object.optString("token"), new JSONObject(reply.data).optString("token"));
        assertEquals(0, reply.array.length());
    }

    @Test
    public void nonZeroCodeReachesCallbackWithItsMessage() throws Exception {
        Reply reply = login("wrong");
        assertNull(reply.error);
        // A non-zero code still reaches onResponse, not onError, together with the server's
        // message. data is then an empty string and both parsed forms are empty.
        assertEquals(1, reply.code);
        assertEquals("账号或密码错误", reply.msg);
        assertEquals("", reply.data);
        assertEquals(0, reply.object.length());
        assertEquals(0, reply.array.length());
    }

    @Test
    public void failedCallReachesOnError() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system. Closing the socket at once leaves
        // nothing listening there, so the call below is expected to fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("sunred.api", "http://127.0.0.1:" + port);
        Reply reply = new Reply();
        OkUtil.getAsyn("https://api.app.example/api/user/profile/userInfo", new HashMap<>(), reply);
        assertNotNull(reply.await().error);
        assertNull(reply.body);
    }

    @Test
    public void uploadIsAnsweredWithItsStoredPath() throws Exception {
        // The upload runs only after a fresh login token has been saved under KeyBean.token.
        SharedpUtil.putString(KeyBean.token, login("123456").object.optString("token"));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("sound".getBytes(StandardCharsets.UTF_8));
        }
        Reply reply = new Reply();
        // Sends the 5-byte file as the multipart field "file" with no extra form fields; success
        // gives code 0 and the stored path in data.filepath.
        OkUtil.postAsyn("https://api.upload.example/api/user/upload/one", reply, file, "file", new HashMap<>());
        reply.await();
        assertEquals(0, reply.code);
        String path = reply.object.optString("filepath");
        assertFalse(path.isEmpty());

        Reply download = new Reply();
        String url = path.startsWith("http") ? path : "https://api.upload.example/upload/" + path;
        OkUtil.downloadAsyn(url, file.getParent(), "back.amr", download);
        // downloadAsyn reports the saved file's path in body, so reading that file back must give
        // the bytes just uploaded.
        assertEquals("sound", new String(Files.readAllBytes(new File(download.await().body).toPath()), StandardCharsets.UTF_8));
    }
}
