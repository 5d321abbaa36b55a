// Stand-in for Play in-app review's com.google.android.play.core.review.ReviewManagerFactory,
// which can't be had here: gives the stand-in ReviewManager.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
