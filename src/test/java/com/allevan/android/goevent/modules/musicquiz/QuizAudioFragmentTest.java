/*
 * Drives the music quiz screen end to end under Robolectric. A local HTTP server answers the
 * playlist request, the activity is opened with the quiz fragment, and the sync service it starts
 * is run by hand before play begins. Helpers move the main looper clock so tracks play and
 * questions time out, click artist cells as a right, wrong or missing answer, and read the
 * fragment's private engine by reflection. The tests check scoring, the best score kept in secure
 * preferences, the contest and retry buttons, a timeout while the fragment is detached, and the
 * error view for a link with no provider.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.musicquiz.engine.QuizAudioEngine;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quiz opened as the app opens a screen, over a Deezer playlist served by an in-JVM web service
 * (6 tracks by 4 artists); the sync service that the screen starts is run by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizAudioFragmentTest {

    /**
     * Passed as the quiz URL and echoed as the playlist link in the served JSON; its id matches
     * the server's only context.
     */
    private static final String PLAYLIST = "https://www.deezer.com/playlist/4242";
    /**
     * Cell ids in answer-index order: index i of a question's response tab maps to
     * ARTIST_CELLS[i], so index 2 means artist_3.
     */
    private static final int[] ARTIST_CELLS = {R.id.artist_1, R.id.artist_2, R.id.artist_3, R.id.artist_4};
    private static HttpServer server;
    /**
     * Server root with a trailing slash, set once in startServer and used for the preview URLs and
     * the API property.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line; backlog 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        StringBuilder tracks = new StringBuilder();
        // The artist number is (i - 1) % 4 + 1, so tracks 1 to 6 go to artists 1, 2, 3, 4, 1, 2,
        // which gives the four distinct names that playQuestion requires.
        for (int i = 1; i <= 6; i++) {
            tracks.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"Song ").append(i)
                    .append("\",\"preview\":\"").append(base).append("preview/").append(i).append(".mp3\",\"link\":\"https://www.deezer.com/track/").append(i)
                    .append("\",\"artist\":{\"name\":\"Artist ").append((i - 1) % 4 + 1).append("\"},\"album\":{\"id\":").append(i).append(",\"cover\":\"\"}}");
        }
        // The body is encoded once so that the length sent in the headers equals the bytes
        // written.
        final byte[] body = ("{\"id\":4242,\"title\":\"Quiz\",\"link\":\"" + PLAYLIST + "\",\"tracks\":{\"data\":[" + tracks + "]}}").getBytes(StandardCharsets.UTF_8);
        // Only the playlist path is served; previews get no context, and ShadowMediaPlayer plays
        // them from the info registered in addPreviews.
        server.createContext("/playlist/4242", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the deezer.api system property at the local server.
        System.setProperty("deezer.api", base);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void addPreviews() {
        // Animation frames run as the clock is advanced, without advancing it themselves.
        ShadowChoreographer.setPaused(true);
        // Each preview gets a 30000 ms duration and no preparation delay, so the track is ready on
        // the next looper idle and a question spans 30 s.
        for (int i = 1; i <= 6; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "preview/" + i + ".mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
    }

    @Test
    public void wholeGameScoresRightAnswersByRemainingTime() throws Exception {
        // A best of 50 is below the final 366, so the game must overwrite it.
        bestScores().edit().putInt(GOUtils.getAudioQuizBestScore(), 50).commit();
        FragmentActivity activity = openQuiz(PLAYLIST);
        // Welcome button shown and progress hidden once the sync service has run.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quiz_welcome_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.quiz_welcome_progress).getVisibility());
        assertTrue(text(activity, R.id.quiz_text_top).length() > 0);
        activity.findViewById(R.id.quiz_welcome_button).performClick();

        Question question = playQuestion(activity, 'R', 10);
        // Element 0 of the response tab is the index of the right artist cell.
        int right = question.getResponseTab()[0];
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quiz_next).getVisibility());
        assertMarker(activity, right, R.drawable.quizaudio_cover_good);
        assertEquals("66", text(activity, R.id.quiz_score_total_score)); // 20 of 30 s left
        next(activity);

        // A wrong answer marks the right cell good and the clicked neighbour bad, and adds nothing
        // to the score.
        question = playQuestion(activity, 'W', 0);
        right = question.getResponseTab()[0];
        assertMarker(activity, right, R.drawable.quizaudio_cover_good);
        assertMarker(activity, (right + 1) % 4, R.drawable.quizaudio_cover_bad);
        assertEquals("66", text(activity, R.id.quiz_score_total_score));
        next(activity);

        // Waiting 31 s outlasts the 30 s track, so the question closes with no click; element 1 of
        // the response tab is then -1.
        question = playQuestion(activity, 'T', 31);
        assertEquals(-1, question.getResponseTab()[1]);
        assertMarker(activity, question.getResponseTab()[0], R.drawable.quizaudio_cover_good_timeout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quiz_next).getVisibility());
        next(activity);

        // Three more right answers make six questions, after which the score screen shows.
        for (int i = 0; i < 3; i++) {
            playQuestion(activity, 'R', 0);
            next(activity);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.game_score).getVisibility());
        // 66 + 0 + 0 + 3 × 100 = 366: an answer given right at 0 s is worth 100.
        assertEquals("366", text(activity, R.id.game_your_score_value));
        assertEquals(366, bestScores().getInt(GOUtils.getAudioQuizBestScore(), 0));

        // The contest button starts a one-fragment activity whose extras carry the fragment class
        // and the score arguments.
        activity.findViewById(R.id.game_contest).performClick();
        Intent contest = shadowOf(activity).getNextStartedActivity();
        assertEquals(FormContestFragment.class.getName(), contest.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        Bundle args = contest.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS);
        assertEquals(366, args.getInt(FormContestFragment.ARGS_SCORE));
        assertEquals(366, args.getInt(FormContestFragment.ARGS_BEST_SCORE));
        assertEquals("audioquiz", args.getString(FormContestFragment.ARGS_TYPE));

        // Retry returns to the welcome state and clears both the shown score and the engine's
        // score.
        activity.findViewById(R.id.game_retry).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quiz_welcome_button).getVisibility());
        assertEquals("0", text(activity, R.id.quiz_score_total_score));
        assertEquals(0, engine(activity).getCurrentScore());
    }

    @Test
    public void lowerScoreKeepsBestScore() throws Exception {
        // Seeds a best of 1000 that six wrong answers, worth 0, cannot beat.
        bestScores().edit().putInt(GOUtils.getAudioQuizBestScore(), 1000).commit();
        FragmentActivity activity = openQuiz(PLAYLIST);
        activity.findViewById(R.id.quiz_welcome_button).performClick();
        for (int i = 0; i < 6; i++) {
            playQuestion(activity, 'W', 0);
            next(activity);
        }
        assertEquals("0", text(activity, R.id.game_your_score_value));
        assertTrue(text(activity, R.id.game_your_best_score).contains("1000"));
        assertEquals(1000, bestScores().getInt(GOUtils.getAudioQuizBestScore(), 0));
    }

    @Test
    public void questionRunsOutWhileTheViewIsGone() throws Exception {
        FragmentActivity activity = openQuiz(PLAYLIST);
        activity.findViewById(R.id.quiz_welcome_button).performClick();
        // Lets the first track prepare so that a current question exists before the fragment is
        // detached.
        idle(Duration.ofMillis(100));
        Question question = engine(activity).getCurrentQuestion();
        // The app's player plays while the quiz's view goes, then stops: the quiz track goes on.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        broadcasts.sendBroadcastSync(new Intent(GOAudioManager.ACTION_PLAYBACK_STATE_CHANGED).putExtra(GOAudioManager.EXTRA_STATUS, GOAudioManager.STATUS_PLAYING));
        Fragment quiz = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // commitNow detaches at once, so the stopped broadcast arrives with the view already gone.
        activity.getSupportFragmentManager().beginTransaction().detach(quiz).commitNow();
        broadcasts.sendBroadcastSync(new Intent(GOAudioManager.ACTION_PLAYBACK_STATE_CHANGED).putExtra(GOAudioManager.EXTRA_STATUS, GOAudioManager.STATUS_STOPPED));
        // 31 s passes the end of the 30 s track; the question must still close as a timeout.
        idle(Duration.ofSeconds(31));
        assertTrue(question.isAnswered());
        assertEquals(-1, question.getResponseTab()[1]);
    }

    @Test
    public void linkWithoutProviderShowsErrorView() throws Exception {
        // A playlist link from another service, for which the quiz has no provider.
        FragmentActivity activity = openQuiz("https://open.spotify.com/playlist/37i9dQZF1DXcBWIGoYBM5M");
        assertEquals(View.VISIBLE, activity.findViewById(com.coditramuntana.android.sonar.R.id.stateful_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.quiz_game).getVisibility());
        // No engine is created, so the reflective read returns null.
        assertNull(engine(activity));
    }

    private static FragmentActivity openQuiz(String url) throws Exception {
        Bundle args = new Bundle();
        args.putString(QuizAudioFragment.ARGS_URL, url);
        // Builds the intent the app uses for a modal screen that hosts the fragment with these
        // arguments.
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), QuizAudioFragment.class, args);
        // setup() runs create, start, resume and visible, so the fragment's view exists on return.
        FragmentActivity activity = Robolectric.buildActivity(GCOneFragmentActivity.class, intent).setup().get();
        // Runs the tasks that setup posted without moving the clock.
        idle(Duration.ZERO);
        // Robolectric does not run services: the quiz's sync service is run here.
        Intent service;
        // Drains every started-service intent: intents for other components are dropped, and
        // services started while the sync runs are picked up by later passes of the loop.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (new ComponentName(activity, GCSyncService.class).equals(service.getComponent())) {
                // Calls the intent service's handler on the test thread, then idles so that
                // anything it posted runs.
                Robolectric.buildIntentService(GCSyncService.class, service).create().handleIntent();
                idle(Duration.ZERO);
            }
        }
        return activity;
    }

    /**
     * Waits for the question's track, answers after the given seconds: R right, W wrong, T none.
     */
    private static Question playQuestion(Activity activity, char answer, int seconds) throws Exception {
        // 100 ms lets the zero-delay track prepare and the question appear.
        idle(Duration.ofMillis(100));
        Question question = engine(activity).getCurrentQuestion();
        Set<String> artists = new HashSet<>();
        for (int cell : ARTIST_CELLS) {
            assertEquals(View.VISIBLE, activity.findViewById(cell).getVisibility());
            artists.add(((TextView) activity.findViewById(cell).findViewById(R.id.artist_name)).getText().toString());
        }
        // Four different names means no artist is offered twice.
        assertEquals(4, artists.size());
        idle(Duration.ofSeconds(seconds));
        int right = question.getResponseTab()[0];
        if (answer != 'T') {
            // A wrong answer picks the cell after the right one, wrapping around: if the right
            // cell is 3, cell 0 is clicked.
            activity.findViewById(ARTIST_CELLS[answer == 'R' ? right : (right + 1) % 4]).performClick();
        }
        // For T this holds only because the wait passed the end of the track.
        assertTrue(question.isAnswered());
        return question;
    }

    private static void next(Activity activity) {
        activity.findViewById(R.id.quiz_next).performClick();
    }

    private static void assertMarker(Activity activity, int cell, int drawable) {
        ImageView marker = activity.findViewById(ARTIST_CELLS[cell]).findViewById(R.id.artist_response);
        assertEquals(View.VISIBLE, marker.getVisibility());
        // Compares the resource id the drawable was inflated from, read through its shadow.
        assertEquals(drawable, shadowOf(marker.getDrawable()).getCreatedFromResId());
    }

    private static QuizAudioEngine engine(Activity activity) throws Exception {
        Object fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertNotNull(fragment);
        // Reads the fragment's private engine field, which stays null in the error case.
        Field field = QuizAudioFragment.class.getDeclaredField("engine");
        field.setAccessible(true);
        return (QuizAudioEngine) field.get(fragment);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences bestScores() {
        // Creates a new instance on the same name on each call, used both to seed the stored best
        // score and to read it back.
        return new SecureSharedPreferences("goevent", RuntimeEnvironment.getApplication());
    }

    private static void idle(Duration duration) {
        // Runs the main looper tasks due within the duration and moves the clock; with the
        // choreographer paused, animation frames run only through this.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
