// Stand-in for Play in-app review's com.google.android.play.core.review.ReviewInfo, which can't be
// had here: an opaque token from requestReviewFlow, handed back to launchReviewFlow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
