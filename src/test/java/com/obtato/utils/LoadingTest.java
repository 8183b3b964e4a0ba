/*
 * Shows the Loading singleton's dialog over a Robolectric activity, checks that its image
 * animation runs, then hides it.
 */
package com.obtato.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    @Test
    public void showAnimatesTheImageAndHideClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Loading.getInstance().show(activity);
        // Runs whatever show left queued on the main looper before the dialog is looked up.
        shadowOf(getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView image = dialog.findViewById(R.id.blz_img_loading);
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());

        // Checked with no looper idle in between, so hide must dismiss the dialog at once.
        Loading.getInstance().hide();
        assertFalse(dialog.isShowing());
    }
}
