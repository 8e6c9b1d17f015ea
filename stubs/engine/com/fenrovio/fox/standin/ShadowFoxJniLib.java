/*
 * Stand-in for the native side of com.fenrovio.fox.foxJniLib (libfox, the game engine): a Robolectric
 * shadow of its native methods. Calls are kept by FoxEngine; see there.
 */
package com.fenrovio.fox.standin;

import com.fenrovio.fox.foxJniLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(foxJniLib.class)
public class ShadowFoxJniLib {
    /** The engine draws and steps at 60 frames a second. */
    private static final long FRAME_MS = 16;
    private static int frames;

    @Implementation protected static void SetGamePath(int pathType, String rootFName, int rootPathLen) { FoxEngine.call("SetGamePath", pathType, rootFName, rootPathLen); }
    @Implementation protected static void FileProcess() { FoxEngine.call("FileProcess"); }
    @Implementation protected static int GetTweetClearRings() { FoxEngine.call("GetTweetClearRings"); return FoxEngine.answer("GetTweetClearRings", 0); }
    @Implementation protected static long coreGetLPKFileInfo(String fullPathName) { FoxEngine.call("coreGetLPKFileInfo", fullPathName); return FoxEngine.answer("coreGetLPKFileInfo", 0L); }
    @Implementation protected static void SetSensorData(int rotation, float x, float y, float z) { FoxEngine.call("SetSensorData", rotation, x, y, z); }
    @Implementation protected static void SetLanguageId(int id) { FoxEngine.call("SetLanguageId", id); }
    @Implementation protected static void init(int width, int height) { frames = 0; FoxEngine.call("init", width, height); }
    @Implementation protected static void Release() { FoxEngine.call("Release"); }
    @Implementation protected static void DrawFrame(int continueFlag) { FoxEngine.call("DrawFrame", continueFlag); }
    @Implementation protected static void DrawEGLCreated() { FoxEngine.call("DrawEGLCreated"); }
    @Implementation protected static int GetMarketTarget() { FoxEngine.call("GetMarketTarget"); return FoxEngine.answer("GetMarketTarget", foxJniLib.MarketTarget_Googleplay); }
    @Implementation protected static int GetBuildTarget() { FoxEngine.call("GetBuildTarget"); return FoxEngine.answer("GetBuildTarget", 0); }
    @Implementation protected static int IsExitBlock() { FoxEngine.call("IsExitBlock"); return FoxEngine.answer("IsExitBlock", 0); }
    @Implementation protected static void HasController(int has) { FoxEngine.call("HasController", has); }
    @Implementation protected static void SetPadData(int pad) { FoxEngine.call("SetPadData", pad); }
    @Implementation protected static void pauseEvent() { FoxEngine.call("pauseEvent"); }
    @Implementation protected static void resumeEvent() { FoxEngine.call("resumeEvent"); }
    @Implementation protected static void SetTPData(int tp0, int tp1, int tp2, int tp3) { FoxEngine.call("SetTPData", tp0, tp1, tp2, tp3); }
    @Implementation protected static void SetContinueFlag(int flag) { FoxEngine.call("SetContinueFlag", flag); }
    @Implementation protected static void nativePlaySe(String se) { FoxEngine.call("nativePlaySe", se); }
    @Implementation protected static boolean IsTegra3Version() { FoxEngine.call("IsTegra3Version"); return FoxEngine.answer("IsTegra3Version", false); }
    @Implementation protected static boolean IsLiteVersion() { FoxEngine.call("IsLiteVersion"); return FoxEngine.answer("IsLiteVersion", false); }

    /**
     * One step of the game. It takes a frame's time; the game loop calls it holding the engine's
     * lock, which the wait gives up meanwhile, as the real engine's frame lets the Java side in.
     */
    @Implementation
    protected static int GameProcess() {
        FoxEngine.call("GameProcess");
        try {
            if (Thread.holdsLock(foxJniLib.sFoxJniLib))
                foxJniLib.sFoxJniLib.wait(FRAME_MS);
            else
                Thread.sleep(FRAME_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return FoxEngine.answer("GameProcess", ++frames);
    }
}
