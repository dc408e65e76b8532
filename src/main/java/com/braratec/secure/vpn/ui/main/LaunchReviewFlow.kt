package com.braratec.secure.vpn.ui.main

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Requests the Play In-App Review info and launches the review flow over the activity that
 * context is; any other context only gets the info.
 */
fun launchReviewFlow(context: Context) {
    val reviewManager = ReviewManagerFactory.create(context)
    // The listener runs after this function returns, and an unsuccessful request does nothing.
    reviewManager.requestReviewFlow().addOnCompleteListener { request ->
        if (request.isSuccessful) {
            val reviewInfo: ReviewInfo = request.result
            (context as? Activity)?.let { reviewManager.launchReviewFlow(it, reviewInfo) }
        }
    }
}
