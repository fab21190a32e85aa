/*
 * Turns configured link strings into Link entries, each holding a type, a sanitized URL, a title,
 * an icon key and a prepared Intent. All three builders share one loop: split off an optional
 * "title|link" prefix, let GOLinkRecognizer classify the link, pick an icon key and a
 * GOTextManager title per type, skip any entry still lacking link, icon or title, then sanitize
 * the URL and build its intent from the sanitized form. They differ only in which types they
 * accept: streaming services, general and social sites, or Deezer alone. Output keeps input order,
 * and skipped entries leave no gap.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.model.Link;
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no fields; each call builds its own recognizer and text manager.
 */
public class GoLinkHelper {

    /**
     * Accepts only SoundCloud, Deezer, Spotify, Qobuz and Apple Music links; any other type keeps
     * a null icon key and is skipped. For Deezer, Spotify and Qobuz the title depends on the kind
     * of page the URL points to, so a URL matching none of their tests ends without a title and is
     * dropped. An empty input list gives an empty list.
     */
    public static List<Link> createListenItems(Context context, List<String> links) {
        List<Link> linkList = new ArrayList<>();

        // Looked up once per call and reused for every entry's title.
        GOTextManager textManager = GOTextManager.from(context);

        String link;
        String customTitle;
        Intent customIntent;

        // One recognizer serves all entries; each link is classified after its optional title is
        // split off, so the title never affects recognition.
        GOLinkRecognizer linkRecognizer = new GOLinkRecognizer();
        GOLinkRecognizer.LinkType linkType;

        for (String linkWithTitle : links) {
            link = linkWithTitle;
            customTitle = null;

            // Manage custom title defined in the GCMS like "title|link"
            if (linkWithTitle != null && linkWithTitle.contains("|")) {
                String[] splitTitleAndLink = linkWithTitle.split("\\|");
                if (splitTitleAndLink.length >= 2) {
                    customTitle = splitTitleAndLink[0];
                    link = splitTitleAndLink[1];
                }
            }

            // Detect the link type
            linkType = linkRecognizer.getLinkType(link);

            // Both start null and the switch fills them per type; a null left in either makes the
            // entry be skipped below.
            String iconKey = null;
            String titleKey = null;

            switch (linkType) {
                case SOUNDCLOUD:
                    iconKey = "design_icon_soundcloud";
                    // SoundCloud has no failing branch: every non-playlist URL gets the
                    // single-item title.
                    if (SoundcloudUtils.isPlaylistUrl(link)) {
                        titleKey = textManager.getString(51504);
                    } else {
                        titleKey = textManager.getString(51505);
                    }
                    break;

                case DEEZER:
                    // The partner check comes first: while it returns true, Deezer links get no
                    // icon and are left out of this list.
                    if (PartnerManager.Companion.getInstance().isDeezerPartner()) {
                        break;
                    }
                    // Deezer links are only offered when an app id is configured
                    if (TextUtils.isEmpty(Config_Android.Products.Mobile.DEEZER_APIID_VALUE)) {
                        break;
                    }
                    iconKey = "design_icon_deezer";

                    // Tests run in order and the first match wins; radio and radio-artist URLs
                    // share one title. A Deezer URL passing none of them keeps its icon but gets
                    // no title and is skipped.
                    if (DeezerUtils.isPlaylistUrl(link)) {
                        titleKey = textManager.getString(51508);
                    } else if (DeezerUtils.isAlbumUrl(link)) {
                        titleKey = textManager.getString(51509);
                    } else if (DeezerUtils.isTopArtistUrl(link)) {
                        titleKey = textManager.getString(51506);
                    } else if (DeezerUtils.isRadioUrl(link)) {
                        titleKey = textManager.getString(51507);
                    } else if (DeezerUtils.isRadioArtistUrl(link)) {
                        titleKey = textManager.getString(51507);
                    }
                    break;

                case SPOTIFY:
                    iconKey = "design_icon_spotify";
                    // Same first-match order as Deezer; a Spotify URL matching none of the tests
                    // is skipped.
                    if (GOSpotify.isPlaylistUrl(link)) {
                        titleKey = textManager.getString(51510);
                    } else if (GOSpotify.isArtistUrl(link)) {
                        titleKey = textManager.getString(51513);
                    } else if (GOSpotify.isAlbumUrl(link)) {
                        titleKey = textManager.getString(51511);
                    } else if (GOSpotify.isTrackUrl(link)) {
                        titleKey = textManager.getString(51512);
                    }
                    break;

                case QOBUZ:
                    iconKey = "qobuz_logo_small";
                    if (QobuzUtils.isPlaylistUrl(link)) {
                        titleKey = textManager.getString(503012);
                    } else if (QobuzUtils.isAlbumUrl(link)) {
                        titleKey = textManager.getString(503010);
                    } else if (QobuzUtils.isTrackUrl(link)) {
                        titleKey = textManager.getString(503011);
                    }
                    break;

                case APPLEMUSIC:
                    iconKey = "design_icon_itunes";
                    // The title comes from AppleMusicUtils, built from the link and context, not
                    // from a text id; a null or empty result drops the entry.
                    titleKey = new AppleMusicUtils().getDefaultTitle(link, context);
                    break;
            }

            // A custom title only replaces a built-in one. It cannot rescue a link whose type or
            // page kind gave no title, so a title prefix never adds an entry the plain link would
            // not give.
            if (titleKey != null) {// If we have a custom title defined in the GCMS
                titleKey = (customTitle != null) ? customTitle : titleKey;
            } else {
                // If titleKey is null it means it's not a listen link
                titleKey = null;
            }

            // Checks if all required values are not null
            if (TextUtils.isEmpty(link) || iconKey == null || TextUtils.isEmpty(titleKey)) {
                // Reached for empty links, types outside the switch and unmatched page kinds;
                // nothing is added and later entries still go through.
                continue;
            }

            // The stored URL and the intent both use the sanitized form ("tel:", "http://").
            String linkURL = GOLinkRecognizer.sanitizeLink(linkType, link);

            // Built once here and stored in the Link next to the same type and URL.
            customIntent = GOLinkRecognizer.getLinkIntent(context, linkType, linkURL);

            linkList.add(new Link(linkType, linkURL, titleKey, iconKey, customIntent));
        }

        return linkList;
    }

