/*
 * Process-wide loading dialog. Its style, layout and image are found by resource name at runtime,
 * and the dialog is rebuilt whenever show is called with a different Context. When the dialog
 * appears, its show listener starts the image's frame animation. hide closes the dialog but keeps
 * it for reuse. dismiss also drops the dialog and the context, so the next show builds a new one.
 * Failures are logged through printThrowableInfo rather than thrown.
 */
package com.obtato.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Loading {

    private static final String TAG = "BlzLoading";
    private Context mContext;
    private Dialog mDialog;
    private static Loading mInstance = null;

    /**
     * Uses mContext as already set, and looks up the image id "qk_img_loading", while
     * create(Context) looks up "blz_img_loading".
     */
    private void create() {
        try{
            mDialog = new Dialog(mContext,
                    mContext.getResources().getIdentifier("blz_style_loading", "style", mContext.getPackageName()));
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View v = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("blz_view_loading", "layout", mContext.getPackageName()), null);
            final ImageView imageView = v.findViewById(mContext.getResources().getIdentifier("qk_img_loading", "id", mContext.getPackageName()));

            mDialog.setContentView(v);
            // Cancelable, so the back key closes the dialog. The mDialog field still holds it
            // afterwards.
            mDialog.setCancelable(true);
            mDialog.setOnShowListener(new OnShowListener(this, imageView));

        } catch (Exception e) {
            printThrowableInfo(e);
        }
    }

    private void create(Context context) {
        mContext = context;
        try{
            mDialog = new Dialog(mContext,
                    mContext.getResources().getIdentifier("blz_style_loading", "style", mContext.getPackageName()));
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View v = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("blz_view_loading", "layout", mContext.getPackageName()), null);
            final ImageView imageView = v.findViewById(mContext.getResources().getIdentifier("blz_img_loading", "id", mContext.getPackageName()));

            mDialog.setContentView(v);
            mDialog.setCancelable(true);
            mDialog.setOnShowListener(new OnShowListener(this, imageView));

        } catch (Exception e) {
            printThrowableInfo(e);
        }
    }

    /**
     * Clearing mContext means the next show never counts as the same context and always builds a
     * new dialog.
     */
    public final void dismiss() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
            mContext = null;
        } catch (Exception e) {
            printThrowableInfo(e);
        }
    }

    /**
     * For a first call, or a call after dismiss, create sets mContext to context, so the identity
     * check below is false and the dialog is built only once. A different Activity closes the old
     * dialog and builds a new one.
     */
    public final void show(Context context) {
        if(mDialog == null)
        {
            create(context);
        }
        // This is a reference comparison, so only the same Context object reuses the existing
        // dialog.
        if(mContext != context)
        {
            if(mDialog.isShowing())
            {
                mDialog.dismiss();
            }
            create(context);
        }
        if(mDialog != null && !mDialog.isShowing()) {
            try {
                mDialog.show();
            } catch (Exception e) {
                printThrowableInfo(e);
            }
        }
    }

    /**
     * The dialog and context are kept, so a later show with the same context shows this dialog
     * again.
     */
    public final void hide() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public static Loading getInstance() {
        if(mInstance == null){
            synchronized (Loading.class){
                if(mInstance == null){
                    mInstance = new Loading();
                }
            }
        }
        return mInstance;
    }

    public static void printThrowableInfo(Throwable ex) {
        Log.e("BaseLib ExU", "====printThrowableInfo begin====");
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        Log.e("BaseLib ExU", sw.toString());
        Log.e("BaseLib ExU", "====printThrowableInfo end====");
    }

    final class OnShowListener implements DialogInterface.OnShowListener {
        final Loading loading;
        final ImageView imageView;

        OnShowListener(Loading loading, ImageView imageView) {
            this.loading = loading;
            this.imageView = imageView;
        }

        /**
         * The animation starts only once the dialog is on screen. The image's drawable must be an
         * AnimationDrawable, or this cast throws when the dialog shows.
         */
        public final void onShow(DialogInterface dialog) {
            ((AnimationDrawable)imageView.getDrawable()).start();
        }
    }
}
