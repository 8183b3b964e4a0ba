/*
 * Checks the ToolKits helpers inside a Robolectric activity. It covers debug toasts gated by
 * settings from the local game server, settings loaded from the second endpoint when the first has
 * no server, an alert dialog's button, and bitmap flattening and compression. Native graphics mode
 * gives real pixels and real PNG and JPEG encoding. Each test starts from resetApp, so the
 * ToolKits singleton holds no settings from an earlier test.
 */
package com.obtato.utils;

import static android.os.Looper.getMainLooper;
import static com.obtato.utils.TestSupport.appKey;
import static com.obtato.utils.TestSupport.idleUntil;
import static com.obtato.utils.TestSupport.port;
import static com.obtato.utils.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J19: the ToolKits helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolKitsTest {

    private Activity activity;

    @Before
    public void start() throws Exception {
        // Without this, a ToolKits instance that loaded settings in another test could let the
        // first debug message through.
        TestSupport.resetApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void debugMessagesShowOnlyWhenTheSettingsSaySo() throws Exception {
        ToolKits.ShowDebugMessage(activity, "before the settings");
        assertNull(ShadowToast.getLatestToast());

        // With true for showMessage, the loaded settings turn debug messages on.
        Process server = startServer(appKey(), 27, true, port(R.string.endpoint));
        try {
            assertTrue(TestSupport.loadSettings());
        } finally {
            TestSupport.stop(server);
        }
        ToolKits.ShowDebugMessage(activity, "shown");
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsComeFromTheSecondEndpointWithoutANotifier() throws Exception {
        String endpoint2 = activity.getString(R.string.endpoint2);
        Process server = startServer(appKey(), 27, false, port(R.string.endpoint2));
        try {
            // Only endpoint2's port has a server, so Init must move on from the first endpoint,
            // and it must accept a null notifier.
            ToolKits.getInstance().Init(appKey(), activity.getString(R.string.endpoint), endpoint2, null);
            // With no notifier, a non-empty update host is the sign that the settings arrived.
            idleUntil(() -> !ToolKits.getInstance().getUpdateHost().isEmpty());
        } finally {
            TestSupport.stop(server);
        }
        assertEquals(endpoint2 + "/upload", ToolKits.getInstance().uploadFileHost);
    }

    @Test
    public void showMessageRunsTheListenerAndCloses() {
        boolean[] clicked = new boolean[1];
        ToolKits.ShowMessage(activity, "Title", 0, "Message", "OK", (dialog, which) -> clicked[0] = true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper; idling for a second lets the listener run
        // and the dialog close.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bitmapsGoOnWhiteAndCompress() {
        // A new ARGB_8888 bitmap is fully transparent, so (0, 0) shows the white background and
        // (1, 1) keeps its red.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(1, 1, Color.RED);
        Bitmap onWhite = ToolKits.drawableBitmapOnWhiteBg(activity, bitmap);
        assertEquals(Color.WHITE, onWhite.getPixel(0, 0));
        assertEquals(Color.RED, onWhite.getPixel(1, 1));

        // PNG data begins with byte 0x89 and JPEG with FF D8, which tells the two outputs apart; 1
        // << 20 is a limit of 1,048,576 bytes.
        byte[] png = ToolKits.compressByQuality(onWhite, 1 << 20, false);
        assertEquals((byte) 0x89, png[0]);
        byte[] jpeg = ToolKits.compressByQuality(onWhite, 1, true);
        assertEquals((byte) 0xff, jpeg[0]);
        assertEquals((byte) 0xd8, jpeg[1]);
        // The call with true leaves the bitmap recycled. The call with false did not recycle it,
        // since onWhite was still used after that call.
        assertTrue(onWhite.isRecycled());
    }
}
