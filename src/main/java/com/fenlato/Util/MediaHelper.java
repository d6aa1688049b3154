package com.fenlato.Util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for and gives up the audio focus that playback needs.
 */
public class MediaHelper {

    private final AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    public MediaHelper(Context context) {
        // The application context stops this helper from holding on to an activity.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns true when the focus was granted; the listener then hears of later focus changes.
     */
    public boolean requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        // The listener is kept even when the request is refused, so a later abandon still passes
        // it.
        focusListener = listener;
        return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        if (focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * After release, abandonAudioFocus does nothing until focus is asked for again.
     */
    public void release() {
        abandonAudioFocus();
        focusListener = null;
    }
}
