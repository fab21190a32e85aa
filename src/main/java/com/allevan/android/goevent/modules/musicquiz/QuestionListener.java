package com.allevan.android.goevent.modules.musicquiz;

/**
 * Callbacks of the QuizAudioEngine, on the main thread.
 */
public interface QuestionListener {

    /**
     * The question's track has started playing.
     */
    void onQuestionReady(Question question);

    /**
     * Sent each second while the track plays.
     * @param elapsedSeconds playback time already elapsed, in seconds
     */
    void onQuestionProgress(int elapsedSeconds);

    /**
     * The track reached its end or the time to play ran out.
     */
    void onEndOfTrack();

    /**
     * The current question was answered and scored.
     */
    void onCurrentQuestionDone();

    /**
     * The question's track could not be played.
     */
    void onCurrentQuestionFailed();
}
