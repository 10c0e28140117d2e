package com.vellalia.sdk.abroad.rating;

/**
 * What the game gives RatingManager.show2: the dialog's texts, the colour of the given stars, and
 * whether to skip the dialog for the in-app review.
 */
public class RatingParam {
    public String title;
    public String description;
    public int ratingColor;
    public boolean autoReview;
}
