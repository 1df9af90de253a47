// Stand-in for the Google and Facebook sign-in SDKs.
package com.ralvirex.premiumapp3.stubs

import android.content.*

object SocialSignIn {
    fun intent(context: Context, provider: String) = Intent("$provider.SIGN_IN").setPackage(context.packageName)

    fun token(data: Intent?) = data?.getStringExtra("id_token")
}
