package com.obtato.mjxy;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Picker image loader backed by Picasso. It loads local files only and neither reads nor writes
 * Picasso's memory cache.
 */
public class PicassoImageLoader implements ImageLoader {

    /**
     * Shows the launcher icon on error; the preview variant shows nothing.
     */
    @Override
    public void displayImage(Activity activity, String imagePath, ImageView imageView, int width, int height) {
        Picasso.with(activity)//传入Activity
                .load(Uri.fromFile(new File(imagePath)))
                .error(R.mipmap.ic_launcher)
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);//传入ImageView

    }

    @Override
    public void displayImagePreview(Activity activity, String imagePath, ImageView imageView, int width, int height) {
        Picasso.with(activity)//传入Activity
                .load(Uri.fromFile(new File(imagePath)))
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
    }

    /**
     * Nothing is stored in memory, so there is nothing to clear.
     */
    @Override
    public void clearMemoryCache() {
    }
}
