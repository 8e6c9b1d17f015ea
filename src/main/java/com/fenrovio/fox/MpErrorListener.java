/*
 * Logs a MediaPlayer error with the file name it was built for and returns false, so the player
 * then calls its completion listener.
 */
package com.fenrovio.fox;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Error listener for mediaplayer object
 */
class MpErrorListener implements MediaPlayer.OnErrorListener {
    final String fname;
    final AudioHelper audioHelper;

    MpErrorListener(AudioHelper audioHelper, final String fname) {
        this.fname = fname;
        this.audioHelper = audioHelper;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("AudioHelper", "mp error " + fname);
        return false;
    }
}
