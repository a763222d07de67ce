/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members the apps call. */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** The body of a synchronous request; it can be read once. */
public class ResponseStream {
    private final HttpURLConnection connection;
    private final int statusCode;
    private InputStream stream;

    ResponseStream(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.statusCode = connection.getResponseCode();
        this.stream = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String readString() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(out);
        return out.toString("UTF-8");
    }

    public void readFile(String savePath) throws IOException {
        File file = new File(savePath);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            copy(out);
        }
    }

    private void copy(OutputStream out) throws IOException {
        if (stream == null) return;
        try (InputStream in = stream) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            stream = null;
            connection.disconnect();
        }
    }
}
