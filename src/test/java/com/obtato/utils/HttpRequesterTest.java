/*
 * Exercises HttpRequester's GET, POST and file upload against a local game server process that
 * start launches on the endpoint's port and stopServer ends. Every call reports into a Heard
 * listener, whose await pumps the main looper until one "ok" or "failed" line is recorded.
 * settings then decodes a successful settings answer from Base64 JSON. The tests cover plain round
 * trips, values that need encoding, and each way a call can fail.
 */
package com.obtato.utils;

import static com.obtato.utils.TestSupport.appKey;
import static com.obtato.utils.TestSupport.idleUntil;
import static com.obtato.utils.TestSupport.port;
import static com.obtato.utils.TestSupport.startServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.yanzhenjie.nohttp.NoHttp;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J20: HttpRequester against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final String endpoint = app.getString(R.string.endpoint);
    /**
     * Stopped in stopServer, which skips null; failuresReachTheListener stops it early and sets it
     * to null so it is not stopped twice.
     */
    private Process server;

    /** What a listener heard: "ok " or "failed " and the text. */
    private static class Heard implements HttpRequesterListener {
        String result;

        @Override
        public void onSucceed(String data) {
            result = "ok " + data;
        }

        @Override
        public void onFailed(String data) {
            result = "failed " + data;
        }

        /**
         * Pumps the main looper until a callback has set result, and fails after 20 s.
         */
        String await() throws InterruptedException {
            idleUntil(() -> result != null);
            return result;
        }
    }

    @Before
    public void start() throws Exception {
        NoHttp.initialize(app);
        server = startServer(appKey(), 27, false, port(R.string.endpoint));
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.stop(server);
    }

    private static HashMap<String, String> appId(String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", key);
        return params;
    }

    /**
     * Asserts the line is a success, showing the line if it is not, then drops the 3-character "ok
     * " prefix and decodes the rest as Base64 UTF-8 JSON.
     */
    private static JSONObject settings(String heard) throws Exception {
        assertTrue(heard, heard.startsWith("ok "));
        return new JSONObject(new String(Base64.decode(heard.substring(3), Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    @Test
    public void getPostAndUploadReachTheServer() throws Exception {
        Heard get = new Heard();
        HttpRequester.GetJsonAsync(endpoint, "app/setting", appId(appKey()), get);
        assertEquals(endpoint, settings(get.await()).getString("update_host"));

        Heard post = new Heard();
        HttpRequester.PostDataAsync(endpoint, "app/setting", appId(appKey()), post);
        assertEquals(endpoint + "/upload", settings(post.await()).getString("upload_host"));

        File file = new File(app.getCacheDir(), "data.bin");
        Files.write(file.toPath(), new byte[]{0, 1, 2, (byte) 0xff, '\r', '\n', '-', '-'});
        Heard upload = new Heard();
        HttpRequester.upLoadFile(endpoint + "/upload", file.getPath(), upload);
        // Dropping "ok " leaves the stored file's URL; after a failure the rest would start "led "
        // and new URL would throw.
        String url = upload.await().substring(3);
        try (InputStream stored = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), stored.readAllBytes());
        }
    }

    @Test
    public void valuesWithSpacesAmpersandsEqualsAndPlusesArriveWhole() throws Exception {
        // Each of these characters means something in a query or form body: sent unencoded,
        // app_id=a b&c=d+e would split into app_id "a b" and an extra parameter c of "d e".
        String key = "a b&c=d+e";
        String endpoint2 = app.getString(R.string.endpoint2);
        // This second server accepts only this key, so a settings answer proves the key arrived
        // whole; it is stopped in finally because stopServer knows only the first server.
        Process other = startServer(key, 27, false, port(R.string.endpoint2));
        try {
            Heard get = new Heard();
            HttpRequester.GetJsonAsync(endpoint2, "app/setting", appId(key), get);
            assertEquals(endpoint2, settings(get.await()).getString("update_host"));

            Heard post = new Heard();
            HttpRequester.PostDataAsync(endpoint2, "app/setting", appId(key), post);
            assertEquals(endpoint2, settings(post.await()).getString("update_host"));
        } finally {
            TestSupport.stop(other);
        }
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        Heard get = new Heard();
        HttpRequester.GetJsonAsync(endpoint, "app/setting", appId("other"), get);
        assertTrue(get.await().startsWith("failed Exception:"));

        Heard post = new Heard();
        HttpRequester.PostDataAsync(endpoint, "app/setting", appId("other"), post);
        // The same refusal over POST reaches onSucceed with the bare text "Exception:", and the
        // test holds that exact line.
        assertEquals("ok Exception:", post.await());

        File file = new File(app.getCacheDir(), "one.bin");
        Files.write(file.toPath(), new byte[]{1});
        Heard notAFile = new Heard();
        // An upload sends no app_id, so the settings path refuses it and the server's text reaches
        // onFailed unchanged.
        HttpRequester.upLoadFile(endpoint + "/app/setting", file.getPath(), notAFile);
        assertEquals("failed unknown app_id", notAFile.await());
        // With the server gone nothing listens on the port, so the next upload cannot connect.
        TestSupport.stop(server);
        server = null;
        Heard unreachable = new Heard();
        HttpRequester.upLoadFile(endpoint + "/upload", file.getPath(), unreachable);
        assertTrue(unreachable.await(), unreachable.result.startsWith("failed java.net.ConnectException"));

        Heard missing = new Heard();
        HttpRequester.upLoadFile(endpoint + "/upload", new File(app.getCacheDir(), "none").getPath(), missing);
        // Read without await, so upLoadFile must call onFailed for a missing file before it
        // returns; otherwise result would still be null here.
        assertEquals("failed 文件不存在, 请检查路径后重试", missing.result);
    }
}
