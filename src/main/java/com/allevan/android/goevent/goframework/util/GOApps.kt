/*
 * Helps the app hand off to partner and social apps by package name. It checks whether a package
 * is installed and, for Deezer, chooses between launching the app and opening a store page. The
 * package-name constants feed both the installed check and the launch-intent lookup. The Deezer
 * handoff records a metrics event on either path before it returns the intent.
 */
package com.allevan.android.goevent.goframework.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager

import java.util.Collections

class GOApps {

    companion object {

        const val FACEBOOK = "com.facebook.katana"
        const val TWITTER = "com.twitter.android"
        const val DEEZER = "deezer.android.app"
        const val SPOTIFY = "com.spotify.music"
        const val APPLEMUSIC = "com.apple.android.music"

        /**
         * Builds a new read-only list on each call, so trying to add to it throws
         * UnsupportedOperationException.
         */
        fun buildTwitterApps(): List<String> = Collections.unmodifiableList(ArrayList<String>().apply {
            add("com.levelup.touiteur")
            add("com.levelup.touiteurpremium")
            add("com.seesmic")
            add("com.thedeck.android.app")
            add("com.handmark.tweetcaster")
            add("com.twidroid")
            add(TWITTER)
            add("com.jv.falcon.pro")
            add("com.dotsandlines.carbon")
            add("com.klinker.android.twitter")
        })

        // Text key 502315 holds the store URL format containing a "festivalname" placeholder
        fun getDeezerPlayUtmUrl(c: Context?): String =
                GOTextManager.from(c).getString(502315)
                        .replace("festivalname", "com.example.android.festival".replace("com.allevan.android.", ""))

        /**
         * Returns false both for a null context and for a package the manager reports as not
         * found.
         */
        fun isAppInstalled(c: Context?, packageName: String): Boolean {
            val info = try {
                c?.packageManager?.getApplicationInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            return info != null
        }

        fun getIntentForDeezerAppOrPlayStore(c: Context?, metricsSuffix: String): Intent? {
            val i: Intent?
            val prefix: String
            if (isAppInstalled(c, GOApps.DEEZER)) {
                // The returned intent can be null only on this path, when Deezer is installed but
                // the package manager gives no launch intent.
                i = c?.packageManager?.getLaunchIntentForPackage(DEEZER)
                prefix = "/redirect_app/"
            } else {
                i = Intent(Intent.ACTION_VIEW, Uri.parse(getDeezerPlayUtmUrl(c)))
                prefix = "/redirect_store/"
            }
            // The event label is the path prefix followed by metricsSuffix. For example, the
            // suffix "home" without Deezer installed sends "/redirect_store/home".
            GOMetricsManager.from(c).sendEvent("partner", "deezer", prefix + metricsSuffix, null)
            return i
        }
    }

}
