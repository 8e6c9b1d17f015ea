/*
 * Bridges an Android activity and the native "fox" game library. It turns touch and key events
 * into packed integers, exposes the native entry points, and runs the game loop on a dedicated
 * "foxGame" thread. SafeInit fills the touch slots, computes the scale factors, sets paths and
 * language, starts that thread, and blocks until native init is reported. The thread then waits
 * for draw init before it starts looping. Pause, resume, exit and sound requests reach the loop
 * through flags on the singleton sFoxJniLib, read and written under its monitor with wait/notify.
 * Each frame, gameProcess pushes the input state written by the event callbacks (tpArray,
 * gmPadValue, has_controller, m_isPadMode) to native code before calling GameProcess.
 */
package com.fenrovio.fox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

import java.io.File;
import java.util.Locale;
import java.util.Vector;

public class foxJniLib {

    /**
     * Set by SetRootPath only for path type 0xFF. The game thread later hands it to native code as
     * path type 255, which is the same value.
     */
    public static String RootFName = null;

    /**
     * Draw size divided by screen size, computed in SafeInit. onTouchEvent multiplies the clamped
     * touch coordinates by these factors.
     */
    private static float s_opt_TP_ScaleX;
    private static float s_opt_TP_ScaleY;
    /**
     * Becomes 1 when a remapped key with code 7 or higher arrives, and 0 again when a second
     * finger touches down. It is sent to native code each frame through HasController.
     */
    private static int has_controller = 0;
    public static int continueFlag = 0;

    /**
     * Cache for IsJpBuild: -1 means not yet computed, otherwise 0 or 1.
     */
    private static int _sIsJpBuild = -1;
    public static boolean m_isPadMode = false;
    public static final String TAG = "foxJniLib";

    private static int _dbgTest = 0;

    static {
        // Runs once when the class is initialised, so the native library is present before any
        // native method below can be called.
        System.loadLibrary("fox");
    }
    /**
     * True only for the two exact MODEL/DEVICE pairs. If either build string is null, the result
     * is false.
     */
    public static boolean IsFujisModel()
    {
        String model  = android.os.Build.MODEL;
        String device = android.os.Build.DEVICE;
        if (null != model && null != device)
        {
            if ((model.equals("F-10D") && device.equals("F-10D"))
                    ||
                    (model.equals("ISW13F") && device.equals("FJI13"))
                    )
                return true;
        }
        return false;
    }
    /**
     * True when the model name starts with "SHIELD". Otherwise the result comes from the debug
     * preference "dbgshield" in the activity's private preferences, where a value of 1 forces
     * true.
     */
    public static boolean IsShieldDevice(){
        String model  = android.os.Build.MODEL;
        if (null != model){
            if (model.startsWith("SHIELD")){
                return true;
            }
        }

        SharedPreferences prefs = FoxActivity_Core.GetInstance().getPreferences(Context.MODE_PRIVATE);
        if (prefs.getInt("dbgshield", 0) == 1)
        {
            return true;
        }
        return false;
    }

    public static boolean IsJpBuild()
    {
        // Computed once and then cached. If PackageName is still null on the first call, 0 is
        // cached and the result stays false for the rest of the process.
        if (_sIsJpBuild < 0)
        {
            String packageName = FoxActivity_Core.PackageName;
            if (null != packageName && packageName.startsWith("jp."))
                _sIsJpBuild = 1;
            else
                _sIsJpBuild = 0;
        }

        return _sIsJpBuild == 1;
    }
    private static native void SetGamePath(int pathType, String rootPath, int rootPathLen);
    /**
     * Path type 0xFF is only stored on the Java side, as an absolute path when the file exists and
     * unchanged otherwise, for the game thread to send later. Every other type goes straight to
     * native code with a length argument of 0.
     */
    public static void SetRootPath(Context context, int pathType, String rootPath)
    {
        if (pathType == 0xFF)
        {
            File rootFile = new File(rootPath);
            if (rootFile.exists())
            {
                rootPath = rootFile.getAbsolutePath();
            }
            foxJniLib.RootFName = rootPath;
            if (null != rootPath)
            {
                Log.i(TAG, "RootFD:" + rootPath);
            }
        }
        else
        {
            SetGamePath(pathType, rootPath, 0);
        }
    }

    public static native void FileProcess();
    public static native int GetTweetClearRings();

