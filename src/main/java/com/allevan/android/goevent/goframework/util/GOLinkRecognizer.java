/*
 * Classifies link strings into LinkType values and audio links into AudioType values, maps audio
 * types to streaming services, and normalizes links and builds Intents to open them. getLinkType
 * tests the string against regex patterns in a fixed order, and the first match wins. Its instance
 * flag websiteReported labels the first unmatched link WEBSITE and every later one OTHER_WEBSITE
 * until reset() is called. getFastAudioLinkType uses plain substring tests, and
 * getAudioTypeFromLink builds on it. getLinkIntent parses the link directly as a Uri for TEL and
 * plain links, so it relies on the scheme prefixes that sanitizeLink can add.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragmentNext;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;

import java.util.regex.Pattern;

public class GOLinkRecognizer
{
    /**
     * Substring tokens that getFastAudioLinkType checks with a case-sensitive contains(), so they
     * can match anywhere in the link, not only in the host.
     */
    public static final String SPOTIFY_LINK      = "spotify";
    public static final String SOUNDCLOUD_LINK   = "soundcloud";
    public static final String DEEZER_LINK       = "deezer";
    public static final String QOBUZ_LINK        = "qobuz";
    public static final String APPLEMUSIC_LINK    = "itunes";

    /**
     * The Partner variants are chosen in getStreamingServiceType from flags read on the
     * PartnerManager instance.
     */
    public enum StreamingServiceType {
        Direct,
        Spotify,
        SpotifyPartner,
        Deezer,
        DeezerPartner,
        Soundcloud,
        Qobuz,
        AppleMusic
    }

    /**
     * WEBSITE and OTHER_WEBSITE cover the same unmatched links and differ only by call order on
     * one recognizer instance, set by websiteReported.
     */
    public enum LinkType
    {
        UNKNOWN,
        TWITTER,
        FACEBOOK,
        INSTAGRAM,
        MY_SPACE,
        DAILYMOTION,
        VIMEO,
        YOUTUBE,
        WEBSITE,
        OTHER_WEBSITE,
        SOUNDCLOUD,
        DEEZER,
        SPOTIFY,
        QOBUZ,
        ARTE_LIVE_WEB,
        TEL,
        MAIL,
        BANDCAMP,
        BANDPAGE,
        BEATPORT,
        CULTUREBOX,
        LASTFM,
        MIXCLOUD,
        MUSICBRAINZ,
        NAPSTER,
        OPENAURA,
        PANDORA,
        REDBULLMUSICACADEMY,
        RESIDENTADVISOR,
        VEVO,
        WIKIPEDIA,
        APPLEMUSIC
    }

    private static Pattern twitterPattern = Pattern.compile(".*twitter.*");
    private static Pattern facebookPattern = Pattern.compile(".*facebook.*");
    private static Pattern instagramPattern = Pattern.compile(".*instagram.*");
    private static Pattern myspacePattern = Pattern.compile(".*myspace.*");

    private static Pattern dailymotionPattern = Pattern.compile(".*dailymotion.*");
    private static Pattern vimeoPattern = Pattern.compile(".*vimeo.*");
    private static Pattern youtubePattern = Pattern.compile(".*(youtube|youtu\\.be).*");

    private static Pattern soundcloudPattern = Pattern.compile(".*soundcloud.*");
    private static Pattern deezerPattern = Pattern.compile(".*deezer.*");
    private static Pattern spotifyTrackPattern = Pattern.compile("(spotify:(track|artist|album|(user:.+:)?playlist):.+)|(.*spotify\\.com/(track|artist|album|(user/.+/)?playlist)/.+)");

    private static Pattern spotifyPattern = Pattern.compile("(spotify:.+)|(.*spotify.*)");
    private static Pattern qobuzPattern = Pattern.compile(".*qobuz.*");

    private static Pattern arteLivePattern = Pattern.compile(".*arte\\.tv.*");
    private static Pattern fnacSpectaclesPattern = Pattern.compile(".*(fnacspectacles\\.com|/manifestation/).*");
    /**
     * An optional plus, then any run of digits, dots, hyphens and whitespace, so "+33 1.23-45"
     * matches. It would also match an empty string, but getLinkType rejects empty input first.
     */
    private static Pattern telPattern = Pattern.compile("\\+?[\\d\\.\\-\\s]*");
    private static Pattern mailPattern = Pattern.compile("[A-Z0-9a-z\\._%\\+\\-]+@[A-Za-z0-9\\.\\-]+\\.[A-Za-z]{2,4}");

    private static Pattern appleMusicPattern = Pattern.compile(".*itunes.apple.com.*");

    private static Pattern bandcampPattern = Pattern.compile(".*bandcamp.*");
    private static Pattern bandpagePattern = Pattern.compile(".*bandpage.*");
    private static Pattern beatportPattern = Pattern.compile(".*beatport.*");
    private static Pattern cultureboxPattern = Pattern.compile(".*culturebox.francetvinfo.fr.*");
    private static Pattern lastfmPattern = Pattern.compile(".*last.fm.*");
    private static Pattern mixcloudPattern = Pattern.compile(".*mixcloud.*");
    private static Pattern musicbrainzPattern = Pattern.compile(".*musicbrainz.*");
    private static Pattern napsterPattern = Pattern.compile(".*napster.*");
    private static Pattern openauraPattern = Pattern.compile(".*openaura.*");
    private static Pattern pandoraPattern = Pattern.compile(".*pandora.*");
    private static Pattern redBullMusicAcademyPattern = Pattern.compile(".*redbullmusicacademy.*");
    private static Pattern residentAdvisorPattern = Pattern.compile(".*residentadvisor.*");
    private static Pattern vevoPattern = Pattern.compile(".*vevo.*");
    private static Pattern wikipediaPattern = Pattern.compile(".*wikipedia.*");

    /**
     * The only per-instance state; it makes getLinkType order-dependent, so one recognizer should
     * not be shared between unrelated link lists without calling reset().
     */
    private boolean websiteReported;

    /**
     * Get the link type from an url
     *
     * @param aLink The link
     */
    public LinkType getLinkType(CharSequence aLink)
    {
        // TextUtils.isEmpty treats null and a zero-length string alike, so neither reaches the
        // patterns or changes websiteReported.
        if (TextUtils.isEmpty(aLink)) return LinkType.UNKNOWN;

        // The order of the checks decides ambiguous links: "youtube.com/vevo" returns YOUTUBE, not
        // VEVO, because the first matching pattern returns immediately.
        if (youtubePattern.matcher(aLink).matches()) return LinkType.YOUTUBE;

        if (vimeoPattern.matcher(aLink).matches()) return LinkType.VIMEO;

        if (dailymotionPattern.matcher(aLink).matches()) return LinkType.DAILYMOTION;

        if (twitterPattern.matcher(aLink).matches()) return LinkType.TWITTER;

        if (facebookPattern.matcher(aLink).matches()) return LinkType.FACEBOOK;

        if (instagramPattern.matcher(aLink).matches()) return LinkType.INSTAGRAM;

        if (myspacePattern.matcher(aLink).matches()) return LinkType.MY_SPACE;

        if (soundcloudPattern.matcher(aLink).matches()) return LinkType.SOUNDCLOUD;

        if (deezerPattern.matcher(aLink).matches()) return LinkType.DEEZER;

        // A link that mentions Spotify but names no track, artist, album or playlist returns
        // UNKNOWN. It never falls through to the website branch, so it leaves websiteReported
        // untouched.
        if (spotifyPattern.matcher(aLink).matches())
        {
            if (spotifyTrackPattern.matcher(aLink).matches())
                return LinkType.SPOTIFY;
            else
                return LinkType.UNKNOWN; // means that no direct association can be done
        }

        if (qobuzPattern.matcher(aLink).matches()) return LinkType.QOBUZ;

        if (arteLivePattern.matcher(aLink).matches()) return LinkType.ARTE_LIVE_WEB;

        // The phone check comes after all site patterns. A link must consist only of digits,
        // separators and an optional leading plus to be seen as a phone number.
        if (telPattern.matcher(aLink).matches()) return LinkType.TEL;

        if (mailPattern.matcher(aLink).matches()) return LinkType.MAIL;

        if (appleMusicPattern.matcher(aLink).matches()) return LinkType.APPLEMUSIC;

        if (bandcampPattern.matcher(aLink).matches()) return LinkType.BANDCAMP;

        if (bandpagePattern.matcher(aLink).matches()) return LinkType.BANDPAGE;

        if (beatportPattern.matcher(aLink).matches()) return LinkType.BEATPORT;

        if (cultureboxPattern.matcher(aLink).matches()) return LinkType.CULTUREBOX;

        if (lastfmPattern.matcher(aLink).matches()) return LinkType.LASTFM;

        if (mixcloudPattern.matcher(aLink).matches()) return LinkType.MIXCLOUD;

        if (musicbrainzPattern.matcher(aLink).matches()) return LinkType.MUSICBRAINZ;

        if (napsterPattern.matcher(aLink).matches()) return LinkType.NAPSTER;

        if (openauraPattern.matcher(aLink).matches()) return LinkType.OPENAURA;

        if (pandoraPattern.matcher(aLink).matches()) return LinkType.PANDORA;

        if (redBullMusicAcademyPattern.matcher(aLink).matches()) return LinkType.REDBULLMUSICACADEMY;

        if (residentAdvisorPattern.matcher(aLink).matches()) return LinkType.RESIDENTADVISOR;

        if (vevoPattern.matcher(aLink).matches()) return LinkType.VEVO;

        if (wikipediaPattern.matcher(aLink).matches()) return LinkType.WIKIPEDIA;

        // Reached only when nothing matched. For the inputs "a.com", "b.com" and "c.com" in turn,
        // the results are WEBSITE, OTHER_WEBSITE and OTHER_WEBSITE, and only a call to reset()
        // makes the next unmatched link WEBSITE again.
        if (!websiteReported)
        {
            websiteReported = true;

            return LinkType.WEBSITE;
        }

        return LinkType.OTHER_WEBSITE;
    }

    /**
     * Spotify and all three Deezer audio types read the PartnerManager singleton on each call to
     * choose the partner variant. A null type throws NullPointerException at the switch.
     */
    public static StreamingServiceType getStreamingServiceType(AudioType type) {
        switch (type) {
            case AudioTypeQobuz:
                return StreamingServiceType.Qobuz;
            case AudioTypeSoundcloud:
                return StreamingServiceType.Soundcloud;
            case AudioTypeSpotify:
                return PartnerManager.Companion.getInstance().isSpotifyPartner() ? StreamingServiceType.SpotifyPartner : StreamingServiceType.Spotify;
            case AudioTypeDeezerLive:
            case AudioTypeDeezerPlaylist:
            case AudioTypeDeezerArtistLive:
                return PartnerManager.Companion.getInstance().isDeezerPartner() ? StreamingServiceType.DeezerPartner : StreamingServiceType.Deezer;
            case AudioTypeAppleMusic:
                return StreamingServiceType.AppleMusic;
            case AudioTypeUnknown:
            default:
                return StreamingServiceType.Direct;
        }
    }

    /**
     * Get the link type from an url
     *
     * @param aLink The link
     * @return the linkType
     */
    public static LinkType getFastAudioLinkType(String aLink) {
        // Unlike getLinkType, this is static and stateless and uses substring tests in the order
        // Deezer, SoundCloud, Spotify, Qobuz, Apple Music. When DEEZER_APIID_VALUE is empty, a
        // Deezer link skips the first test and returns UNKNOWN unless it also contains a later
        // token.
        if (TextUtils.isEmpty(aLink)) return LinkType.UNKNOWN;

        if (!TextUtils.isEmpty(Config_Android.Products.Mobile.DEEZER_APIID_VALUE) && aLink.contains(DEEZER_LINK)) return LinkType.DEEZER;

        if (!TextUtils.isEmpty("YOUR_SOUNDCLOUD_CLIENT_ID") && aLink.contains(SOUNDCLOUD_LINK)) return LinkType.SOUNDCLOUD;

        if (aLink.contains(SPOTIFY_LINK)) return LinkType.SPOTIFY;

        if (aLink.contains(QOBUZ_LINK)) return LinkType.QOBUZ;

        if (aLink.contains(APPLEMUSIC_LINK)) return LinkType.APPLEMUSIC;

        return LinkType.UNKNOWN;
    }

    /**
     * Check if the url is Fnac Spectacles
     *
     * @param aLink The link
     */
    public static boolean isFnacSpectaclesUrl(CharSequence aLink)
    {
        // Matches either the fnacspectacles.com domain or any link containing "/manifestation/". A
        // null aLink throws NullPointerException from Pattern.matcher.
        return fnacSpectaclesPattern.matcher(aLink).matches();
    }

    /**
     * Reset GOLinkRecognizer, do this once when you will call multiple time getLinkType()
     */
    public void reset()
    {
        // Clears the flag so that the next unmatched link from getLinkType is reported as WEBSITE
        // again.
        websiteReported = false;
    }

    /**
     * Sanitize the link to open it.
     *
     * @param aLinkType The linkType
     * @param aLink The link
     */
    public static String sanitizeLink(LinkType aLinkType, String aLink)
    {
        // A null or empty link is returned unchanged whatever the type.
        if (!TextUtils.isEmpty(aLink))
        {
            switch (aLinkType)
            {
                case MAIL:
                case SPOTIFY:
                    break;

                case TEL:
                    // Trims the link, then removes dots and hyphens but keeps inner spaces: " +33
                    // 1.23-45 " becomes "tel:+33 12345".
                    return "tel:" + aLink.trim().replaceAll("\\.", "").replaceAll("-", "");


                default:

                    if (!aLink.startsWith("http://") && !aLink.startsWith("https://") && !aLink.startsWith("external://"))
                    {
                        return "http://" + aLink;
                    }

                    break;
            }
        }

        return aLink;
    }

    /**
     * Get the audio type from an url
     *
     * @param aLink The link
     * @return the audiotype
     */
    public static AudioType getAudioTypeFromLink(String aLink) {
        // The Deezer sub-type is settled by checking for a radio link first, then an artist radio
        // link, and otherwise falling back to a playlist. Links getFastAudioLinkType does not
        // recognize give AudioTypeUnknown.
        LinkType linkType = getFastAudioLinkType(aLink);
        if (linkType == LinkType.DEEZER) {
            if (DeezerUtils.isRadioUrl(aLink)) {
                return AudioType.AudioTypeDeezerLive;
            }

            if (DeezerUtils.isRadioArtistUrl(aLink)) {
                return AudioType.AudioTypeDeezerArtistLive;
            }

            return AudioType.AudioTypeDeezerPlaylist;

        } else if (linkType == LinkType.SOUNDCLOUD) {
            return AudioType.AudioTypeSoundcloud;

        } else if (linkType == LinkType.SPOTIFY) {
            return AudioType.AudioTypeSpotify;

        } else if (linkType == LinkType.QOBUZ) {
            return AudioType.AudioTypeQobuz;

        } else if (linkType == LinkType.APPLEMUSIC) {
            return AudioType.AudioTypeAppleMusic;

        }

        return AudioType.AudioTypeUnknown;
    }

    /**
     * Get the link intent to open the link
     *
     * @param aContext The context
     * @param aLinkType The linktype
     * @param aLink The link
     */
    @Nullable
    public static Intent getLinkIntent(@NonNull Context aContext, LinkType aLinkType, String aLink)
    {
        // Stays null for a null or empty link. Each audio branch opens AudioPlayerFullFragmentNext
        // inside GOBlurModalOneFragmentActivity with playback off, analytics off, the audio type
        // and the raw link.
        Intent intent = null;

        if (!TextUtils.isEmpty(aLink)) {
            // SoundCloud and Deezer links open the player only when their guard holds. Otherwise
            // they fall to the final ACTION_VIEW branch.
            if (aLinkType == LinkType.SOUNDCLOUD && !TextUtils.isEmpty("YOUR_SOUNDCLOUD_CLIENT_ID")) {
                Bundle args = new Bundle();
                args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
                args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeSoundcloud);
                args.putString("com.allevan.android.goevent.args.AUDIO_URL", aLink);
                args.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);

                intent = FeatureHelper.createModalFragmentActivity(aContext, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, args);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            } else if (aLinkType == LinkType.APPLEMUSIC) {
                Bundle args = new Bundle();
                args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
                args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeAppleMusic);
                args.putString("com.allevan.android.goevent.args.AUDIO_URL", aLink);
                args.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);

                intent = FeatureHelper.createModalFragmentActivity(aContext, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, args);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            } else if (aLinkType == LinkType.DEEZER && !TextUtils.isEmpty(Config_Android.Products.Mobile.DEEZER_APIID_VALUE)) {
                // Picks the Deezer sub-type in the same order as getAudioTypeFromLink, so both
                // methods agree for the same link.
                Bundle args = new Bundle();
                args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
                // predict the audiotype
                if (DeezerUtils.isRadioUrl(aLink)) {
                    args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeDeezerLive);
                } else if (DeezerUtils.isRadioArtistUrl(aLink)) {
                    args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeDeezerArtistLive);
                } else {
                    args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeDeezerPlaylist);
                }
                args.putString("com.allevan.android.goevent.args.AUDIO_URL", aLink);
                args.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);

                intent = FeatureHelper.createModalFragmentActivity(aContext, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, args);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            } else if (aLinkType == LinkType.SPOTIFY) {
                Bundle args = new Bundle();
                args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
                args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeSpotify);
                args.putString("com.allevan.android.goevent.args.AUDIO_URL", aLink);
                args.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);

                intent = FeatureHelper.createModalFragmentActivity(aContext, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, args);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            } else if (aLinkType == LinkType.QOBUZ) {
                Bundle args = new Bundle();
                args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
                args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeQobuz);
                args.putString("com.allevan.android.goevent.args.AUDIO_URL", aLink);
                args.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);

                intent = FeatureHelper.createModalFragmentActivity(aContext, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragmentNext.class, args);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            } else if (aLinkType == LinkType.MAIL) {
                // Sends the address as the single entry of EXTRA_EMAIL instead of building a
                // mailto Uri.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{aLink});
            } else if (aLinkType == LinkType.TEL) {
                // The link is parsed as is, so a bare number without the "tel:" prefix from
                // sanitizeLink gives a Uri with no scheme.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(aLink));
            } else {
                // Covers every other type, including WEBSITE, OTHER_WEBSITE and UNKNOWN, with a
                // generic view of the parsed link.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aLink));
            }
        }
        return intent;
    }
}