    /**
     * Accepts general, social, video, contact and music-directory links. Every type listed in the
     * switch gets a title there, so unlike createListenItems an accepted type is never dropped for
     * its page kind. The two switches share no type, so any link lands in at most one of the two
     * lists.
     */
    public static List<Link> createLinkItems(Context context, List<String> links) {
        List<Link> linkList = new ArrayList<>();

        GOTextManager textManager = GOTextManager.from(context);

        String link;
        String customTitle;
        Intent customIntent;

        GOLinkRecognizer linkRecognizer = new GOLinkRecognizer();
        GOLinkRecognizer.LinkType linkType;

        for (String linkWithTitle : links) {
            link = linkWithTitle;
            customTitle = null;

            // Manage custom title defined in the GCMS like "title|link"
            if (linkWithTitle != null && linkWithTitle.contains("|")) {
                String[] splitTitleAndLink = linkWithTitle.split("\\|");
                if (splitTitleAndLink.length >= 2) {
                    customTitle = splitTitleAndLink[0];
                    link = splitTitleAndLink[1];
                }
            }

            // Detect the link type
            linkType = linkRecognizer.getLinkType(link);

            String iconKey = null;
            String titleKey = null;

            switch (linkType) {
                case FACEBOOK:
                    iconKey = "design_icon_facebook";
                    titleKey = textManager.getString(51526);
                    break;

                case INSTAGRAM:
                    iconKey = "design_icon_instagram";
                    titleKey = textManager.getString(134);
                    break;

                case MY_SPACE:
                    iconKey = "design_icon_myspace";
                    titleKey = textManager.getString(51528);
                    break;

                case TWITTER:
                    iconKey = "design_icon_twitter";
                    titleKey = textManager.getString(51527);
                    break;

                case DAILYMOTION:
                    iconKey = "design_icon_dailymotion";
                    titleKey = textManager.getString(51562);
                    break;

                case VIMEO:
                    iconKey = "design_icon_vimeo";
                    titleKey = textManager.getString(51563);
                    break;

                case YOUTUBE:
                    iconKey = "design_icon_youtube";
                    titleKey = textManager.getString(51561);
                    break;

                // WEBSITE and OTHER_WEBSITE share an icon but use different text ids, so the
                // recognizer's choice between them shows only in the title.
                case WEBSITE:
                    iconKey = "design_icon_website";
                    titleKey = textManager.getString(51523);
                    break;

                case OTHER_WEBSITE:
                    iconKey = "design_icon_website";
                    titleKey = textManager.getString(51524);
                    break;

                case ARTE_LIVE_WEB:
                    iconKey = "design_icon_alw";
                    titleKey = textManager.getString(51515);
                    break;

                // Phone and mail entries show the unsanitized link text as their title, while the
                // stored URL is the sanitized form. A custom title still wins: a "Box office|..."
                // entry shows "Box office".
                case TEL:
                    iconKey = "design_icon_tel";
                    titleKey = link;
                    break;

                case MAIL:
                    iconKey = "design_icon_mail";
                    titleKey = link;
                    break;

                case BANDCAMP:
                    iconKey = "design_icon_bandcamp";
                    titleKey = textManager.getString(51547);
                    break;

                case BANDPAGE:
                    iconKey = "design_icon_bandpage";
                    titleKey = textManager.getString(51548);
                    break;

                case BEATPORT:
                    iconKey = "design_icon_beatport";
                    titleKey = textManager.getString(51549);
                    break;

                case CULTUREBOX:
                    iconKey = "design_icon_culturebox";
                    titleKey = textManager.getString(51550);
                    break;

                case LASTFM:
                    iconKey = "design_icon_lastfm";
                    titleKey = textManager.getString(51551);
                    break;

                case MIXCLOUD:
                    iconKey = "design_icon_mixcloud";
                    titleKey = textManager.getString(51552);
                    break;

                case MUSICBRAINZ:
                    iconKey = "design_icon_musicbrainz";
                    titleKey = textManager.getString(51553);
                    break;

                case NAPSTER:
                    iconKey = "design_icon_napster";
                    titleKey = textManager.getString(51554);
                    break;

                case OPENAURA:
                    iconKey = "design_icon_openaura";
                    titleKey = textManager.getString(51555);
                    break;

                case PANDORA:
                    iconKey = "design_icon_pandora";
                    titleKey = textManager.getString(51556);
                    break;

                case REDBULLMUSICACADEMY:
                    iconKey = "design_icon_redbullmusicacademy";
                    titleKey = textManager.getString(51557);
                    break;

                case RESIDENTADVISOR:
                    iconKey = "design_icon_residentadvisor";
                    titleKey = textManager.getString(51558);
                    break;

                case VEVO:
                    iconKey = "design_icon_vevo";
                    titleKey = textManager.getString(51559);
                    break;

                case WIKIPEDIA:
                    iconKey = "design_icon_wikipedia";
                    titleKey = textManager.getString(51560);
                    break;
            }

            // Same rule as in createListenItems: custom titles apply only to types the switch
            // accepted.
            if (titleKey != null) {// If we have a custom title defined in the GCMS
                titleKey = (customTitle != null) ? customTitle : titleKey;
            } else {
                // If titleKey is null it means it's not a recognized link
                titleKey = null;
            }

            // Checks if all required values are not null
            if (TextUtils.isEmpty(link) || iconKey == null || TextUtils.isEmpty(titleKey)) {
                // Drops unlisted types, empty links and any entry whose looked-up text is empty.
                continue;
            }

            // Sanitizing happens only after filtering, so rejected entries never reach the
            // sanitize or intent code.
            String linkURL = GOLinkRecognizer.sanitizeLink(linkType, link);

            customIntent = GOLinkRecognizer.getLinkIntent(context, linkType, linkURL);

            linkList.add(new Link(linkType, linkURL, titleKey, iconKey, customIntent));

        }

        return linkList;
    }

