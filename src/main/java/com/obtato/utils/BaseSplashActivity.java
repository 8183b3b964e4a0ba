/*
 * Full-screen splash that finds drawables named splash_img_0, splash_img_1, and so on, and fades
 * each one in and out over one shared image view before calling the subclass's onSplashStop.
 * startSplash collects the resource ids and builds the views. ShowImageView plays one image, and
 * the animation listener's end callback calls it with the next index, so the chain advances until
 * the index passes the list size. isAnimating blocks a second animation from starting while one is
 * running. Subclasses supply the background colour and the action taken when the splash stops.
 */
package com.obtato.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public abstract class BaseSplashActivity extends Activity {

    private RelativeLayout layout;
    private ImageView imageView;

    private boolean isAnimating = false;
    private ArrayList<Integer> list = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        startSplash();
    }

    public void startSplash() {
        String name = "splash_img_0";
        int id = getResources().getIdentifier(name, "drawable", getPackageName());
        // With no splash_img_0 the splash ends at once, and no view is built or set as content.
        if (id == 0) {
            onSplashStop();
            return;
        }

        // startSplash also runs from onActivityResult, so the old ids are cleared first to avoid
        // showing images twice.
        list.clear();
        // The break at the first missing name is the real exit. A gap ends the sequence: with
        // images 0, 1 and 3 present, only 0 and 1 are shown.
        for(int i = 0; id != 0; i++){
            name = "splash_img_" + i;
            id = getResources().getIdentifier(name, "drawable", getPackageName());
            if(id == 0)
                break;
            list.add(id);
        }

        try {
            layout = new RelativeLayout(this);
            layout.setBackgroundColor(getBackgroundColor());
            // The layout stays hidden until the first animation starts, so the empty background
            // does not flash.
            layout.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.addView(imageView, lp1);

            setContentView(layout, lp);

            ShowImageView(0);
        }
        catch (Exception e){
            Log.e("Unity", "显示过场图异常" + e.getMessage());
        }

    }

    public void stopSplash() {
        onSplashStop();
    }


    public abstract int getBackgroundColor();

    private void ShowImageView(int index) {
        try{
            if(list.size() > index) {
                // A call made while an animation is running is dropped, not queued.
                if (!this.isAnimating) {
                    this.isAnimating = true;
                    this.imageView.setImageResource(list.get(index));

                    // Each image takes 2000 ms: a 500 ms fade-in, a hold until 1500 ms, then a 500
                    // ms fade-out. AnimationSet(false) lets each fade keep its own interpolator.
                    AlphaAnimation in = new AlphaAnimation(0.0F, 1.0F);
                    in.setInterpolator(new DecelerateInterpolator());
                    in.setDuration(500L);

                    AlphaAnimation out = new AlphaAnimation(1.0F, 0.0F);
                    out.setInterpolator(new AccelerateInterpolator());
                    out.setStartOffset(1500L);
                    out.setDuration(500L);

                    AnimationSet set = new AnimationSet(false);
                    set.addAnimation(in);
                    set.addAnimation(out);
                    set.setAnimationListener(new BaseSplashActivityAnimationListener(this, index));

                    this.layout.startAnimation(set);
                    this.layout.setVisibility(View.VISIBLE);
                }
            }
            else {
                // Reached once the index equals the list size. With three images, the call with
                // index 3 ends the splash.
                onSplashStop();
            }
        }
        catch (Exception e){
            Log.e("Unity", "显示过场图异常" + e.getMessage());
        }

    }

    public abstract void onSplashStop();

    protected void onResume() {
        super.onResume();
    }

    /**
     * Returning from any activity started for a result replays the whole sequence from image 0.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        startSplash();
    }

    class BaseSplashActivityAnimationListener implements Animation.AnimationListener {
        BaseSplashActivityAnimationListener(BaseSplashActivity activity, int index) {
            this.activity = activity;
            this.index = index;
        }
        /**
         * The flag must be cleared before the next call, or ShowImageView would ignore it and the
         * chain would stop.
         */
        public void onAnimationEnd(Animation animation) {
            activity.layout.setVisibility(View.INVISIBLE);

            activity.isAnimating = false;
            activity.ShowImageView(index + 1);
        }
        public void onAnimationRepeat(Animation animation) {}
        public void onAnimationStart(Animation animation) {}

        private final BaseSplashActivity activity;
        private final int index;
    }
}
