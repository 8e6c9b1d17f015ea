/*
 * Stand-in for the native side of net.selnevel.GoGameJniAdapter (libfox, the game engine): a
 * Robolectric shadow of its native methods. Calls are kept by FoxEngine; see there.
 */
package com.fenrovio.fox.standin;

import net.selnevel.GoGameJniAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoGameJniAdapter.class)
public class ShadowGoGameJniAdapter {
    @Implementation protected static void DisplayGGErrorDialog() { FoxEngine.call("DisplayGGErrorDialog"); }
    @Implementation protected static void DisplayNoInternetDialog() { FoxEngine.call("DisplayNoInternetDialog"); }
    @Implementation protected static int getCSSupportType() { FoxEngine.call("getCSSupportType"); return FoxEngine.answer("getCSSupportType", GoGameJniAdapter.CS_SUPPORT_NONE); }
    @Implementation protected static void setGamePause(boolean isPause, int reason) { FoxEngine.call("setGamePause", isPause, reason); }
    @Implementation protected static void showCSSupport(boolean isFromSetting) { FoxEngine.call("showCSSupport", isFromSetting); }
    @Implementation protected static void SetGGServiceEnable(boolean state) { FoxEngine.call("SetGGServiceEnable", state); }

    /** The engine's web address number idWeb. */
    @Implementation
    protected static String GetSegaWebsite(int idWeb) {
        FoxEngine.call("GetSegaWebsite", idWeb);
        return FoxEngine.answer("GetSegaWebsite", "https://localhost/web/" + idWeb);
    }

    /** The price the Java side last gave the engine with F2FAndroidJNI.addItemIAP. */
    @Implementation
    protected static String getTextPriceIAP() {
        FoxEngine.call("getTextPriceIAP");
        Object[] item = FoxEngine.last("addItemIAP");
        return FoxEngine.answer("getTextPriceIAP", item == null ? "" : (String) item[1]);
    }
}
