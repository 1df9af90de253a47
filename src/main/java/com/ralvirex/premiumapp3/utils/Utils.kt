/*
 * Small view helpers: a TextWatcher that reports only the final text, string formatting, keyboard
 * hiding, editor-action handling and a staggered entrance animation.
 */
package com.ralvirex.premiumapp3.utils

import android.text.*
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

class SimpleTextWatcher(private val onChange: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    /**
     * A null Editable gives the string "null" here, because Kotlin's toString on null returns
     * that.
     */
    override fun afterTextChanged(s: Editable?) = onChange(s.toString())
}

fun Fragment.getText(@StringRes id: Int, vararg args: Any) = getString(id, *args)

/**
 * Throws if the input method service is missing.
 */
fun ViewBinding.hideKeyboard() =
    root.context.getSystemService(InputMethodManager::class.java)!!.hideSoftInputFromWindow(root.windowToken, 0)

/**
 * The Boolean returned by action becomes the listener's result; true marks the action as consumed.
 */
fun TextView.onEditorAction(action: (Int) -> Boolean) = setOnEditorActionListener { _, id, _ -> action(id) }

object AnimationUtility {
    /**
     * Each view starts transparent and 100 px lower, then slides into place 60 ms after the
     * previous one; e.g. the third id (index 2) waits 120 ms. Throws if an id is not found in the
     * view.
     */
    fun setupRegisterAnimations(fragment: Fragment, vararg ids: Int) = ids.forEachIndexed { index, id ->
        fragment.requireView().findViewById<View>(id)!!.apply { alpha = 0f; translationY = 100f }
            .animate().alpha(1f).translationY(0f).setStartDelay(index * 60L)
    }
}
