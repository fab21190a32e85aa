/*
 * Onboarding step that shows the privacy policy and lets the user accept it. onCreateView resolves
 * the host context and text manager, builds the step view and places a PrivacyWebFragment in its
 * body container. It then enables the positive button either when the scroll view reaches its end
 * or after five seconds, whichever comes first. bindFragmentContent sets the title and starts the
 * button disabled and dimmed. A click stores acceptance through PrivacyHelper and moves to the
 * next step.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ScrollView
import com.coditramuntana.android.sonar.R
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyWebFragment
import com.allevan.android.goevent.modules.base.onboarding.step.view.PrivacyOnBoardingStepView

class PrivacyOnBoardingStepFragment : OnBoardingStepFragment() {

    /**
     * Returns true whenever PrivacyHelper is not activated; otherwise the stored acceptance
     * decides.
     */
    override fun hasPermission(context: Context): Boolean? {

        var permission = true

        if (PrivacyHelper.isActivated()) {

            permission = PrivacyHelper.hasAccepted(context)
        }

        return permission
    }

    override fun bindFragmentContent() {

        super.bindFragmentContent()

        // These calls only take effect once onCreateView has set mPrivacyOnBoardingStepView,
        // because every access goes through a null-safe call.
        mPrivacyOnBoardingStepView?.titleTextView?.text = textManager?.getString(120100)

        // The button starts disabled at half opacity, and enablePositiveButton reverses both
        // settings.
        mPrivacyOnBoardingStepView?.positiveButton?.isEnabled = false
        mPrivacyOnBoardingStepView?.positiveButton?.alpha = 0.5f
    }

    private var hostContext: Context? = null

    private var textManager: GOTextManager? = null

    private var webFragment: PrivacyWebFragment? = null

    protected var mPrivacyOnBoardingStepView: PrivacyOnBoardingStepView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // This may be null when there is no onboarding listener, and the same context is later
        // handed to PrivacyHelper.accept.
        hostContext = getOnboardingListener()?.getOnboardingContext()

        textManager = GOTextManager.from(hostContext)

        webFragment = PrivacyWebFragment.newInstance()

        mPrivacyOnBoardingStepView = PrivacyOnBoardingStepView(this).apply {
            inflateOnboardingView()
        }

        mPrivacyOnBoardingStepView?.run {

            findViewById<LinearLayout>(R.id.onboarding_body_container)?.run {
                // The web fragment is put into the body container by view id, so the container
                // must already be inflated. It is this step's child, so it goes with the step's
                // view, and one put in again on a new view takes the old one's place.
                childFragmentManager.beginTransaction().replace(this.id, webFragment).commit()
            }

            val scrollView = findViewById<ScrollView>(com.allevan.android.goevent.R.id.onboarding_scrollview)
            val observer = scrollView?.viewTreeObserver
            observer?.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
                override fun onScrollChanged() {
                    val view = scrollView!!.getChildAt(0)
                    // Example: with a child whose bottom is 2000 and a scroll view 800 high, the
                    // test holds once scrollY reaches 1200, which is when the content's bottom
                    // edge is visible. Later scroll events call enablePositiveButton again, and
                    // that only sets the same values.
                    if (view.bottom <= scrollView.height + scrollView.scrollY) {
                        enablePositiveButton()
                    }
                }
            })

            // A Handler() built without a looper uses the calling thread's looper. This enables
            // the button after 5000 ms even if the user never scrolls.
            val handler = Handler()
            handler.postDelayed({
                enablePositiveButton()
            }, 5000)
        }

        return mPrivacyOnBoardingStepView
    }

    override fun onPositiveButtonClicked() {

        // Handle onPositiveButtonClicked() to accept privacy policies and go to next step.

        super.onPositiveButtonClicked()

        // Acceptance is stored before moving on, and webFragment is then cleared so this step
        // keeps no reference to it.
        PrivacyHelper.accept(hostContext)

        proceedToNextStep()

        webFragment = null
    }

    // Enable the positive button so the privacy policies can be accepted.
    private fun enablePositiveButton() {
        mPrivacyOnBoardingStepView?.positiveButton?.isEnabled = true
        mPrivacyOnBoardingStepView?.positiveButton?.alpha = 1.0f
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }
}
