/*
 * Base game activity that ties the Android lifecycle to the engine's helpers. onCreate registers
 * it with Android_Utils, makes the billing manager and starts tracking the last resumed activity;
 * the later lifecycle methods forward to the ads and billing managers only if those exist.
 * Managers are made lazily by their getters, the ads and billing ones through a public static
 * create() on a class looked up by name, so a failed lookup leaves null. initActivity has to run
 * before setGlView, getAgeMgr or getAdsMgr, since they use the main layout it builds. Permission
 * and activity-result requests go through one-shot launchers registered on the activity result
 * registry.
 */
package com.calvotor.f2fextension;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.calvotor.f2fextension.ads.Android_Ads;
import com.calvotor.f2fextension.ads.Android_GridAds;
import com.calvotor.f2fextension.google.Android_GGPlay;
import com.calvotor.f2fextension.utils.CallableX;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base activity of the game: owns the main layout and the GL view, creates and holds the age, ads,
 * in-app purchase and Google Play managers, and registers itself in Android_Utils.
 */
public class Android_F2F extends AppCompatActivity {
    public static final String TAG = "Android_F2F";

    /** Ads manager of the build's flavour (IronSource), made through its static create(). */
    public static final String ADS_MANAGER_CLASS = "com.calvotor.f2fextension.ads.ironsource.Android_IS_Ads";
    /** In-app purchase manager (Google Play Billing), made through its static create(). */
    public static final String IAB_MANAGER_CLASS = "com.calvotor.f2fextension.google.Android_IAB_Google";

    public static boolean USE_NEW_GG_PLAY_API = false;

    /**
     * Last resumed activity, shared by every instance; it is weak so a finished activity can be
     * collected, and get() then returns null, as it does before any onCreate.
     */
    private static WeakReference<Activity> mTopActivity = new WeakReference<>(null);
    /**
     * Set once per process, so the lifecycle callbacks are added to the Application only once even
     * when this activity is re-created.
     */
    private static boolean mTrackActivities = false;
    /**
     * Gives each one-shot result request its own registry key, e.g. f2f_request_1, then
     * f2f_request_2; it is static, so keys don't repeat across instances in the process.
     */
    private static final AtomicInteger mRequestKey = new AtomicInteger();

    private RelativeLayout mMainLayout = null;
    private GLSurfaceView mGLView = null;
    private Android_Age mAgeMgr = null;
    private Android_Ads mAdsMgr = null;
    private Android_IAB mIABMgr = null;
    private Android_GGPlay mGGPlay = null;

