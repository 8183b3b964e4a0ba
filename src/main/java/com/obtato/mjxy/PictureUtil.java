package com.obtato.mjxy;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.obtato.utils.HttpRequester;
import com.obtato.utils.HttpRequesterListener;
import com.obtato.utils.ToolKits;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lazily created singleton. init must run before openPhoto or any result arrives, since both use
 * the stored activity and callback.
 */
public class PictureUtil {
    private String TAG = "Unity";
    private static PictureUtil instance;
    private Activity mainActivity;
    private SdkWarpper.CallBack callBack;
    private static final int IMAGE_PICKER = 5005;
    private static final int REQUEST_CODE_SELECT = 5006;


    public static PictureUtil getInstance() {
        if (instance == null) {
            instance = new PictureUtil();
        }
        return instance;
    }

    /**
     * Single-select with a circular crop. The circle uses the smaller side of the 800x800 focus
     * area, and the saved image is 500x500 pixels.
     */
    public void init(Activity activity, SdkWarpper.CallBack back) {
        mainActivity = activity;
        callBack = back;

        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                        //显示拍照按钮
        imagePicker.setCrop(true);                              //允许裁剪（单选才有效）
        imagePicker.setMultiMode(false);                          //是否单选
        imagePicker.setStyle(CropImageView.Style.CIRCLE);      //裁剪框的形状
        imagePicker.setFocusWidth(800);                        //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                       //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(500);                            //保存文件的宽度。单位像素
        imagePicker.setOutPutY(500);                           //保存文件的高度。单位像素
    }

    public void openPhoto(boolean isTake) {
        Intent intent = new Intent(mainActivity, ImageGridActivity.class);
        intent.putExtra("TAKE", isTake);
        mainActivity.startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Null data reports nothing to Unity.
        if (data != null) {
            // Only request codes 5006 and 5005 are handled; any other value is ignored.
            switch (requestCode){
                case REQUEST_CODE_SELECT:
                case IMAGE_PICKER:
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                    // Only the first image is uploaded; with multi-select off there is at most
                    // one.
                    if (images == null || images.isEmpty())
                        break;
                    HttpRequester.upLoadFile(ToolKits.getInstance().uploadFileHost , images.get(0).path, new HttpRequesterListener() {
                        @Override
                        public void onSucceed(String url) {
                            try {
                                JSONObject result = new JSONObject();
                                // Success payload, for example
                                // {"function":"custom_head","code":0,"url":"..."}, with code as
                                // the number 0.
                                result.put("function","custom_head");
                                result.put("code",0);
                                result.put("url",url);
                                callBack.sdkCmd(result.toString());
                            } catch (Exception error) {
                                Log.e(TAG, error.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onFailed(String jsonString) {
                            try {
                                JSONObject result = new JSONObject();
                                result.put("function","custom_head");
                                // code is sent as the string "-1", while success sends the number
                                // 0. The url field carries the failure text.
                                result.put("code","-1");
                                result.put("url",jsonString);
                                callBack.sdkCmd(result.toString());
                            } catch (Exception error) {
                                Log.e(TAG, error.getLocalizedMessage());
                            }
                        }
                    });
                    break;
            }
        }
    }
}
