/*
 * Records a throwable by writing it to the Android error log under the tag "Crashlytics".
 */
package com.ralvirex.premiumapp3.services

import android.util.Log

object CrashlyticsController {
    fun recordException(exception: Throwable) = Log.e("Crashlytics", "Recorded", exception)
}