    /**
     * A non-static inner class, so each instance needs an enclosing object. That is why
     * GetLPKFileInfo creates it through sFoxJniLib.new.
     */
    public class LPK_FileInfo
    {
        public int offset;
        public int length;
    }
    public static native long coreGetLPKFileInfo(String fullPathName);
    /**
     * The native call returns both values packed into one long: the high 32 bits are the offset
     * and the low 32 bits the length. For example, 0x0000001000000200 gives offset 16 and length
     * 512. A length above Integer.MAX_VALUE would come out negative after the int cast.
     */
    public static LPK_FileInfo GetLPKFileInfo(String fullPathName)
    {
        Log.d(TAG, "GetLPKFileInfo: " + fullPathName);
        LPK_FileInfo out = sFoxJniLib.new LPK_FileInfo();
        long packed = coreGetLPKFileInfo(fullPathName);
        out.offset = (int)(packed >> 32);
        out.length = (int)(packed);
        return out;
    }


    /**
     * Bit positions inside gmPadValue. Together these sixteen constants cover bits 0 to 15, each
     * exactly once.
     */
    public static final int KEYCODE_BUTTON_L1_SHIFT = 8;
    public static final int KEYCODE_BUTTON_L2_SHIFT = 9;
    public static final int KEYCODE_BUTTON_L3_SHIFT = 10;
    public static final int KEYCODE_BUTTON_R1_SHIFT = 11;
    public static final int KEYCODE_BUTTON_R2_SHIFT = 12;
    public static final int KEYCODE_BUTTON_R3_SHIFT = 13;
    public static final int KEY_L_UP_SHIFT = 0;
    public static final int KEY_L_DOWN_SHIFT = 1;
    public static final int KEY_L_LEFT_SHIFT = 2;
    public static final int KEY_L_RIGHT_SHIFT = 3;
    public static final int KEY_R_UP_SHIFT = 4;
    public static final int KEY_R_DOWN_SHIFT = 5;
    public static final int KEY_R_LEFT_SHIFT = 6;
    public static final int KEY_R_RIGHT_SHIFT = 7;
    public static final int KEY_SELECT_SHIFT = 14;
    public static final int KEY_START_SHIFT = 15;

    /**
     * One touch slot. GetData packs sta into bits 30 and up, posX into bits 15 to 29 and posY into
     * bits 0 to 14. For example, sta 1, posX 100 and posY 200 give 1073741824 + 3276800 + 200 =
     * 1077018824. Coordinates above 32767 would spill into the neighbouring field.
     */
    private final class _TPPointInfo
    {
        int sta = 0;
        int PointerId = -1;
        int posX, posY;

        public int GetData()
        {
            return (sta << 30) | (posX << 15) | posY;
        }
    };
    /**
     * Four touch slots. The array entries stay null until SafeInit creates them, so touch handling
     * and gameProcess must only run after SafeInit.
     */
    private static final int _TPArray_Cnt = 4;
    private static _TPPointInfo[] tpArray = new _TPPointInfo[_TPArray_Cnt];
    /**
     * Bitmask of held pad buttons, indexed by the *_SHIFT constants. onKeyEvnet writes it and
     * gameProcess sends it each frame.
     */
    private static int gmPadValue = 0;


