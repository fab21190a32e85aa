/*
 * Runs a timed music quiz in a fragment, loading tracks through the inherited loading callbacks,
 * handing them to a QuizAudioEngine and driving the whole HUD from one integer state that
 * applyState turns into view visibility. Control goes from onShowLoading (GETTING_TRACKS) to
 * onShowData (engine built, WELCOME). The start button then asks the engine for a question, and
 * the engine's QuestionListener callbacks move the screen through QUESTION and a result state. The
 * next button leads to the following question until six have been played and END_GAME shows the
 * score. The state, trackIndex, remainingTime and engine fields outlive the view, so applyState
 * records a state even with no view present and onCreateView replays it. Lifecycle methods pause,
 * resume or stop the engine's playback and keep the screen on while an engine exists.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.util.GCSoundUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOAudioPlayerFragment;
import com.allevan.android.goevent.goframework.audio.GOAudioUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.musicquiz.engine.QuizAudioEngine;

import java.util.ArrayList;
import java.util.Locale;

/**
 * part of the musicquiz
 * Displays the entire game HUD and logic
 */
public class QuizAudioFragment extends GOAudioPlayerFragment implements GCDetachableResultReceiver.Receiver, QuestionListener {

    /**
     * Argument key for the URL that both picks the track provider and gives the audio session id
     * handed to the engine.
     */
    public static final String ARGS_URL = "com.allevan.android.goevent.quizaudio.engine.URL";
    /**
     * Answers per question; it sizes the ViewHolder arrays and every per-cell loop, and must match
     * the four cells wired in onCreateView.
     */
    public static final int NUMBER_OF_RESPONSES = 4;
    /**
     * Starting value of the countdown; onQuestionProgress subtracts elapsed seconds from it.
     */
    public static final int TIME_TO_PLAY = 30; // time to play in seconds
    /**
     * Questions per game; the next button ends the game once trackIndex reaches this value.
     */
    public static final int TOTAL_TRACK_IN_GAME = 6;

    // internal states of the HUD/game
    private static final int STATE_INIT = -1;
    /**
     * The states below are only ever written through applyState, which also rebuilds the HUD for
     * them.
     */
    private static final int STATE_GETTING_TRACKS = 0;
    private static final int STATE_WELCOME = 1;
    private static final int STATE_PREPARE_QUESTION = 2;
    private static final int STATE_QUESTION = 3;
    private static final int STATE_QUESTION_RESULT_KO = 4;
    private static final int STATE_QUESTION_RESULT_OK = 5;
    private static final int STATE_GETTING_NEXT_QUESTION = 6;
    private static final int STATE_CLOSING_PREVIOUS_QUESTION_AND_OPENING_CURRENT = 7;
    private static final int STATE_END_GAME = 8;

    /**
     * Log tag used for failures while loading or answering questions.
     */
    private static final String TAG = QuizAudioFragment.class.getName();
    /**
     * Lazily created by getTrackProvider; may stay null, in which case onCreateView shows the
     * error view.
     */
    private QuizAudioTrackProvider trackProvider;
    /**
     * Starts at STATE_INIT and is kept even while the view is gone, so a recreated view can be
     * restored to the same stage.
     */
    private int state = STATE_INIT;
    /**
     * Created in onShowData once tracks arrive and cleared in onDestroy; most HUD handlers assume
     * it is non-null.
     */
    private QuizAudioEngine engine;
    private ViewHolder views; // views/elements of the HUD
    /**
     * Set in onPause and cleared in onResume, so onResume only resumes playback that it actually
     * paused.
     */
    private boolean paused = false; // activity has been paused or not
    /**
     * Seconds left to answer; passed to the engine with each answer and reset to TIME_TO_PLAY on
     * every new question.
     */
    private int remainingTime = TIME_TO_PLAY; // remaining time to answer in seconds
    /**
     * Zero-based index of the current question; the HUD shows it plus one, so index 0 reads "1/6".
     */
    private int trackIndex = 0; // current question number
    /**
     * Loaded in onCreateView and put on all four answer images before the first question fills
     * them.
     */
    private Drawable defaultCover;

    /**
     * Told true when a game starts from the welcome button and false when the view is destroyed.
     */
    private QuizStatusListener statusListener;
    private ImageView logoImage;
    private ImageView backgroundImage;
    /**
     * Obtained once in onCreateView and used for a one-second buzz on a wrong answer.
     */
    private Vibrator vibrator; // for alerting user he's wrong xD
        // animations for HUD elements
    private class AnimationSet {
        /**
         * Animations are built once per view creation by initAnimations and shared by all cells
         * and texts that start them.
         */
        private Animation bottomTextAnim;
        private Animation topTextAnim;
        private Animation scaleUpAnim;
        private Animation scaleDownAnim;
        private Animation slideAnim;
        private Animation fadeAnim;
        private Animation inAnim;
        private Animation outAnim;
    }
    /**
     * One holder per fragment; initAnimations overwrites its fields each time the view is created.
     */
    private AnimationSet animations = new AnimationSet();

    /**
     * Returns the cached provider or builds one from the ARGS_URL argument, so getArguments() must
     * be set before the first call.
     */
    private QuizAudioTrackProvider getTrackProvider() {
        if (trackProvider != null) {
            return trackProvider;
        }
        trackProvider =  QuizAudioTrackProvider.providerForUrl(getArguments().getString(ARGS_URL));
        return trackProvider;
    }


    /**
     * Callback for the host to learn whether a quiz is being played, for example to adapt its own
     * UI.
     */
    public interface QuizStatusListener {
        void isPlayingQuiz(boolean isPlaying);
    }

    public void setListener(QuizStatusListener listener) {
        statusListener = listener;
    }

