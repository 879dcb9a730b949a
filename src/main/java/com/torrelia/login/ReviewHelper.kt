/*
 * Asks Google Play for an in-app review and launches its flow. The listener's onFinish runs once
 * the launched flow completes, or right away if the request fails, so callers continue either way.
 */
package com.torrelia.login

import android.app.Activity
import android.util.Log
import com.google.android.play.core.review.ReviewManagerFactory
import com.torrora.android.sdk.listener.CallBackListener

object ReviewHelper {
    fun requestReview(activity: Activity, listener: CallBackListener?) {
        val reviewManager = ReviewManagerFactory.create(activity)
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
                // Completion does not tell whether the user actually left a review, only that the
                // flow ended.
                flow.addOnCompleteListener {
                    Log.d("GooglePlayReview", "OnComplete")
                    listener?.onFinish()
                }
            } else {
                Log.d("GooglePlayReview", "task not success")
                listener?.onFinish()
            }
        }
    }
}
