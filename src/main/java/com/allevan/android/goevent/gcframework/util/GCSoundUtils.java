/*
 * Plays a short quiz tone for a right or a wrong answer through a new tone generator on each call.
 * The generator is released on the main thread once the tone's length has passed.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * Short sound effects.
 */
public class GCSoundUtils {

    private static final int TONE_DURATION_MS = 300;

    public enum SoundEffect {
        QuizOK(ToneGenerator.TONE_PROP_ACK),
        QuizKO(ToneGenerator.TONE_PROP_NACK);

        private final int tone;

        SoundEffect(int tone) {
            this.tone = tone;
        }
    }

    /**
     * Plays the effect's tone on the music stream, then frees the tone generator.
     */
    public static void playSound(Context context, SoundEffect effect) {
        final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        generator.startTone(effect.tone, TONE_DURATION_MS);
        // The release is delayed by the same 300 ms as the tone, because releasing the generator
        // earlier would cut the tone short.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                generator.release();
            }
        }, TONE_DURATION_MS);
    }
}