    /**
     * Returns the provider logo for the HUD, or null when there is no provider or when it is the
     * one provider subclass excluded here.
     */
    public Drawable getImageLogo(Context context) {

        QuizAudioTrackProvider trackProvider = this.getTrackProvider();
        if(trackProvider != null && !(trackProvider instanceof QuizAudioTrackProvider.DeezerTrackProvider)){

            // Reads the field rather than the local, which is safe here because getTrackProvider
            // has just filled that field.
            return GOImageManager.from(context).getDesignDrawable(this.trackProvider.getImageLogo());
        }
        return null;
    }

    /**
     * Releases the keep-screen-on flag and pauses playback only if an engine exists; the paused
     * flag lets onResume tell a real pause from a fresh start.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (engine != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            paused = true;
            if (engine.isPlayingQuiz()) {
                engine.pause();
            }
        }
    }

    /**
     * Restores the keep-screen-on flag and reconciles playback with the current state when the
     * fragment comes back.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (engine != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // In any of the three playing states, an engine that is no longer playing means the
            // track finished in the background. The engine is released and the normal end-of-track
            // handling runs, so the question is scored as missed.
            if (!engine.isPlayingQuiz() && (state == STATE_QUESTION || state == STATE_CLOSING_PREVIOUS_QUESTION_AND_OPENING_CURRENT || state == STATE_PREPARE_QUESTION)) { // missed end of song
                engine.release(getActivity());
                this.onEndOfTrack();
            } else if (paused && (state == STATE_QUESTION || state == STATE_CLOSING_PREVIOUS_QUESTION_AND_OPENING_CURRENT || state == STATE_PREPARE_QUESTION)) {
                engine.resume();
            }
            paused = false;
        }

    }

    /**
     * Disconnects the player receiver before stopping playback and drops the engine, then ends the
     * play timer so metrics do not keep an open timing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (engine != null) {
            disconnect(engine.getPlayerReceiver());
            if (engine.isPlayingQuiz()) {
                engine.stop();
            }
            engine = null;
        }
        this.stopGameTiming();
    }

    /**
     * Closes the "play" timing that the welcome button opens; it is called both on game end and on
     * destroy.
     */
    private void stopGameTiming() {

        GOMetricsManager.from(getActivity()).stopTiming(
                String.format(Locale.US, "game_%s", "audioquiz"),
                "play",
                null
        );
    }

    /**
     * Resets the question index and the engine's game, then returns to the welcome screen, which
     * also resets the displayed score and question count.
     */
    private void restartGame() {
        trackIndex = 0;

        engine.reset();
        changeState(STATE_WELCOME);

    }


    /**
     * Loads a cover into the cell, falling back to the default cover design name when the answer
     * has no album image URL.
     */
    private void setCoverImage(ImageView imageView, String url) {

        if (TextUtils.isEmpty(url)) {
            url = "quizaudio_cover_default";
        }

        GOImageManager.from(getContext()).setImage(url, imageView);
    }


    /**
     * init the animations to be used throughout the HUD
     */
    private void initAnimations() {

        // Slides the bottom welcome text downward by a dimension resource; fillAfter keeps it at
        // the end position until clearAnimation is called in WELCOME.
        animations.bottomTextAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, getResources().getDimensionPixelSize(R.dimen.quizaudio_welcome_bottom_text));
        animations.bottomTextAnim.setDuration(1000);
        animations.bottomTextAnim.setInterpolator(
                AnimationUtils.loadInterpolator(
                        getContext(), android.R.anim.anticipate_overshoot_interpolator
                )
        );
        animations.bottomTextAnim.setFillAfter(true);

