/*
 * Drives the photo path of QuestSDKCmd end to end. The game starts the image picker for a result,
 * and the test either runs the picker activity or builds its reply by hand. It then hands that
 * reply back with receiveResult and waits for the SDKCmdCb reply to Unity. A server on the first
 * endpoint stores the upload, and loadSettings must succeed first so the game knows where to send
 * it; the url in each successful reply is fetched and its bytes compared with the source file.
 */
package com.obtato.mjxy;

import static com.obtato.utils.TestSupport.appKey;
import static com.obtato.utils.TestSupport.idleUntil;
import static com.obtato.utils.TestSupport.port;
import static com.obtato.utils.TestSupport.startServer;
import static com.obtato.utils.TestSupport.unityReceived;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.obtato.utils.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * J10: take_photo and photo_album go through the image picker, and the picture is uploaded to the
 * upload host that the settings give.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    private Process server;
    private MainActivity game;

    @Before
    public void startGame() throws Exception {
        TestSupport.resetApp();
        server = startServer(appKey(), 27, false, port(R.string.endpoint));
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.loadSettings());
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.stop(server);
    }

    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 PNG is real image data, so the picker and the upload treat it as a picture
            // while the byte comparison stays small.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Hands the picker's result to the game and returns what Unity then receives. */
    private JSONObject upload(Intent pick, int resultCode, Intent result) throws Exception {
        shadowOf(game).receiveResult(pick, resultCode, result);
        // The upload is asynchronous, so this idles until Unity gets its first reply; only that
        // first reply is parsed.
        idleUntil(() -> !unityReceived("SDKCmdCb").isEmpty());
        return new JSONObject(unityReceived("SDKCmdCb").get(0));
    }

    private static void assertUploaded(File picture, JSONObject reply) throws Exception {
        assertEquals("custom_head", reply.getString("function"));
        // The success code is the integer 0, unlike the failure reply, whose code is the string
        // -1.
        assertEquals(0, reply.get("code"));
        // Reads the stored file back from the url in the reply; it must match the original byte
        // for byte.
        try (InputStream stored = new URL(reply.getString("url")).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), stored.readAllBytes());
        }
    }

    @Test
    public void aPictureFromTheAlbumIsUploaded() throws Exception {
        // Written to the public Pictures folder, where the picker's grid is expected to list it
        // first.
        File picture = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "head.png"));
        game.QuestSDKCmd("{\"key\":\"photo_album\"}");
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;

        Activity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        // Walks from the content view to its layout and then to the grid; clicking the first cell
        // picks the image and sets the picker's result.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        list.getChildAt(0).performClick();

        ShadowActivity chosen = shadowOf(picker);
        assertUploaded(picture, upload(pick, chosen.getResultCode(), chosen.getResultIntent()));
    }

    @Test
    public void aPhotoFromTheCameraIsUploaded() throws Exception {
        game.QuestSDKCmd("{\"key\":\"take_photo\"}");
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;

        Activity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        // The picker's camera request carries EXTRA_OUTPUT; writing a picture at that path before
        // sending RESULT_OK acts as the camera's shot.
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        assertUploaded(photo, upload(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent()));
    }

    @Test
    public void aMissingPictureReportsTheFailure() throws Exception {
        game.QuestSDKCmd("{\"key\":\"photo_album\"}");
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
        // Skips the picker and builds the result by hand, with an item pointing at a file that was
        // never written.
        ImageItem missing = new ImageItem();
        missing.path = new File(game.getCacheDir(), "missing.png").getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(missing);

        JSONObject reply = upload(pick, Activity.RESULT_OK, new Intent().putExtra(ImageGridActivity.EXTRA_RESULT_ITEMS, items));
        assertEquals("-1", reply.get("code"));
        // The failure text comes back in url, not in a separate message field.
        assertEquals("文件不存在, 请检查路径后重试", reply.getString("url"));
    }
}
