/*
 * Sends query, form, multipart and download requests through one shared OkHttpClient and hands
 * every outcome back on the main thread. Each public call builds its URL with toUrl and adds the
 * stored token and device headers in request. After that, either send parses the JSON reply into
 * the split onResponse arguments, or downloadAsyn streams the body to a file. Network failures,
 * non-JSON bodies and failed downloads all go through error, which posts onError instead. A bad
 * URL or an unreadable upload file throws in the caller's thread before anything is queued.
 */
package com.eldero.sunred.utils;

import android.os.Handler;
import android.os.Looper;

import com.eldero.sunred.beans.KeyBean;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Backend calls. Every reply is {"code":int,"msg":str,"data":...}; it is split for the callback,
 * which always runs on the main thread. Codes are passed on unchanged.
 * When the system property sunred.api is set (e.g. http://127.0.0.1:8080), it takes the place of
 * the scheme and host of every request URL.
 */
public class OkUtil {
    /**
     * One client serves every call, so the timeouts set below apply to all requests, and its
     * dispatcher runs the raw callbacks on worker threads rather than the main thread.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper; every ResultCallback call is posted through it, so UI code inside
     * the callbacks needs no thread switch.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    static {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        // Writes get 60 s, four times the connect limit, which matters most for multipart bodies
        // that carry whole files.
        client.setWriteTimeout(60, TimeUnit.SECONDS);
    }

    public static abstract class ResultCallback {
        public abstract void onError(Request request, Exception e);

        /**
         * @param body       the whole reply text
         * @param code       "code"
         * @param msg        "msg"
         * @param data       "data" as text ("" when absent)
         * @param dataObject "data" when it is an object, else empty
         * @param dataArray  "data" when it is an array, else empty
         */
        public abstract void onResponse(String body, int code, String msg, String data, JSONObject dataObject, JSONArray dataArray);
    }

    /**
     * GET; params become the query string.
     */
    public static void getAsyn(String url, Map<String, String> params, ResultCallback callback) {
        // toUrl runs first and throws IllegalArgumentException for an unparsable url in the
        // caller's thread; the builder appends the parameters after any query already in url and
        // percent-encodes them.
        HttpUrl.Builder builder = toUrl(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value still sends its key, as key= with an empty value.
                builder.addQueryParameter(entry.getKey(), value(entry.getValue()));
            }
        }
        send(request(builder.build()).get().build(), callback);
    }

    /**
     * POST of a form. A null value is sent as "".
     */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback callback) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), value(entry.getValue()));
            }
        }
        send(request(toUrl(url)).post(form.build()).build(), callback);
    }

    /**
     * Multipart upload of one file under fileKey, plus the form params.
     *
     * @throws IOException when the file cannot be read, before anything is sent
     */
    public static void postAsyn(String url, ResultCallback callback, File file, String fileKey, Map<String, String> params) throws IOException {
        // Checked up front so that a missing path, a directory or an unreadable file fails
        // synchronously with FileNotFoundException, rather than partway through the upload.
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(file == null ? "null" : file.getPath());
        }
        // The part's media type is guessed from the file name's extension; when the guess returns
        // null, application/octet-stream is used.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody fileBody = RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file);
        MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), value(entry.getValue()));
            }
        }
        // The file part is added after the form fields, so it comes last in the multipart body,
        // under the field name fileKey.
        multipart.addFormDataPart(fileKey, file.getName(), fileBody);
        send(request(toUrl(url)).post(multipart.build()).build(), callback);
    }

    /**
     * Saves the reply body as destDir/fileName; onResponse gets the saved file's path as body and
     * data, with code 0.
     */
    public static void downloadAsyn(String url, String destDir, String fileName, ResultCallback callback) {
        // URL rewriting and headers are the same as in send, but the reply is saved as raw bytes
        // and never parsed as JSON.
        final Request request = request(toUrl(url)).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                error(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                File file = new File(destDir, fileName);
                try {
                    // A non-2xx status becomes an IOException so that it takes the same
                    // delete-and-report path as a write failure; for example, a 404 reaches
                    // onError with the message HTTP 404.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Missing parent directories of destDir/fileName are created before the output
                    // file is opened.
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        // Both streams are closed whether or not the copy finished, output first.
                        out.close();
                        in.close();
                    }
                } catch (Exception e) {
                    // Deletes whatever was written so that a failed download does not leave a
                    // partial file at the destination path.
                    file.delete();
                    error(request, e, callback);
                    return;
                }
                // Reached only after the copy loop ends without an exception; the absolute path is
                // posted as both body and data.
                final String path = file.getAbsolutePath();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(path, 0, "", path, new JSONObject(), new JSONArray());
                    }
                });
            }
        });
    }

    private static String value(String v) {
        return v == null ? "" : v;
    }

    /**
     * The request URL, with scheme and host (and port) taken from sunred.api when that is set.
     */
    public static HttpUrl toUrl(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        // The property is read on every call, so setting or clearing it changes later requests
        // without recreating the client.
        String api = System.getProperty("sunred.api");
        if (api != null && !api.isEmpty()) {
            HttpUrl base = HttpUrl.parse(api);
            if (base != null) {
                // Only scheme, host and port are replaced; the path, query and fragment of url are
                // kept. If api names no port, HttpUrl.port() gives the scheme's default, so an
                // http base sets port 80. An api value that does not parse is ignored.
                httpUrl = httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
            }
        }
        return httpUrl;
    }

    private static Request.Builder request(HttpUrl url) {
        // Every request carries the token stored under KeyBean.token, or an empty header value
        // when none is saved, plus the fixed device value android.
        return new Request.Builder().url(url)
                .header(KeyBean.OKTOKEN, SharedpUtil.getString(KeyBean.token, ""))
                .header(KeyBean.OKDEVICE, "android");
    }

    private static void send(final Request request, final ResultCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                error(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                final String body;
                final JSONObject json;
                try {
                    // string() reads the whole body into memory. A body that is not a JSON object,
                    // such as an HTML page, makes the constructor throw and goes to onError. The
                    // HTTP status is not looked at here, so any status whose body parses reaches
                    // onResponse.
                    body = response.body().string();
                    json = new JSONObject(body);
                } catch (Exception e) {
                    error(request, e, callback);
                    return;
                }
                // optInt gives 0 when code is missing or not numeric, and optString gives an empty
                // string when msg is missing, so a bare {} arrives as code 0 with empty msg and
                // data.
                final int code = json.optInt("code");
                final String msg = json.optString("msg");
                Object d = json.opt("data");
                // data becomes text whatever its type: a string stays as it is, the number 5
                // becomes 5, and an object or array becomes its JSON text. dataObject and
                // dataArray are never null; a new empty one is passed when data is not of that
                // type.
                final String data = (d == null || d == JSONObject.NULL) ? "" : d.toString();
                final JSONObject dataObject = d instanceof JSONObject ? (JSONObject) d : new JSONObject();
                final JSONArray dataArray = d instanceof JSONArray ? (JSONArray) d : new JSONArray();
                // Everything the callback needs is computed on the worker thread and captured in
                // final locals before posting.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(body, code, msg, data, dataObject, dataArray);
                    }
                });
            }
        });
    }

    private static void error(final Request request, final Exception e, final ResultCallback callback) {
        CsUtil.e("OkUtil " + request.urlString() + " " + e);
        // onError is posted rather than called directly because error runs on OkHttp worker
        // threads, so callers see failures on the main thread just like successes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }
}
