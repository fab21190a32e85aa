/*
 * Tests the VIP lounge form fragment, whose web view loads a remote form and is driven through its
 * WebViewClient. openForm() builds the modal activity and keeps its web view. finishPage() calls
 * the fragment's client's onPageFinished with a throwaway WebView that records each loadUrl script
 * instead of running it, so the test can read the JavaScript the fragment injects. The tests cover
 * the initial form URL, profile and show-list injection on a page load, internal links opening an
 * app screen, and completion when the success URL is reached.
 */
package com.allevan.android.goevent.modules.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeezerVipLoungeFormFragmentTest {

    private GCOneFragmentActivity activity;
    private WebView webView;

    private void openForm() {
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), DeezerVipLoungeFormFragment.class, new Bundle());
        activity = Robolectric.buildActivity(GCOneFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        webView = activity.findViewById(R.id.web_view);
    }

    /** The form's client finishes loading url in a web view that records what it loads. */
    private List<String> finishPage(String url) {
        List<String> loaded = new ArrayList<>();
        // The override keeps scripts in the list; nothing is evaluated.
        WebView page = new WebView(activity) {
            @Override
            public void loadUrl(String script) {
                loaded.add(script);
            }
        };
        // The client is the one the fragment installed on its own web view, so this exercises its
        // real callbacks.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(page, url);
        return loaded;
    }

    @Test
    public void theFormLoadsTheFormUrlOfTheProjectLanguageAndToken() {
        openForm();

        // The assertion message is the loaded URL, so a failure shows what was actually loaded.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().endsWith("/forms/sonarbarcelona-2019/form-0/lang-0//"));
    }

    @Test
    public void aPageLoadFillsTheProfileAndTheShowsDropdown() {
        SecureSharedPreferences profile = new SecureSharedPreferences(GOUtils.getDeezer(), RuntimeEnvironment.getApplication());
        // The profile is stored in secure preferences named by GOUtils.getDeezer(); the fragment
        // reads id, names and email from there.
        profile.edit().putString("id", "42").putString("firstname", "Ann").putString("lastname", "O'Neil").putString("email", "ann@example.org").apply();
        SQLiteDatabase db = GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
        // Clears any bundled shows so the four rows below are the only ones.
        db.execSQL("DELETE FROM Shows");
        // Text 502218 is used as a tag value; shows 1 to 3 list it alone, last or first, and show
        // 4 does not list it.
        String vip = GOTextManager.from(RuntimeEnvironment.getApplication()).getString(502218);
        String insert = "INSERT INTO Shows (_id, title, date_start, time_start, ref_date, tags) VALUES (?, ?, ?, ?, ?, ?)";
        db.execSQL(insert, new Object[]{1, "Rock'n'Roll Band", "2019-07-19", "22:30", "2019-07-19", vip});
        db.execSQL(insert, new Object[]{2, "Night Owl", "2019-07-20", "01:30", "2019-07-19", "3," + vip});
        db.execSQL(insert, new Object[]{3, "Early Act", "2019-07-19", "20:00", "2019-07-19", vip + ",4"});
        db.execSQL(insert, new Object[]{4, "Not In The Lounge", "2019-07-19", "21:00", "2019-07-19", "3"});
        openForm();

        List<String> loaded = finishPage("https://example.org/form/page-2");

        // The apostrophe is escaped with a backslash because the value goes inside a single-quoted
        // JavaScript string.
        assertTrue(loaded.get(0).contains("document.getElementById('prenom').value='O\\'Neil';"));
        assertTrue(loaded.get(0).contains("document.getElementById('DeezerID').value='42';"));
        // Five scripts: the profile script first, then one dropdown call per VIP show from index 2
        // on; show 4 adds none.
        assertEquals(5, loaded.size());
        // Time order with the after-midnight show last: 20:00, 22:30, then 01:30, all labelled
        // Fri; label and value are the same text.
        assertTrue(loaded.get(2).contains("addItemInDeezerShowsDropdown(\"Fri, 20:00, Early Act\", \"Fri, 20:00, Early Act\");"));
        assertTrue(loaded.get(3).contains("addItemInDeezerShowsDropdown(\"Fri, 22:30, Rock\\'n\\'Roll Band\""));
        assertTrue(loaded.get(4).contains("addItemInDeezerShowsDropdown(\"Fri, 01:30, Night Owl\""));
        // A page that is not the success URL leaves the form open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anInternalLinkOpensTheAppScreen() {
        openForm();

        // True means the client handled the link itself and the web view will not load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "internal://html/1662"));

        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebContentFragment.class.getName(), screen.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals(1662, screen.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS).getInt(WebContentFragment.ARGS_ID));
    }

    @Test
    public void reachingTheValidatingUrlCompletesTheForm() {
        openForm();

        // The success URL is the form URL followed by "success/".
        finishPage(shadowOf(webView).getLastLoadedUrl() + "success/");

        // Completion is stored as a boolean in the "goevent" secure preferences under the key from
        // GOUtils.
        assertTrue(new SecureSharedPreferences("goevent", activity).getBoolean(GOUtils.getDeezerVipLoungeFormCompleted(), false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
