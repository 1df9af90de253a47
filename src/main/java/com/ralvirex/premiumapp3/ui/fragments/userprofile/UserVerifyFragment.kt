/*
 * Shows the sign-in choices for verifying a user and passes each button click to
 * UserVerifyViewModel, which in turn drives the root's top padding and which buttons and the "or"
 * divider are visible, through LiveData. The view model is attached to the fragment lifecycle when
 * the view is created, and results from activities started through the launcher go back to its
 * onActivityResult. After the first layout pass, all five labels get one shared auto-size ceiling
 * so they read at the same size.
 */
package com.ralvirex.premiumapp3.ui.fragments.userprofile

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.databinding.UserVerifyBinding
import com.ralvirex.premiumapp3.ui.fragments.BaseFragment
import com.ralvirex.premiumapp3.utils.AnimationUtility
import com.ralvirex.premiumapp3.viewmodels.userprofile.UserVerifyViewModel

class UserVerifyFragment : BaseFragment<UserVerifyBinding>() {
    override fun getFragmentTag(): String = FRAGMENT_TAG

    /**
     * The first access calls getViewModel(); NONE skips locking, so this relies on being read from
     * one thread, as the fragment callbacks here are.
     */
    internal val viewModel: UserVerifyViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel()
    }

    /**
     * Registered in a field initializer, so the launcher exists before the fragment is created, as
     * registerForActivityResult requires.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.onActivityResult(it)
        }

    // Shrinks every login button label to the smallest current text size so they all match.
    private fun resizeButtonTextSizeToAllMatch() {
        val texts = listOf(
            binding.verifyWithAppleText,
            binding.verifyWithGoogleText,
            binding.verifyWithFacebookText,
            binding.verifyWithPhoneText,
            binding.verifyWithPasswordText
        )
        // Sizes are in pixels and truncated: labels at 42.0, 36.5 and 36.5 give min 36 and max 42,
        // so all are resized; 36.2 and 36.8 both give 36 and nothing changes.
        val min = texts.minOf { it.paint.textSize }.toInt()
        val max = texts.maxOf { it.paint.textSize }.toInt()
        if (min != max) {
            for (text in texts) {
                // Uniform auto-size from 1 px up to min px in 1 px steps: a label may still shrink
                // to fit, but can no longer grow past the smallest label's size.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    text,
                    1,
                    min,
                    1,
                    TypedValue.COMPLEX_UNIT_PX
                )
                // Reassigning the same text makes the view measure itself again with the new
                // auto-size bounds.
                text.text = text.text
            }
        }
    }

    /**
     * Bound to viewLifecycleOwner, so the observers stop when the view is destroyed and are added
     * again for a new view.
     */
    private fun setUpObservers() {
        viewModel.run {
            topPaddingLiveData.observe(viewLifecycleOwner) {
                // Only the top padding comes from the value; the other three sides are set to 0.
                binding.root.setPadding(0, it, 0, 0)
            }
            passwordLoginLiveData.observe(viewLifecycleOwner) {
                binding.verifyWithPassword.isVisible = it
            }
            phoneLoginLiveData.observe(viewLifecycleOwner) {
                binding.verifyWithPhone.isVisible = it
            }
            appleLoginLiveData.observe(viewLifecycleOwner) {
                binding.verifyWithApple.isVisible = it
            }
            facebookLoginLiveData.observe(viewLifecycleOwner) {
                binding.verifyWithFacebook.isVisible = it
            }
            googleLoginLiveData.observe(viewLifecycleOwner) {
                binding.verifyWithGoogle.isVisible = it
            }
            showOrLiveData.observe(viewLifecycleOwner) {
                binding.verifyOr.isVisible = it
            }
        }
    }

    override fun onBackKeyPressed() {
        // Passes the fragment's own isVisible state, not that of a view.
        viewModel.onBackClicked(isVisible)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must be set before binding is used below.
        _binding = UserVerifyBinding.inflate(inflater, container, false)
        // Adds the view model as an observer of the fragment's lifecycle, not the view's.
        lifecycle.addObserver(viewModel)
        // One-shot: resize the labels after the first layout pass.
        binding.root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removed before resizing, so the layout change the resize causes does not run it
                // again.
                view.removeOnLayoutChangeListener(this)
                resizeButtonTextSizeToAllMatch()
            }
        })
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.run {
            verifyWithGoogle.setOnClickListener {
                // Google and Facebook also get the launcher; Apple gets only contextProvider, and
                // phone and password get neither.
                viewModel.onLoginWithGoogleClicked(contextProvider, resultLauncher)
            }
            verifyWithFacebook.setOnClickListener {
                viewModel.onLoginWithFacebookClicked(contextProvider, resultLauncher)
            }
            verifyWithApple.setOnClickListener {
                viewModel.onLoginWithAppleClicked(contextProvider)
            }
            verifyWithPhone.setOnClickListener {
                viewModel.onPhoneLoginClicked()
            }
            verifyWithPassword.setOnClickListener {
                viewModel.onPasswordLoginClicked()
            }
        }
        // Runs after the binding exists, since every observer writes to it.
        setUpObservers()
    }

    override fun setupAnimations() {
        // Passes the background, title, the five login buttons and the "or" divider, in layout
        // order.
        AnimationUtility.setupRegisterAnimations(
            this,
            R.id.verifyBackground,
            R.id.verifyTitle,
            R.id.verifyWithGoogle,
            R.id.verifyWithFacebook,
            R.id.verifyWithApple,
            R.id.verifyOr,
            R.id.verifyWithPhone,
            R.id.verifyWithPassword,
        )
    }

    companion object {
        /**
         * Returned by getFragmentTag.
         */
        const val FRAGMENT_TAG = "UserVerifyFragment"
    }
}
