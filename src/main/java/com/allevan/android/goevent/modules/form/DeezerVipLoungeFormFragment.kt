/*
 * Loads a web form whose URL is built from two CMS texts. Injected JavaScript fills in the user's
 * id, first name, last name and email from secure shared preferences, and a shows dropdown is
 * filled from the local database. Each time a page finishes, FormWebViewClient runs the base
 * handling with the validating URL and the prefill script. It then loads dropDownFunction and adds
 * one option per matching show. On success, a completion flag is stored in secure preferences
 * before the base class continues.
 */
package com.allevan.android.goevent.modules.form

import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.gcframework.util.GCDateUtils
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOUtils
import java.util.Locale

class DeezerVipLoungeFormFragment : FormFragment() {

    override var formId = FormId.DeezerVipLounge

    /**
     * The URL is rebuilt on every read and is null without a context, and the setter ignores
     * assignments. An empty id text falls back to a fixed id, and an empty token text falls back
     * to an empty string.
     */
    override var formUrl: String?
        get() = context?.let {

            val textManager = GOTextManager.from(it)

            val id = textManager.getString(502212).takeIf {
                !TextUtils.isEmpty(it)
            } ?: "sonarbarcelona-2019" // fallback value.

            val token = textManager.getString(502213).takeIf {
                !TextUtils.isEmpty(it)
            } ?: ""

            buildFormUrl(it, id, token)
        }
        set(value) {}

    /**
     * This is recomputed on each read by appending a CMS text to formUrl, and assignments are
     * ignored.
     */
    override var validatingUrl: String?
        get() = formUrl + GOTextManager.from(context).getString(502208)
        set(value) {}

    /**
     * The getter rebuilds the script on every read from the current preferences, and it returns an
     * empty string without a context.
     */
    override var javaScriptFunctions: String? = ""
        get() = context?.let {

            val sharedPreferences = SecureSharedPreferences(GOUtils.getDeezer(), it)
            // The array order must match the %s placeholders: id, first name, last name and email
            // go to the four element ids in that order. Escaping keeps a value such as O'Neil from
            // closing the single-quoted literal, because it becomes O\'Neil.
            val fields = arrayOf(
                escapeForJavaScript(sharedPreferences.getString("id", "")),
                escapeForJavaScript(sharedPreferences.getString("firstname", "")),
                escapeForJavaScript(sharedPreferences.getString("lastname", "")),
                escapeForJavaScript(sharedPreferences.getString("email", ""))
            )

            String.format(
                Locale.US, """
                    javascript:(function() {
                            document.getElementById('DeezerID').value='%s';
                            document.getElementById('name').value='%s';
                            document.getElementById('prenom').value='%s';
                            document.getElementById('mail').value='%s';
                        })();
                """, *fields
            )
        } ?: ""

    // Escapes a value so it can be placed inside a quoted JavaScript string literal.
    private fun escapeForJavaScript(value: String?): String? =
        value?.replace("\\", "\\\\")?.replace("'", "\\'")?.replace("\"", "\\\"")

    private fun queryShows(): ArrayList<Array<String?>> {

        val provider = GOSQLiteProvider.getInstance(context)
        val db = provider.database

        // In the format string %% becomes a literal %, so for a CMS tag text t the clause reads
        // LIKE '%t%' and matches any show whose tags contain t. Rows are sorted by start date,
        // then start time, then localized title.
        val query = String.format(
            Locale.US, "SELECT "
                    + "ShowsExtended._id               AS Id, "
                    + "ShowsExtended.object_type       AS ObjectType, "
                    + "ShowsExtended.object_id         AS ObjectId, "
                    + "ShowsExtended.object_title             AS Title, "
                    + "ShowsExtended.date_start        AS DateStart, "
                    + "ShowsExtended.time_start        AS TimeStart, "
                    + "ShowsExtended.ref_date          AS RefDate "
                    + "FROM ShowsExtended WHERE ShowsExtended.tags LIKE '%%%1\$s%%' "
                    + "ORDER BY ShowsExtended.date_start ASC, ShowsExtended.time_start ASC, ShowsExtended.object_title COLLATE LOCALIZED ASC",
            GOTextManager.from(context).getString(502218)
        )

        val c = GCSQLiteUtils.rawQuery(db, query)

        val result = arrayListOf<Array<String?>>()

        if (c != null) {
            while (c.moveToNext()) {

                // Each row becomes [id, title, weekday, time]. The weekday is formatted from
                // RefDate and the time from TimeStart.
                val id = GCCursor.getInt(c, "Id")
                val title = GCCursor.getString(c, "Title")
                val dateStart = GCCursor.getDate(c, "RefDate")
                val timeStart = GCCursor.getTime(c, "TimeStart")

                val dayOfAWeekInEnglish = GCDateUtils.formatDate(
                    context, GCDateUtils.DateFormat.EEE, dateStart
                )

                val time = GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, timeStart)

                result.add(arrayOf(id.toString(), title, dayOfAWeekInEnglish, time))
            }
            // The cursor is closed once all rows are read, and a null cursor yields an empty list.
            c.close()
        }

        return result
    }

    /**
     * Each read creates a new client that captures the validating URL and prefill script at that
     * moment.
     */
    override val webContentViewClient: WebViewClient
        get() = FormWebViewClient(validatingUrl, javaScriptFunctions)


    private inner class FormWebViewClient internal constructor(
        url: String?, javaScript: String?
    ) : FormKeepDomainInWebViewContentViewClient(url, javaScript) {

        // Inject the dropdown function, then fill the dropdown with the shows.
        override fun onPageFinished(webview: WebView, url: String) {
            super.onPageFinished(webview, url)

            // The dropdown function is loaded first, so the add-item function exists before the
            // option calls below run.
            webview.loadUrl(dropDownFunction)

            loadShowsIntoDropdown(webview)
        }
    }

    private fun loadShowsIntoDropdown(v: WebView?) {

        val showsData = queryShows()

        // With no matching shows no script calls are made, so the dropdown stays empty.
        if (showsData.isEmpty()) {
            return
        }

        for (datum in showsData) {

            // The option text is "weekday, time, title", for example "Fri, 21:30, Title". It is
            // escaped so that quotes in a title cannot end the double-quoted argument, and the
            // same string is used as both label and value.
            val option = escapeForJavaScript(datum.get(2) + ", " + datum.get(3) + ", " + datum.get(1))

            val value = "javascript:addItemInDeezerShowsDropdown(\"" + option + "\", \"" + option + "\");"

            v?.loadUrl(value)
        }
    }

    override fun didCompleteFormSuccessfully() {

        context?.let {
            // Stores the completion flag under the GOUtils key in the "goevent" secure
            // preferences, and only when a context is attached.
            SecureSharedPreferences("goevent", it).edit()
                .putBoolean(GOUtils.getDeezerVipLoungeFormCompleted(),  true)?.apply()
        }

        super.didCompleteFormSuccessfully()
    }

    /**
     * The form's body gets no padding around the web content.
     */
    override fun getBodyPadding(): Int = 0

    override fun onDestroyView() {

        super.onDestroyView()
    }
}
