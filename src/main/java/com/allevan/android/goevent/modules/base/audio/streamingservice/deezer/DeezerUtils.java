package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Deezer links, e.g. https://www.deezer.com/playlist/908622995 (a language part such as /fr/ may
 * follow the host): playlist/ID, album/ID, artist/ID/top_track, radio-ID (a mix) and
 * artist/ID/radio.
 */
public class DeezerUtils {

    /**
     * Three groups (scheme, www, two-letter language part), so the id is group 4 in every pattern
     * below.
     */
    private static final String DEEZER_PATH = "^(https?://)?(www\\.)?deezer\\.com/([a-z]{2}/)?";

    /**
     * Anchored only at the start; find() accepts anything after the id, such as a query.
     */
    private static final Pattern PLAYLIST = Pattern.compile(DEEZER_PATH + "playlist/(\\d+)");
    private static final Pattern ALBUM = Pattern.compile(DEEZER_PATH + "album/(\\d+)");
    private static final Pattern TOP_ARTIST = Pattern.compile(DEEZER_PATH + "artist/(\\d+)/top_track");
    private static final Pattern RADIO = Pattern.compile(DEEZER_PATH + "radio-(\\d+)");
    private static final Pattern RADIO_ARTIST = Pattern.compile(DEEZER_PATH + "artist/(\\d+)/radio");
    /**
     * Also matches top_track and radio artist links, so getArtistId returns their artist id.
     */
    private static final Pattern ARTIST = Pattern.compile(DEEZER_PATH + "artist/(\\d+)");

    private static final Pattern BIRTHDAY = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})");

    /** The playlist id of a playlist link, or null for another link. */
    public static String getPlaylistId(String resourceIdentifier) {
        Matcher matcher = PLAYLIST.matcher(resourceIdentifier);
        return matcher.find() ? matcher.group(4) : null;
    }

    /** The album id of an album link, or null for another link. */
    public static String getAlbumId(String resourceIdentifier) {
        Matcher matcher = ALBUM.matcher(resourceIdentifier);
        return matcher.find() ? matcher.group(4) : null;
    }

    /** The artist id of an artist link (top tracks or mix), or null for another link. */
    public static String getArtistId(String resourceIdentifier) {
        Matcher matcher = ARTIST.matcher(resourceIdentifier);
        return matcher.find() ? matcher.group(4) : null;
    }

    /** The radio id of a radio (mix) link; another link throws an IllegalArgumentException. */
    public static long getRadioId(String resourceIdentifier) {
        Matcher matcher = RADIO.matcher(resourceIdentifier);
        if (!matcher.find()) {
            throw new IllegalArgumentException("Not a Deezer radio link: " + resourceIdentifier);
        }
        // Only digits reach here, so parsing fails only for an id beyond the long range.
        return Long.parseLong(matcher.group(4));
    }

    public static String getDeezerMeUrl() {
        // A path without scheme or host, not a full URL.
        return "user/me";
    }

    /**
     * Turns the user/me answer into the user Bundle: "status" (0 freemium, 1 premium, 2 premium
     * plus, -1 none), "id", "lastname", "firstname", "email" and "old", the age in years from
     * "birthday" (0 when unknown).
     */
    public static Bundle computeJSONMe(JSONObject json) throws JSONException {
        Bundle user = new Bundle();
        user.putInt("status", json.optInt("status", -1));
        // getString throws JSONException when "id" is missing; the other fields fall back to "" or
        // -1.
        user.putString("id", json.getString("id"));
        user.putString("lastname", json.optString("lastname"));
        user.putString("firstname", json.optString("firstname"));
        user.putString("email", json.optString("email"));
        user.putInt("old", age(json.optString("birthday")));
        return user;
    }

    private static int age(String birthday) {
        Matcher matcher = BIRTHDAY.matcher(birthday);
        // A missing or malformed birthday, or year 0000, gives 0.
        if (!matcher.matches() || Integer.parseInt(matcher.group(1)) == 0) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - Integer.parseInt(matcher.group(1));
        // Calendar months start at 0; adding 1 compares them with the birthday's 1-based month.
        int month = today.get(Calendar.MONTH) + 1;
        int birthMonth = Integer.parseInt(matcher.group(2));
        // One year less before this year's birthday: born in June of year Y, on a day in May of Y
        // + 30 the age is 29, from the birthday on 30.
        if (month < birthMonth || (month == birthMonth && today.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(matcher.group(3)))) {
            age--;
        }
        return age;
    }

    public static boolean isPlaylistUrl(String url) {
        return PLAYLIST.matcher(url).find();
    }

    public static boolean isAlbumUrl(String url) {
        return ALBUM.matcher(url).find();
    }

    public static boolean isTopArtistUrl(String url) {
        return TOP_ARTIST.matcher(url).find();
    }

    public static boolean isRadioUrl(String url) {
        return RADIO.matcher(url).find();
    }

    public static boolean isRadioArtistUrl(String url) {
        return RADIO_ARTIST.matcher(url).find();
    }
}
