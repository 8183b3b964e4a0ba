package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the image picker's screen (the library is not served here). With the extra "TAKE"
 * true it asks the camera for a photo in the device's pictures folder and returns it; otherwise
 * it lists the pictures in that folder, each drawn through ImagePicker's ImageLoader, and a tap on
 * one returns it. The result is an ArrayList of ImageItem under "extra_result_items". It crops
 * nothing.
 */
public class ImageGridActivity extends Activity {

    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int REQUEST_CAMERA = 1;
    private static final int SIZE = 240;

    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        if (getIntent().getBooleanExtra("TAKE", false)) {
            photo = new File(pictures, "IMG_" + System.currentTimeMillis() + ".jpg");
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(camera, REQUEST_CAMERA);
            return;
        }

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Lists every file in the folder, with no filter on type and no sorting; the library's
        // grid reads its images from the media store.
        File[] files = pictures.listFiles();
        if (files != null) {
            for (File file : files) {
                ImageView imageView = new ImageView(this);
                ImagePicker.getInstance().getImageLoader().displayImage(this, file.getPath(), imageView, SIZE, SIZE);
                imageView.setOnClickListener(v -> finishWith(file));
                list.addView(imageView, SIZE, SIZE);
            }
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photo.exists()) {
            finishWith(photo);
        } else {
            finish();
        }
    }

    private void finishWith(File file) {
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
        finish();
    }
}
