/*
 * Feeds one list of fourteen raw strings to the link, listen and cover builders and checks what
 * each keeps: seven link items, five listen items and one cover item, in input order, each with
 * its type, title, icon key and intent. The recognizer test shows the state behind the website
 * rule: the first unknown site seen is the website, and later ones are other websites until reset.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.model.Link;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer.LinkType;
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragmentNext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * An artist's raw links turned into link and listen entries, as the app asks GoLinkHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class GoLinkHelperTest {

    /**
     * Order matters: the bare host comes first, so it is the website and the blog an other
     * website; title|url sets a custom title; the spotify show URI and the empty string end up in
     * neither list.
     */
    private static final List<String> LINKS = Arrays.asList(
            "www.samplefest.example",
            "https://blog.samplefest.example",
            "+33 1.23-45",
            "info@samplefest.com",
            "https://www.facebook.com/samplefest",
            "https://www.youtube.com/watch?v=abc",
            "https://www.deezer.com/playlist/1000001",
            "https://open.spotify.com/album/abc",
            "https://soundcloud.com/samplefest/sets/live",
            "https://open.qobuz.com/playlist/42",
            "https://itunes.apple.com/us/album/live/123?i=456",
            "spotify:show:xyz",
            "My title|https://vimeo.com/1",
            "");

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void linkItemsHaveTitlesIconsAndIntents() {
        List<Link> links = GoLinkHelper.createLinkItems(context, LINKS);
        // Seven of the fourteen raw strings become link items.
        assertEquals(7, links.size());
        assertLink(links.get(0), LinkType.WEBSITE, "Website", "design_icon_website");
        assertLink(links.get(1), LinkType.OTHER_WEBSITE, "Other website", "design_icon_website");
        // The phone title keeps the raw text.
        assertLink(links.get(2), LinkType.TEL, "+33 1.23-45", "design_icon_tel");
        assertLink(links.get(3), LinkType.MAIL, "info@samplefest.com", "design_icon_mail");
        assertLink(links.get(4), LinkType.FACEBOOK, "Facebook", "design_icon_facebook");
        assertLink(links.get(5), LinkType.YOUTUBE, "YouTube", "design_icon_youtube");
        // The title is the part before the pipe.
        assertLink(links.get(6), LinkType.VIMEO, "My title", "design_icon_vimeo");

        // The intents are built from the sanitized links.
        assertView(links.get(0).getIntent(), "http://www.samplefest.example");
        // The bare host gained an http scheme; the titled entry keeps only the address after the
        // pipe.
        assertView(links.get(6).getIntent(), "https://vimeo.com/1");
        assertEquals(Intent.ACTION_DIAL, links.get(2).getIntent().getAction());
        // Dots and dashes are dropped from the number and the space is kept: +33 1.23-45 dials +33
        // 12345.
        assertEquals("tel:+33 12345", links.get(2).getIntent().getDataString());
        assertEquals(Intent.ACTION_SEND, links.get(3).getIntent().getAction());
        // The address goes into EXTRA_EMAIL as a one-element array.
        assertArrayEquals(new String[]{"info@samplefest.com"}, links.get(3).getIntent().getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void listenItemsOpenTheFullPlayer() {
        List<Link> links = GoLinkHelper.createListenItems(context, LINKS);
        // Five music service links, in input order.
        assertEquals(5, links.size());
        assertLink(links.get(0), LinkType.DEEZER, "Deezer playlist", "design_icon_deezer");
        assertLink(links.get(1), LinkType.SPOTIFY, "Spotify album", "design_icon_spotify");
        assertLink(links.get(2), LinkType.SOUNDCLOUD, "SoundCloud playlist", "design_icon_soundcloud");
        // The Qobuz icon key does not follow the design_icon naming.
        assertLink(links.get(3), LinkType.QOBUZ, "Qobuz playlist", "qobuz_logo_small");
        // The itunes address with an i parameter is titled as a track.
        assertLink(links.get(4), LinkType.APPLEMUSIC, "Apple Music track", "design_icon_itunes");
        // Only the first three are checked for player intents.
        assertPlayer(links.get(0).getIntent(), AudioType.AudioTypeDeezerPlaylist, "https://www.deezer.com/playlist/1000001");
        assertPlayer(links.get(1).getIntent(), AudioType.AudioTypeSpotify, "https://open.spotify.com/album/abc");
        assertPlayer(links.get(2).getIntent(), AudioType.AudioTypeSoundcloud, "https://soundcloud.com/samplefest/sets/live");

        // Of the listen links, only the Deezer one is kept for the cover.
        List<Link> cover = GoLinkHelper.createCoverListenItems(context, LINKS);
        assertEquals(1, cover.size());
        assertLink(cover.get(0), LinkType.DEEZER, "Deezer playlist", "design_icon_deezer");
    }

    @Test
    public void recognizerOrderRules() {
        // A fresh recognizer; it remembers whether a website has already been seen.
        GOLinkRecognizer recognizer = new GOLinkRecognizer();
        // The first matching service wins; only the first unknown site is the website.
        assertEquals(LinkType.YOUTUBE, recognizer.getLinkType("https://www.youtube.com/user/deezer"));
        // A service name in the path does not change the host's type.
        assertEquals(LinkType.SOUNDCLOUD, recognizer.getLinkType("https://soundcloud.com/spotify"));
        // A Spotify show link is not recognized.
        assertEquals(LinkType.UNKNOWN, recognizer.getLinkType("https://open.spotify.com/show/1"));
        assertEquals(LinkType.WEBSITE, recognizer.getLinkType("a.example"));
        // The second unknown site is an other website.
        assertEquals(LinkType.OTHER_WEBSITE, recognizer.getLinkType("b.example"));
        recognizer.reset();
        // After reset the same address is the website again.
        assertEquals(LinkType.WEBSITE, recognizer.getLinkType("b.example"));
        // The static check, which needs no recognizer, also goes by the host.
        assertEquals(LinkType.DEEZER, GOLinkRecognizer.getFastAudioLinkType("https://www.deezer.com/spotify"));
        // A video link has no audio type.
        assertEquals(AudioType.AudioTypeUnknown, GOLinkRecognizer.getAudioTypeFromLink("https://vimeo.com/1"));
    }

    private static void assertLink(Link link, LinkType type, String title, String icon) {
        assertEquals(type, link.getType());
        assertEquals(title, link.getTitle());
        assertEquals(icon, link.getIconKey());
    }

    private static void assertView(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /**
     * A player intent opens the blur modal activity hosting the full player fragment, with the
     * audio type and address in the fragment arguments.
     */
    private static void assertPlayer(Intent intent, AudioType type, String url) {
        assertEquals(GOBlurModalOneFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AudioPlayerFullFragmentNext.class.getName(), intent.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        Bundle args = intent.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS);
        assertEquals(type, args.getSerializable("com.allevan.android.goevent.args.AUDIO_TYPE"));
        assertEquals(url, args.getString("com.allevan.android.goevent.args.AUDIO_URL"));
    }
}
