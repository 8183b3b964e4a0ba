/*
 * Singleton that covers the Unity view group with an inflated launch overlay and removes it 300 ms
 * after onHideSplash. onCreate stores the activity and the group, adds the overlay, then
 * initializes NoHttp. onDestroy drops all three references so the next activity can add its own
 * overlay.
 */
package com.obtato.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.nohttp.NoHttp;

public class UnityBackGround {

    private static String TAG = "BLZ_UnityBackGround ";

    private static UnityBackGround mInstance = null;

    private Activity mUnityActivity = null;
    private ViewGroup mUnityViewGroup = null;
    private View      mOverView = null;

    public static UnityBackGround getInstance(){

        if(mInstance == null){
            synchronized (UnityBackGround.class){
                if(mInstance == null){
                    mInstance = new UnityBackGround();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must run before onHideSplash, which needs mUnityViewGroup and mOverView set.
     */
    public void onCreate(Activity activity, ViewGroup viewGroup){
        mUnityActivity = activity;
        mUnityViewGroup = viewGroup;

        onShowSplash();
        // NoHttp must be initialised before any NoHttp request, such as the one
        // HttpRequester.upLoadFile sends.
        NoHttp.initialize(activity);
    }

    public void onHideSplash(){
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. mOverView is not cleared after removal, so a later onShowSplash does nothing
        // until onDestroy.
        new Handler().postDelayed(()->{
            try {
                if(mUnityViewGroup != null && mOverView != null)
                    mUnityViewGroup.removeView(mOverView);
            }catch (Exception e){
                e.printStackTrace();
            }
        }, 300);
    }

    /**
     * The overlay is not removed from its parent here. Only the references are released.
     */
    public void onDestroy(){
        mUnityActivity = null;
        mUnityViewGroup = null;
        mOverView = null;
    }

    private void onShowSplash(){
        // Only one overlay is added per activity; onDestroy lets the next activity add its own.
        if(mOverView != null)
            return;

        if(mUnityViewGroup == null)
            return;

        try {
            // MATCH_PARENT makes the overlay fill the group and hide the content beneath it.
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LayoutInflater inflater = LayoutInflater.from(mUnityActivity);
            if(inflater != null) {
                mOverView = inflater.inflate(R.layout.blz_view_launch_game, null);
                if(mOverView != null ) {
                    mUnityViewGroup.addView(mOverView, layoutParams);

                    // The loading text is set only when the inflated layout has a view with id
                    // textView.
                    TextView textView = mOverView.findViewById(R.id.textView);
                    if(textView != null )
                        textView.setText(R.string.blz_loading_game);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
