/*
 * Checks RatingManager.show2, which shows a star-rating dialog built from a RatingParam and
 * reports through two listeners, both recorded in calls. Picking stars closes the dialog and
 * reports the rating as a float. Five stars then lead to a review completion callback, while three
 * stars stop there. With autoReview set the dialog is skipped and the review runs with a rating of
 * 0, and a null param does nothing.
 */
package com.vellalia.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.vellalia.sdk.abroad.rating.RatingManager;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.custom.AndRatingBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RatingManagerTest extends SdkTestCase {

    /**
     * Fills only title, description and color, and returns the last dialog Robolectric saw shown.
     */
    private AlertDialog showDialog() {
        RatingParam param = new RatingParam();
        param.title = "Enjoying the game?";
        param.description = "Tell us with a few stars";
        param.ratingColor = Color.YELLOW;
        RatingManager.getInstance().show2(activity, param, calls, calls);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void fiveStarsCloseTheDialogAndEndInTheReview() throws Exception {
        AlertDialog dialog = showDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying the game?", ((TextView) dialog.findViewById(R.id.tv_rating_title)).getText().toString());
        assertEquals("Tell us with a few stars", ((TextView) dialog.findViewById(R.id.tv_rating_des)).getText().toString());

        ((AndRatingBar) dialog.findViewById(R.id.custom_rating_bar)).setRating(5);

        // Changing the bar alone reports the rating, with no button press.
        assertEquals("onRatingResult:5.0", call(1));
        assertFalse(dialog.isShowing());
        // Completion is reported only after the dialog has closed.
        assertEquals("OnCompleteListener", call(2));
    }

    @Test
    public void threeStarsAskForNoReview() throws Exception {
        AlertDialog dialog = showDialog();
        ((AndRatingBar) dialog.findViewById(R.id.custom_rating_bar)).setRating(3);

        assertEquals("onRatingResult:3.0", call(1));
        assertFalse(dialog.isShowing());
        // Running queued main-thread work shows that no review callback is still pending for three
        // stars.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.list.size());
    }

    @Test
    public void autoReviewSkipsTheDialog() throws Exception {
        RatingParam param = new RatingParam();
        param.autoReview = true;
        RatingManager.getInstance().show2(activity, param, calls, calls);

        assertEquals("onRatingResult:0.0", call(1));
        assertEquals("OnCompleteListener", call(2));
        // No dialog was ever created.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noParamDoesNothing() {
        RatingManager.getInstance().show2(activity, null, calls, calls);

        // Idling the looper ensures nothing posted for later adds a dialog or callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(calls.list.isEmpty());
    }
}
