/*
 * Drives the password screen for the login taken from the "description" argument. Typing clears
 * the error and enables submit only for non-empty text. Confirming hides the keyboard and posts
 * the login and password. Success finishes with RESULT_OK; failure shows the error, empties the
 * field and disables submit.
 */
package com.ralvirex.premiumapp3.viewmodels.registration

import android.app.*
import androidx.lifecycle.*
import com.ralvirex.premiumapp3.services.Api
import com.ralvirex.premiumapp3.ui.Navigator
import com.ralvirex.premiumapp3.viewmodels.BaseViewModel
import java.io.Serializable

/**
 * Serializable so that it can travel in fragment arguments, where UserVerifyViewModel stores it
 * under "description".
 */
class Description(val email: String?, val phone: String?, val stringRes: Int) : Serializable

class PasswordLoginViewModel(application: Application, state: SavedStateHandle) : BaseViewModel(application) {
    /**
     * The default factory copies fragment arguments into the SavedStateHandle; this is null when
     * no such argument was given.
     */
    val description: Description? = state["description"]
    /**
     * Email wins over phone; e.g. email "a@x" and phone "5" give "a@x", email null and phone "5"
     * give "5", and no description gives "".
     */
    private val login = description?.run { email ?: phone }.orEmpty()
    val hideKeyboardLiveData = MutableLiveData<Unit>()
    val passwordLiveData = MutableLiveData<String>()
    val passwordErrorLiveData = MutableLiveData(false)
    val submitAllowedLiveData = MutableLiveData(false)
    val useEmailInstead = MutableLiveData(description?.email != null)
    /**
     * Forgotten password needs a non-empty login to send a link to.
     */
    val showForgotPassword = MutableLiveData(login != "")

    fun onPasswordTextChange(password: String) {
        passwordErrorLiveData.value = false
        submitAllowedLiveData.value = password != ""
    }

    fun onConfirmClicked(password: CharSequence) {
        hideKeyboardLiveData.value = Unit
        Api.post("login", "login" to login, "password" to "$password") {
            // return@post leaves the callback after finishing, so the failure updates below run
            // only when the server did not answer 200.
            if (it) return@post Navigator.finish(Activity.RESULT_OK)
            passwordErrorLiveData.value = true
            passwordLiveData.value = ""
            submitAllowedLiveData.value = false
        }
    }

    fun onForgottenPasswordClicked() = sendLink("password/reset", login)

    fun onUseEmailClicked() = sendLink("login/link", description?.email.orEmpty())
}