    ///////////////////////////////////////////////////
    //////            Activity life cycle         //////
    ///////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Android_Utils.setActivity(this);
        // The billing client is made here; the engine connects it (Android_IAB.onConnectBillingClient).
        getIABMgr().onInit(this, null);
        // Set here as well as in the resume callback, so getTopActivity is not null between
        // onCreate and this activity's first onResume.
        mTopActivity = new WeakReference<Activity>(this);
        if (!mTrackActivities) {
            mTrackActivities = true;
            // These callbacks live as long as the Application and only onActivityResumed acts, so
            // getTopActivity follows whichever activity, of any class, was resumed last.
            getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle state) {}
                public void onActivityStarted(Activity activity) {}
                public void onActivityResumed(Activity activity) {
                    mTopActivity = new WeakReference<>(activity);
                }
                public void onActivityPaused(Activity activity) {}
                public void onActivityStopped(Activity activity) {}
                public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
                public void onActivityDestroyed(Activity activity) {}
            });
        }
        // From Android 13 the back gesture comes through the back-invoked callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> onBackGesture());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Display cutouts are reported from Android 9 (API 28). The root insets are null until the
        // view is attached, which is why they are read here, and a null result is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
            if (insets != null)
                Android_Utils.setDisplayCutout(insets.getDisplayCutout());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ads manager exists only once getAdsMgr has been called, so each lifecycle forward
        // checks for null rather than making it.
        if (mAdsMgr != null)
            mAdsMgr.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network state is sampled once now, then the timer samples it again on its ticks,
        // about every three seconds for ten seconds.
        Android_NetworkStatus.getInstance(this).checkThreadNetworkConnection();
        Android_NetworkStatus.ActivateTimer();
        if (mAdsMgr != null)
            mAdsMgr.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdsMgr != null)
            mAdsMgr.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAdsMgr != null)
            mAdsMgr.onStop(this);
        // Leaving the game: the engine's reminder texts and times are saved, and the reminders
        // start again from the first one, once the engine has given its texts.
        Android_Notification notify = Android_Notification.getNotifyMgr();
        notify.setAppName(Android_Utils.getAppName());
        notify.setNotifyResourceToSave(this);
        notify.ResetNotify(this);
        // setAlarm reads the saved times, which setNotifyResourceToSave writes only once the
        // engine is initialised, so until then no alarm is set.
        if (F2FAndroidJNI.isInitParam())
            notify.setAlarm(this);
    }

    @Override
    public void onDestroy() {
        // Managers are released before super.onDestroy; one that was never made is skipped.
        if (mAdsMgr != null)
            mAdsMgr.onDestroy();
        if (mIABMgr != null)
            mIABMgr.onFinish();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results also go to the billing manager, which may be waiting for a purchase flow it
        // started.
        if (mIABMgr != null)
            mIABMgr.onActivityResult(requestCode, resultCode, data);
    }

    /** Builds the main layout that the GL view, banners and popups go in. */
    public void initActivity() {
        // Guarded so a second call keeps the existing layout and its children instead of replacing
        // the content view.
        if (mMainLayout == null) {
            mMainLayout = new RelativeLayout(this);
            setContentView(mMainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public RelativeLayout getMainLayout() {
        return mMainLayout;
    }

    public void setGlView(GLSurfaceView glView) {
        // An earlier GL view is removed first. The new one goes at index 0, so it draws behind the
        // banners and popups added later. This needs initActivity to have run, or mMainLayout is
        // null.
        if (mGLView != null)
            mMainLayout.removeView(mGLView);
        mGLView = glView;
        mMainLayout.addView(glView, 0);
    }

    public GLSurfaceView getGLView() {
        return mGLView;
    }

    /** The top-most activity, parent of the dialogs. */
    public static Activity getTopActivity() {
        return mTopActivity.get();
    }

    /** The letterboxed game area; the game sets the size. */
    public void SetFixSizeLayout(ViewGroup layout) {
        layout.requestLayout();
    }

    ///////////////////////////////////////////////////
    //////        Settings the game gives        //////
    ///////////////////////////////////////////////////
    public String GetAdsID(ADS_ID id) {
        // Defaults for a game subclass to override: no ad id, and test ads off.
        return "";
    }

    public boolean GetAdsTest() {
        return false;
    }

    public ViewGroup.LayoutParams GetBannerLayoutParams(int bannerPos) {
        // Banners keep their natural size unless the game overrides this.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Layout resource of a banner; -1 when the game has none. */
    public int GetBannerLayout(int bannerPos) {
        return -1;
    }

    public int GetOuterViewBannerLayout(int bannerPos) {
        return -1;
    }

    public int GetNativeAdsLayout(int advertiseNativeId) {
        return -1;
    }

    /** PopJam falls back to its default layouts when these are below 0. */
    public int getPopJamMainLayout() {
        return -1;
    }

    public int getPopJamButtonLayout() {
        return -1;
    }

    ///////////////////////////////////////////////////
    //////                Managers               //////
    ///////////////////////////////////////////////////
    public Android_Age getAgeMgr() {
        if (mAgeMgr == null) {
            // Made on first use with whatever mMainLayout holds at that moment, so calling this
            // before initActivity gives the manager a null layout.
            mAgeMgr = new Android_F2F_Age();
            mAgeMgr.setLayout(mMainLayout);
        }
        return mAgeMgr;
    }

    public Android_Ads getAdsMgr() {
        if (mAdsMgr == null) {
            // The class is resolved at run time. If create fails, null is kept and the next call
            // tries again.
            mAdsMgr = (Android_Ads) create(ADS_MANAGER_CLASS);
            if (mAdsMgr != null)
                mAdsMgr.setLayout(mMainLayout);
        }
        return mAdsMgr;
    }

    public boolean isAdsValid() {
        // NO_ADS is checked first, so with ads switched off the manager is never made. Otherwise
        // the getter call makes it as a side effect.
        return !Android_Utils.NO_ADS && getAdsMgr() != null;
    }

    public Android_IAB getIABMgr() {
        if (mIABMgr == null) {
            mIABMgr = (Android_IAB) create(IAB_MANAGER_CLASS);
            // As with the ads manager, a failed create leaves null and is retried on the next
            // call. onCreate calls this, so a missing billing class is logged at start-up.
            if (mIABMgr == null)
                Log.e(TAG, "ERROR : getIABMgr: no billing manager");
        }
        return mIABMgr;
    }

    public Android_GGPlay getGGPlay() {
        if (mGGPlay == null)
            mGGPlay = new Android_GGPlay(this);
        return mGGPlay;
    }

    private static Object create(String className) {
        try {
            // getMethod finds only a public create() with no parameters, and invoke with a null
            // target works because it is static. A missing class, a missing method or an exception
            // thrown inside create() is logged and gives null.
            Method method = Class.forName(className).getMethod("create");
            return method.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "ERROR : create " + className + ": " + e);
        }
        return null;
    }

    ///////////////////////////////////////////////////
    //////         Back key and gesture          //////
    ///////////////////////////////////////////////////
    /** The game turns the gesture into a back key. */
    public void onBackGesture() {
        Log.d(TAG, "onBackGesture");
    }

    /** True when the back key was used by a dialog, the age screens or the promo grid. */
    public boolean onHandleBackKey() {
        // Checked in order: an open or focused dialog, then the age screens (only if their manager
        // was made), then the promo grid. The first that takes the key ends the search, and false
        // leaves the back key to the game.
        if (Android_Utils.onDialogBackkey() || Android_Utils.isDialogFocus())
            return true;
        if (mAgeMgr != null && (mAgeMgr.isFocus() || mAgeMgr.onBackKey()))
            return true;
        // The grid handles the key itself, which counts as used.
        if (Android_GridAds.isGridShown()) {
            Android_GridAds.onBackKey();
            return true;
        }
        return false;
    }

    ///////////////////////////////////////////////////
    //////      Consent, Google Play, promo      //////
    ///////////////////////////////////////////////////
    /** The legal and age states reported by the engine; ads start once all are complete. */
    public void stateGDPRCallBack(int message, int state) {
        // Every state is passed to the age manager first, so when the message completes all states
        // its consent and region calls run before the ads init below. E.g. with Android_F2F_Age,
        // message 8 does both, and any other message changes nothing.
        getAgeMgr().legalCallBackState(message, state);
        if (getAgeMgr().isCompleteALlState(message, state) && isAdsValid())
            getAdsMgr().init();
    }

    public boolean isSignedIn() {
        return getGGPlay().isSignedIn();
    }

    /** type 0 signs in to Google Play Games. */
    public void onHandleGGPLay(int type, boolean toShow) {
        // Only type 0 with toShow true does anything; other types, and type 0 with false, are
        // ignored.
        if (type == 0 && toShow)
            getGGPlay().signIn();
    }

    public void onGooglePlayConnected(boolean success) {
        Log.d(TAG, "onGooglePlayConnected " + success);
    }

    /** 1 while the cross-promotion grid is open: the game view stops drawing until it closes. */
    public void gridXpromoteState(int state) {
        // Drawing only on request frees the GL thread while the grid covers the game; any other
        // state, e.g. 0, brings back continuous drawing. Nothing happens if no GL view is set.
        if (mGLView != null)
            mGLView.setRenderMode(state == 1 ? GLSurfaceView.RENDERMODE_WHEN_DIRTY : GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    ///////////////////////////////////////////////////
    //////       Bluetooth and permissions       //////
    ///////////////////////////////////////////////////
    public boolean checkBluetoothScanPermission() {
        // The Bluetooth scan, connect and advertise runtime permissions exist from Android 12 (API
        // 31), so each check counts as granted on earlier versions.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || hasPermission(Manifest.permission.BLUETOOTH_SCAN);
    }

    public boolean checkBluetoothConnectPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || hasPermission(Manifest.permission.BLUETOOTH_CONNECT);
    }

    public boolean checkBluetoothAdvertisePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || hasPermission(Manifest.permission.BLUETOOTH_ADVERTISE);
    }

    public void requestBluetoohConnectPermission(CallableX granted, CallableX denied) {
        // Shows the system permission prompt; exactly one of granted and denied runs, once, with
        // the answer.
        requestPermission(Manifest.permission.BLUETOOTH_CONNECT, granted, denied);
    }

    public void requestBluethoothScanPermission(CallableX granted, CallableX denied) {
        requestPermission(Manifest.permission.BLUETOOTH_SCAN, granted, denied);
    }

    public void requestBluetoothAdvertisePermission(CallableX granted, CallableX denied) {
        requestPermission(Manifest.permission.BLUETOOTH_ADVERTISE, granted, denied);
    }

    public void requestEnableBluetooth(ActivityResultCallback<ActivityResult> callback) {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), callback);
    }

    public void requestBluetoothDiscoverable(ActivityResultCallback<ActivityResult> callback) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Asks for 300 seconds of discoverability.
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        startActivityForResult(intent, callback);
    }

    /**
     * An overload taking a callback instead of a request code, routed through launch so it can be
     * called at any time.
     */
    public void startActivityForResult(Intent intent, ActivityResultCallback<ActivityResult> callback) {
        launch(new ActivityResultContracts.StartActivityForResult(), intent, callback);
    }

    private boolean hasPermission(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String permission, CallableX granted, CallableX denied) {
        // Both callbacks must be non-null, because whichever matches the answer is called without
        // a check.
        launch(new ActivityResultContracts.RequestPermission(), permission, isGranted -> {
            if (isGranted)
                granted.call();
            else
                denied.call();
        });
    }

    /** A request made at any time: its launcher is registered for this one call only. */
    private <I, O> void launch(ActivityResultContract<I, O> contract, I input, ActivityResultCallback<O> callback) {
        // A one-element array lets the result lambda reach a launcher that does not exist yet when
        // the lambda is written. It is filled before launch, so it is set by the time a result
        // arrives.
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        // Registered without a lifecycle owner, so this works after onStart; such a registration
        // must be removed by hand, which the callback does before passing on the result. A fresh
        // key each time, e.g. f2f_request_3, keeps requests that are in flight apart.
        ActivityResultLauncher<I> request = getActivityResultRegistry().register("f2f_request_" + mRequestKey.incrementAndGet(), contract, result -> {
            launcher[0].unregister();
            callback.onActivityResult(result);
        });
        launcher[0] = request;
        request.launch(input);
    }
}