    /**
     * Linear search over the four slots. Returns the slot index holding this pointer id, or -1 if
     * none does.
     */
    private static int _findTPPointId(int pointerId)
    {
        for (int i = 0; i < _TPArray_Cnt; i++)
        {
            if (tpArray[i].PointerId == pointerId)
            {
                return i;
            }
        }
        return -1;
    }
    /**
     * First updates which slot belongs to which pointer according to the action, then recomputes
     * the position of every pointer that holds a slot. It always returns true and always leaves
     * pad mode off.
     */
    public static boolean onTouchEvent(MotionEvent event)
    {
        int pointerCount, action, actionMasked, pointerId;
        float destx, desty;
        pointerCount = event.getPointerCount();
        action = event.getAction();
        actionMasked = event.getActionMasked();
        pointerId = event.getPointerId(event.getActionIndex());
        // An extra finger takes the first free slot (PointerId < 0). When all four slots are busy,
        // the finger is not tracked and its coordinates are skipped in the loop below.
        if (actionMasked == MotionEvent.ACTION_POINTER_DOWN)
        {
            if (_TPArray_Cnt == pointerCount)
            {
                _dbgTest = 1;
            }
            for (int i = 0; i < _TPArray_Cnt; i++)
            {
                if (tpArray[i].PointerId < 0)
                {
                    tpArray[i].PointerId = pointerId;
                    tpArray[i].sta = 1;
                    tpArray[i].posX = 0;
                    tpArray[i].posY = 0;
                    break;
                }
            }
            has_controller = 0;
        }
        else if (actionMasked == MotionEvent.ACTION_POINTER_UP)
        {
            // Frees only the lifted pointer's slot, so the other fingers keep their slots and
            // positions.
            int slot = _findTPPointId(pointerId);
            if (slot >= 0)
            {
                tpArray[slot].sta = 0;
                tpArray[slot].PointerId = -1;
            }
        }
        else if (action == MotionEvent.ACTION_DOWN)
        {
            // The first finger always takes slot 0. Its old position is not cleared here but is
            // overwritten by the coordinate loop in the same call.
            tpArray[0].sta = 1;
            tpArray[0].PointerId = pointerId;
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            // No finger remains after UP or CANCEL, so every slot is reset to free with position
            // 0,0.
            for (int i = 0; i < _TPArray_Cnt; i++)
            {
                tpArray[i].sta = 0;
                tpArray[i].PointerId = -1;
                tpArray[i].posX = 0;
                tpArray[i].posY = 0;
            }
        }
        // Half the difference between the display and draw sizes is the width of each letterbox
        // bar. For example, a display width of 1920 and a draw width of 1600 give bars of 160.
        // That offset is subtracted so a touch is measured from the drawn area's corner.
        float barWidth = (FoxActivity_Core.DisplayWidth-FoxActivity_Core.DrawWidth)/2;
        float barHeight = (FoxActivity_Core.DisplayHeight-FoxActivity_Core.DrawHeight)/2;
        for (int i = 0; i < pointerCount; i++)
        {
            pointerId = event.getPointerId(i);
            int slot = _findTPPointId(pointerId);
            if (slot < 0){
                continue;
            }
            destx = event.getX(i) - barWidth;
            desty = event.getY(i) - barHeight;

            // Touches on the bars are clamped to the nearest edge of the drawn area, that is, to
            // the range 0 to DrawWidth or 0 to DrawHeight.
            destx = Math.max(Math.min(destx, FoxActivity_Core.DrawWidth), 0f);
            desty = Math.max(Math.min(desty, FoxActivity_Core.DrawHeight), 0f);
            // With bars only above and below, both axes use ScaleX. With bars only at the sides,
            // both use ScaleY, which keeps the scaling uniform. Otherwise each axis uses its own
            // factor. For example, ScaleX 2 turns destx 100 into posX 200. The short cast wraps
            // any result above 32767 to a negative value.
            if (barHeight != 0f && barWidth == 0f){
                tpArray[slot].posX = (short)(destx*s_opt_TP_ScaleX);
                tpArray[slot].posY = (short)(desty*s_opt_TP_ScaleX);
            }else if (barWidth != 0f && barHeight == 0f){
                tpArray[slot].posX = (short)(destx*s_opt_TP_ScaleY);
                tpArray[slot].posY = (short)(desty*s_opt_TP_ScaleY);
            }else{
                tpArray[slot].posX = (short)(destx*s_opt_TP_ScaleX);
                tpArray[slot].posY = (short)(desty*s_opt_TP_ScaleY);
            }
        }
        // Any touch switches input back to touch mode, so the next gameProcess sends -3 instead of
        // -2.
        foxJniLib.m_isPadMode = false;
        return true;
    }

    public static boolean isPadButtonA(int keyCode)
    {
        // Digit key 1 counts as button A, matching keyboards without gamepad buttons.
        return keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_1;
    }

    public static boolean isPadButtonB(int keyCode)
    {
        // Digit key 2 counts as button B.
        return keyCode == KeyEvent.KEYCODE_BUTTON_B|| keyCode == KeyEvent.KEYCODE_2
                ;
    }

    public static boolean isPadConfirmButton(int keyCode)
    {
        // Enter, Start or anything accepted as button A counts as confirm.
        return keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_BUTTON_START
                || isPadButtonA(keyCode)
                ;
    }
    public static boolean isPadCancelButton(int keyCode)
    {
        // Back, Select, Escape or anything accepted as button B counts as cancel.
        return keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT
                || keyCode == KeyEvent.KEYCODE_ESCAPE
                || isPadButtonB(keyCode)
                ;
    }

    /**
     * Listener that sees every remapped key before it reaches gmPadValue. Returning true consumes
     * the event.
     */
    public interface foxEventHandler
    {
        public boolean OnKeyEvent(int action, int keyShift);
    };
    static Vector<foxEventHandler> s_FoxEvtHanderList = new Vector<foxEventHandler>();
    /**
     * Duplicates are ignored, since contains compares by equals, so each handler is called at most
     * once per event.
     */
    public static void RegistfoxEventHandler(foxEventHandler hdl)
    {
        if (!s_FoxEvtHanderList.contains(hdl)) {
            s_FoxEvtHanderList.add(hdl);
        }
    }
    public static void RemovefoxEventHandler(foxEventHandler hdl)
    {
        s_FoxEvtHanderList.remove(hdl);
    }

