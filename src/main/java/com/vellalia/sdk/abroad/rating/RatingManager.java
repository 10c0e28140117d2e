/*
 * Shows a rating prompt and, for high ratings or auto mode, the Play in-app review flow. show2
 * stores the parameters and callbacks, then showRatingDialog either reports 0 and goes straight to
 * review, or builds a custom dialog whose rating bar reports the rating, closes the dialog and
 * requests a review at 4 or above. requestReview runs on the UI thread, fetches a ReviewInfo,
 * launches the flow and reports completion or error to the review listener. All state lives in
 * instance fields, so each show2 call replaces what the previous one stored.
 */
package com.vellalia.sdk.abroad.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.vellalia.sdk.abroad.util.DimensUtil;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.util.ResUtil;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.rating.custom.AndRatingBar;

public class RatingManager {
    private static RatingManager instance;
    private LeyoRatingCallback ratingCallback;
    private LeyoGooglePlayReviewListener reviewListener;
    private AlertDialog ratingDialog = null;
    private RatingParam ratingParam;

    /**
     * Lazily creates the single instance on first call and returns that same one afterwards.
     */
    public static RatingManager getInstance() {
        if (instance == null) {
            synchronized (RatingManager.class) {
                instance = new RatingManager();
            }
        }
        return instance;
    }

    /**
     * Requires a prior show2 with a non-null RatingParam, since it reads ratingColor from the
     * stored parameters.
     */
    public ColorStateList getRatingColor() {
        return ColorStateList.valueOf(ratingParam.ratingColor);
    }

    /**
     * A fixed gray that does not depend on ratingParam.
     */
    public ColorStateList getGrayColor() {
        return ColorStateList.valueOf(Color.parseColor("#AFAEAE"));
    }

    /**
     * The parameters are stored before the null check, so a null call clears them and returns
     * without invoking either callback.
     */
    public void show2(final Activity activity, RatingParam ratingParam,
                      final LeyoRatingCallback callback, LeyoGooglePlayReviewListener reviewListener) {
        this.ratingParam = ratingParam;
        if (this.ratingParam == null) {
            Logger.error("RatingParam is NULL");
            return;
        }
        this.ratingCallback = callback;
        this.reviewListener = reviewListener;
        showRatingDialog(activity);
    }

    private void showRatingDialog(final Activity activity) {
        // Auto mode reports a rating of 0 to the game and skips the custom dialog entirely.
        if (ratingParam.autoReview) {//自动好评跳自带弹窗
            if (ratingCallback != null) { //回调0给游戏
                ratingCallback.onRatingResult(0);
            }
            requestReview(activity);
        } else {//自定义弹窗
            ratingDialog = new AlertDialog.Builder(activity,
                    ResUtil.getStyle(activity, "protocolDialog")).create();
            // The dialog is shown before its window content is replaced with the rating layout,
            // and every view below is looked up in that layout by resource name.
            ratingDialog.show();
            Window window = ratingDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setContentView(ResUtil.getLayout(activity, "leyo_rating_view"));
            ratingDialog.setCanceledOnTouchOutside(false);
            //这里设置，不响应点击back键
            ratingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Consuming the back key, together with disabling outside touches, leaves a
                    // rating change as the only way this code closes the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });

            RelativeLayout contentLayout = ratingDialog.findViewById(ResUtil.getId(activity, "rl_rating_view_conten"));

            DisplayMetrics dm = activity.getApplicationContext().getResources().getDisplayMetrics();
            // 设置宽度
            int width = dm.widthPixels; //屏幕宽度
            int height = dm.heightPixels;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            // Portrait: screen width minus 30dp and a third of the height, e.g. 2400px tall gives
            // 800px; landscape: half the width and the height minus 100dp.
            if (activity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {// 竖屏
                layoutParams.width = width - DimensUtil.dp2px(activity, 30);
                layoutParams.height = height / 3;
            } else {// 横屏
                layoutParams.width = width / 2;
                layoutParams.height = height - DimensUtil.dp2px(activity, 100);
            }

            contentLayout.setLayoutParams(layoutParams);

            TextView title = ratingDialog.findViewById(ResUtil.getId(activity, "tv_rating_title"));
            title.setText(ratingParam.title);

            TextView content = ratingDialog.findViewById(ResUtil.getId(activity, "tv_rating_des"));
            content.setText(ratingParam.description);

            AndRatingBar ratingBar = ratingDialog.findViewById(ResUtil.getId(activity, "custom_rating_bar"));
            ratingBar.setOnRatingChangeListener(new AndRatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(AndRatingBar ratingBar, float rating, boolean fromUser) {
                    Logger.debug("rating num: " + rating);
                    if (ratingCallback != null) {
                        ratingCallback.onRatingResult(rating);
                    }
                    // The first rating change closes the dialog, so the rating is reported exactly
                    // once per dialog.
                    RatingManager.this.ratingDialog.dismiss();
                    RatingManager.this.ratingDialog = null;
                    // Ratings of 4 or more lead to the Play review; lower ones are only reported
                    // to the callback.
                    if (rating >= 4) {
                        requestReview(activity);
                    }
                }
            });
        }
    }

    private void requestReview(final Activity activity) {
        // Posted to the UI thread because the review flow is launched against the activity and
        // callers may run elsewhere.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //***************启动自带弹窗start ************
                ReviewManager manager = ReviewManagerFactory.create(activity);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) { //request ok
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        final Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                        flow.addOnCompleteListener(task1 -> {
                            Logger.debug("------->>>>>>>>review launchReviewFlow Complete...........isSuccessful: " + task1.isSuccessful());
                            Logger.debug("------->>>>>>>>review launchReviewFlow Complete...........isComplete: " + task1.isComplete());

                            // Called after the flow finishes whether or not it succeeded;
                            // completion does not tell whether a review was left.
                            if (reviewListener != null) {
                                reviewListener.OnCompleteListener();
                            }
                        });
                    } else {
                        // The error text comes from the failed task's exception and is passed to
                        // the review listener as is.
                        String msg = task.getException().getMessage();
                        Logger.error("------->>>>>>>>review Exception...........msg: " + msg);
                        if (RatingManager.this.reviewListener != null) {
                            RatingManager.this.reviewListener.OnErrorListener(msg);
                        }
                    }
                });
                //***************启动自带弹窗end ************
            }
        });
    }
}
