/*
 * Requests transient audio focus on the music stream and abandons it, using one shared listener
 * for both calls so the abandon matches the request.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Takes the audio focus while an ad's video plays, and gives it back.
 */
public class AudioFocusUtils {
    /**
     * The listener ignores focus changes. It still matters because the platform ties a focus
     * request to its listener, so abandonAudioFocus must pass this same instance.
     */
    private static final AudioManager.OnAudioFocusChangeListener LISTENER = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public static void requestAudioFocus(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            // If no AudioManager is available, the request is skipped without error.
            manager.requestAudioFocus(LISTENER, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public static void abandonAudioFocus(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            manager.abandonAudioFocus(LISTENER);
        }
    }
}