        // Same slide as the bottom text but with its own distance, and shared by both top texts.
        animations.topTextAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, getResources().getDimensionPixelSize(R.dimen.quizaudio_welcome_top_text));
        animations.topTextAnim.setDuration(1000);
        animations.topTextAnim.setInterpolator(
                AnimationUtils.loadInterpolator(
                        getContext(), android.R.anim.anticipate_overshoot_interpolator
                )
        );
        animations.topTextAnim.setFillAfter(true);

        // Grows a cell to 110% around its centre to highlight the answer being revealed; fillAfter
        // keeps it enlarged.
        animations.scaleUpAnim = new ScaleAnimation(
                1.0f,
                1.1f,
                1.0f,
                1.1f,
                ScaleAnimation.RELATIVE_TO_SELF,
                0.5f,
                ScaleAnimation.RELATIVE_TO_SELF,
                0.5f
        );
        animations.scaleUpAnim.setDuration(500);
        animations.scaleUpAnim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.scaleUpAnim.setFillAfter(true);

        // Shrinks the other cells to 90% around their centre so the highlighted one stands out.
        animations.scaleDownAnim = new ScaleAnimation(
                1.0f,
                0.9f,
                1.0f,
                0.9f,
                ScaleAnimation.RELATIVE_TO_SELF,
                0.5f,
                ScaleAnimation.RELATIVE_TO_SELF,
                0.5f
        );
        animations.scaleDownAnim.setDuration(500);
        animations.scaleDownAnim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.scaleDownAnim.setFillAfter(true);


        // Fades in over one second and then plays once more in reverse, so with fillAfter the
        // score text ends at alpha 0 about two seconds later.
        animations.fadeAnim = new AlphaAnimation(0.0f, 1.0f);
        animations.fadeAnim.setDuration(1000);
        animations.fadeAnim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
        animations.fadeAnim.setRepeatMode(AlphaAnimation.REVERSE);
        animations.fadeAnim.setRepeatCount(1);
        animations.fadeAnim.setFillAfter(true);


        // Moves a view up from 100 pixels below its place over one second.
        animations.slideAnim = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
        animations.slideAnim.setDuration(1000);

        // Cell entry and exit animations come from resources; the exit one keeps its last frame so
        // closing cells stay in their end pose while still VISIBLE.
        animations.inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animation_in_quiz);
        animations.outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animation_out_quiz);
        animations.outAnim.setFillAfter(true);
    }

    /**
     * Builds the whole HUD, wires the buttons and answer cells, then calls applyState with the
     * stored state so a recreated view matches the game's stage.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int artistNameColor = (GOColorManager.from(getContext()).isBackgroundDark() ? Color.WHITE : Color.BLACK);
        int textColor = (GOColorManager.from(getContext()).isBackgroundDark() ? Color.WHITE : Color.BLACK);

        // Fetched once and kept across view recreations.
        if (vibrator == null) {
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }

        GOTextManager textManager = GOTextManager.from(getContext());

        // Must run before any applyState call, since the states start these animations.
        initAnimations();
        views = new ViewHolder();
        views.rootView = (FrameLayout) inflater.inflate(R.layout.musicquiz, container, false);

        // Uses the current state, so a view rebuilt mid-game starts with the question background
        // colour.
        updateBackground();

        // Error view used by showError; it stays hidden on a fresh start and applyState hides it
        // again on any later state change.
        views.stateView = views.rootView.findViewById(com.coditramuntana.android.sonar.R.id.stateful_view);
        views.stateView.setErrorImageResource("design_general_empty");
        views.stateView.setErrorTitle(textManager.getString(103302));

        views.quizView = views.rootView.findViewById(R.id.quiz_game);
        views.scoreView = views.rootView.findViewById(R.id.game_score);

        // Only a fresh creation forces the error view hidden; a restored view keeps whatever
        // visibility the layout restored.
        if (savedInstanceState == null) {
            views.stateView.setVisibility(View.GONE);
        }

        views.textBottom = views.rootView.findViewById(R.id.quiz_text_bottom);
        views.textBottom.setTextColor(textColor);
        views.textBottom.setText(String.format("%s\n%s", textManager.getString(103304), textManager.getString(103305)));

        views.titleTopText = views.rootView.findViewById(R.id.quiz_text_top_title);
        views.titleTopText.setTextColor(textColor);
        views.titleTopText.setText(String.format(Locale.US, textManager.getString(103306), GOAppInfo.INSTANCE.getProjectName(getContext())));

        views.textTop = views.rootView.findViewById(R.id.quiz_text_top);
        views.textTop.setTextColor(textColor);
        views.textTop.setText(String.format(Locale.US, textManager.getString(103300), GOAppInfo.INSTANCE.getProjectName(getContext())));
        // The provider logo is drawn below the top text; a null logo simply leaves no drawable.
        views.textTop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getImageLogo(getContext()));

        backgroundImage = views.rootView.findViewById(R.id.quiz_background_image);
        logoImage = views.rootView.findViewById(R.id.quiz_logo_image);
        // Calling the getter also fills the trackProvider field that the next line and the error
        // check at the end read.
        if (getTrackProvider() != null) {
            logoImage.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable(trackProvider.getImageLogo(getContext())));
        }

        views.welcomeLayout = views.rootView.findViewById(R.id.quiz_start_layout);
        Button button = views.welcomeLayout.findViewById(R.id.quiz_welcome_button);
        button.setBackgroundColor(GOColorManager.from(getContext()).getColor("button_background"));
        button.setTextColor(GOColorManager.from(getContext()).getColor("button_text"));
        button.setText(GOTextManager.from(getContext()).getString(103301).toUpperCase(GOLocaleManager.Companion.from(getActivity()).getLocale()));

        // Starts a game: it records the start event, opens the play timing and requests the first
        // question. It then switches to PREPARE_QUESTION, whose progress bar shows until
        // onQuestionReady moves on. Any exception, including a null engine, falls back to the
        // error view.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GOMetricsManager.from(getActivity()).sendEvent(
                            String.format(Locale.US, "game_%s", "audioquiz"),
                            "start",
                            null,
                            null
                    );

                    GOMetricsManager.from(getActivity()).startTiming(
                            String.format(Locale.US, "game_%s", "audioquiz"),
                            "play",
                            null
                    );
                    engine.getNextQuestion(NUMBER_OF_RESPONSES);
                    // Lets the host activity rebuild its options menu now that a game is in
                    // progress.
                    getActivity().invalidateOptionsMenu();
                    changeState(STATE_PREPARE_QUESTION);

                    if (statusListener != null) {
                        statusListener.isPlayingQuiz(true);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Unable to load question", e);
                    showError();
                }
            }
        });

        views.progressBar = views.rootView.findViewById(R.id.progress);

        views.countdownView = views.rootView.findViewById(R.id.quiz_countdown);
        views.countdownView.setTextColor(GOColorManager.from(getContext()).getColor("button_text"));
        // Shows the full countdown before any question starts.
        updateCountdown(remainingTime);

        views.nextButton = views.rootView.findViewById(R.id.quiz_next);
        views.nextButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(views.nextButton, GOColorManager.from(getContext()).getButtonBackgroundDrawable(1));
        views.nextButton.setText(GOTextManager.from(getContext()).getString(143).toUpperCase(GOLocaleManager.Companion.from(getActivity()).getLocale()));
        // Advances to the next question or ends the game after the last one.
        views.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While the previous question is closing, extra taps are ignored so the index
                // cannot skip a question.
                if (state == STATE_CLOSING_PREVIOUS_QUESTION_AND_OPENING_CURRENT) {
                    return;
                }
                trackIndex += 1;

                // Example: after the sixth question trackIndex goes from 5 to 6, 6 < 6 fails, and
                // the game ends instead of loading another question.
                if (trackIndex < TOTAL_TRACK_IN_GAME) {

                    // The state is set before the request, so the old cells play their exit
                    // animation while the engine prepares the next question.
                    changeState(STATE_CLOSING_PREVIOUS_QUESTION_AND_OPENING_CURRENT);

                    try {
                        engine.getNextQuestion(NUMBER_OF_RESPONSES);
                        getActivity().invalidateOptionsMenu();
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to load question", e);
                        showError();
                    }
                } else {
                    // End-of-game screen uses the general background rather than the white quiz
                    // background.
                    views.rootView.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
                    changeState(STATE_END_GAME);
                }
            }
        });


        views.scoreLayout = views.rootView.findViewById(R.id.quiz_score);
        GCViewUtils.setBackground(views.scoreLayout, GOImageManager.from(getContext()).getDesignDrawable("quizaudio_footer_background"));

        TextView scoreLabel = views.scoreLayout.findViewById(R.id.quiz_score_total_score_text);
        scoreLabel.setText(textManager.getString(104200));
        views.totalScoreText = views.rootView.findViewById(R.id.quiz_score_total_score);
        views.totalScoreText.setTextColor(GOColorManager.from(getContext()).getColor("audioquiz_big_score_text"));
        // An engine that already exists means the view is being rebuilt mid-game, so the score and
        // count are restored instead of reset.
        if (engine != null) {
            views.totalScoreText.setText(String.valueOf(engine.getCurrentScore()));
        } else {
            views.totalScoreText.setText(String.valueOf(0));
        }
        views.questionCountText = views.rootView.findViewById(R.id.quiz_score_count_questions);
        if (engine != null) {
            showQuestionCount(trackIndex + 1);
        } else {
            showQuestionCount(1);
        }
        views.currentQuestionText = views.rootView.findViewById(R.id.quiz_score_current_question);
        views.currentQuestionText.clearAnimation();


        // The four indices match the four answer positions passed to the engine on click.
        setupArtistView(0, R.id.artist_1);
        setupArtistView(1, R.id.artist_2);
        setupArtistView(2, R.id.artist_3);
        setupArtistView(3, R.id.artist_4);


        defaultCover = GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_default");
        views.artistImages[0].setImageDrawable(defaultCover);
        views.artistImages[1].setImageDrawable(defaultCover);
        views.artistImages[2].setImageDrawable(defaultCover);
        views.artistImages[3].setImageDrawable(defaultCover);

        views.artistNames[0].setTextColor(artistNameColor);
        views.artistNames[1].setTextColor(artistNameColor);
        views.artistNames[2].setTextColor(artistNameColor);
        views.artistNames[3].setTextColor(artistNameColor);


        // Replays the stored state on the new views; this must follow all view lookups because
        // applyState touches every one of them.
        applyState(state, engine != null ? engine.getCurrentQuestion() : null);

        // The field was set by getTrackProvider above; still null means no provider could be built
        // for the URL.
        if (trackProvider == null) {
            showError();
        }

        return views.rootView;
    }

    /**
     * the setup for each of the Artist cell in the quiz
     * @param i index of the artist cell
     * @param viewId id of the artist cell view
     */
    private void setupArtistView(final int i, @IdRes int viewId) {

        // Fills slot i of all four ViewHolder arrays and attaches a click listener that answers
        // with index i.
        views.artistCells[i] = views.rootView.findViewById(viewId);
        ImageView artistImage = views.artistCells[i].findViewById(R.id.artist_image);
        GCViewUtils.setBackground(artistImage, GOImageManager.from(getContext()).getStateListDrawable("quizaudio_cover_background_normal", "quizaudio_cover_background_alt"));
        views.artistCells[i].setOnClickListener(new AnswerClickListener(i));
        views.artistImages[i] = artistImage;
        views.artistNames[i] = views.artistCells[i].findViewById(R.id.artist_name);
        views.artistResponses[i] = views.artistCells[i].findViewById(R.id.artist_response);
    }

    /**
     * Sends the tapped position to the engine and shows the result; cells are made non-clickable
     * in both result states, so only one answer per question reaches here.
     */
    private class AnswerClickListener implements View.OnClickListener {

        private int position;

        /**
         * OnClickListener for an answer cell of the quiz
         * @param position index of the answer
         */
        public AnswerClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The remaining seconds go along with the answer, and the returned question holds the
            // outcome.
            Question question = engine.answerCurrentQuestion(this.position, remainingTime);
            if (question == null) {
                Log.e(TAG, "Answered to an unknown question");
            } else {
                // A correct answer is one where both slots of the response array are equal; the
                // same array drives the good and bad markers in applyState.
                boolean isCorrectAnswer = (question.getResponseTab()[0] == question.getResponseTab()[1]);
                if (!isCorrectAnswer) {
                    vibrator.vibrate(1000);
                }
                applyState((isCorrectAnswer ? STATE_QUESTION_RESULT_OK : STATE_QUESTION_RESULT_KO), question);
                GCSoundUtils.playSound(getContext(), isCorrectAnswer ? GCSoundUtils.SoundEffect.QuizOK : GCSoundUtils.SoundEffect.QuizKO);
            }
        }
    }

    /**
     * show the question count (5/6 for example) based on current quiz configuration
     * @param questionCount the question count
     */
    private void showQuestionCount(int questionCount) {
        // Example: trackIndex 2 is shown as "3/6".
        String label = String.format("%s/%s", questionCount, TOTAL_TRACK_IN_GAME);
        views.questionCountText.setText(label);
    }

    /**
     * Drops all view references so engine callbacks arriving later skip UI work, and tells the
     * listener the quiz is no longer on screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.views = null;
        if (statusListener != null) {
            statusListener.isPlayingQuiz(false);
        }
    }

    /**
     * A forced load moves to GETTING_TRACKS, which is the only state onShowData accepts tracks in.
     */
    @Override
    protected void onShowLoading(boolean forceUpdate, Bundle params) {
        super.onShowLoading(forceUpdate, params);
        if (forceUpdate) {
            changeState(STATE_GETTING_TRACKS);
        }
    }

    /**
     * Builds the engine from the delivered track list once per load. The state check means a
     * delivery outside GETTING_TRACKS, for instance after the game has started, does not replace
     * the running engine.
     */
    @Override
    protected void onShowData(boolean isLoaded, Bundle data) {
        super.onShowData(isLoaded, data);
        if (isLoaded && getActivity() != null && state == STATE_GETTING_TRACKS) {
            ArrayList tracks = data.getParcelableArrayList("com.allevan.android.goevent.service.RESULT");

            // The session id is derived from the same URL that selected the track provider.
            engine = new QuizAudioEngine(getActivity(), tracks, GOAudioUtils.getSessionID(getArguments().getString(ARGS_URL)));
            engine.setListener(this);
            changeState(STATE_WELCOME);
            // Player events reach the engine's receiver from here on; onDestroy disconnects it.
            connect(engine.getPlayerReceiver(), true, true);
        }
    }

    @Override
    protected void onShowError(boolean isError, Bundle data) {
        super.onShowError(isError, data);
        if (isError) {
            showError();
        }
    }

    /**
     * Replaces the quiz and score panels with the error view; the next applyState call hides it
     * again and restores the background.
     */
    private void showError() {
        if (getActivity() != null) {
            views.rootView.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
            views.stateView.setState(StatefulView.STATE_ERROR);
            views.stateView.setVisibility(View.VISIBLE);
            views.quizView.setVisibility(View.GONE);
            views.scoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Loading is delegated to the provider; with no provider there is nothing to sync.
     */
    @Override
    protected Intent getSyncingIntent() {
        if (getTrackProvider() != null) {
            return trackProvider.getSyncingIntent(getActivity());
        }
        return null;
    }

    @Override
    public void onFragmentActive() {
        super.onFragmentActive();
    }

    @Override
    public void onFragmentInactive() {
        super.onFragmentInactive();
    }

    /**
     * Shows seconds left as text and elapsed seconds as progress; for example time 20 gives
     * progress 10 of 30.
     */
    private void updateCountdown(int time) {
        // Engine callbacks can still arrive after onDestroyView, when there is no view to update.
        if (views == null) {
            return;
        }
        views.countdownView.setText(String.valueOf(time));
        views.countdownView.setProgress(TIME_TO_PLAY - time);
    }

    /**
     * Only a live view is updated; remainingTime is reset first so the countdown shows 30 as the
     * cells appear.
     */
    @Override
    public void onQuestionReady(Question question) {
        if (getView() != null) {
            remainingTime = TIME_TO_PLAY;
            updateCountdown(remainingTime);
            applyState(STATE_QUESTION, question);
        }
    }

    /**
     * The engine reports elapsed seconds; for example 12 gives 18 left, and 35 is clamped to 0.
     */
    @Override
    public void onQuestionProgress(int time) {
        remainingTime = Math.max(0, TIME_TO_PLAY - time);
        updateCountdown(remainingTime);
    }

    /**
     * Also called from onResume when a track ended in the background. The countdown drops to zero,
     * and an unanswered question is recorded as missed before the engine is told about the
     * timeout.
     */
    @Override
    public void onEndOfTrack() {
        remainingTime = 0;
        updateCountdown(remainingTime);
        if (engine.getCurrentQuestion() != null && !engine.getCurrentQuestion().isAnswered()) {

            // Position -1 with zero time marks the missed answer; applyState then shows the
            // timeout variant of the good marker because the picked slot is -1.
            engine.answerCurrentQuestion(-1, 0); // missed answer
            applyState(STATE_QUESTION_RESULT_KO, this.engine.getCurrentQuestion());
            GCSoundUtils.playSound(getContext(), GCSoundUtils.SoundEffect.QuizKO);
        }
        // Runs whether or not the question was answered, so the engine always learns the track is
        // over.
        engine.timeOut();
    }

    /**
     * Refreshes the total score once the engine has finished with the question; skipped when no
     * view exists.
     */
    @Override
    public void onCurrentQuestionDone() {
        if (views != null) {
            views.totalScoreText.setText(String.valueOf(engine.getCurrentScore()));
        }
    }

    @Override
    public void onCurrentQuestionFailed() {
        showError();
    }

    /**
     * The welcome, loading and end screens use the general background colour, while every question
     * stage uses white.
     */
    private void updateBackground() {
        if (state == STATE_INIT || state == STATE_WELCOME || state == STATE_GETTING_TRACKS || state == STATE_END_GAME) {
            views.rootView.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
        } else {
            views.rootView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Convenience for states that need no question data; the result states and QUESTION go through
     * applyState with one.
     */
    private void changeState(int newState) {
        applyState(newState, null);
    }

    /**
     * Stores the new state, then sets the visibility of every HUD element for it; with no view it
     * only records the state for onCreateView to replay.
     */
    private void applyState(int newState, Question question) {

        state = newState;

        if (views == null) {
            return;
        }

        // Any state change clears a visible error view and restores the state's background.
        if (views.stateView.getVisibility() == View.VISIBLE) {
            views.stateView.setVisibility(View.GONE);
            updateBackground();
        }

        switch (state) {
            // The first question is loading, so only the spinner and branding stay visible.
            case STATE_PREPARE_QUESTION:

                logoImage.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.VISIBLE);
                views.quizView.setVisibility(View.VISIBLE);
                views.scoreView.setVisibility(View.GONE);
                views.textBottom.startAnimation(animations.bottomTextAnim);
                views.titleTopText.startAnimation(animations.topTextAnim);
                views.textTop.startAnimation(animations.topTextAnim);
                views.countdownView.setVisibility(View.GONE);
                views.nextButton.setVisibility(View.GONE);
                views.welcomeLayout.setVisibility(View.GONE);
                views.progressBar.setVisibility(View.VISIBLE);
                views.titleTopText.setVisibility(View.GONE);
                views.textTop.setVisibility(View.GONE);
                views.textBottom.setVisibility(View.GONE);
                for (int i = 0; i < NUMBER_OF_RESPONSES; ++i) {
                    views.artistCells[i].setVisibility(View.GONE);
                }
                views.scoreLayout.setVisibility(View.GONE);
                break;

            // Fills the four cells from the question's answers, replays their entry animation and
            // makes them clickable, with all result markers hidden.
            case STATE_QUESTION:

                logoImage.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
                views.quizView.setVisibility(View.VISIBLE);
                views.scoreView.setVisibility(View.GONE);
                views.countdownView.setVisibility(View.VISIBLE);
                views.nextButton.setVisibility(View.GONE);
                views.welcomeLayout.setVisibility(View.GONE);
                views.progressBar.setVisibility(View.GONE);
                views.titleTopText.setVisibility(View.GONE);
                views.textTop.setVisibility(View.GONE);
                views.textBottom.setVisibility(View.GONE);
                for (int i = 0; i < NUMBER_OF_RESPONSES; ++i) {
                    if (question != null) {
                        setCoverImage(views.artistImages[i], question.getAnswer(i).getAlbumImageURL());
                        views.artistNames[i].setText(question.getAnswer(i).getArtistName());
                    }
                    views.artistCells[i].clearAnimation();
                    views.artistCells[i].startAnimation(animations.inAnim);
                    views.artistCells[i].setVisibility(View.VISIBLE);
                    views.artistCells[i].setClickable(true);
                    views.artistResponses[i].setVisibility(View.GONE);
                }
                views.scoreLayout.setVisibility(View.VISIBLE);
                showQuestionCount(trackIndex + 1);
                break;

            // Wrong or missed answer: marks the right slot as good, marks the picked slot as bad
            // and enlarges it, and shrinks the rest.
            case STATE_QUESTION_RESULT_KO:

                views.quizView.setVisibility(View.VISIBLE);
                views.scoreView.setVisibility(View.GONE);
                views.countdownView.setVisibility(View.VISIBLE);
                views.nextButton.setVisibility(View.VISIBLE);
                views.welcomeLayout.setVisibility(View.GONE);
                views.progressBar.setVisibility(View.GONE);
                views.titleTopText.setVisibility(View.GONE);
                views.textTop.setVisibility(View.GONE);
                views.textBottom.setVisibility(View.GONE);
                for (int i = 0; i < NUMBER_OF_RESPONSES; ++i) {
                    if (question != null) {
                        setCoverImage(views.artistImages[i], question.getAnswer(i).getAlbumImageURL());
                        views.artistNames[i].setText(question.getAnswer(i).getArtistName());
                        // The question's own score is shown with a quantity string, so the wording
                        // follows the number, and then fades out.
                        int score = question.computeQuestionScore();
                        views.currentQuestionText.setVisibility(View.VISIBLE);
                        views.currentQuestionText.setText(
                                GOTextManager.from(getContext()).getStringQuantity(
                                        20018,
                                        score,
                                        score
                                )
                        );
                        views.currentQuestionText.clearAnimation();
                        views.currentQuestionText.startAnimation(animations.fadeAnim);
                    }
                    if (question != null) {
                        if (question.getResponseTab()[0] == i) {
                            // Picked slot -1 means the timer ran out, so the right slot gets the
                            // timeout marker instead of the plain good one.
                            if (question.getResponseTab()[1] == -1) { // missing answer timeout
                                views.artistResponses[i].setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_good_timeout"));
                                views.artistResponses[i].setVisibility(View.VISIBLE);
                            } else {
                                views.artistResponses[i].setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_good"));
                                views.artistResponses[i].setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // When the time ran out the picked slot is -1, so no cell is marked bad and
                    // all of them shrink.
                    if (question != null && question.getResponseTab()[1] == i) {
                        views.artistCells[i].startAnimation(animations.scaleUpAnim);
                        views.artistResponses[i].setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_bad"));
                        views.artistResponses[i].setVisibility(View.VISIBLE);
                    } else {
                        views.artistCells[i].startAnimation(animations.scaleDownAnim);
                    }
                    views.artistCells[i].setVisibility(View.VISIBLE);
                    views.artistCells[i].setClickable(false);
                }
                views.scoreLayout.setVisibility(View.VISIBLE);
                break;

            // Right answer: the picked slot equals the right slot, so that one cell is enlarged
            // with the good marker and the rest shrink.
            case STATE_QUESTION_RESULT_OK:

                views.quizView.setVisibility(View.VISIBLE);
                views.scoreView.setVisibility(View.GONE);
                views.countdownView.setVisibility(View.VISIBLE);
                views.nextButton.setVisibility(View.VISIBLE);
                views.welcomeLayout.setVisibility(View.GONE);
                views.progressBar.setVisibility(View.GONE);
                views.titleTopText.setVisibility(View.GONE);
                views.textTop.setVisibility(View.GONE);
                views.textBottom.setVisibility(View.GONE);
                for (int i = 0; i < NUMBER_OF_RESPONSES; ++i) {
                    if (question != null) {
                        setCoverImage(views.artistImages[i], question.getAnswer(i).getAlbumImageURL());
                        views.artistNames[i].setText(question.getAnswer(i).getArtistName());
                        int score = question.computeQuestionScore();
                        views.currentQuestionText.setVisibility(View.VISIBLE);
                        views.currentQuestionText.setText(
                                GOTextManager.from(getContext()).getStringQuantity(20018,
                                        score,
                                        score
                                )
                        );
                        views.currentQuestionText.clearAnimation();
                        views.currentQuestionText.startAnimation(animations.fadeAnim);
                    }

                    if (question != null && question.getResponseTab()[0] == i) {
                        views.artistCells[i].startAnimation(animations.scaleUpAnim);
                        views.artistResponses[i].setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_good"));
                        views.artistResponses[i].setVisibility(View.VISIBLE);
                    } else {
                        views.artistCells[i].startAnimation(animations.scaleDownAnim);
                    }
                    views.artistCells[i].setVisibility(View.VISIBLE);
                    views.artistCells[i].setClickable(false);
                }
                views.scoreLayout.setVisibility(View.VISIBLE);
                break;

            // Waiting for another question: cells and markers are hidden and the spinner shows,
            // with the score bar kept.
            case STATE_GETTING_NEXT_QUESTION:

                views.quizView.setVisibility(View.VISIBLE);
                views.scoreView.setVisibility(View.GONE);
                views.countdownView.setVisibility(View.GONE);
                views.nextButton.setVisibility(View.GONE);
                views.welcomeLayout.setVisibility(View.GONE);
                views.progressBar.setVisibility(View.VISIBLE);
                views.titleTopText.setVisibility(View.GONE);
                views.textTop.setVisibility(View.GONE);
                views.textBottom.setVisibility(View.GONE);
                for (int i = 0; i < NUMBER_OF_RESPONSES; ++i) {
                    views.artistCells[i].clearAnimation();
                    views.artistCells[i].setVisibility(View.GONE);
                    views.artistResponses[i].setVisibility(View.GONE);
                }
                views.scoreLayout.setVisibility(View.VISIBLE);
                break;

            // With no question the old cells stay visible and play their exit animation; with a
            // question they are hidden at once. Either way the spinner shows until onQuestionReady
            // switches to QUESTION.
            case STATE_CLOSING_PREVIOUS_QUESTION_AND_OPENING_CURRENT:

                logoImage.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
                views.quizView.setVisibility(View.VISIBLE);
                views.scoreView.setVisibility(View.GONE);
                views.countdownView.setVisibility(View.GONE);
                views.nextButton.setVisibility(View.GONE);
                views.welcomeLayout.setVisibility(View.GONE);
                views.progressBar.setVisibility(View.VISIBLE);
                views.titleTopText.setVisibility(View.GONE);
                views.textTop.setVisibility(View.GONE);
                views.textBottom.setVisibility(View.GONE);
                for (int i = 0; i < NUMBER_OF_RESPONSES; ++i) {
                    if (question == null) {
                        views.artistCells[i].clearAnimation();
                        views.artistCells[i].startAnimation(animations.outAnim);
                        views.artistCells[i].setVisibility(View.VISIBLE);
                    } else {
                        views.artistCells[i].clearAnimation();
                        views.artistCells[i].setVisibility(View.GONE);
                    }
                    views.artistResponses[i].setVisibility(View.GONE);
                }
                views.scoreLayout.setVisibility(View.VISIBLE);
                break;

            // Welcome screen with the start button. The text animations are cleared to undo the
            // slide that PREPARE_QUESTION kept with fillAfter, and the displayed score and count
            // are reset for a new game.
            case STATE_WELCOME:

                logoImage.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.VISIBLE);
                views.quizView.setVisibility(View.VISIBLE);
                views.scoreView.setVisibility(View.GONE);
                views.countdownView.setVisibility(View.GONE);
                views.nextButton.setVisibility(View.GONE);
                views.welcomeLayout.setVisibility(View.VISIBLE);
                views.welcomeLayout.findViewById(R.id.quiz_welcome_button).setVisibility(View.VISIBLE);
                views.welcomeLayout.findViewById(R.id.quiz_welcome_progress).setVisibility(View.GONE);
                views.progressBar.setVisibility(View.GONE);
                views.titleTopText.setVisibility(View.VISIBLE);
                views.titleTopText.clearAnimation();
                views.textTop.setVisibility(View.VISIBLE);
                views.textTop.clearAnimation();
                views.textBottom.setVisibility(View.VISIBLE);
                views.textBottom.clearAnimation();
                for (int i = 0; i < NUMBER_OF_RESPONSES; ++i) {
                    views.artistCells[i].setVisibility(View.GONE);
                }
                views.totalScoreText.setText(String.valueOf(0));
                showQuestionCount(trackIndex + 1);
                views.scoreLayout.setVisibility(View.GONE);
                views.currentQuestionText.setVisibility(View.INVISIBLE);
                break;

            // Tracks are still loading: the welcome screen shows its spinner in place of the start
            // button.
            case STATE_INIT:
            case STATE_GETTING_TRACKS:

                logoImage.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.VISIBLE);
                views.quizView.setVisibility(View.VISIBLE);
                views.scoreView.setVisibility(View.GONE);
                views.countdownView.setVisibility(View.GONE);
                views.nextButton.setVisibility(View.GONE);
                views.welcomeLayout.setVisibility(View.VISIBLE);
                views.welcomeLayout.findViewById(R.id.quiz_welcome_button).setVisibility(View.GONE);
                views.welcomeLayout.findViewById(R.id.quiz_welcome_progress).setVisibility(View.VISIBLE);
                views.progressBar.setVisibility(View.GONE);
                views.titleTopText.setVisibility(View.VISIBLE);
                views.textTop.setVisibility(View.VISIBLE);
                views.textBottom.setVisibility(View.VISIBLE);
                for (int i = 0; i < NUMBER_OF_RESPONSES; ++i) {
                    views.artistCells[i].setVisibility(View.GONE);
                }
                views.scoreLayout.setVisibility(View.GONE);
                break;

            // Game over: records completion, closes the play timing, shows the score panel and
            // updates the stored best score.
            case STATE_END_GAME:

                logoImage.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
                GOMetricsManager.from(getActivity()).sendEvent(
                        String.format(Locale.US, "game_%s", "audioquiz"),
                        "complete",
                        null,
                        null
                );

                // stop timing of the game
                this.stopGameTiming();
                GOColorManager colorManager = GOColorManager.from(getContext());
                views.rootView.setBackgroundColor(colorManager.getColor("application_general_background"));
                views.quizView.setVisibility(View.GONE);
                views.scoreView.setVisibility(View.VISIBLE);
                for (int i = 0; i < NUMBER_OF_RESPONSES; ++i) {
                    views.artistCells[i].clearAnimation();
                    views.artistCells[i].setVisibility(View.GONE);
                    views.artistResponses[i].setVisibility(View.GONE);
                }

                // Best score is kept in the app's encrypted preferences under the key GOUtils
                // provides.
                final SharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", getContext());

                int cachedScore = sharedPreferences.getInt(GOUtils.getAudioQuizBestScore(), Integer.MIN_VALUE);

                final int currentScore = engine.getCurrentScore();
                int bestScore;
                // check if best score is defaulted or if current score provided is highest that previous
                if (cachedScore == Integer.MIN_VALUE || currentScore > cachedScore) {
                    bestScore = engine.getCurrentScore();
                    sharedPreferences.edit().putInt(GOUtils.getAudioQuizBestScore(), bestScore).apply();
                } else {
                    bestScore = cachedScore;
                }
                GOTextManager textManager = GOTextManager.from(getContext());


                ImageView logo = views.scoreView.findViewById(R.id.game_logo_provider);
                logo.setImageDrawable(getImageLogo(getContext()));
                TextView label = views.scoreView.findViewById(R.id.game_your_score_text);
                label.setText(textManager.getString(104201));
                label.setTextColor(colorManager.getColor("list_cell_text"));
                label = views.scoreView.findViewById(R.id.game_your_score_value);
                label.setText(Integer.toString(currentScore));
                label.setTextColor(colorManager.getColor("list_cell_title"));

                label = views.scoreView.findViewById(R.id.game_your_best_score);
                label.setText(String.format(Locale.US, textManager.getString(104202), bestScore, 600));
                label.setTextColor(colorManager.getColor("list_cell_text"));

                label = views.scoreView.findViewById(R.id.game_contest_text);
                label.setText(textManager.getString(502302));
                label.setTextColor(colorManager.getColor("list_cell_text"));

                Button b = views.scoreView.findViewById(R.id.game_contest);
                b.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("game_contest_icon"), null, null, null);
                b.setText(textManager.getString(502306));
                b.setTextColor(colorManager.getButtonTextColorStateList());
                GCViewUtils.setBackground(b, colorManager.getButtonBackgroundRectDrawable(true));
                // Opens the contest form in a modal activity with both scores and the game type,
                // and sends a partner event when that partner flag is set.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle contestParams = new Bundle();

                        contestParams.putInt("com.allevan.android.goevent.fragment.ARGS_SCORE", currentScore);
                        contestParams.putInt("com.allevan.android.goevent.fragment.ARGS_BEST_SCORE", bestScore);
                        contestParams.putString("com.allevan.android.goevent.fragment.TYPE", "audioquiz");
                        Intent i = FeatureHelper.createModalFragmentActivity(getActivity(),
                                FormContestFragment.class, contestParams);
                        startActivity(i);

                        if(PartnerManager.Companion.getInstance().isDeezerPartner()){
                            GOMetricsManager.from(getContext()).sendEvent("partner", "deezer", "/clic/contest/participate", null);
                        }
                    }
                });

                b = views.scoreView.findViewById(R.id.game_retry);
                b.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("game_replay_icon"), null, null, null);
                b.setText(textManager.getString(104205));
                b.setTextColor(colorManager.getButtonTextColorStateList());
                GCViewUtils.setBackground(b, colorManager.getButtonBackgroundRectDrawable(true));
                // Starts a new game on the same engine and tracks without reloading them.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        restartGame();
                    }
                });
                break;


        }
    }

    /**
     * Screen name reported to metrics for this game.
     */
    @Override
    public String getMetricsViewName() {
        return String.format(Locale.US, "/game/%s", "audioquiz");
    }


    /**
     * References to every HUD view, rebuilt in onCreateView and set to null in onDestroyView; the
     * arrays are indexed by answer position 0 to 3.
     */
    private class ViewHolder {
        public FrameLayout rootView;
        public StatefulView stateView;

        public View quizView;
        public View scoreView;

        public CountDownProgressView countdownView;

        public Button nextButton;

        public FrameLayout welcomeLayout;
        public ProgressBar progressBar;

        public TextView titleTopText;
        public TextView textTop;
        public TextView textBottom;

        public FrameLayout scoreLayout;
        public TextView currentQuestionText;
        public TextView totalScoreText;
        public TextView questionCountText;

        public ImageView[] artistImages = new ImageView[NUMBER_OF_RESPONSES];
        public TextView[] artistNames = new TextView[NUMBER_OF_RESPONSES];
        public ImageView[] artistResponses = new ImageView[NUMBER_OF_RESPONSES];
        public ViewGroup[] artistCells = new ViewGroup[NUMBER_OF_RESPONSES];
    }

}