    /**
     * Builds entries only for Deezer links, with the same page-kind titles as createListenItems.
     * Unlike that method it never checks PartnerManager, so Deezer links appear here even while
     * the listen list leaves them out. Only a missing Deezer app id removes them.
     */
    public static List<Link> createCoverListenItems(Context context, List<String> links) {
        List<Link> linkList = new ArrayList<>();

        GOTextManager textManager = GOTextManager.from(context);

        String link;
        String customTitle;

        GOLinkRecognizer linkRecognizer = new GOLinkRecognizer();
        GOLinkRecognizer.LinkType linkType;

        for (String linkWithTitle : links) {
            link = linkWithTitle;
            customTitle = null;

            // Manage custom title defined in the GCMS like "title|link"
            if (linkWithTitle != null && linkWithTitle.contains("|")) {
                String[] splitTitleAndLink = linkWithTitle.split("\\|");
                if (splitTitleAndLink.length >= 2) {
                    customTitle = splitTitleAndLink[0];
                    link = splitTitleAndLink[1];
                }
            }

            // Detect the link type
            linkType = linkRecognizer.getLinkType(link);

            String iconKey = null;
            String titleKey = null;

            // Only Deezer links are offered as cover listen items, when an app id is configured
            if (linkType == GOLinkRecognizer.LinkType.DEEZER && !TextUtils.isEmpty(Config_Android.Products.Mobile.DEEZER_APIID_VALUE)) {
                iconKey = "design_icon_deezer";

                if (DeezerUtils.isPlaylistUrl(link)) {
                    titleKey = textManager.getString(51508);
                } else if (DeezerUtils.isAlbumUrl(link)) {
                    titleKey = textManager.getString(51509);
                } else if (DeezerUtils.isTopArtistUrl(link)) {
                    titleKey = textManager.getString(51506);
                } else if (DeezerUtils.isRadioUrl(link)) {
                    titleKey = textManager.getString(51507);
                } else if (DeezerUtils.isRadioArtistUrl(link)) {
                    titleKey = textManager.getString(51507);
                }
            }

            if (titleKey != null) {// If we have a custom title defined in the GCMS
                titleKey = (customTitle != null) ? customTitle : titleKey;
            } else {
                // If titleKey is null it means it's not a listen link
                titleKey = null;
            }

            // Checks if all required values are not null
            if (TextUtils.isEmpty(link) || iconKey == null || TextUtils.isEmpty(titleKey)) {
                continue;
            }

            String linkURL = GOLinkRecognizer.sanitizeLink(linkType, link);

            Intent customIntent = GOLinkRecognizer.getLinkIntent(context, linkType, linkURL);

            linkList.add(new Link(linkType, linkURL, titleKey, iconKey, customIntent));

        }

        return linkList;
    }

}
