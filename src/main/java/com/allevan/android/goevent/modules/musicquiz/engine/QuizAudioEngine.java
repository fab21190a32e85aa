package com.allevan.android.goevent.modules.musicquiz.engine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.modules.musicquiz.Question;
import com.allevan.android.goevent.modules.musicquiz.QuestionListener;
import com.allevan.android.goevent.modules.musicquiz.QuizAudioFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Runs the music quiz over the loaded tracks. Each question plays the preview of one track with a
 * MediaPlayer for up to QuizAudioFragment.TIME_TO_PLAY seconds and offers answers from as many
 * different artists, one of them the track's artist.
 */
public class QuizAudioEngine {

    private static final String TAG = QuizAudioEngine.class.getName();

    private final ArrayList<GOAudioTrackItem> tracks;
    private final String sessionId;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private QuestionListener listener;
    private MediaPlayer player;
    private Question currentQuestion;
    private int questionIndex = 0;
    private int score = 0;
    private boolean playing = false; // a question's track is preparing, playing or paused
    private boolean prepared = false;
    private boolean started = false;
    private boolean paused = false; // paused by pause() or by the app's player
    private boolean pausedForPlayer = false;

    /**
     * Reports the elapsed seconds each second, and ends the track once the time to play is over.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // getCurrentPosition is in milliseconds and the division truncates, so 2999 ms reports
            // 2 seconds.
            int elapsed = player.getCurrentPosition() / 1000;
            listener.onQuestionProgress(elapsed);
            // The track ends here once TIME_TO_PLAY is reached, even if the preview runs longer.
            // The tick is then not posted again.
            if (elapsed >= QuizAudioFragment.TIME_TO_PLAY) {
                endOfTrack();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The app's audio player broadcasts its state: while it plays, the quiz track is paused, and
     * it goes on when that player pauses or stops.
     */
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!GOAudioManager.ACTION_PLAYBACK_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }
            int status = intent.getIntExtra(GOAudioManager.EXTRA_STATUS, -1);
            // This only pauses a quiz that is running and not already paused. So pausedForPlayer
            // marks only the pauses this receiver made.
            if ((status == GOAudioManager.STATUS_PREPARING || status == GOAudioManager.STATUS_PLAYING) && playing && !paused) {
                pause();
                pausedForPlayer = true;
            } else if ((status == GOAudioManager.STATUS_PAUSED || status == GOAudioManager.STATUS_STOPPED || status == GOAudioManager.STATUS_ERROR) && pausedForPlayer) {
                resume();
            }
        }
    };

    public QuizAudioEngine(Activity activity, ArrayList<GOAudioTrackItem> tracks, String sessionId) {
        // The list is copied, so the shuffles here and in reset() never reorder the caller's list.
        this.tracks = new ArrayList<>(tracks);
        this.sessionId = sessionId;
        Collections.shuffle(this.tracks, random);
    }

    public void setListener(QuestionListener listener) {
        this.listener = listener;
    }

    public BroadcastReceiver getPlayerReceiver() {
        return playerReceiver;
    }

    public boolean isPlayingQuiz() {
        return playing;
    }

    public int getCurrentScore() {
        return score;
    }

    public Question getCurrentQuestion() {
        return currentQuestion;
    }

    /**
     * Makes the next question and starts its track; onQuestionReady follows once it plays.
     * @throws IllegalStateException when the tracks have fewer artists than answers
     */
    public void getNextQuestion(int numberOfResponses) throws IOException {
        // Any earlier question's player is released before a new one is built.
        stopPlayer();

        // The modulo wraps back to the first track once every track has been asked. tracks must
        // not be empty: a size of 0 makes this throw ArithmeticException.
        GOAudioTrackItem track = tracks.get(questionIndex % tracks.size());
        questionIndex++;

        // One track for each other artist, taken in a random order.
        List<GOAudioTrackItem> others = new ArrayList<>(tracks);
        Collections.shuffle(others, random);
        // artists starts with the right track's artist. So no wrong answer shares it, and every
        // wrong answer has a different artist.
        List<String> artists = new ArrayList<>();
        artists.add(track.getArtistName());
        List<Question.Answer> answers = new ArrayList<>();
        for (GOAudioTrackItem other : others) {
            // Only numberOfResponses - 1 wrong answers are collected here; the right one is
            // inserted after.
            if (answers.size() == numberOfResponses - 1) {
                break;
            }
            if (!artists.contains(other.getArtistName())) {
                artists.add(other.getArtistName());
                answers.add(new Question.Answer(other));
            }
        }
        if (answers.size() < numberOfResponses - 1) {
            throw new IllegalStateException("Not enough artists for " + numberOfResponses + " answers");
        }
        // numberOfResponses must be at least 1 for nextInt. add() shifts later answers right. For
        // example, with 4 responses and rightIndex 1 the order is [w0, right, w1, w2].
        int rightIndex = random.nextInt(numberOfResponses);
        answers.add(rightIndex, new Question.Answer(track));
        currentQuestion = new Question(track, answers.toArray(new Question.Answer[0]), rightIndex);

        Log.d(TAG, sessionId + ": question " + questionIndex + " plays " + track.getExtraURL());
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setDataSource(track.getExtraURL());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                // A pause while preparing holds the start back until resume().
                if (!paused) {
                    startTrack();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                endOfTrack();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // currentQuestion is set before the player is built, so it is not null here.
                Log.e(TAG, "Unable to play " + currentQuestion.getTrack().getExtraURL() + " (" + what + ", " + extra + ")");
                stopPlayer();
                listener.onCurrentQuestionFailed();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        // This is set before prepareAsync, so the receiver and endOfTrack treat a preparing track
        // as running.
        playing = true;
        paused = false;
        player.prepareAsync();
    }

    private void startTrack() {
        started = true;
        player.start();
        listener.onQuestionReady(currentQuestion);
        // The first tick comes one second after the start; after that progressTick posts itself
        // again.
        handler.postDelayed(progressTick, 1000);
    }

    private void endOfTrack() {
        // After stopPlayer, a late completion reports nothing.
        if (!playing) {
            return;
        }
        handler.removeCallbacks(progressTick);
        // playing stays true and the player is kept until timeOut() releases it.
        listener.onEndOfTrack();
    }

    /**
     * Records the answer at position (-1 for none) given with remainingSeconds left, and adds its
     * score. The track goes on playing until its end.
     * @return the answered question, or null when there is no open question
     */
    public Question answerCurrentQuestion(int position, int remainingSeconds) {
        // A question is scored only once. A second answer returns null and adds nothing.
        if (currentQuestion == null || currentQuestion.isAnswered()) {
            return null;
        }
        currentQuestion.answer(position, remainingSeconds);
        score += currentQuestion.computeQuestionScore();
        listener.onCurrentQuestionDone();
        return currentQuestion;
    }

    /**
     * The question's track is over: its player is released.
     */
    public void timeOut() {
        stopPlayer();
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(progressTick);
        // During preparation the player is not playing yet, so only the flag is set, and
        // onPrepared then holds the start back.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        paused = false;
        pausedForPlayer = false;
        // If the track had started, it goes on from where it was. If it was prepared but not
        // started, the pause came during preparation, so it starts now. If neither, onPrepared
        // will start it.
        if (started) {
            player.start();
            handler.postDelayed(progressTick, 1000);
        } else if (prepared) {
            startTrack();
        }
    }

    public void stop() {
        stopPlayer();
    }

    public void release(Activity activity) {
        stopPlayer();
    }

    /**
     * Starts a new game: score 0, the tracks in a new order.
     */
    public void reset() {
        stopPlayer();
        score = 0;
        questionIndex = 0;
        currentQuestion = null;
        Collections.shuffle(tracks, random);
    }

    private void stopPlayer() {
        // The pending tick is removed first, so it cannot run against a null player.
        handler.removeCallbacks(progressTick);
        playing = false;
        prepared = false;
        started = false;
        paused = false;
        pausedForPlayer = false;
        if (player != null) {
            // A released MediaPlayer cannot be used again, so the reference is dropped and the
            // next question builds a new one.
            player.release();
            player = null;
        }
    }
}
