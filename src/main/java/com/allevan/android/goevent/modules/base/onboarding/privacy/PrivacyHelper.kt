package com.allevan.android.goevent.modules.base.onboarding.privacy

import android.content.Context
import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils

/**
 * The privacy step: whether it is enabled, and the user's acceptance of the privacy policies.
 */
object PrivacyHelper {

    fun isActivated(): Boolean = Config_Android.Features.Onboarding.PRIVACY_STEP_ENABLED

    /**
     * False until accept() has stored true under the same file name and key.
     */
    fun hasAccepted(context: Context): Boolean =
        SecureSharedPreferences("goevent", context).getBoolean(GOUtils.getPrivacyAcceptedKey(), false)

    fun accept(context: Context?) {
        // Must use the same file name and key as hasAccepted, or acceptance is never seen.
        SecureSharedPreferences("goevent", context).edit().putBoolean(GOUtils.getPrivacyAcceptedKey(), true).apply()
    }
}
