/*
 * An EditText that holds at most one custom watcher and removes the previous one whenever a new
 * watcher or null is set. It shows an error by tinting its background red and clears the error by
 * removing the tint.
 */
package com.ralvirex.premiumapp3.ui.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

class CustomEditText(context: Context, attrs: AttributeSet) : EditText(context, attrs) {
    private var watcher: TextWatcher? = null

    fun setCustomTextWatcher(textWatcher: TextWatcher?) {
        removeTextChangedListener(watcher)
        watcher = textWatcher?.also(::addTextChangedListener)
    }

    fun setError() = setBackgroundTintList(ColorStateList.valueOf(Color.RED))

    fun clearError() = setBackgroundTintList(null)
}
