/*
 * Tints a RatingBar in RatingManager's colours and forwards rating changes to a listener typed
 * with this class rather than RatingBar.
 */
package com.vellalia.sdk.abroad.rating.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.vellalia.sdk.abroad.rating.RatingManager;

/**
 * The rating dialog's star bar: given stars in the game's colour, the others grey.
 */
public class AndRatingBar extends RatingBar {

    public interface OnRatingChangeListener {
        void onRatingChanged(AndRatingBar ratingBar, float rating, boolean fromUser);
    }

    private OnRatingChangeListener onRatingChangeListener;

    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colours are read once, here in the constructor, so a colour changed later does not
        // retint a bar that already exists.
        setProgressTintList(RatingManager.getInstance().getRatingColor());
        setSecondaryProgressTintList(RatingManager.getInstance().getRatingColor());
        // Stars that are not given take RatingManager's grey.
        setProgressBackgroundTintList(RatingManager.getInstance().getGrayColor());
        // Bridges the platform listener to OnRatingChangeListener and passes this bar; while no
        // listener is set, changes are ignored.
        setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (onRatingChangeListener != null) {
                onRatingChangeListener.onRatingChanged(this, rating, fromUser);
            }
        });
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }
}
