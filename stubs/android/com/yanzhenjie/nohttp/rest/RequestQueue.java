package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.FileBinary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Part of the NoHttp replacement: sends its requests one after another on a worker thread, each
 * as a multipart/form-data body holding the added files, and tells the listener on the main
 * thread. A 2xx reply is a success with its body; any other reply is a failure with its body, and
 * an I/O error a failure with the error text.
 */
public class RequestQueue {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        executor.execute(() -> {
            Response<T> response;
            boolean succeed;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
                String boundary = UUID.randomUUID().toString();
                conn.setDoOutput(true);
                conn.setRequestMethod(request.method.name());
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = conn.getOutputStream()) {
                    for (Map.Entry<String, FileBinary> entry : request.files.entrySet()) {
                        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"; filename=\"" + entry.getValue().getFile().getName()
                                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
                        out.write(head.getBytes(StandardCharsets.UTF_8));
                        Files.copy(entry.getValue().getFile().toPath(), out);
                        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                    out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                succeed = code / 100 == 2;
                InputStream in = succeed ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = stream.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                }
                response = new Response<>(code, request.parseResponse(body.toByteArray()));
            } catch (IOException e) {
                succeed = false;
                response = new Response<>(-1, request.parseResponse(String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
            }
            final Response<T> result = response;
            final boolean ok = succeed;
            mainHandler.post(() -> {
                if (ok) {
                    listener.onSucceed(what, result);
                } else {
                    listener.onFailed(what, result);
                }
            });
        });
    }
}
