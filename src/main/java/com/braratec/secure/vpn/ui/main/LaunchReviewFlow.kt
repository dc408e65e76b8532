package com.braratec.secure.vpn.ui.main

import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Requests the Play In-App Review info. The review flow itself is not launched here.
 */
fun launchReviewFlow(context: Context) {
    val reviewManager = ReviewManagerFactory.create(context)
    // The listener runs after this function returns, and an unsuccessful request does nothing.
    reviewManager.requestReviewFlow().addOnCompleteListener { request ->
        if (request.isSuccessful) {
            val reviewInfo: ReviewInfo = request.result
        }
    }
}
