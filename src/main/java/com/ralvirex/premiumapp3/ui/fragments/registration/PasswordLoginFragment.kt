/*
 * Shows a password entry step of login or registration, forwarding user input to
 * PasswordLoginViewModel and rendering its LiveData outputs (padding, error state, button
 * enablement, optional links). onCreateView inflates the binding and registers the view model as a
 * lifecycle observer. onViewCreated then fills the description, attaches listeners and starts
 * observers. Password text flows out through the text watcher to onPasswordTextChange and can come
 * back through passwordLiveData.
 */
package com.ralvirex.premiumapp3.ui.fragments.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.databinding.PasswordLoginBinding
import com.ralvirex.premiumapp3.services.CrashlyticsController
import com.ralvirex.premiumapp3.ui.fragments.BaseFragment
import com.ralvirex.premiumapp3.utils.AnimationUtility
import com.ralvirex.premiumapp3.utils.SimpleTextWatcher
import com.ralvirex.premiumapp3.utils.getText
import com.ralvirex.premiumapp3.utils.hideKeyboard
import com.ralvirex.premiumapp3.utils.onEditorAction
import com.ralvirex.premiumapp3.viewmodels.registration.PasswordLoginViewModel

class PasswordLoginFragment: BaseFragment<PasswordLoginBinding>() {
    companion object {
        const val FRAGMENT_TAG = "PasswordLoginFragment"
    }

    /**
     * Created on first access, which here is the addObserver call in onCreateView; NONE skips
     * synchronization, so it assumes single-thread access.
     */
    internal val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<PasswordLoginViewModel>() }
    private val passwordTextWatcher = SimpleTextWatcher {
        viewModel.onPasswordTextChange(it)
    }

    private fun setUpObservers() {
        viewModel.apply {
            topPaddingLiveData.observe(viewLifecycleOwner) { topPadding ->
                binding.root.setPadding(0, topPadding, 0, 0)
            }

            hideKeyboardLiveData.observe(viewLifecycleOwner) {
                binding.hideKeyboard()
            }

            // The watcher is detached before setText so a value pushed by the view model is not
            // reported back through onPasswordTextChange, which could loop; it is reattached right
            // after.
            passwordLiveData.observe(viewLifecycleOwner) {
                binding.passwordEditText.setCustomTextWatcher(null)
                binding.passwordEditText.setText(it)
                binding.passwordEditText.setCustomTextWatcher(passwordTextWatcher)
            }

            passwordErrorLiveData.observe(viewLifecycleOwner) { error ->
                if (error) {
                    binding.passwordEditText.setError()
                } else {
                    binding.passwordEditText.clearError()
                }
            }

            submitAllowedLiveData.observe(viewLifecycleOwner) {
                binding.passwordConfirm.isEnabled = it
            }

            useEmailInstead.observe(viewLifecycleOwner) { useEmailInstead ->
                binding.passwordUseEmailInstead.visibility = if (useEmailInstead) View.VISIBLE else View.GONE
            }

            showForgotPassword.observe(viewLifecycleOwner) { showForgotPassword ->
                binding.passwordForgottenPassword.visibility = if (showForgotPassword) View.VISIBLE else View.GONE
            }
        }
    }

    private fun setupListeners() {
        binding.apply {
            passwordEditText.setCustomTextWatcher(passwordTextWatcher)
            passwordEditText.onEditorAction {
                // Go on the keyboard submits only while the confirm button is enabled, so it
                // follows the same submitAllowedLiveData rule as a tap. Returning false for other
                // actions leaves them to default handling.
                if (it == EditorInfo.IME_ACTION_GO && binding.passwordConfirm.isEnabled) {
                    viewModel.onConfirmClicked(passwordEditText.text)
                    true
                } else {
                    false
                }
            }

            passwordConfirm.setOnClickListener(::onConfirmClick)
            passwordForgottenPassword.setOnClickListener(::onForgottenPasswordClick)
            passwordUseEmailInstead.setOnClickListener(::onUseEmailClick)
        }
    }

    private fun onConfirmClick(view: View) {
        viewModel.onConfirmClicked(binding.passwordEditText.text)
    }

    private fun onForgottenPasswordClick(view: View) {
        viewModel.onForgottenPasswordClicked()
    }

    private fun onUseEmailClick(view: View) {
        viewModel.onUseEmailClicked()
    }

    override fun getFragmentTag(): String = FRAGMENT_TAG

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PasswordLoginBinding.inflate(inflater, container, false)
        // The view model receives this fragment's lifecycle events from here on; the viewModel
        // lazy is first created at this point.
        lifecycle.addObserver(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val description = viewModel.description
        if (description == null) {
            binding.passwordDescription.visibility = View.GONE
        } else {
            binding.passwordDescription.visibility = View.VISIBLE
            // Email wins over phone: if both are set, the email is formatted into stringRes. If
            // neither is set, the description stays visible but blank.
            binding.passwordDescription.text = when {
                description.email != null -> getText(description.stringRes, description.email)
                description.phone != null -> getText(description.stringRes, description.phone)
                else -> ""
            }
        }
        // Listeners go first, so the watcher is already attached when an initial passwordLiveData
        // value swaps it out and back.
        setupListeners()
        setUpObservers()
        // A failure from reportFullyDrawn is only recorded, so it cannot stop the screen from
        // opening.
        try {
            requireActivity().reportFullyDrawn()
        } catch (exception: Exception) {
            CrashlyticsController.recordException(exception)
        }

    }

    override fun setupAnimations() {
        // The view ids are passed in on-screen order, background first and the use-email link
        // last.
        AnimationUtility.setupRegisterAnimations(
            fragment = this,
            R.id.passwordBackground,
            R.id.passwordTitle,
            R.id.passwordDescription,
            R.id.passwordEditText,
            R.id.passwordForgottenPassword,
            R.id.passwordConfirm,
            R.id.passwordUseEmailInstead
        )
    }

    override fun onBackKeyPressed() {
        // The current visibility is passed so the view model can tell whether this screen is
        // showing when back is pressed.
        viewModel.onBackClicked(isVisible)
    }
}
