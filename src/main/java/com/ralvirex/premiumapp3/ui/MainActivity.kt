/*
 * Hosts a single content container that starts with the verify screen. It registers itself with
 * Navigator while it exists and hands the back key to whichever BaseFragment is shown.
 */
package com.ralvirex.premiumapp3.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ralvirex.premiumapp3.ui.fragments.BaseFragment
import com.ralvirex.premiumapp3.ui.fragments.userprofile.UserVerifyFragment

open class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Navigator.activity = this
        // A non-null bundle means the fragment manager restores the earlier fragments itself, so
        // adding here would stack a second verify screen.
        if (savedInstanceState == null) UserVerifyFragment().let {
            supportFragmentManager.beginTransaction().add(android.R.id.content, it, it.getFragmentTag()).commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Navigator.activity = null
    }

    /**
     * The cast throws if the content fragment is not a BaseFragment.
     */
    @Deprecated("")
    override fun onBackPressed() = (supportFragmentManager.findFragmentById(android.R.id.content) as BaseFragment<*>).onBackKeyPressed()
}
