/*
 * Maps the build-configured partner name to a Partner constant and derives partner-specific
 * behaviour from it, chiefly which onboarding configuration to use; every check reads
 * currentPartner, which looks the name up again on each access.
 */
package com.allevan.android.goevent.goframework.manager

import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.modules.base.onboarding.config.OnBoardingConfig
import com.allevan.android.goevent.modules.base.onboarding.config.SpotifyOnBoardingConfig

class PartnerManager {

    enum class Partner(val partnerName: String) {
        Direct("direct"),
        Spotify("spotify"),
        Deezer("deezer"),
        Livenation("livenation"),
        Scorpio("scorpio"),
        Volt("volt")
    }

    /**
     * Keyed by partnerName, so lookups need the exact lowercase names listed above.
     */
    val map: Map<String, Partner> = Partner.values().associateBy { partner -> partner.partnerName }

    /**
     * The lookup key is the configured partner, "direct", so this always resolves to Direct; the
     * fallback only applies if that name is missing from the map.
     */
    val currentPartner: Partner
        get() = map[Config_Android.Project.PARTNER] ?: Partner.Direct

    /**
     * Only Spotify gets its own onboarding config; the when is exhaustive, so a new Partner
     * constant needs a branch here.
     */
    fun getOnBoardingConfig() : OnBoardingConfig = when(currentPartner){
        Partner.Spotify -> SpotifyOnBoardingConfig()
        Partner.Deezer,
        Partner.Livenation,
        Partner.Direct,
        Partner.Scorpio,
        Partner.Volt -> OnBoardingConfig()
    }

    fun isSpotifyPartner() : Boolean {
        return Partner.Spotify == currentPartner
    }

    fun isDeezerPartner() : Boolean {
        return Partner.Deezer == currentPartner
    }

    fun isLnePartner() : Boolean {
        return Partner.Livenation == currentPartner
    }

    private object SingletonHolder { val manager = PartnerManager() }

    companion object {
        /**
         * One shared instance, created by the holder object on first access.
         */
        val instance: PartnerManager by lazy { SingletonHolder.manager }
    }
}
