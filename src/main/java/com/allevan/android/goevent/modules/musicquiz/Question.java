package com.allevan.android.goevent.modules.musicquiz;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

/**
 * One quiz question: the played track and its answers, one of them right.
 */
public class Question {

    /**
     * Points for a right answer given at once; they fall with the remaining time.
     */
    public static final int MAX_SCORE = 100;

    /**
     * One answer cell: an artist with the cover of one of its tracks.
     */
    public static class Answer {

        private final GOAudioTrackItem track;

        public Answer(GOAudioTrackItem track) {
            this.track = track;
        }

        public String getArtistName() {
            return track.getArtistName();
        }

        public String getAlbumImageURL() {
            return track.getAlbumImageURL();
        }
    }

    private final GOAudioTrackItem track;
    private final Answer[] answers;
    // [0] the right answer's index, [1] the chosen index (-1 when the time ran out)
    private final int[] responseTab;
    private int remainingSeconds = 0;
    private boolean answered = false;

    public Question(GOAudioTrackItem track, Answer[] answers, int rightIndex) {
        this.track = track;
        this.answers = answers;
        // No answer is chosen until answer() is called.
        this.responseTab = new int[]{rightIndex, -1};
    }

    public GOAudioTrackItem getTrack() {
        return track;
    }

    public Answer getAnswer(int index) {
        return answers[index];
    }

    /**
     * The array itself is returned, so a change made by the caller changes this question.
     */
    public int[] getResponseTab() {
        return responseTab;
    }

    public boolean isAnswered() {
        return answered;
    }

    /**
     * Records the chosen answer (-1 for none) and the seconds that were left.
     */
    public void answer(int position, int remainingSeconds) {
        // -1 never matches a right index, so a timeout scores 0.
        responseTab[1] = position;
        this.remainingSeconds = remainingSeconds;
        answered = true;
    }

    /**
     * A right answer is worth MAX_SCORE points for the full time to play, less as time runs out; a
     * wrong or missing one is worth 0.
     */
    public int computeQuestionScore() {
        // A question that is unanswered, or answered wrongly, scores nothing.
        if (!answered || responseTab[0] != responseTab[1]) {
            return 0;
        }
        // Multiplying before dividing keeps precision: half the time left gives 50. The integer
        // division rounds down.
        return MAX_SCORE * remainingSeconds / QuizAudioFragment.TIME_TO_PLAY;
    }
}
