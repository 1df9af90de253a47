/*
 * Applies screen changes to the currently registered activity, posting each one to that activity's
 * UI thread; while activity is null, every call does nothing. show replaces the content and pushes
 * it on the back stack, back pops one entry or finishes the activity when the stack is empty, and
 * finish sets a result code before closing.
 */
package com.ralvirex.premiumapp3.ui

import androidx.fragment.app.FragmentActivity
import com.ralvirex.premiumapp3.ui.fragments.BaseFragment

object Navigator {
    var activity: FragmentActivity? = null

    private fun run(command: FragmentActivity.() -> Unit) {
        activity?.run { runOnUiThread { command() } }
    }

    fun show(fragment: BaseFragment<*>) = run {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment, fragment.getFragmentTag())
            .addToBackStack(null).commit()
    }

    fun back() = run { if (!supportFragmentManager.popBackStackImmediate()) finish() }

    fun finish(resultCode: Int) = run {
        setResult(resultCode)
        finish()
    }
}
