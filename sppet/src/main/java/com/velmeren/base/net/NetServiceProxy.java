/*
 * Turns an annotated interface into HTTP calls. Each proxied call reads the method's annotation,
 * takes the last argument as the callback and its type argument as the reply type, and builds the
 * URL and body on the calling thread. It then runs the request on a shared thread pool and posts
 * the outcome to the main thread. API methods should return void, because the proxy returns null
 * for every call.
 */
package com.velmeren.base.net;

import android.os.Handler;
import android.os.Looper;

import com.velmeren.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes a NetService: a method annotated @POST("path") posts its first argument (a query string)
 * and "signature=" its second to baseUrl + path; @POST("") and @GET("") take the URL as the first
 * argument. The reply is parsed into the Respose's type argument with JsonUtils (String: as is).
 */
public final class NetServiceProxy {
    /**
     * A cached pool starts threads as needed and reuses idle ones, so concurrent calls are neither
     * limited nor queued.
     */
    private static final ExecutorService CALLS = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NetServiceProxy() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends NetService> T create(Class<T> api, final String baseUrl) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            // toString, hashCode and equals come here too, and they are answered without any
            // request.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(new Object(), args);
            }
            call(baseUrl, method, args);
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static void call(String baseUrl, Method method, Object[] args) {
        POST post = method.getAnnotation(POST.class);
        GET get = method.getAnnotation(GET.class);
        // Each API method must carry @POST or @GET; POST is checked first.
        String path = post != null ? post.value() : get.value();
        final NetService.Respose<Object> callback = (NetService.Respose<Object>) args[args.length - 1];
        Type[] types = method.getGenericParameterTypes();
        // E.g. a parameter declared Respose<Map<String, Object>> gives Map<String, Object>, and a
        // raw Respose gives String.
        Type reply = types[types.length - 1] instanceof ParameterizedType
                ? ((ParameterizedType) types[types.length - 1]).getActualTypeArguments()[0] : String.class;
        final String url;
        final String body;
        if (path.isEmpty()) {
            // Arguments of the wrong type throw ClassCastException here, on the caller's thread,
            // and the callback is not called.
            url = (String) args[0];
            body = (String) args[1];
        } else {
            url = baseUrl + path;
            String params = args[0] == null ? "" : (String) args[0];
            String signature = (String) args[1];
            // E.g. params "a=1" and signature "s" give "a=1&signature=s"; empty params give
            // "signature=s"; no signature gives "a=1". Nothing is URL-encoded here.
            body = signature == null || signature.isEmpty() ? params : params + (params.isEmpty() ? "" : "&") + "signature=" + signature;
        }
        final boolean isPost = post != null;
        final Type replyType = reply;
        CALLS.execute(() -> {
            int code = -1;
            try {
                String target = !isPost && body != null && !body.isEmpty() ? url + (url.contains("?") ? "&" : "?") + body : url;
                HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
                // A timeout throws an IOException, which ends in onFailure.
                c.setConnectTimeout(10000);
                c.setReadTimeout(15000);
                if (isPost) {
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = c.getResponseCode();
                // Any status from 300 up is a failure, and onFailure receives that code.
                if (code >= 300) {
                    throw new IOException("HTTP " + code + " from " + url);
                }
                String text;
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        b.write(buf, 0, n);
                    }
                    // Decoded as UTF-8 whatever charset the server declares.
                    text = b.toString("UTF-8");
                }
                // A body that does not parse into the reply type throws a RuntimeException, so the
                // call fails and reports the success code it received.
                final Object result = replyType == String.class ? text : JsonUtils.gson().fromJson(text, replyType);
                final int ok = code;
                MAIN.post(() -> callback.onSuccess(ok, result));
            } catch (IOException | RuntimeException e) {
                final int failed = code;
                MAIN.post(() -> callback.onFailure(failed, e));
            }
        });
    }
}
