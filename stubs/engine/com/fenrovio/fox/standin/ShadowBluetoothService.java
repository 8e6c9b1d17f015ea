/*
 * Stand-in for the native side of com.fenrovio.fox.bluetoothservice (libfox, the game engine): a
 * Robolectric shadow of RecvData, which hands received bytes to the engine. FoxEngine keeps them.
 */
package com.fenrovio.fox.standin;

import com.fenrovio.fox.bluetoothservice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(bluetoothservice.class)
public class ShadowBluetoothService {
    @Implementation
    protected static void RecvData(int len, byte[] buff) {
        FoxEngine.call("RecvData", len, Arrays.copyOf(buff, len));
    }
}
