/*
 * Runs MainActivity under Robolectric against a local ApiServer built from an in-memory account,
 * pointing Api at it through the api.url property. API callbacks come from background threads, so
 * the helpers poll with short sleeps while idling the main looper. The tests cover the verify
 * screen's layout, animation and sign-in paths, a phone-only password account, and the password
 * screen's validation, error and success flow.
 */
package com.ralvirex.premiumapp3

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.inputmethod.EditorInfo.IME_ACTION_GO
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.ralvirex.premiumapp3.R.id.*
import com.ralvirex.premiumapp3.stubs.ApiServer
import com.ralvirex.premiumapp3.ui.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration.ofMillis
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * phoneAccountWithPasswordOnly starts this activity and expects a SecurityException logged
     * under the Crashlytics tag.
     */
    class FailingActivity : MainActivity() {
        override fun reportFullyDrawn() = throw SecurityException()
    }

    /**
     * Tests edit this account before start; the server reads these Properties on every request, so
     * the edits take effect.
     */
    private val account = Properties().apply {
        load("email=a@x\nphone=5\npassword=pw\ngoogle.token=g\nmethods=password,phone,apple,facebook,google".reader())
    }
    /**
     * Each test instance gets its own server on a free port.
     */
    private val server = ApiServer(account).also { System.setProperty("api.url", it.url) }
    private lateinit var activity: MainActivity

    private fun start(type: Class<out MainActivity> = MainActivity::class.java, beforeLayout: () -> Unit = {}) {
        // beforeLayout runs after start but before postCreate, resume and visible; verifyScreen
        // uses it to check the initial alpha of 0.
        Robolectric.buildActivity(type).create().start().also { activity = it.get(); beforeLayout() }.postCreate(null).resume().visible()
        // Waits until the user request has answered and the password option is shown.
        waitFor { view(verifyWithPassword).isShown }
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls up to 500 times, 10 ms apart (about 5 s), running queued main-looper work such as
        // API callbacks between checks, and fails after that.
        for (i in 1..500) if (condition()) return else Thread.sleep(10).also { idle(0) }
        fail()
    }

    private fun idle(milliseconds: Long) = shadowOf(getMainLooper()).idleFor(ofMillis(milliseconds))
    private fun view(id: Int) = activity.findViewById<View>(id)!!
    private fun text(id: Int) = view(id) as TextView
    private fun click(id: Int) = view(id).performClick().also { idle(100) }
    /**
     * Waits for exactly count toasts in total, then returns the newest text.
     */
    private fun toast(count: Int) = waitFor { ShadowToast.shownToastCount() == count }.let { ShadowToast.getTextOfLatestToast() }
    private fun finishedOk() = waitFor { activity.isFinishing && shadowOf(activity).resultCode == RESULT_OK }

    private fun signIn(id: Int, token: String?) {
        click(id)
        // Answers the launched sign-in activity with RESULT_OK; the result carries an id_token
        // extra only when token is non-null.
        shadowOf(activity).run { receiveResult(nextStartedActivityForResult.intent, RESULT_OK, token?.let { Intent().putExtra("id_token", it) }) }
    }

    @Test
    fun verifyScreen() {
        start {
            assertEquals(0f, view(verifyTitle).alpha)
            text(verifyWithGoogleText).textSize = 30f
        }
        assertTrue(view(verifyBackground).paddingTop > 0 && view(verifyOr).isShown)
        assertEquals(text(verifyWithPasswordText).textSize, text(verifyWithGoogleText).textSize)
        // Two seconds is well past the last staggered delay, so the title has finished fading in.
        idle(2000)
        assertEquals(1f, view(verifyTitle).alpha)
        click(verifyWithPhone)
        // Phone "5" is a known login, so the server answers 200.
        assertEquals("We sent a link to 5", toast(1))
        click(verifyWithApple)
        val page = shadowOf(activity).nextStartedActivity.data!!
        assertEquals(listOf(BuildConfig.APPLICATION_ID, server.url + "/apple"), listOf("client_id", "redirect_uri").map(page::getQueryParameter))
        // A null token sends nothing. Facebook's "g" then fails because the account holds only
        // google.token, so the verify failure is the second toast.
        signIn(verifyWithGoogle, null)
        signIn(verifyWithFacebook, "g")
        assertEquals("Verifying failed", toast(2))
        // The matching Google token gets 200 and finishes the activity with RESULT_OK.
        signIn(verifyWithGoogle, "g")
        finishedOk()
    }

    @Test
    fun phoneAccountWithPasswordOnly() {
        // Without an email, the login falls back to phone "5", and methods "password" hides the
        // separator and the social options.
        account.remove("email")
        account["methods"] = "password"
        start(FailingActivity::class.java)
        assertFalse(view(verifyOr).isShown || view(verifyWithGoogle).isShown)
        click(verifyWithPassword)
        assertEquals("Enter the password for 5", text(passwordDescription).text)
        // Forgotten password shows because the login is non-empty; use-email hides because there
        // is no email.
        assertTrue(view(passwordForgottenPassword).isShown && !view(passwordUseEmailInstead).isShown)
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").any { it.throwable is SecurityException })
        // The first back returns to the verify screen; the second closes the activity.
        activity.onBackPressed()
        assertTrue(view(verifyTitle).isShown && !activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun passwordScreen() {
        start()
        click(verifyWithPassword)
        assertEquals("Enter the password for a@x", text(passwordDescription).text)
        // Forgotten password uses the login, which prefers the email, and use-email sends to the
        // email itself, so both links go to a@x.
        click(passwordForgottenPassword)
        assertEquals("We sent a link to a@x", toast(1))
        click(passwordUseEmailInstead)
        assertEquals("We sent a link to a@x", toast(2))
        val field = text(passwordEditText)
        val keyboard = activity.getSystemService(InputMethodManager::class.java)!!
        // Typing and then erasing leaves submit disabled, since an empty password is not allowed.
        field.text = "x"
        field.text = ""
        assertFalse(view(passwordConfirm).isEnabled)
        field.text = "wrong"
        keyboard.showSoftInput(field, 0)
        // The wrong password gets 401: the tint turns on, the field empties, submit disables and
        // the keyboard hides.
        click(passwordConfirm)
        waitFor { field.backgroundTintList != null && field.text.isEmpty() && !view(passwordConfirm).isEnabled }
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
        field.text = "pw"
        // Typing again removes the tint and enables submit.
        assertTrue(field.backgroundTintList == null && view(passwordConfirm).isEnabled)
        // The GO action is expected to submit; "pw" matches, so the activity finishes with
        // RESULT_OK.
        field.onEditorAction(IME_ACTION_GO)
        finishedOk()
    }
}
