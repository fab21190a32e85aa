/*
 * Gathers app identity and version facts from the platform package manager and from the update,
 * map and text managers. Both package-info lookups catch every exception and fall back to a
 * default, so callers always get a value. The only mutable state is the cached location-permission
 * result, which is filled on the first call that has a non-null context. Display strings for data
 * versions ask the manager objects returned by from(context) on each call.
 */
package com.allevan.android.goevent.goframework.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.GOUpdateManager
import com.allevan.android.goevent.goframework.manager.map.GOMapManager

object GOAppInfo {

    private const val applicationBaseUrl = "http://apps.example/app/"
    private const val marketUrlPrefix = "market://details?id="

    // Cached result of the location permission check; MIN_VALUE means not checked yet
    private var locationPermissionState = Integer.MIN_VALUE

    /**
     * Any failure of the package lookup, not just a missing package, returns defaultValue.
     */
    fun getApplicationVersionCode(context: Context, defaultValue: Int): Int = try {
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0);
        pInfo.versionCode
    } catch (e: Exception) {
        defaultValue
    }

    fun getProjectVersionName(context: Context): String = try {
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0);
        // A null versionName becomes an empty string, the same result as a failed lookup.
        pInfo.versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    @JvmOverloads
    fun getApplicationUrl(context: Context, space: Boolean = false): String {
        val applicationNameId = "festivalapp-2019"

        // With space set to true, one trailing space is appended after the fixed application id.
        return applicationBaseUrl + applicationNameId + if (space) " " else ""
    }

    fun getApplicationMarketAppUrl(context: Context): String = marketUrlPrefix + context.packageName

    fun hasPermissionToLocation(context: Context?): Boolean {
        // Only GRANTED or DENIED is ever stored. Once a value is stored it is reused for the life
        // of the process, and the package manager is not asked again.
        if (locationPermissionState == Integer.MIN_VALUE) {
            var checkPermissionFlag: Int? = null
            val pkgManager: PackageManager? = context?.packageManager
            if (pkgManager != null && context != null)  {
                checkPermissionFlag = pkgManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.packageName)
            }
            if (checkPermissionFlag != null && checkPermissionFlag == PackageManager.PERMISSION_GRANTED) {
                locationPermissionState = PackageManager.PERMISSION_GRANTED
            } else if (checkPermissionFlag != null && checkPermissionFlag == PackageManager.PERMISSION_DENIED) {
                locationPermissionState = PackageManager.PERMISSION_DENIED
            }
        }
        // A null context always gives false, even when GRANTED was cached by an earlier call.
        return if (context != null) locationPermissionState == PackageManager.PERMISSION_GRANTED else false
    }

    val productVersionName: String
        get() = "6.45.0"

    fun getDataVersion(context: Context): String {
        // Produces HTML with <br /> breaks. For example, database version 12 and images version 4
        // give "S:12 - I:4<br />M:" followed by the map credits text and a final "<br />".
        return "S:${GOUpdateManager.from(context).currentDatabaseVersion} - " +
                "I:${GOUpdateManager.from(context).currentImagesVersion}" +
                "<br />M:${GOMapManager.from(context).mapInfoForCredits}<br />"
    }

    fun getScheduleVersion(context: Context): String
            = GOUpdateManager.from(context).currentDatabaseVersion.toString()

    fun getImagesVersion(context: Context): String
            = GOUpdateManager.from(context).currentImagesVersion.toString()

    fun getProjectName(context: Context): String
            = GOTextManager.from(context).getString(GOTextManager.StringKey.project_name)

    fun getMapVersion(context: Context): String
            = GOMapManager.from(context).mapInfoString
}
