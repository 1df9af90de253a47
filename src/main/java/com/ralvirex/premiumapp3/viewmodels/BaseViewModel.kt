/*
 * Behaviour shared by the view models: it exposes the status-bar height as top padding, goes back
 * only when the caller reports its screen as visible, and asks the server to send a link to a
 * login. The link toast appears only when the server answers 200.
 */
package com.ralvirex.premiumapp3.viewmodels

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.*
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.services.Api
import com.ralvirex.premiumapp3.ui.Navigator

open class BaseViewModel(application: Application) : AndroidViewModel(application), DefaultLifecycleObserver {
    val topPaddingLiveData = application.resources.run {
        // Looks up the platform dimension by name; getIdentifier returns 0 when the name is
        // missing, and getDimensionPixelSize then throws.
        MutableLiveData(getDimensionPixelSize(getIdentifier("status_bar_height", "dimen", "android")))
    }

    fun onBackClicked(isVisible: Boolean) {
        if (isVisible) Navigator.back()
    }

    protected fun sendLink(path: String, login: String) = Api.post(path, "login" to login) {
        if (it) toast(R.string.link_sent, login)
    }

    /**
     * Formats the string resource with args; e.g. link_sent with "5" gives the test's "We sent a
     * link to 5".
     */
    protected fun toast(id: Int, vararg args: Any) =
        Toast.makeText(getApplication(), getApplication<Application>().getString(id, *args), Toast.LENGTH_LONG).show()
}
