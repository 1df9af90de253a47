/*
 * Drives the verify screen. Once this view model observes a lifecycle, onCreate fetches the user
 * and turns its comma-separated methods into one visibility flag per sign-in option, plus a flag
 * for the separator. Password opens the password screen with the user's email and phone, and phone
 * sends a link. Google and Facebook launch a sign-in intent, then post the returned token with the
 * remembered provider. Apple opens an authorization page whose redirect points at the API.
 */
package com.ralvirex.premiumapp3.viewmodels.userprofile

import android.app.*
import android.content.*
import android.net.Uri
import androidx.activity.result.*
import androidx.core.os.bundleOf
import androidx.lifecycle.*
import com.ralvirex.premiumapp3.*
import com.ralvirex.premiumapp3.services.Api
import com.ralvirex.premiumapp3.stubs.SocialSignIn
import com.ralvirex.premiumapp3.ui.Navigator
import com.ralvirex.premiumapp3.ui.fragments.registration.PasswordLoginFragment
import com.ralvirex.premiumapp3.viewmodels.BaseViewModel
import com.ralvirex.premiumapp3.viewmodels.registration.Description
import org.json.JSONObject

class UserVerifyViewModel(application: Application) : BaseViewModel(application) {
    val passwordLoginLiveData = MutableLiveData(false)
    val phoneLoginLiveData = MutableLiveData(false)
    val appleLoginLiveData = MutableLiveData(false)
    val facebookLoginLiveData = MutableLiveData(false)
    val googleLoginLiveData = MutableLiveData(false)
    val showOrLiveData = MutableLiveData(false)
    /**
     * Remains an empty object until the user request succeeds, so earlier clicks pass null email
     * and phone and send an empty phone link.
     */
    private var user = JSONObject()
    /**
     * Set just before a sign-in intent is launched and read when its result arrives; a second
     * launch before that result overwrites it.
     */
    private var provider = ""

    /**
     * Called when the observed lifecycle reaches created.
     */
    override fun onCreate(owner: LifecycleOwner) = Api.get("user") {
        // A failed request returns here and leaves every flag false.
        user = it ?: return@get
        // getString throws a JSONException if "methods" is absent.
        val methods = user.getString("methods").split(",")
        // Destructuring gives one Boolean per name, in this order; e.g. "password,phone" makes
        // only the first two true.
        val (password, phone, apple, facebook, google) = listOf("password", "phone", "apple", "facebook", "google").map { it in methods }
        passwordLoginLiveData.value = password
        phoneLoginLiveData.value = phone
        appleLoginLiveData.value = apple
        facebookLoginLiveData.value = facebook
        googleLoginLiveData.value = google
        // The separator appears only when both a social option and a password or phone option
        // exist; e.g. methods "password" alone gives false.
        showOrLiveData.value = (apple || facebook || google) && (password || phone)
    }

    fun onPasswordLoginClicked() = Navigator.show(PasswordLoginFragment().apply {
        arguments = bundleOf("description" to Description(user.opt("email") as? String, user.opt("phone") as? String,
            R.string.password_description))
    })

    fun onPhoneLoginClicked() = sendLink("login/link", user.optString("phone"))

    fun onLoginWithGoogleClicked(contextProvider: () -> Context, launcher: ActivityResultLauncher<Intent>) =
        launcher.launch(SocialSignIn.intent(contextProvider(), "google".also { provider = it }))

    fun onLoginWithFacebookClicked(contextProvider: () -> Context, launcher: ActivityResultLauncher<Intent>) =
        launcher.launch(SocialSignIn.intent(contextProvider(), "facebook".also { provider = it }))

    fun onActivityResult(result: ActivityResult) {
        // A missing token stops here, with no request and no message.
        val token = SocialSignIn.token(result.data) ?: return
        Api.post("verify", "provider" to provider, "token" to token) {
            if (it) Navigator.finish(Activity.RESULT_OK) else toast(R.string.verify_failed)
        }
    }

    /**
     * Sends this app's id as client_id and the percent-encoded API apple path as redirect_uri.
     */
    fun onLoginWithAppleClicked(contextProvider: () -> Context) = contextProvider().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
        "https://appleid.apple.com/auth/authorize?response_type=code&client_id=${BuildConfig.APPLICATION_ID}" +
            "&redirect_uri=${Uri.encode(Api.url("apple"))}"
    )))
}