    /**
     * A flat list of pairs: each even index holds an Android key code and the next odd index holds
     * its bit shift. Several keys share a bit; for example, DPAD_UP, W and nothing else drive
     * L_UP, while BUTTON_A, K and digit 1 all drive R_DOWN.
     */
    private static final int[] s_remapKey   = new int[]
    {
        KeyEvent.KEYCODE_DPAD_UP,          KEY_L_UP_SHIFT,
        KeyEvent.KEYCODE_DPAD_DOWN,        KEY_L_DOWN_SHIFT,
        KeyEvent.KEYCODE_DPAD_LEFT,        KEY_L_LEFT_SHIFT,
        KeyEvent.KEYCODE_DPAD_RIGHT,       KEY_L_RIGHT_SHIFT,
        KeyEvent.KEYCODE_ENTER,            KEY_START_SHIFT,
        KeyEvent.KEYCODE_BACK,             KEY_SELECT_SHIFT,
        KeyEvent.KEYCODE_ESCAPE,           KEY_SELECT_SHIFT,

        KeyEvent.KEYCODE_W,                KEY_L_UP_SHIFT,
        KeyEvent.KEYCODE_A,                KEY_L_LEFT_SHIFT,
        KeyEvent.KEYCODE_D,                KEY_L_RIGHT_SHIFT,
        KeyEvent.KEYCODE_S,                KEY_L_DOWN_SHIFT,
        KeyEvent.KEYCODE_I,                KEY_R_UP_SHIFT,
        KeyEvent.KEYCODE_J,                KEY_R_LEFT_SHIFT,
        KeyEvent.KEYCODE_L,                KEY_R_RIGHT_SHIFT,
        KeyEvent.KEYCODE_K,                KEY_R_DOWN_SHIFT,
        KeyEvent.KEYCODE_4,                KEY_R_UP_SHIFT,
        KeyEvent.KEYCODE_3,                KEY_R_LEFT_SHIFT,
        KeyEvent.KEYCODE_2,                KEY_R_RIGHT_SHIFT,
        KeyEvent.KEYCODE_1,                KEY_R_DOWN_SHIFT,
        KeyEvent.KEYCODE_5,                KEYCODE_BUTTON_L1_SHIFT,
        KeyEvent.KEYCODE_6,                KEYCODE_BUTTON_L2_SHIFT,
        KeyEvent.KEYCODE_9,                KEYCODE_BUTTON_L3_SHIFT,
        KeyEvent.KEYCODE_7,                KEYCODE_BUTTON_R1_SHIFT,
        KeyEvent.KEYCODE_8,                KEYCODE_BUTTON_R2_SHIFT,
        KeyEvent.KEYCODE_0,                KEYCODE_BUTTON_R3_SHIFT,

        //还有一些其它的KEYCODE的定义，用于游戏手柄
        KeyEvent.KEYCODE_BUTTON_A,         KEY_R_DOWN_SHIFT,
        KeyEvent.KEYCODE_BUTTON_B,         KEY_R_RIGHT_SHIFT,
        KeyEvent.KEYCODE_BUTTON_X,         KEY_R_LEFT_SHIFT,
        KeyEvent.KEYCODE_BUTTON_Y,         KEY_R_UP_SHIFT,
        KeyEvent.KEYCODE_BUTTON_START,     KEY_START_SHIFT,
        KeyEvent.KEYCODE_BUTTON_SELECT,    KEY_SELECT_SHIFT,
        KeyEvent.KEYCODE_BUTTON_L1,        KEYCODE_BUTTON_L1_SHIFT,
        KeyEvent.KEYCODE_BUTTON_L2,        KEYCODE_BUTTON_L2_SHIFT,
        KeyEvent.KEYCODE_BUTTON_THUMBL,    KEYCODE_BUTTON_L3_SHIFT,
        KeyEvent.KEYCODE_BUTTON_R1,        KEYCODE_BUTTON_R1_SHIFT,
        KeyEvent.KEYCODE_BUTTON_R2,        KEYCODE_BUTTON_R2_SHIFT,
        KeyEvent.KEYCODE_BUTTON_THUMBR,    KEYCODE_BUTTON_R3_SHIFT,

        KeyEvent.KEYCODE_BUTTON_4,         KEY_R_DOWN_SHIFT,
        KeyEvent.KEYCODE_BUTTON_3,         KEY_R_RIGHT_SHIFT,
        KeyEvent.KEYCODE_BUTTON_1,         KEY_R_LEFT_SHIFT,
        KeyEvent.KEYCODE_BUTTON_2,         KEY_R_UP_SHIFT,
        KeyEvent.KEYCODE_BUTTON_7,         KEYCODE_BUTTON_L1_SHIFT,
        KeyEvent.KEYCODE_BUTTON_8,         KEYCODE_BUTTON_R1_SHIFT
    };
    /**
     * Looks up the first matching pair in s_remapKey. Handlers are offered (action, shift) in
     * registration order, and the first one that returns true ends processing, leaving gmPadValue
     * untouched. A consumed release therefore leaves its bit set.
     */
    public static boolean onKeyEvnet(int keyCode, int action)
    {
        int destKeyNumber = -1;
        for (int i = 0; i < s_remapKey.length / 2; i++)
        {
            if (s_remapKey[i * 2] == keyCode)
            {
                destKeyNumber = s_remapKey[i * 2 + 1];
                //
                //键码不小于7时切换到手柄模式
                //
                if (keyCode >= 7)
                {
                    has_controller = 1;
                    m_isPadMode = true;
                }
                break;
            }
        }

        //
        //位图按键压缩成整型按键
        //
        if (destKeyNumber >= 0)
        {
            //
            //消费类别回调
            //
            if (!s_FoxEvtHanderList.isEmpty())
            {
                for (foxEventHandler handler: s_FoxEvtHanderList)
                {
                    if (handler.OnKeyEvent(action, destKeyNumber))
                    {
                        return true;
                    }
                }
            }
            //
            // 按键消费在native端，游戏循环中把按键返回到native端
            //
            if (action == KeyEvent.ACTION_DOWN)
            {
                // ACTION_DOWN sets the bit and any other action clears it. For example, pressing
                // DPAD_LEFT ORs in 1 << 2 = 4, and releasing it masks that 4 out again.
                gmPadValue |= (1 << destKeyNumber);
            }
            else
            {
                gmPadValue &= (~(1 << destKeyNumber));
            }
            return true;
        }

        // Unmapped keys with codes above KEYCODE_MEDIA_FAST_FORWARD are swallowed. Lower unmapped
        // codes, such as the volume keys, return false so the system can handle them.
        if (keyCode > KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
        {
            return true;
        }
        return false;
    }

    public native static void SetSensorData(int rotation, float x, float y, float z);

    public native static void SetLanguageId(int langId);

    /**
     * The order here matters. The touch slots must exist before any touch event, and foxact must
     * be set before the game thread starts because that thread reads its files directory. A second
     * call would fail, since a Thread can only be started once.
     */
    public static void SafeInit(FoxActivity_Core activityCore)
    {
        tpArray[0] = foxJniLib.sFoxJniLib.new _TPPointInfo();
        tpArray[1] = foxJniLib.sFoxJniLib.new _TPPointInfo();
        tpArray[2] = foxJniLib.sFoxJniLib.new _TPPointInfo();
        tpArray[3] = foxJniLib.sFoxJniLib.new _TPPointInfo();

        // Both scale factors depend on the draw and screen sizes in FoxActivity_Core, so those
        // sizes must already be known when this runs.
        s_opt_TP_ScaleX = ((float)FoxActivity_Core.DrawWidth) / FoxActivity_Core.ScreenWidth;
        s_opt_TP_ScaleY = ((float)FoxActivity_Core.DrawHeight) / FoxActivity_Core.ScreenHeight;

        // ResLoc is sent as path type 0, so it must be assigned before this call.
        SetGamePath(0, ResLoc, 0);
        SetLanguage();
        sFoxJniLib.foxact = activityCore;
        m_GameThread.start();
        //
        //等待游戏引擎处理初时化
        //
        synchronized (sFoxJniLib)
        {
            // Blocks the caller until SetGameInited runs on the game thread. The loop re-checks
            // the flag to survive spurious wakeups.
            while (!sFoxJniLib.m_GameInited)
            {
                if (!foxJniLib.sFoxJniLib.onSyncWait())
                {
                    // wait clears the interrupt status when it throws, so the status is set again
                    // here to preserve it for callers.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Wakes every waiter on the singleton's monitor, but only while the game thread is in the
     * WAITING state, for example while it is paused inside onSyncWait. The woken loop then
     * re-reads the pause and exit flags itself.
     */
    public static void safeStartGameThread() {
        Log.e(TAG, "current state game thread is : " + m_GameThread.getState());
        if (null != m_GameThread
                && Thread.State.RUNNABLE != m_GameThread.getState()
                && Thread.State.WAITING == m_GameThread.getState()
            )
        {
            synchronized (sFoxJniLib) {
                try
                {
                    sFoxJniLib.notifyAll();
                } catch (IllegalMonitorStateException e)
                {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Sets the pause request and wakes the loop, without waiting for the loop to act on it.
     */
    public static void RequestPause()
    {
        synchronized (sFoxJniLib)
        {
            sFoxJniLib.setRequestPause(true);
            sFoxJniLib.onSyncNotifyAll();
        }
    }

    public static void SafePause()
    {
        // While an interstitial ad is showing, with ads enabled, pause requests are ignored. A
        // repeated request while one is already pending is also ignored.
        if (Android_Utils.NO_ADS == false)
        {
            if (F2FAndroidJNI.isInterstitialDisplay()) return;
        }
        if (sFoxJniLib.isRequestPause()) return;
        // The request is set here, in the order of the calls; the thread only wakes the game.
        sFoxJniLib.setRequestPause(true);

        // The helper thread wakes the loop and then waits until it reports mPaused, exits, or draw
        // init is not yet done, so the calling thread is never blocked. The loop's notifyAll after
        // changing mPaused is what releases this wait.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (sFoxJniLib) {
                    Log.d(TAG, "run: SAFE PAUSE");
                    sFoxJniLib.onSyncNotifyAll();
                    while (sFoxJniLib.m_GameDrawInited && !sFoxJniLib.mExited && !sFoxJniLib.mPaused) {
                        if (!sFoxJniLib.onSyncWait()) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        }).start();

        Log.d(TAG, "SafePause: ");
    }

    public static void SafeResume()
    {
        Log.d(TAG, "SafeResume: ");
        // Mirror of SafePause: the request is cleared on the caller's thread, and the helper
        // thread waits until the loop has cleared mPaused.
        sFoxJniLib.setRequestPause(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (sFoxJniLib) {
                    Log.d(TAG, "run: SAFE RESUME");
                    sFoxJniLib.onSyncNotifyAll();
                    while (sFoxJniLib.m_GameDrawInited && !sFoxJniLib.mExited && sFoxJniLib.mPaused) {
                        if (!sFoxJniLib.onSyncWait()) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Unlike pause and resume, this blocks the calling thread until the loop has released native
     * resources and set mExited.
     */
    public static void SafeExit()
    {
        synchronized (sFoxJniLib)
        {
            sFoxJniLib.mShouldExit = true;
            // The loop calls notifyAll before it assigns mExited. This still works because the
            // waiting caller cannot re-acquire the monitor until the loop leaves its synchronized
            // block, and by then mExited is true.
            sFoxJniLib.onSyncNotifyAll();

            while (!sFoxJniLib.mExited)
            {
                if (!sFoxJniLib.onSyncWait())
                {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Holds a single pending sound name. A second PlaySE before the loop consumes it overwrites
     * the first.
     */
    private static String m_nativePlaySeName = null;
    /**
     * Set false while the loop decides on pause and exit inside its lock, and true just before a
     * frame runs. gameProcess returns at once while it is false.
     */
    private static boolean is_game_running = true;
    public static native int GameProcess();

    /**
     * The last value returned by the native GameProcess, starting at 1.
     */
    public static int stateGameProcess = 1;

    /**
     * Called on the game thread after native init. Setting the flag and notifying under the lock
     * releases SafeInit's wait.
     */
    private static void SetGameInited()
    {
        synchronized (sFoxJniLib)
        {
            //
            //初时化完成
            //
            sFoxJniLib.m_GameInited = true;
            sFoxJniLib.notify();
        }
    }

    /**
     * Releases the game thread's wait for draw init. The SafePause and SafeResume helpers also
     * only wait while this flag is true.
     */
    public static void SetGameDrawInited()
    {
        synchronized (foxJniLib.sFoxJniLib)
        {
            sFoxJniLib.m_GameDrawInited = true;
            sFoxJniLib.notify();
        }
    }

    private static void SetLanguage()
    {
        // Checks substrings of the default locale string in a fixed order, so the first match
        // wins, and falls back to 1. For example, "ja_JP" gives 0, "zh_CN" gives 7, "zh_TW" gives
        // 8 and "pt_BR" gives 1.
        String lang = Locale.getDefault().toString();
        int langId = 1;
        if (lang.contains("ja"))
        {
            langId = 0;
        }
        else if (lang.contains("en"))
        {
            langId = 1;
        }
        else if (lang.contains("fr"))
        {
            langId = 2;
        }
        else if (lang.contains("it"))
        {
            langId = 3;
        }
        else if (lang.contains("de"))
        {
            langId = 4;
        }
        else if (lang.contains("es"))
        {
            langId = 5;
        }
        else if (lang.contains("ko"))
        {
            langId = 6;
        }
        else if (lang.contains("zh"))
        {
            if (lang.contains("zh_CN"))
            {
                langId = 7;
            }
            else
            {
                langId = 8;
            }
        }
        SetLanguageId(langId);
    }

    /**
     * The name is only stored here. The game thread plays it on its next loop pass through
     * nativePlaySe, so the sound is started on that thread.
     */
    public static void PlaySE(String se)
    {
        synchronized (sFoxJniLib)
        {
            m_nativePlaySeName = se;
            sFoxJniLib.notify();
        }
    }

    /**
     * Runs once per frame. It sends a mode marker chosen by m_isPadMode, then the four packed
     * touch slots, the pad bitmask and the controller flag, updates audio, and finally runs the
     * native GameProcess.
     */
    public static void gameProcess()
    {
        if (!is_game_running) return;

        if (m_isPadMode)
        {
            SetPadData(-2);
        }
        else
        {
            SetPadData(-3);
        }

        SetTPData(tpArray[0].GetData(), tpArray[1].GetData(), tpArray[2].GetData(), tpArray[3].GetData());
        SetPadData(gmPadValue);
        HasController(has_controller);

        AudioHelper.getInstance().SndInnerUpdate();
        stateGameProcess = GameProcess();
        // _dbgTest is cleared after each frame, so a four-finger touch is visible for exactly one
        // GameProcess call.
        if (_dbgTest > 0)
        {
            _dbgTest = 0;
        }
    }
    public native static void init(int drawWidth, int drawHeight);
    public native static void Release();
    public native static void DrawFrame(int continueFlag);
    public native static void DrawEGLCreated();
    public native static int GetMarketTarget();
    public native static int GetBuildTarget();
    public static final int MarketTarget_Googleplay	= 0;
    public static final int MarketTarget_SamsungApp 	= 1;
    public static final int MarketTarget_AmazonApp	= 2;
    public static final int MarketTarget_Shield		= 3;
    public static final int MarketTarget_OUYA        	= 3;

    public native static int  IsExitBlock();
    public native static void HasController(int hasController);
    public native static void SetPadData(int padData);
    public native static void pauseEvent();
    public native static void resumeEvent();
    public native static void SetTPData(int touch0, int touch1, int touch2, int touch3);
    public native static void SetContinueFlag(int flag);
    public native static void nativePlaySe(String se);
    public native static boolean IsTegra3Version();
    public native static boolean IsLiteVersion();

    /**
     * Resource location passed to native code as path type 0 by SafeInit.
     */
    public static String ResLoc = null;

    /**
     * The singleton whose monitor guards every flag below and all wait/notify hand-offs in this
     * class.
     */
    public static final foxJniLib sFoxJniLib = new foxJniLib();
    private FoxActivity_Core foxact;
    /**
     * Set by SetGameInited. SafeInit waits on it.
     */
    private boolean m_GameInited = false;
    /**
     * Set by SetGameDrawInited. The game loop does not start until it is true.
     */
    private boolean m_GameDrawInited = false;
    /**
     * Requested exit, set by SafeExit.
     */
    private boolean mShouldExit = false;
    /**
     * Exit acknowledged by the loop after Release.
     */
    private boolean mExited = false;
    /**
     * Requested pause state. Only the loop copies it into mPaused, the state actually in effect.
     */
    private boolean mRequestPaused = false;
    private boolean mPaused = false;

    /**
     * Body of the game thread: it sets paths, runs native init and signals SafeInit, starts audio,
     * and spawns a "foxFile" thread for FileProcess. It then waits for draw init before entering
     * the frame loop.
     */
    private static Thread m_GameThread = new Thread(new Runnable() {
        public void run() {
            SetGamePath(255, foxJniLib.RootFName, 0);
            // The app's files directory is sent as path type 254 with a trailing slash. This read
            // of foxact relies on SafeInit setting it before starting this thread.
            SetGamePath(254, foxJniLib.sFoxJniLib.foxact.getFilesDir().getAbsolutePath() + "/", 0);
            // Sends -5 or -4 according to IsShieldDevice, before native init.
            foxJniLib.SetPadData(IsShieldDevice() ? -5 : -4);

            init(FoxActivity_Core.DrawWidth, FoxActivity_Core.DrawHeight);

            SetGameInited();
            AudioHelper.getInstance().Initialise();
            new Thread(new Runnable() {
                public void run() {
                    FileProcess();
                }
            }, "foxFile").start();

            synchronized (foxJniLib.sFoxJniLib)
            {
                while (!sFoxJniLib.m_GameDrawInited)
                {
                    if (!foxJniLib.sFoxJniLib.onSyncWait())
                    {
                        Thread.currentThread().interrupt();
                    }
                }
            } // 等待native侧初始化渲染器

            // Each pass holds the singleton's lock for its whole body, including the frame.
            // Callers of PlaySE, RequestPause or SafeExit therefore wait for the current frame to
            // end.
            while (true)
            {
                boolean shouldContinue = false;
                boolean shouldReturn = false;
                //同步处理结束状态，退出同步锁
                synchronized ( foxJniLib.sFoxJniLib )
                {
                    is_game_running = false;

                    //暂停状态有变化
                    if (sFoxJniLib.mPaused != sFoxJniLib.mRequestPaused)
                    {
                        // mPaused changes only here, so pauseEvent or resumeEvent and the audio
                        // lock calls run once per transition, not on every pass.
                        sFoxJniLib.mPaused = sFoxJniLib.mRequestPaused;
                        if(sFoxJniLib.mPaused)
                        {
                            pauseEvent(); //native 值记录
                            AudioHelper.getInstance().SysLockPaused();
                        }
                        else
                        {
                            resumeEvent();//native 值记录
                            AudioHelper.getInstance().SysLockResumed();
                        }
                        //同步，取得本同步块内的变量
                        sFoxJniLib.onSyncNotifyAll();
                    }

                    //退出状态有变化
                    if (sFoxJniLib.mExited != sFoxJniLib.mShouldExit)
                    {
                        //退出
                        Release();

                        // Release runs once, because after this mExited equals mShouldExit for as
                        // long as mShouldExit stays true.
                        sFoxJniLib.onSyncNotifyAll();

                        sFoxJniLib.mExited = sFoxJniLib.mShouldExit;
                    }

                    if (sFoxJniLib.mExited)
                    {
                        // 退出线程
                        shouldReturn = true;
                    }
                    else
                    {
                        if (m_nativePlaySeName != null)
                        {
                            nativePlaySe(m_nativePlaySeName);
                            m_nativePlaySeName = null;
                        }
                        // While paused, the thread waits and, once woken, returns to the top to
                        // re-check the flags. An interrupted wait instead falls through and runs
                        // one frame.
                        if (sFoxJniLib.mPaused)
                        {
                            // 如果处于暂停状态，则挂起线程，进入下一次循环
                            if (sFoxJniLib.onSyncWait())
                            {
                                shouldContinue = true;
                            }
                        }
                    }

                    if (!shouldContinue && !shouldReturn) {
                        is_game_running = true;
                        // A pending back gesture is delivered as a synthetic BACK key press before
                        // the frame and the matching release after it. The gesture flag is then
                        // cleared so it fires only once.
                        if (foxJniLib.sFoxJniLib.foxact.isBackGesture)
                        {
                            sFoxJniLib.foxact.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            isProcessingBackKey = true;
                        }
                        gameProcess();
                        if (isProcessingBackKey)
                        {
                            sFoxJniLib.foxact.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                            foxJniLib.sFoxJniLib.foxact.isBackGesture = false;
                            isProcessingBackKey = false;
                        }
                    }
                }
                if (shouldReturn) {
                    break;
                } else if (shouldContinue) {
                    continue;
                }
            }
        }
    }, "foxGame");

    /**
     * Only the game thread reads and writes this, between the synthetic BACK press and release.
     */
    static boolean isProcessingBackKey = false;

    /**
     * The caller must hold this object's monitor, because wait throws IllegalMonitorStateException
     * otherwise, and that exception is not caught here. Returns false when interrupted; the
     * interrupt status is cleared at that point.
     */
    public boolean onSyncWait()
    {
        try {
            Log.d(TAG, "onSyncWait " + Thread.currentThread().getName() + " is running");
            wait();
            Log.v(TAG, "onSyncWait succeed");
            Log.d(TAG, "onSyncWait " + Thread.currentThread().getName() + " is waken up");
            return true;
        } catch (InterruptedException e) {
            Log.e(TAG, "onSyncWait exception with " + e.getMessage());
            Log.d(TAG, "onSyncWait " + Thread.currentThread().getName() + " is waken up");
            return false;
        }
    }
    /**
     * Returns false instead of throwing when the caller does not hold this object's monitor.
     */
    public boolean onSyncNotifyAll()
    {
        try
        {
            Log.d(TAG, "onSyncNotifyAll " + Thread.currentThread().getName() + " is is running" );
            notifyAll();
            Log.v(TAG, "onSyncNotifyAll succeed");
            Log.d(TAG, "onSyncNotifyAll " + Thread.currentThread().getName() + " notifying" );
            return true;
        } catch (IllegalMonitorStateException e)
        {
            Log.e(TAG, "onSyncNotifyAll exception with " + e.getMessage());
            return false;
        }
    }

    /**
     * Written without the lock by SafePause and SafeResume, and read by the loop inside its lock.
     */
    public void setRequestPause(boolean isPause)
    {
        mRequestPaused = isPause;
    }

    public boolean isRequestPause()
    {
        return mRequestPaused;
    }
}
