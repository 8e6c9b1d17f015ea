/*
 * Stand-in for the device's SoundPool loading a sample from an asset (load(AssetFileDescriptor, int)),
 * which Robolectric's ShadowSoundPool leaves to the native loader (it answers 0, "not loaded"). Here
 * a sample is known by its asset's place in the package (key), and its load completes on the main
 * looper with status 0, as a device reports a decoded sample. Plays are ShadowSoundPool's.
 */
package com.fenrovio.fox.standin;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {

    /** The name a sample loaded from afd has here (ShadowSoundPool.getPathPlaybacks(key)). */
    public static String key(AssetFileDescriptor afd) {
        return "asset@" + afd.getStartOffset() + "+" + afd.getLength();
    }

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        final String key = key(afd);
        int soundId = load(key, priority);
        // Always succeeds here; a device's SoundPool can report a failed decode.
        new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(key, true));
        return soundId;
    }
}
