/*
 * Checks at startup whether the installed build is current. Init fetches app/version from the
 * given host through HttpRequester, compares the returned code_version with the caller's, and then
 * either reports through the notifier or shows the update dialog. The singleton keeps no other
 * state, so each Init makes a fresh request.
 */
package com.obtato.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

/**
 * Singleton that asks the update host for the newest code version, as the JSON
 * {"code_version": n, "download_url": "..."} at app/version.
 */
public class UpdateHelper {

    private static final String TAG = "BlzUpdateHelper";
    private static UpdateHelper mInstance = null;

    public static UpdateHelper getInstance(){
        if(mInstance == null){
            synchronized (UpdateHelper.class){
                if(mInstance == null){
                    mInstance = new UpdateHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * The notifier gets true when codeVersion is not older than the newest, and false when the
     * request or its reply fails. A newer version is shown in a dialog whose OK opens its download
     * address and closes the activity; the notifier is not called then.
     */
    public void Init(final Activity activity, String host, final int codeVersion, final ToolKits.Notifier notifier)
    {
        Log.e(TAG, "Init:" + host + "," + codeVersion);
        HttpRequester.GetJsonAsync(host, "app/version", null, new HttpRequesterListener() {
            @Override
            public void onSucceed(String data) {
                try {
                    JSONObject infoObj = new JSONObject(data);
                    int newest = infoObj.getInt("code_version");
                    // An equal version counts as current: with codeVersion 27, a reply of 27 or 26
                    // reports true, while 28 falls through to the dialog.
                    if(newest <= codeVersion){
                        notifier.onInitFinished(true);
                        return;
                    }
                    // This is read only once an update is needed, so a current-version reply may
                    // leave out download_url; a missing key here throws and is reported as false.
                    final String downloadUrl = infoObj.getString("download_url");
                    ToolKits.ShowMessage(activity, activity.getString(R.string.blz_update_title), 0,
                            activity.getString(R.string.blz_update_msg), activity.getString(R.string.msg_btn_ok),
                            (dialog, which) -> {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                                activity.finish();
                            });
                } catch (Exception e) {
                    Log.e(TAG, "app/version:" + e.toString());
                    notifier.onInitFinished(false);
                }
            }

            @Override
            public void onFailed(String data) {
                Log.e(TAG, "app/version Error:" + data);
                notifier.onInitFinished(false);
            }
        });
    }
}
