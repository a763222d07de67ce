/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the HTTP work behind HttpUtils,
 * over HttpURLConnection (so the JVM's http.proxyHost / http.proxyPort settings apply). */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpEngine {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });
    private static Handler mainHandler;

    private HttpEngine() {
    }

    private static synchronized Handler main() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    /** Opens a connection and sends the request; rangeFrom > 0 asks for the rest of a file. */
    static HttpURLConnection open(HttpMethod method, String url, RequestParams params, long rangeFrom, int timeout)
            throws IOException {
        if (method == HttpMethod.GET && params != null && !params.fields.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + params.encodedFields();
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setRequestMethod(method.name());
        if (rangeFrom > 0) c.setRequestProperty("Range", "bytes=" + rangeFrom + "-");
        if (method == HttpMethod.POST) {
            c.setDoOutput(true);
            byte[] body;
            if (params != null && !params.files.isEmpty()) {
                String boundary = "----xutils" + System.nanoTime();
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                body = multipart(params, boundary);
            } else {
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                body = params == null ? new byte[0] : params.encodedFields().getBytes("UTF-8");
            }
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        return c;
    }

    private static byte[] multipart(RequestParams params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] f : params.fields) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n"
                    + (f[1] == null ? "" : f[1]) + "\r\n").getBytes("UTF-8"));
        }
        for (Object[] f : params.files) {
            File file = (File) f[1];
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: " + f[2] + "\r\n\r\n").getBytes("UTF-8"));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out, null, 0, 0);
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    public static ResponseStream sendSync(HttpMethod method, String url, RequestParams params, int timeout)
            throws HttpException {
        try {
            return new ResponseStream(open(method, url, params, 0, timeout));
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    private static final java.util.Map<String, Object> WRITERS = new java.util.concurrent.ConcurrentHashMap<>();

    /** Runs a request in the background; target == null gives the body as a String, else it is saved to target. */
    public static <T> HttpHandler<T> start(final HttpMethod method, final String url, final RequestParams params,
                                           final String target, final boolean autoResume,
                                           final RequestCallBack<T> callBack, final int timeout) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        main().post(() -> {
            if (!handler.cancelled && callBack != null) callBack.onStart();
        });
        POOL.execute(() -> {
            try {
                Object result;
                int code;
                long length;
                if (target == null) {
                    HttpURLConnection c = open(method, url, params, 0, timeout);
                    code = c.getResponseCode();
                    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) try (InputStream i = in) { copy(i, body, null, 0, 0); }
                    result = body.toString("UTF-8");
                    length = body.size();
                    if (code >= 300) throw new HttpException(code, (String) result);
                } else {
                    File file = new File(target);
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    // one writer per file: a resumed download waits for its cancelled predecessor to stop
                    synchronized (WRITERS.computeIfAbsent(file.getAbsolutePath(), k -> new Object())) {
                        long have = autoResume && file.exists() ? file.length() : 0;
                        HttpURLConnection c = open(method, url, params, have, timeout);
                        code = c.getResponseCode();
                        if (code == 416 && have > 0) {
                            length = have; // nothing left to fetch: the file is complete
                        } else if (code >= 300) {
                            throw new HttpException(code, c.getResponseMessage());
                        } else {
                            boolean append = code == 206 && have > 0;
                            long from = append ? have : 0;
                            long total = c.getContentLengthLong() < 0 ? -1 : c.getContentLengthLong() + from;
                            // a resumable download grows in place; any other is written aside and then
                            // replaces the target whole, so a reader never sees it half written
                            File into = autoResume ? file : new File(file.getPath() + ".part");
                            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(into, append)) {
                                copy(in, out, new Progress<T>(handler, callBack), from, total);
                            }
                            if (into != file && !into.renameTo(file)) {
                                throw new IOException("cannot replace " + file);
                            }
                            length = file.length();
                        }
                    }
                    result = file;
                }
                @SuppressWarnings("unchecked") final ResponseInfo<T> info = new ResponseInfo<T>((T) result, code, length);
                main().post(() -> {
                    if (handler.cancelled) {
                        if (callBack != null) callBack.onCancelled();
                    } else if (callBack != null) {
                        callBack.onSuccess(info);
                    }
                });
            } catch (Exception e) {
                final HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                main().post(() -> {
                    if (callBack == null) return;
                    if (handler.cancelled) callBack.onCancelled();
                    else callBack.onFailure(he, he.getMessage());
                });
            }
        });
        return handler;
    }

    private static final class Progress<T> {
        final HttpHandler<T> handler;
        final RequestCallBack<T> callBack;
        long lastPost;

        Progress(HttpHandler<T> handler, RequestCallBack<T> callBack) {
            this.handler = handler;
            this.callBack = callBack;
        }

        void tick(final long total, final long current, boolean last) throws IOException {
            if (handler.cancelled) throw new IOException("cancelled");
            long now = System.currentTimeMillis();
            // Progress is posted at most every 200 ms, plus once at the end, while xUtils paces
            // onLoading by the rate set on the callback.
            if (callBack == null || (!last && now - lastPost < 200)) return;
            lastPost = now;
            main().post(() -> {
                // isUploading is always false here because only response bodies report progress,
                // while xUtils also reports the upload of a request body with isUploading true.
                if (!handler.cancelled) callBack.onLoading(total, current, false);
            });
        }
    }

    private static void copy(InputStream in, OutputStream out, Progress<?> progress, long from, long total)
            throws IOException {
        byte[] buf = new byte[8192];
        long current = from;
        for (int n; (n = in.read(buf)) > 0; ) {
            if (progress != null && progress.handler.cancelled) throw new IOException("cancelled");
            out.write(buf, 0, n);
            current += n;
            if (progress != null) progress.tick(total, current, false);
        }
        if (progress != null) progress.tick(total, current, true);
    }
}
