/*
 * Base class for screens built from a view binding: subclasses assign _binding when they create
 * their view, and it is cleared when the view is destroyed. Each subclass provides the tag used in
 * fragment transactions, a back-key handler, and animations that start once the view exists.
 */
package com.ralvirex.premiumapp3.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.*
import androidx.viewbinding.ViewBinding

abstract class BaseFragment<VB : ViewBinding> : Fragment() {
    protected var _binding: VB? = null
    /**
     * Throws if read before the view is created or after onDestroyView.
     */
    protected val binding get() = _binding!!
    /**
     * Because this is a lambda, the context is looked up only when it is called; requireContext
     * throws while the fragment is detached.
     */
    protected val contextProvider = { requireContext() }

    protected inline fun <reified T : ViewModel> getViewModel() = ViewModelProvider(this)[T::class.java]

    abstract fun getFragmentTag(): String

    abstract fun setupAnimations()

    abstract fun onBackKeyPressed()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAnimations()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
