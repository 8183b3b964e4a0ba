/*
 * Singleton that holds remote app settings, plus static UI and image helpers. Init fetches
 * "app/setting" from host, Base64-decodes the reply and parses it as JSON into updateHost,
 * showMessage and uploadFileHost. If that request fails, it tries once more against endpoint, and
 * the Notifier is told whether it succeeded. ShowDebugMessage reads showMessage, so toasts stay
 * hidden until a settings reply turns them on. The other helpers read the battery level, show an
 * alert, put a bitmap on a white background and compress a bitmap to a byte limit.
 */
package com.obtato.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class ToolKits {

    private static final String TAG = "BlzToolKits";
    private static ToolKits mInstance = null;
    /**
     * Stays empty until a settings reply has been parsed.
     */
    private String updateHost = "";
    /**
     * The default upload URL. Init sets it back to this value when the first request fails or its
     * reply cannot be parsed.
     */
    public  String uploadFileHost = "http://192.168.2.201:9012/api/upfile";
    private boolean showMessage = false;
    private Notifier mNotifier = null;

    public interface Notifier{
        void onInitFinished(boolean success);
    }

    /**
     * ToolKits获取单例
     * @return ToolKits
     */
    public static ToolKits getInstance(){
        if(mInstance == null){
            synchronized (ToolKits.class)
            {
                if(mInstance == null)
                {
                    mInstance = new ToolKits();
                }
            }
        }
        return mInstance;
    }

    public String  getUpdateHost(){return updateHost;}

    public void Init(final String appId, final String host, final String endpoint, Notifier notifier)
    {
        Log.e(TAG, "Init:" + appId + "," + host);
        this.mNotifier = notifier;
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("code", "1");
        HttpRequester.GetJsonAsync(host, "app/setting", params, new HttpRequesterListener() {
            @Override
            public void onSucceed(String data) {
                Log.e(TAG, "app/setting:" + data);

                boolean result = false;
                // A failed parse or an empty reply leaves result false, but the Notifier is still
                // called.
                if(data != null && !data.isEmpty()) {
                    Log.e(TAG, data);
                    try {
                        // The reply body must be Base64 of JSON text. Any of the three keys
                        // missing makes getString or getBoolean throw, which lands in the catch.
                        String jsonString = new String(Base64.decode(data, Base64.DEFAULT));
                        Log.e(TAG, jsonString);
                        JSONObject infoObj = new JSONObject(jsonString);
                        updateHost    = infoObj.getString("update_host");
                        showMessage   = infoObj.getBoolean("show_message");
                        uploadFileHost = infoObj.getString("upload_host");
                        // On this path, success also needs a non-empty update_host. The fallback
                        // path below reports true as soon as the three keys parse.
                        if(updateHost != null && !updateHost.isEmpty()){
                            result = true;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "app/setting:" + e.toString());
                        // The fields are set in order, so an error after update_host leaves
                        // updateHost already replaced while uploadFileHost is reset.
                        uploadFileHost = "http://192.168.2.201:9012/api/upfile";
                    }
                }

                // mNotifier is a shared field, so a second Init called before the first finishes
                // sends both outcomes to the newer notifier.
                if (mNotifier != null)
                    mNotifier.onInitFinished(result);
            }

            @Override
            public void onFailed(String data) {
                uploadFileHost = "http://192.168.2.201:9012/api/upfile";
                // Only "Exception:" results reach onFailed, because QueryTask routes them here.
                // The retry sends the same params to endpoint. An empty reply fails JSON parsing
                // and reports false.
                HttpRequester.GetJsonAsync(endpoint, "app/setting", params, new HttpRequesterListener() {
                    @Override
                    public void onSucceed(String data) {
                        try {
                            String jsonString = new String(Base64.decode(data, Base64.DEFAULT));
                            Log.e(TAG, jsonString);
                            JSONObject infoObj = new JSONObject(jsonString);
                            updateHost    = infoObj.getString("update_host");
                            showMessage   = infoObj.getBoolean("show_message");
                            uploadFileHost = infoObj.getString("upload_host");
                            if (mNotifier != null)
                                mNotifier.onInitFinished(true);
                        } catch (Exception e) {
                            if (mNotifier != null)
                                mNotifier.onInitFinished(false);
                            Log.e(TAG, "app/setting:" + e.toString());
                        }
                    }

                    public void onFailed(String data) {
                        if (mNotifier != null)
                            mNotifier.onInitFinished(false);
                        Log.e(TAG, "app/setting Error:" + data);
                    }
                });
            }
        });
    }

    /**
     * 获取电池电量
     * @return 电量
     */
    public static int QueryBatteryCapacity(Activity activity){
        int ret = 0;
        try
        {
            // Registering a null receiver just returns the last sticky battery Intent. The raw
            // EXTRA_LEVEL is not divided by EXTRA_SCALE, so it is a percentage only when the scale
            // is 100. The method returns 0 on error, and 100 if the extra is missing.
            Intent batteryIntent = activity.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            if(batteryIntent != null)
                ret = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL,100);
        }
        catch(Exception e)
        {
            Log.e(TAG, "query battery error!", e);
        }
        return ret;
    }

    /**
     * 显示Android Toast消息
     * @param context 上下文
     * @param message 消息内容
     */
    public static void ShowDebugMessage(Context context, String message){
        if(getInstance().showMessage){
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示Android Dialog消息
     * @param context 上下文
     * @param title 消息标题
     * @param iconId 图标
     * @param message 消息内容
     * @param confirmTitle 确认按钮的标签
     * @param listener 点击事件监听器
     */
    public static void ShowMessage(Context context, String title, int iconId,
                                   String message, String confirmTitle,
                                   DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builder.setTitle(title);
        builder.setIcon(iconId);
        builder.setMessage(message);
        // Calls the caller's listener first, then closes the dialog.
        builder.setPositiveButton(confirmTitle, (dialog, which) -> {
            if(listener != null){
                listener.onClick(dialog, which);
            }
            dialog.dismiss();
        });

        builder.create().show();
    }

    /**
     * 将图片绘制到白色背景上
     * @param context 上下文
     * @param bitmap 原图
     * @return 白色背景的图片
     */
    public static Bitmap drawableBitmapOnWhiteBg(Context context,
                                                 Bitmap bitmap) {
        Bitmap whiteBgBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(whiteBgBitmap);
        // The white fill goes under the bitmap drawn at the origin, so transparent pixels come out
        // white in a copy of the same size.
        canvas.drawColor(context.getResources().getColor(android.R.color.white));
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        return whiteBgBitmap;
    }

    /***
     * @param  : bitmap,the bimtap has drawing
     * @param  : size, the max size of compressed
     * @param  : recycle,if recycle the origin bitmap
     * @Title  : compressByQuality
     * @Descri : 质量压缩
     * @return : compress file
     */
    public static byte[] compressByQuality(Bitmap bitmap,
                                           int maxSize, boolean recycle) {
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG ignores the quality value. If this lossless encoding already fits maxSize bytes, the
        // PNG bytes are returned.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
        // Quality drops after each JPEG attempt, so the attempts run at 100, 95, ... down to 10
        // (19 tries). The loop then stops at 5 even if the result is still larger than maxSize.
        while (baos.toByteArray().length > maxSize && quality != 5) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 5;
        }
        // Recycling happens only after the bytes are taken, so the returned array is unaffected.
        if (recycle && !bitmap.isRecycled())
            bitmap.recycle();
        return baos.toByteArray();
    }
}
