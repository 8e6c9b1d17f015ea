/*
 * Hosts a native game inside an Android activity. onCreate builds the root layout, sizes a
 * GLSurfaceView to a box near 16:9 centered on the real display, and starts the GL thread, whose
 * renderer drives foxJniLib through init and per-frame draw calls. Touch, keys, joystick axes, two
 * pad SDK listeners and the accelerometer are all turned into foxJniLib calls, while lifecycle and
 * focus callbacks pause and resume the native side, guarded by the request-pause flag on
 * foxJniLib.sFoxJniLib. The static m_foxState is read by both the UI thread and the GL thread.
 * current_state records which settings popup is open and decides which keys are swallowed, and the
 * remaining overrides answer the Android_F2F base with ad ids, banner layouts and sign-in or
 * consent results.
 */
package com.fenrovio.fox;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedDispatcher;

import androidx.core.app.ActivityCompat;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;
import com.greenthrottle.gcs.api.ControllerEvent;
import com.greenthrottle.unifier.ControllerPlayer;
import com.greenthrottle.unifier.GreenThrottleService;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_GL_Sync;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.sdk.agent.MogaHack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.selnevel.GoGameAgeGate;
import net.selnevel.GoGameJniAdapter;
import net.selnevel.SegaAboutPopup;
import net.selnevel.SegaForeverPopUp;
import net.selnevel.SegaLegalsPopup;

public class FoxActivity_Core extends Android_F2F implements SensorEventListener, AudioManager.OnAudioFocusChangeListener {
	
	/**
	 * When true, every FOX_ menu entry point returns early or reports hidden, except
	 * FOX_visibleItem and FOX_isVisibleItem for id 5.
	 */
	public static boolean NO_EX_ITEMS = false;
	
	// Define event for Moga
	Controller mController = null;
	// Manaker GlSurfaceView
	public GLSurfaceView glSurfaceView;	

	/**
	 * Real display size in pixels, system bars included, as read by getRealSize in StartFOXGame; 0
	 * until that runs.
	 */
	public static int ScreenWidth = 0, ScreenHeight = 0;	
	public static int DisplayWidth = 0, DisplayHeight = 0;
	/**
	 * Size of the area the game is drawn into, picked from the screen's aspect ratio in
	 * StartFOXGame; SetFixSizeLayout and the GL surface's fixed buffer size both use it.
	 */
	public static int DrawWidth = 0, DrawHeight = 0;
	/**
	 * Offsets that center the draw box on the display: half of the unused width and half of the
	 * unused height.
	 */
	public static int AjustX = 0, AjustY = 0; 
	
	public static boolean DEBUG_GAMEDATAMODE = false;
	
	// Sensor listener
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;	
	public FrameLayout m_mgView;	
	private RelativeLayout m_rootLayout;

	private boolean isFirstTimeInstall = true;
	public static String IS_FIRST_TIME_INSTALL = "IS_FIRST_TIME_INSTALL";
	
	private PlayService 	mPlayService = null;

	/************* Setting Popup ******************/
	private SegaForeverPopUp foreverPopup 		= null;
    private SegaAboutPopup segaAboutPopup 		= null;
    private SegaLegalsPopup segaLegalsPopup 	= null;
	private GoGameAgeGate ggAgeGate 			= null;

	/**
	 * The state values are ordered, and checks of the form m_foxState >= foxState_Normal rely on
	 * that order, so foxState_Movie and foxState_bluetoothservice also count as a running game.
	 */
	public final static int foxState_NotStarted		= 0;
	public final static int foxState_Download		= 1;
	public final static int foxState_Normal			= 2;
	public final static int foxState_Movie			= 3;
	public final static int foxState_bluetoothservice = 4;

	/**
	 * Static and written from both the UI thread (requestMovie, movie end) and the GL thread
	 * (onSurfaceCreated), and read by both; it goes from NotStarted to Normal once the first GL
	 * surface exists.
	 */
	public static int m_foxState = foxState_NotStarted;
	
	// SUBMENU OF PAUSE STATE	
	private enum SUB_MENU_STATE { NONE, AGE_GATE, REMOVE_ADS, CONTACT_PAGE, LEGALS_PAGE }
	/**
	 * Which popup is shown over the paused game. onKeyDown and onKeyUp swallow the pad cancel key
	 * while it is not NONE, and joystick up or down toggles the highlighted button on the contact
	 * and legals pages; only resetStateMenu sets it back to NONE.
	 */
	private SUB_MENU_STATE current_state = SUB_MENU_STATE.NONE;	
	
	/**
	 * Last activity to run onCreate; the renderer, dialogs and popups go through it instead of an
	 * outer-class reference, so it must be set before any of them run.
	 */
	private static FoxActivity_Core m_Activity = null;
	/**
	 * Static, so it lives as long as the process: StartFOXGame and GoGameJniAdapter.JNIInit run at
	 * most once per process, even when the activity is created again.
	 */
	public static boolean isInitedFoxActivity = false;
	public Display display = null;
	
	public MovieHelper.myVideoView myVideoView;
	/**
	 * Elapsed-realtime stamp set by both onResume and onPause; onWindowFocusChanged compares
	 * against it when focus is lost.
	 */
	private long m_ResumeTime = 0;
	/**
	 * Set when onKeyDown hands the back key to onHandleBackKey and it reports handled, so that
	 * onKeyUp can swallow the matching key-up once and clear the flag again.
	 */
	public boolean m_isHandledBackkey = false;
	/**
	 * Set by onBackGesture.
	 */
	public boolean isBackGesture = false;

	public static String PackageName = null;	
	protected static String TAG = "FOXCore";
	/**
	 * Request code passed to ActivityCompat.requestPermissions and checked again in
	 * onRequestPermissionsResult.
	 */
	int REQUEST_CODE = 101;
	/**
	 * Permissions that hasPermissions checks at startup; only the ones not yet granted are asked
	 * for, in a single batch.
	 */
	String[] permissionArrays = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};

	// Last axis values of the pad, used to detect threshold crossings
	private float my_prevValueAxisX = 0.0f;
	private float my_prevValueAxisY = 0.0f;
	/**
	 * The hat axes keep their own previous values apart from the stick, so each source gets its
	 * own crossing detection even though both send the same D-pad key codes.
	 */
	private float my_prevValueAxis_Hat_X = 0.0f;
	private float my_prevValueAxis_Hat_Y = 0.0f;
	boolean cheatKeyUp = true;

	/**
	 * Counterpart of the show methods: clears the popup state and lifts the pause placed with
	 * PAUSE_REASON_EXTERNAL_MENU, so the pause reason passed here has to match the one used when
	 * pausing.
	 */
	public void resetStateMenu() {
		current_state = SUB_MENU_STATE.NONE;
		GoGameJniAdapter.setGamePause(false, GoGameJniAdapter.PAUSE_REASON_EXTERNAL_MENU);
	}

	/**
	 * Only sets the state; it neither shows the about popup nor pauses the game.
	 */
	public void setStateMenuAbout() {
		current_state = SUB_MENU_STATE.CONTACT_PAGE;
	}

	/**
	 * Returns null before the first onCreate, and also after the pre-Honeycomb branch of
	 * onSurfaceCreated clears m_Activity.
	 */
	public static FoxActivity_Core GetInstance() {
		return m_Activity;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	
	@Override
	public void onStart() {
	    System.out.println("**** onStart");
	    super.onStart();
	}	
	/********************* Activity Life Cycles **********************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    System.out.println("**** onCreate");
	    
	    super.onCreate(savedInstanceState);           
	    // Hides the status bar from the start; onResume sets the same flag again once the window
	    // has focus.
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // Stored before the reflection, layout and GL setup below, because foxRenderer, the
	    // dialogs and the popups all reach the activity through m_Activity.
	    m_Activity = this;

		
		// The play-service implementation is found by name and built through its static
		// no-argument create(); any reflection failure is only logged and leaves mPlayService null
		// for the fallback below.
		try {
			Class<?> c = Class
					.forName("com.fenrovio.fox.OnlineGooglePlayGS");
			Method method = null;

			if (c != null)
				method = c.getMethod("create");
			if (method != null)
				mPlayService = (PlayService) method.invoke(null);

		} catch (SecurityException e) {
			Log.e(TAG, "ERROR : onCreate Sonic4ep2: SecurityException:" + e.getMessage());
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ERROR : onCreate Sonic4ep2: ClassNotFoundException:" + e.getMessage());
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "ERROR : onCreate Sonic4ep2: NoSuchMethodException:" + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e(TAG, "ERROR : onCreate Sonic4ep2: IllegalAccessException:" + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "ERROR : onCreate Sonic4ep2: IllegalArgumentException:" + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e(TAG, "ERROR : onCreate Sonic4ep2: InvocationTargetException:" + e.getMessage());
		}
	    // Falls back to the base PlayService.create() when the reflective lookup produced nothing.
	    if(mPlayService == null )	  
	    	 mPlayService = PlayService.create();
	    
	    try {
	    	PackageName = getPackageName();
	    	// Also records PackageName, which later code reads statically; a failure here is
	    	// logged and onCreate carries on.
	    	DEBUG_GAMEDATAMODE = (this.getPackageManager().getPackageInfo(PackageName, 0).versionCode <= 318);
	    	  Log.w(TAG, "Model:" + Build.MODEL + " DEVICE:" + Build.DEVICE);
		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
		}	    
	    
		// Whatever the version check gave, DEBUG_GAMEDATAMODE ends as false from this point on.
		DEBUG_GAMEDATAMODE = false;    
	    
	    foxJniLib.ResLoc = getFilesDir().getAbsolutePath()+"/";    
		// The second assignment replaces the first, so ResLoc ends as the package's folder under
		// Android/obb on external storage, which matches the data.obb file handed to SetRootPath
		// below.
		foxJniLib.ResLoc = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + this.getPackageName () + "/";

	    // Has to run before StartFoxActivity: StartFOXGame copies m_rootLayout's layout params and
	    // resizes m_rootLayout, and both would fail on a null layout.
	    initActivity();
	    
	    String dataFile = "data.obb";
		Log.d(TAG, "onCreate : " +dataFile);
	    foxJniLib.SetRootPath(this, 0xff, dataFile);
	    // Only the first call in a process does any work; see isInitedFoxActivity.
	    StartFoxActivity();	    
	    // Asks only for the permissions that are not yet granted; the answer comes back through
	    // onRequestPermissionsResult.
	    hasPermissions(this, permissionArrays);
	    
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    //remember the default orientation
	    m_selfOrientation = getRequestedOrientation();
	    USE_NEW_GG_PLAY_API = true;
	    // USE_NEW_GG_PLAY_API comes from the base class; it is set to true and handed to the
	    // native side in the same step so both agree.
	    F2FAndroidJNI.setSupportNewGGPlayAPI(USE_NEW_GG_PLAY_API);
	    // The two banner params are built by the field initializers before onCreate runs; only
	    // their gravity is set here, and GetBannerLayoutParams hands them out.
	    paramsBottom.gravity =  Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	    paramsCenter.gravity =  Gravity.CENTER | Gravity.LEFT;

	}	
		
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		// Both arrays are empty when the permission request was interrupted, so the missing
		// permissions are asked for again.
		if (permissions.length == 0 && grantResults.length == 0) {
			hasPermissions(FoxActivity_Core.this,permissionArrays);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if (requestCode == REQUEST_CODE) {
				for (int permissionSize = 0; permissionSize < permissionArrays.length; permissionSize++) {
			}
			}
		}
	}
	
	/**
	 * Returns true only when the os.arch system property is exactly "aarch64"; any other value
	 * gives false.
	 */
	static boolean cpuinfo() {
		boolean armv8 = false;
		final String arch = System.getProperty("os.arch");
		if (arch.equals("aarch64")) {
			Log.d(TAG, "aarch64 use OBB version 36");
			armv8 = true;
		} else {
			Log.d(TAG, "use OBB version 22");
		}	
		return armv8;	
	}
	/**
	 * checkCallingOrSelfPermission checks both the calling process and this app, so the answer is
	 * granted only when the PackageManager reports PERMISSION_GRANTED.
	 */
	public boolean hasPermission(Context context,String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * An empty permission list, or one where every permission is granted, sends no request at all.
	 */
	public void hasPermissions(Context context, String... permissions) {
		ArrayList<String> missing = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++)
			if (!hasPermission(context, permissions[i]))
				missing.add(permissions[i]);
		if (!missing.isEmpty())
			ActivityCompat.requestPermissions(this,
					missing.toArray(new String[missing.size()]), this.REQUEST_CODE);
	}	
	
	/**
	 * Native setup runs before isInitedFoxActivity is set, so if StartFOXGame throws the flag
	 * stays false.
	 */
	public void StartFoxActivity() {	
		
		if (isInitedFoxActivity == false) {
			StartFOXGame();
			GoGameJniAdapter.JNIInit(this);
			isInitedFoxActivity =  true;
		}
	}
	
	/**
	 * Runs the base setup first, then fetches the main layout only once; later calls keep the same
	 * m_rootLayout.
	 */
	@Override
	public void initActivity()
	{
		super.initActivity();
		if (m_rootLayout == null) {
			m_rootLayout = getMainLayout();
			View v = m_rootLayout.getRootView();
			// Paints the root view opaque black, so the bars around the draw box come out black.
			if (v != null)
				v.setBackgroundColor(0xff000000);
		}
	}
	
	/**
	 * Wires up helpers, input sources and the GL view. It needs m_rootLayout from initActivity,
	 * and it must run before any of the lifecycle callbacks that use mSensorManager.
	 */
	public void StartFOXGame() {
		
		//init resource
		APKFileHelper.getInstance().setContext(this);
		// The helper singletons get this context before any native callback can reach them through
		// foxJniLib.
		AudioHelper.getInstance().setContext(this);
		VibHelper.getInstance().setContext(this);

		//start bluetooth_ service
		bluetoothservice.getInstance().Init(this);
		//init sensor manager
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);	
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The listener is registered now and then registered or unregistered again by the pause,
		// resume, stop and focus callbacks; onSensorChanged forwards each reading.
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);

		// init controller of moga
		mController = Controller.getInstance(getApplicationContext());		
		// MogaHack gets the controller before the listener is attached.
		MogaHack.init(mController, this);
		ExampleControllerListener listener = new ExampleControllerListener();
		// The pad SDK delivers its key and state events to ExampleControllerListener.
		mController.setListener(listener, null);

		// Setting resolution for game
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point realSize = new Point();
		// getRealSize counts the area behind system bars too, which suits the immersive flags
		// applied in onWindowFocusChanged.
		display.getRealSize(realSize);
		ScreenWidth = realSize.x;
		ScreenHeight = realSize.y;
		DisplayWidth = ScreenWidth;
		DisplayHeight = ScreenHeight;

		// Picks the draw box by aspect ratio. At 1280x800 (1.6) the width is kept and the height
		// becomes 1280*9/16 = 720, leaving AjustY = 40. At 2400x1080 (about 2.22) the height is
		// kept and the width becomes 1080*16/9 = 1920, so AjustX = 240. At 1920x1080 (about 1.78)
		// the full screen is used and both offsets are 0.
		if ((float) ScreenWidth / (float) ScreenHeight < 1.7f) {
			DrawWidth = ScreenWidth;
			DrawHeight = (int) (ScreenWidth * 9f / 16f);
		} else {
			if ((float) ScreenWidth / (float) ScreenHeight > 1.8f) {
				DrawHeight = ScreenHeight;
				DrawWidth = (int) (ScreenHeight * 16f / 9f);
			} else {
				DrawWidth = ScreenWidth;
				DrawHeight = ScreenHeight;
			}
		}
		// Integer division, so an odd leftover loses half a pixel, for example (1081-1080)/2 = 0.
		AjustX = (DisplayWidth - DrawWidth) / 2;
		AjustY = (DisplayHeight - DrawHeight) / 2;

		glSurfaceView = new GLSurfaceView(this);
		// Requests an OpenGL ES 2.0 context; this has to be set before setRenderer.
		glSurfaceView.setEGLContextClientVersion(2);
		// Passing true asks GLSurfaceView's default chooser for a config with a depth buffer.
		glSurfaceView.setEGLConfigChooser(true);

		// setRenderer starts the GL thread, so all setup that has to come before it stays above
		// this line.
		glSurfaceView.setRenderer(new foxRenderer());

		// Keeps the EGL context over onPause where the platform allows it, which means
		// onSurfaceCreated normally runs once and native GL resources survive a pause.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			glSurfaceView.setPreserveEGLContextOnPause(true);
		// Copies the root layout's params, then centers and sizes the view to the draw box.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				m_rootLayout.getLayoutParams());
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		params.width = DrawWidth;
		params.height = DrawHeight;

		glSurfaceView.setLayoutParams(params);
		// Fixes the surface buffer to the draw size, so the GL viewport matches DrawWidth by
		// DrawHeight whatever size the view is laid out at.
		glSurfaceView.getHolder().setFixedSize(DrawWidth, DrawHeight);
		// Shrinks the root layout to the draw box and shifts it by AjustX and AjustY, so the
		// banners and views inside it line up with the game area.
		SetFixSizeLayout(m_rootLayout);
		// Handing the view to the base class is what puts it into the view hierarchy.
		super.setGlView(glSurfaceView);
	}


	/**
	 * Runs on the GLSurfaceView render thread, not the UI thread, so everything it calls on
	 * foxJniLib happens on that thread.
	 */
	class foxRenderer implements GLSurfaceView.Renderer {	
		
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Only the first surface creation runs the native init chain, and the chain ends by
			// moving the state to Normal, which lets onDrawFrame start drawing.
			if (m_foxState < foxState_Normal) {
				foxJniLib.SafeInit(m_Activity);
				foxJniLib.DrawEGLCreated();
				foxJniLib.SetGameDrawInited();
				m_foxState = foxState_Normal;
			} else {
				Log.w(TAG, "onSurfaceCreated");
				// Before Honeycomb the context could not be kept over a pause, so a second surface
				// creation finishes the activity and clears m_Activity.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					m_Activity.finish();
					m_Activity = null;
				}
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			Log.w(TAG, "onSurfaceChanged width=" + width + " - height= " + height);
			// Every surface size change is passed to the native side; with setFixedSize in place
			// this is normally DrawWidth by DrawHeight.
			F2FAndroidJNI.setGLScreenSize(width, height);		
		}

		@Override
		public void onDrawFrame(GL10 gl) {			
			// Before Normal no frame is drawn, but Android_GL_Sync.sync(60) below still runs on
			// every frame.
			if (m_foxState >= foxState_Normal) 	
				foxJniLib.DrawFrame(foxJniLib.continueFlag);
			Android_GL_Sync.sync(60);
		}
	}


	
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		// Gaining focus asks for audio focus again, reapplies immersive mode, and resumes the game
		// only when it has passed the startup state.
		if (hasFocus) {
			AudioHelper.getInstance().SysLockResumed();
			// Despite its name, onStopMusic requests audio focus for the music stream.
			onStopMusic();
			// These flags are cleared by some system interactions, so they are set again on every
			// focus gain; IMMERSIVE_STICKY lets swiped-in bars hide again on their own.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				this.getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			
			// Before Normal the native side is not ready, so no resume calls are made.
			if( m_foxState >= foxState_Normal )
			{				
				setRequestedOrientation(m_selfOrientation);
				// Registering again is guarded because the listener may still be registered from
				// onResume.
				try {
					mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
				} catch ( Exception e ) {
					Log.e(TAG, "mSensorManager.registerListener: "+e.getMessage());
				}					        
				// Only a movie that is actually showing is restarted.
				if (m_foxState == foxState_Movie && myVideoView != null)
				{
					myVideoView.start();
				}
				if (glSurfaceView != null)
					glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
 				
				// Matches the SafePause made on focus loss, onPause or a change to portrait.
				foxJniLib.SafeResume();
			}	 	
			
		} else {   
			// Losing focus always pauses the audio lock, but native pause happens only under the
			// condition below.
			AudioHelper.getInstance().SysLockPaused();

			// Native pause on focus loss happens only within 1000 ms of the last onResume or
			// onPause stamp. For example, a dialog taking focus 400 ms after resuming pauses the
			// game, while one taking focus 5 s later leaves it running.
			if( m_foxState >= foxState_Normal && SystemClock.elapsedRealtime () - m_ResumeTime < 1000 )
			{
				if (m_foxState == foxState_Movie && myVideoView != null)
				{
					myVideoView.pause();	
				}
				if (glSurfaceView != null)
					glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				
				foxJniLib.SafePause();
				mSensorManager.unregisterListener(this);
			}
		}
	}	
	
	
	@Override
	protected void onResume() {
		System.out.println("**** onResume");
		super.onResume();
		
		// Paired with onPause: a resume does nothing unless a pause set the request flag, so the
		// first onResume after onCreate skips this body, and the flag is cleared before the rest
		// runs.
		if (!foxJniLib.sFoxJniLib.isRequestPause())
			return;
		foxJniLib.sFoxJniLib.setRequestPause(false);

		AudioHelper.getInstance().SysLockResumed();

		onStopMusic();

		// Brings back the orientation saved in onCreate.
		setRequestedOrientation(m_selfOrientation);
		
		if (mController != null) {
			mController.onResume();		
		}	
		

		// Starts the 1000 ms window used by onWindowFocusChanged.
		m_ResumeTime = SystemClock.elapsedRealtime();
		// Without window focus only the flag and the audio lock are handled here; the GL and
		// native resume is left to onWindowFocusChanged when focus arrives.
		if (this.hasWindowFocus()) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
			if (glSurfaceView != null)
				glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			
			if( m_foxState >= foxState_Normal ){
				if (m_foxState == foxState_Movie && myVideoView != null) {
					myVideoView.start();
				}
				
				foxJniLib.SafeResume();				
			}
		}
	}

	@Override
	protected void onPause() {		
		System.out.println("**** onPause");
		super.onPause();
		// A second onPause without an onResume in between returns here, so the native side is
		// paused only once per cycle.
		if (foxJniLib.sFoxJniLib.isRequestPause())
			return;
		// stop the bluetooth service when connected
		if (bluetoothservice.getInstance().getState() == bluetoothservice.STATE_CONNECTED)
			bluetoothservice.getInstance().stop();
	
		// Set before the rest of the pause steps run, so the next onResume knows it has a pause to
		// undo.
		foxJniLib.sFoxJniLib.setRequestPause(true);

		AudioHelper.getInstance().SysLockPaused();

		if (mController != null) {			
			mController.onPause();
		}		
		
		// RENDERMODE_WHEN_DIRTY stops continuous onDrawFrame calls until a resume sets
		// CONTINUOUSLY again.
		if (glSurfaceView != null) {
			glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}	
		
		if( m_foxState >= foxState_Normal )
		{
			if (m_foxState == foxState_Movie && myVideoView != null)
			{
				myVideoView.pause();	
			}

			foxJniLib.SafePause();
		}
		
		// Also stamped on pause, so a focus loss right after this call still falls inside the 1000
		// ms window.
		m_ResumeTime = SystemClock.elapsedRealtime();		
		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onStop() {
		
		System.out.println("**** onStop");
		
		// Same bluetooth stop as onPause, but here it runs whatever the request-pause flag says.
		if (bluetoothservice.getInstance().getState() == bluetoothservice.STATE_CONNECTED)
			bluetoothservice.getInstance().stop();
		
		super.onStop();
		
		// The sensor listener is dropped even when onPause returned early.
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onDestroy() 
	{		
		System.out.println("**** onDestroy");

		// The pad controller is released before the base class tears the activity down.
		if( mController!=null ){
            mController.exit();
        }

		super.onDestroy();
		// The native exit runs only if the game got past the startup state; glSurfaceView.onPause
		// stops its render thread first.
		if( m_foxState >= foxState_Normal )
		{
			bluetoothservice.getInstance().Destroy();
			glSurfaceView.onPause();
			foxJniLib.SafeExit();	
		}
		
		// Ends the whole process, so static fields such as m_foxState and isInitedFoxActivity
		// start from their initial values on the next launch.
		System.exit(0);
	}

	@Override
	public void onLowMemory() {
		Log.w(TAG, "onLowMemory");
		super.onLowMemory();		
	}	

	// Listener onTouch
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// Before Normal, touches go to the default Activity handling.
    	if( m_foxState >= foxState_Normal )
			return foxJniLib.onTouchEvent(event);
		    	
    	return super.onTouchEvent(event);
	}

	// Listener Moga pad
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        // Only movement from joystick-class sources is handled; returning false lets other motion
        // events go on to default handling.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0 || event.getAction() != MotionEvent.ACTION_MOVE)
        {
        	 return false;
        }else {
	        //dpad action
	        float valueAxisX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
	        float valueAxisY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
	        Log.w(TAG, "AXIS_HAT_X: "+ valueAxisX + " AXIS_HAT_Y: "+valueAxisY);
	        // Each axis value turns into D-pad key events only when it crosses the 0.5 threshold.
	        // Going from 0.2 to 0.7 sends DPAD_RIGHT down, and from 0.7 to 0.3 sends it up; values
	        // that stay on one side send nothing.
	        if (valueAxisX >= 0.5f && my_prevValueAxis_Hat_X < 0.5f)
	        {
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
	        	Log.w(TAG, "onGenericMotionEvent: 1");
	        }
	        else if( valueAxisX < 0.5f && my_prevValueAxis_Hat_X >= 0.5f ){
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP);
	        	Log.w(TAG, "onGenericMotionEvent: 2");
	        }      
	        // A separate if, not an else: a jump from 0.7 straight to -0.7 sends RIGHT up from the
	        // block above and LEFT down here in the same event.
	        if (valueAxisX <= -0.5f && my_prevValueAxis_Hat_X > -0.5f)
	        {
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);
	        	Log.w(TAG, "onGenericMotionEvent: 3");
	        }
	        else if( valueAxisX > -0.5f && my_prevValueAxis_Hat_X <= -0.5f ){
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_UP);
	        	Log.w(TAG, "onGenericMotionEvent: 4");
	        }

	        // Stored only after both directions are checked, because both checks compare against
	        // the previous value.
	        my_prevValueAxis_Hat_X = valueAxisX;
	        // Positive hat Y sends DPAD_DOWN and negative sends DPAD_UP, with the same 0.5
	        // crossing rule as X.
	        if (valueAxisY >= 0.5f && my_prevValueAxis_Hat_Y < 0.5f)
	        {
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN);
	        	Log.w(TAG, "onGenericMotionEvent: 5");
	        }
	        else if( valueAxisY < 0.5f && my_prevValueAxis_Hat_Y >= 0.5f ){
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
	        	Log.w(TAG, "onGenericMotionEvent: 6");
	        }
	        
	        if (valueAxisY <= -0.5f && my_prevValueAxis_Hat_Y > -0.5f)
	        {
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN);
	        	Log.w(TAG, "onGenericMotionEvent: 7");
	        }
	        else if( valueAxisY > -0.5f && my_prevValueAxis_Hat_Y <= -0.5f ){
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);
	        	Log.w(TAG, "onGenericMotionEvent: 8");
	        }

	        my_prevValueAxis_Hat_Y = valueAxisY;


	        //joystick action
           valueAxisX = event.getAxisValue(MotionEvent.AXIS_X);
           valueAxisY = event.getAxisValue(MotionEvent.AXIS_Y);
	        Log.w(TAG, "AXIS_X: "+ valueAxisX + " AXIS_Y: "+valueAxisY);
	        if (valueAxisX >= 0.5f && my_prevValueAxisX < 0.5f)
	        {
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
	        	Log.w(TAG, "onGenericMotionEvent: 9");
	        }
	        else if( valueAxisX < 0.5f && my_prevValueAxisX >= 0.5f ){
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP);
	        	Log.w(TAG, "onGenericMotionEvent: 10");
	        }

	        // Same left-side crossing as the hat: at or below -0.5 presses LEFT, and coming back
	        // above -0.5 releases it.
	        if (valueAxisX <= -0.5f && my_prevValueAxisX > -0.5f)
	        {
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);
	        	Log.w(TAG, "onGenericMotionEvent: 11");
	        }
	        else if( valueAxisX > -0.5f && my_prevValueAxisX <= -0.5f ){
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_UP);
	        	Log.w(TAG, "onGenericMotionEvent: 12");
	        }

	        // Only the stick's down and up presses also steer the popups below; the hat's do not.
	        my_prevValueAxisX = valueAxisX;
	        // AXIS_Y grows downwards like the hat's, so a positive value sends DPAD_DOWN.
	        if (valueAxisY >= 0.5f && my_prevValueAxisY < 0.5f)
	        {
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_DOWN,  KeyEvent.ACTION_DOWN);
	        	Log.w(TAG, "onGenericMotionEvent: 13");

	        	// The contact page has two buttons, so a downward press moves the highlight to
	        	// whichever of the two is not current: post 1 moves to 0 with TermOfUse shown, any
	        	// other value moves to 1 with PrivacyPolicy shown.
	        	if(current_state == SUB_MENU_STATE.CONTACT_PAGE){
	        		if(SegaAboutPopup.getPost() == 1){
	        			SegaAboutPopup.setPost(0);
						SegaAboutPopup.ShowImageButton(SegaAboutPopup.TermOfUse, true);
						SegaAboutPopup.ShowImageButton(SegaAboutPopup.PrivacyPolicy, false);
            		}else{
            			SegaAboutPopup.setPost(1);
						SegaAboutPopup.ShowImageButton(SegaAboutPopup.TermOfUse, false);
						SegaAboutPopup.ShowImageButton(SegaAboutPopup.PrivacyPolicy, true);
            		}
	        		
	        	}
	        	
	        	// The legals page toggles between the same two buttons in the same way.
	        	if (current_state == SUB_MENU_STATE.LEGALS_PAGE) {
	        		if(SegaLegalsPopup.getPost() == 1){
	        			SegaLegalsPopup.setPost(0);
						SegaLegalsPopup.ShowImageButton(SegaLegalsPopup.TermOfUse, true);
						SegaLegalsPopup.ShowImageButton(SegaLegalsPopup.PrivacyPolicy, false);
            		}else{
            			SegaLegalsPopup.setPost(1);
						SegaLegalsPopup.ShowImageButton(SegaLegalsPopup.TermOfUse, false);
						SegaLegalsPopup.ShowImageButton(SegaLegalsPopup.PrivacyPolicy, true);
           		}
	        	}
	        }
	        else if( valueAxisY < 0.5f && my_prevValueAxisY >= 0.5f ){
	        	// The release sends only the key-up; the popup highlight changes on the press
	        	// alone.
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
	        	Log.w(TAG, "onGenericMotionEvent: 14");
	        }
	        
	        // An upward press toggles the same two buttons as a downward one, so with two entries
	        // either direction moves the highlight.
	        if (valueAxisY <= -0.5f && my_prevValueAxisY > -0.5f)
	        {
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN);
	        	Log.w(TAG, "onGenericMotionEvent: 15");

	        	if(current_state == SUB_MENU_STATE.CONTACT_PAGE){
	        		if(SegaAboutPopup.getPost() == 1){
	        			SegaAboutPopup.setPost(0);
						SegaAboutPopup.ShowImageButton(SegaAboutPopup.TermOfUse, true);
						SegaAboutPopup.ShowImageButton(SegaAboutPopup.PrivacyPolicy, false);
            		}else{
            			SegaAboutPopup.setPost(1);
						SegaAboutPopup.ShowImageButton(SegaAboutPopup.TermOfUse, false);
						 SegaAboutPopup.ShowImageButton(SegaAboutPopup.PrivacyPolicy, true);
            		}
	        		
	        	}
	        	
	        	if (current_state == SUB_MENU_STATE.LEGALS_PAGE) {
	        		if (SegaLegalsPopup.getPost() == 1) {
	        			SegaLegalsPopup.setPost(0);
	        			SegaLegalsPopup.ShowImageButton(SegaLegalsPopup.TermOfUse, true);
	        			SegaLegalsPopup.ShowImageButton(SegaLegalsPopup.PrivacyPolicy, false);
            		}else{
            			SegaLegalsPopup.setPost(1);
	        			SegaLegalsPopup.ShowImageButton(SegaLegalsPopup.TermOfUse, false);
	        			SegaLegalsPopup.ShowImageButton(SegaLegalsPopup.PrivacyPolicy, true);
           		}
	        	}
	        }
	        else if( valueAxisY > -0.5f && my_prevValueAxisY <= -0.5f ){
	        	foxJniLib.onKeyEvnet(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP);
	        	Log.w(TAG, "onGenericMotionEvent: 16");
	        }

	        // Returning true marks every joystick move event as handled, even one that crossed no
	        // threshold.
	        my_prevValueAxisY = valueAxisY;
	        return true;
        }
    }

	@Override
	public void onBackGesture()
	{
		// Only records that a back gesture happened.
		isBackGesture = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown: "+keyCode);

		// PLEASE DO NOT ADD NEW CASE HERE

		if( keyCode == KeyEvent.KEYCODE_BACK  )
		{
			// onHandleBackKey belongs to the base class; if it takes the back key, the down event
			// stops here and the flag lets onKeyUp swallow the matching key-up.
			if( this.onHandleBackKey() )
            {
				m_isHandledBackkey = true;
                return true;
            }
		}

		// Check cancel button
		if (foxJniLib.isPadCancelButton(keyCode))
		{
			// Swallow the key while a sub menu is shown
			if (current_state != SUB_MENU_STATE.NONE)
				return true;
		}

		// While m_mgView is shown, pad confirm and cancel are consumed and every other key returns
		// false, reaching neither the native side nor super.onKeyDown.
		if (m_mgView != null)
		{
			boolean consumed = false;
			if (foxJniLib.isPadCancelButton(keyCode))
			{
				consumed = true;
			}
			else if (foxJniLib.isPadConfirmButton(keyCode))
			{
				consumed = true;
			}
			return consumed;
		}
		
		// The native side gets the key first; its result decides whether the default Activity
		// handling runs.
		boolean res = foxJniLib.onKeyEvnet(keyCode, event.getAction());
		// In the normal game state the back key is always reported as handled, so the Activity
		// does not finish through its default back action.
		if (m_foxState == foxState_Normal)
		{
			if( keyCode == KeyEvent.KEYCODE_BACK )
				res = true;
		}
		
		
		// Keys that the native side does not take go to the default handling, for example volume
		// keys.
		if( !res )
		{
			res = super.onKeyDown(keyCode, event);
		}		
		
		return res;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {		
		Log.d(TAG, "onKeyUp: "+keyCode);

		// Consumes the key-up that matches a back key-down taken by onHandleBackKey; the flag is
		// cleared here so the next back press is checked again.
		if( keyCode == KeyEvent.KEYCODE_BACK  )
		{
			if (m_isHandledBackkey)
			{
				m_isHandledBackkey = false;
				return true;
			}
		}
        

		// Check cancel button
		if (foxJniLib.isPadCancelButton(keyCode)) {
			// Close the sub menu that is shown and swallow the key
			if (current_state != SUB_MENU_STATE.NONE) {
				// The age gate only swallows the cancel key; the other popups are told to close
				// through OnBackKeyPressed, and the key is swallowed in every case while a popup
				// is open.
				if (current_state != SUB_MENU_STATE.AGE_GATE) {
					if (current_state == SUB_MENU_STATE.REMOVE_ADS)
						foreverPopup.OnBackKeyPressed();
					
					else if (current_state == SUB_MENU_STATE.CONTACT_PAGE)
						segaAboutPopup.OnBackKeyPressed();
					else if (current_state == SUB_MENU_STATE.LEGALS_PAGE)
						segaLegalsPopup.OnBackKeyPressed();
				}
				return true;
			}
		}

		// Cancel closes m_mgView here on key-up, while onKeyDown only swallowed the key-down; the
		// view is emptied and detached, and the field is set to null so later keys reach the game
		// again.
		if( m_mgView != null )
		{
			boolean res = false;
			if (foxJniLib.isPadCancelButton(keyCode))
			{
				// The children are removed before the view itself is detached from the root
				// layout.
				m_mgView.removeAllViews();
				m_rootLayout.removeView(m_mgView);
				foxJniLib.PlaySE("Cancel");
				res = true;
				m_mgView = null;
			}
			// Confirm is swallowed too, so neither button leaks to the game while the view is
			// shown.
			if (foxJniLib.isPadCancelButton(keyCode) || foxJniLib.isPadConfirmButton(keyCode))
			{
				res = true;
			}		
			
			return res;
		}

		// Key-ups reach the native side only when no popup and no m_mgView took them above.
		boolean res = foxJniLib.onKeyEvnet(keyCode, event.getAction());

		if( m_foxState == foxState_Normal )
		{

			// In the normal state, cancel asks before quitting unless the native side blocks
			// exiting; res is true either way, so the cancel key-up never reaches super.onKeyUp.
			if( foxJniLib.isPadCancelButton( keyCode ) )
			{
				// Only a value of 0 lets the quit dialog appear.
				if( foxJniLib.IsExitBlock() == 0 )
				{
					// The dialog is built on the UI thread because key callbacks reach this point
					// from the framework.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Yes finishes the activity, and No only closes the dialog; the dialog
							// cannot be dismissed by touching outside it.
							AlertDialog.Builder builder = new AlertDialog.Builder(FoxActivity_Core.this);
							builder.setMessage(getString(R.string.text_quit_game))
									.setCancelable(false)
									.setPositiveButton(getString(R.string.text_button_yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											m_Activity.finish();
										}
									})
									.setNegativeButton(getString(R.string.text_button_no), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});

							// Lets the pad work the dialog: on key-up, confirm presses No if No
							// has focus and Yes otherwise, and cancel closes the dialog. Key-downs
							// of those two buttons are only consumed, so the dialog's default key
							// handling does not act on them as well.
							builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface keyDialog, int keyCode, KeyEvent event)
								{
									int action = event.getAction();

									// Any key this listener does not consume goes on to the
									// dialog's normal handling, so D-pad keys still move focus
									// between the buttons.
									boolean consumed = false;
									//UP KEY
									if( action == KeyEvent.ACTION_UP)
									{
										//CONFIRM BUTTON
										if( foxJniLib.isPadConfirmButton( keyCode ) )
										{
											//IF CANCEL IS ON FOCUS
											if( ((AlertDialog)keyDialog).getButton(AlertDialog.BUTTON_NEGATIVE).isFocused() )
											{
												//=========>>COMMAND FOR CANCEL
												keyDialog.cancel();
											}
											//ELSE, DECISION IS LET PLAYER QUIT
											else
											{
												//=========>>COMMAND FOR YES
												m_Activity.finish();
											}
											// KEYEVENT IS CONSUMED
											consumed = true;
										}
										//CANCEL BUTTON IS  PRESSED
										else if( foxJniLib.isPadCancelButton( keyCode ) )
										{
											//=========>>COMMAND FOR CANCEL
											keyDialog.cancel();
											// KEYEVENT IS CONSUMED
											consumed = true;
										}
									}
									//DOWN KEY
									else
									{
										//CONFIRM AND CANCEL BITTON IS PRESSED
										if( foxJniLib.isPadConfirmButton( keyCode ) || foxJniLib.isPadCancelButton( keyCode ) )
										{
											//KEYEVENT IS CONSUMED
											consumed = true;
										}
									}

									return consumed;
								}
							});
							// The dialog is built first, so the Android 13+ back callback below
							// can be attached to it before show().
							Dialog dialog = builder.create();// creating Dialog instance
							// From Android 13 on, back is dispatched through
							// OnBackInvokedDispatcher; the overlay-priority callback closes the
							// dialog, the same as No.
							if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
								dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, () -> {
									Log.d("SSEGA", "AlerDialog Android T OnBackInvoke");
									dialog.cancel();
								});
							}
							dialog.show();
						}
					});
				}
				// See the comment on the cancel branch above.
				res = true;
			}
		}

		if( !res )
		{
			res = super.onKeyUp(keyCode, event);
		}
		return res;
	};

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Passes the current display rotation along with the three accelerometer axis values from
		// each sensor event.
		foxJniLib.SetSensorData(display.getRotation(), event.values[0], event.values[1], event.values[2]);
	}
	
    /**
     * Orientation requested when onCreate ran, set again on resume and on focus gain.
     */
    private int m_selfOrientation;
    

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/**
	 * Asks for permanent audio focus on the music stream, with this activity as the listener;
	 * onAudioFocusChange ignores every change.
	 */
	void onStopMusic() {
	
		int durationHint = AudioManager.AUDIOFOCUS_GAIN;
		int streamType = AudioManager.STREAM_MUSIC;
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(this,streamType, durationHint);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	Log.w(TAG, "onConfigurationChanged: "+newConfig.toString());
    	// Any configuration that is not landscape pauses the movie, the renderer, the native side
    	// and the sensor, and hides the root layout. Coming back to landscape only makes it
    	// visible again; the resume itself comes from onResume or onWindowFocusChanged.
    	if( newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE )
    	{
    		if (m_foxState == foxState_Movie && myVideoView != null)
    		{
    			myVideoView.pause();	
    		}

			if (glSurfaceView != null)
				glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    		
    		foxJniLib.SafePause();
    		mSensorManager.unregisterListener(this);  
    		// INVISIBLE keeps the layout's space, so its size and offset stay the same when it is
    		// shown again.
    		m_rootLayout.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
    		// Only visibility is restored here.
    		m_rootLayout.setVisibility(View.VISIBLE);
    	}
    	super.onConfigurationChanged(newConfig);
    }

    /*
     *Movie play implement
     */
    public void requestMovie(String mvName)
    {    	
		// Set at once, before the UI-thread work runs, so the GL thread and the key handlers see
		// the movie state right away; onDrawFrame still draws, because Movie is not less than
		// Normal.
		m_foxState = foxState_Movie;
    	m_Activity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	
		    	// Removes an earlier video view before adding the new one, so repeated requests do
		    	// not stack views in the root layout.
		    	if (myVideoView != null && m_rootLayout.indexOfChild(myVideoView) >= 0)    				
			    	m_rootLayout.removeView(myVideoView);   
		    	
		    	myVideoView = MovieHelper.CreatemyVideoView(m_Activity);		
		    	myVideoView.setVideoSource(mvName);
		    	m_foxState = foxState_Movie;    	
		    	m_rootLayout.addView(myVideoView);
		    	// The GL view is hidden, not paused, while the movie plays.
		    	glSurfaceView.setVisibility(View.GONE);

		    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(m_rootLayout.getLayoutParams());
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				// The video fills the whole real screen, not the draw box.
				params.width = ScreenWidth;
				params.height = ScreenHeight;		
				
				myVideoView.setLayoutParams(params);
				myVideoView.start();
				// The end listener may be called off the UI thread, so the view changes are posted
				// back to it; whatever the end reason, the state goes back to Normal and the GL
				// view is shown again.
				myVideoView.setMovieEndListener(new MovieHelper.OnMovieEndListener() {			
					@Override
					public void onMovieEnd(int reason) {					
						m_Activity.runOnUiThread(new Runnable() {
						    @Override
						    public void run() {
						    	m_foxState = foxState_Normal;
						    	myVideoView.setVisibility(View.GONE);
						    	glSurfaceView.setVisibility(View.VISIBLE);
						    }
						}); 
					}

				});
		    }
		});  
    }
    
    
    /*
     * Google play service implement
     */        
   
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	// Request code 1001 is ignored. Every other code goes to the play service when there is
    	// one and is then logged as unknown, even if the play service handled it.
    	switch (requestCode) {
			case 1001:
                break;
			default:
	    	    if ( mPlayService != null)
	    	    {
	    	    	mPlayService.onActivityResult(requestCode, resultCode, intent);    	    	
	    	    }
				Log.e(TAG,"Unknown ActivityResult"+requestCode );
		}
    }  

    
    public void setOrientation (int typeOrientation)
    {
    	setRequestedOrientation(typeOrientation);
    }	    
    
    /**
     * Lets the player choose between a saved game and a new one; each choice sets
     * foxJniLib.continueFlag, 1 to load the saved game and 2 for a new game, then calls
     * onSyncNotifyAll while holding the lock on foxJniLib.sFoxJniLib.
     */
    public void openContinueMsg() { 
    	m_Activity.runOnUiThread(new Runnable() 
    		{public void run() 
    		{ 
    			
    			final AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
    			builder.setMessage(getString(R.string.text_load_saved_game))
    			     .setCancelable(false)
    			     .setPositiveButton(getString(R.string.text_button_yes), new DialogInterface.OnClickListener() {
    		           @Override
    		           public void onClick(DialogInterface dialog, int which) {
								// The flag is written and onSyncNotifyAll is called under the same
								// monitor, so anything waiting on sFoxJniLib sees the new value
								// once it wakes up.
								synchronized ( foxJniLib.sFoxJniLib )
								{
    		            	    	foxJniLib.continueFlag = 1;
									foxJniLib.sFoxJniLib.onSyncNotifyAll();
									dialog.cancel();
								}
    		           }
    		       })
    		       .setNegativeButton(getString(R.string.text_button_no), new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
								// No picks 2, a new game.
								synchronized ( foxJniLib.sFoxJniLib )
								{
		               	    		foxJniLib.continueFlag = 2;
									foxJniLib.sFoxJniLib.onSyncNotifyAll();
									dialog.cancel();
								}
    		           }
    		       });
    			
    			// Pad handling matches the quit dialog: on key-up, confirm picks whichever button
    			// has focus. Key-downs of confirm and cancel are only consumed.
    			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface keyDialog, int keyCode, KeyEvent event) {
						int action = event.getAction();
						
						boolean consumed = false;
						//UP KEY
						if( action == KeyEvent.ACTION_UP)
						{
							//CONFIRM BUTTON
							if( foxJniLib.isPadConfirmButton( keyCode ) )
							{
								//IF CANCEL IS ON FOCUS
								if( ((AlertDialog)keyDialog).getButton(AlertDialog.BUTTON_NEGATIVE).isFocused() )
								{
									//=========>>COMMAND FOR CANCEL
									synchronized ( foxJniLib.sFoxJniLib )
									{
										foxJniLib.continueFlag = 2;
										foxJniLib.sFoxJniLib.onSyncNotifyAll();
										keyDialog.cancel();
									}
								}
								//ELSE, LOAD THE SAVED GAME
								else
								{
									//=========>>COMMAND FOR YES
			    		    	    synchronized ( foxJniLib.sFoxJniLib )
									{
			    		    	    	foxJniLib.continueFlag = 1;
										foxJniLib.sFoxJniLib.onSyncNotifyAll();
										keyDialog.cancel();
									}
								}
								// KEYEVENT IS CONSUMED
								consumed = true;
							}
							//CANCEL BUTTON IS  PRESSED
							else if( foxJniLib.isPadCancelButton( keyCode ) )
							{
    		    	    	    // The pad cancel button picks 1, the same as Yes.
    		    	    	    synchronized ( foxJniLib.sFoxJniLib )
								{
				            		foxJniLib.continueFlag = 1;
									foxJniLib.sFoxJniLib.onSyncNotifyAll();
									keyDialog.cancel();
								}
								// KEYEVENT IS CONSUMED
								consumed = true;
							}
						}
						//DOWN KEY
						else
						{
							//CONFIRM AND CANCEL BITTON IS PRESSED
							if( foxJniLib.isPadConfirmButton( keyCode ) || foxJniLib.isPadCancelButton( keyCode ) )
							{
								//KEYEVENT IS CONSUMED
								consumed = true;
							}
						}
						
						return consumed;
					}
				});
    			
    			Dialog dialog = builder.create();// creating Dialog instance
    			if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
					// From Android 13 on, a back gesture also picks 1, the same as Yes, and closes
					// the dialog.
					dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, () -> {
						Log.d("SSEGA", "AlerDialog Android T OnBackInvoke");
						synchronized ( foxJniLib.sFoxJniLib )
						{
							foxJniLib.continueFlag = 1;
							foxJniLib.sFoxJniLib.onSyncNotifyAll();
							dialog.cancel();
						}
					});
				}
    			dialog.show();
    		} 
    		} ); 	    	
    }     
   
    public static boolean isTablet ()
    {
    	return Android_Utils.isTablet ();
    }

    /**
     * Routes a visibility value to the overlay button chosen by id: 0 remove-ads, 1 settings, 3
     * about, 4 leaderboard and achievements, 5 the other about overlay call. Any other id, 2 among
     * them, does nothing.
     */
    public void FOX_visibleItem(int id, int ids) 
    {        	
    	// With NO_EX_ITEMS set, only id 5 is still passed through.
    	if (id != 5 && NO_EX_ITEMS)
    		return;
    	
    	if(id == 0) {
    		GoGameJniAdapter.JNIShowRemoveAdsButton_Overlay(ids);
    	}else if (id == 1) {
    		GoGameJniAdapter.JNIShowSettingButtonOverlay(ids);
    	} else if (id == 3) {
    		GoGameJniAdapter.JNIShowAboutButton_Overlay(ids);
    	} else if (id == 4) {
    		// IF USER CANT USE ACHIEVEMENT -> TURN OF BUTTON
			if (Android_Age.isEnoughAge()) {
				GoGameJniAdapter.JNIShowLdbAchBtn(ids);
			} else {
				// When the age check fails, 0 is sent in place of ids, so the leaderboard and
				// achievement button is set to 0 whatever the caller asked for.
				GoGameJniAdapter.JNIShowLdbAchBtn(0);
			}
		} else if (id == 5) {
			GoGameJniAdapter.JNIShowAboutButtonOverlay(ids);
    	}
    }
	
    /**
     * With NO_EX_ITEMS set, every id but 5 reports false without asking the native side.
     */
    public boolean FOX_isVisibleItem(int id) { 
    	if (id != 5 && NO_EX_ITEMS)
    		return false;
    	
        return GoGameJniAdapter.JNIIsItemVisible(id);
    }        

    public void FOX_VisbleBackground(boolean isShow) {
    	GoGameJniAdapter.VisibleBG_About(isShow);  
    }

	public void FOX_LOG(String value){
		Log.v(TAG, value);
	}
    // Set share data for continue
    // 1: load Continue
    // 2: load new Game
	public void updateContinueFlag(int value) {
		// Written with no lock, unlike the dialog paths, which write it while holding the
		// sFoxJniLib monitor.
		foxJniLib.continueFlag = value;
	}
	
	/**
	 * Shows the age gate either as an object inside this activity, which also sets AGE_GATE and
	 * pauses the game, or as a separate activity, which changes neither.
	 */
	public void FOX_showAgeGate() {		
		if (NO_EX_ITEMS)
    		return;
		
		if (GoGameAgeGate.USE_AS_OBJECT) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					current_state = SUB_MENU_STATE.AGE_GATE;
					if (ggAgeGate == null) {
						ggAgeGate = new GoGameAgeGate();						
					}

					ggAgeGate.onShow();	
					// Uses the same pause reason that resetStateMenu lifts.
					GoGameJniAdapter.setGamePause(true, GoGameJniAdapter.PAUSE_REASON_EXTERNAL_MENU);
				}
			});
		} else {
			// Android_Utils.getActivity() supplies the context, not this activity directly.
			Intent intent = new Intent(Android_Utils.getActivity(),GoGameAgeGate.class);
			Android_Utils.getActivity().startActivity(intent);    		
		}
	}	
	
	public void FOX_showInterstBaseAds() {
		
		if (F2FAndroidJNI.isUserWithdrawConsent())
    		return;
	}
    
    // Clicking the remove ads button and then pause game
    public void FOX_showRemoveAdsMenu(){
    	
    	if (NO_EX_ITEMS)
    		return;
    	
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Runs on the UI thread: the popup is created once and reused, its UI is rebuilt
				// on each call, and the game is paused until resetStateMenu.
				current_state = SUB_MENU_STATE.REMOVE_ADS;
				if (foreverPopup == null) {
					foreverPopup = new SegaForeverPopUp(m_Activity);
				}
        		foreverPopup.initializeUI();
        		GoGameJniAdapter.setGamePause(true, GoGameJniAdapter.PAUSE_REASON_EXTERNAL_MENU);
			}
		});
    }
    
    public void FOX_ShowAboutPopup(){
    	
    	if (NO_EX_ITEMS)
    		return;
    
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Unlike the remove-ads menu, the about popup and the legals popup below set their
				// state without pausing the game.
				current_state = SUB_MENU_STATE.CONTACT_PAGE;
				Log.v(TAG, "[NXT] ShowAboutPopup");
				if (segaAboutPopup == null) {
					segaAboutPopup = new SegaAboutPopup(m_Activity);
				}
				segaAboutPopup.initializeUI();
			}
		});    	
    }
    
    public void FOX_ShowLegalsPopup(){
    	
    	if (NO_EX_ITEMS)
    		return;
    	
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				current_state = SUB_MENU_STATE.LEGALS_PAGE;
				Log.v(TAG, "[NXT] ShowLegalsPopup");
				if (segaLegalsPopup == null) {
					segaLegalsPopup = new SegaLegalsPopup(m_Activity);
				}
				segaLegalsPopup.initializeUI();
			}
		});    	
    }
    
    /**
     * Opens the web page that GoGameJniAdapter gives for the chosen id: tag 0 terms of use, 1
     * privacy policy, 2 and 3 the other two privacy pages; any other tag opens nothing.
     */
    public void ShowWebView(int tag)    	
    {
    	if (tag ==0)
    		Android_Utils.showURL(FOX_GetSegaWebsite(SegaLegalsPopup.TermOfUse));    			
    	else if (tag == 1)
			Android_Utils.showURL(FOX_GetSegaWebsite(SegaLegalsPopup.PrivacyPolicy));
    	else if (tag == 2)
    		Android_Utils.showURL(FOX_GetSegaWebsite(SegaLegalsPopup.YourPrivacyPolicy));
    	else if (tag == 3)
    		Android_Utils.showURL(FOX_GetSegaWebsite(SegaLegalsPopup.CaliforniaPrivacyPolicy));
    }
      
    /**
     * Does nothing when Android_Utils.NO_GG_SERVICE is set or no play service was created; it is
     * called from stateGDPRCallBack once the age check passes.
     */
    private void initPlayService () {
    	if( Android_Utils.NO_GG_SERVICE )
    		return;
    	
    	if (mPlayService != null)
    		mPlayService.init(this);
    }
    
    
    
    
    /**
     * The popup and submit calls below are dropped quietly when mPlayService is null.
     */
    public void FOX_ShowGGPlayServicePopUp(int type) {
    	if (mPlayService != null)
			mPlayService.showPopUpPlayService(type);
    }

    
    public void submitAchievement(final int id, final int isUnlockACH) {    	

    	if( mPlayService != null )
			mPlayService.submitAchievement(id, isUnlockACH);
    }
    
    public void submitLeaderboard(final int id, final int score) {    	
    	
    	if( mPlayService!=null )
			mPlayService.submitLeaderboard(id, score);
    }    
    
    /**
     * The URL comes from the native side, keyed by the popup's id constants.
     */
    public String FOX_GetSegaWebsite(int id)
    {
    	return GoGameJniAdapter.GetSegaWebsite(id);	
    }
    
    public String GET_STR( int id )
    {
    	return F2FAndroidJNI.GETSTR(id);
    }
    

    @Override
    public void onAudioFocusChange(int focusChange) {
    	
    } 	    

	@Override
	public String GetAdsID( ADS_ID adsId ) {
			
		// Maps each ADS_ID to a string resource, a fixed placement name, or a literal. Several
		// tablet cases forward to the matching phone case, and any id not listed returns an empty
		// string.
		switch (adsId)
		{
			case ID_MOPUB_PHONE_PRESTITIAL:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_PRESTITIAL_ID);
			}
			case ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_XPROMOTION_ID);
			}
			case ID_MOPUB_PHONE_RESUME_INTERSTITIAL:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_PRESTITIAL_ID);
			}
			case ID_MOPUB_TABLET_PRESTITIAL:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_PRESTITIAL_ID);
			}
			// Reuses the phone answer through a recursive call, so both ids always return the same
			// value.
			case ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL:
			{
				return GetAdsID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL);
			}
			case ID_MOPUB_TABLET_RESUME_INTERSTITIAL:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_PRESTITIAL_ID);
			}
			case ID_MOPUB_PHONE_PRESTITIAL_COPPA:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_PRESTITIAL_COPPA_ID);
			}
			case ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_XPROMOTION_COPPA_ID);
			}
			case ID_MOPUB_PHONE_RESUME_INTERSTITIAL_COPPA:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_PRESTITIAL_COPPA_ID);
			}
			case ID_MOPUB_TABLET_PRESTITIAL_COPPA:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_PRESTITIAL_COPPA_ID);
			}
			case ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL_COPPA:
			{
				return GetAdsID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA);
			}
			case ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_PRESTITIAL_COPPA_ID);
			}
			case ID_MOPUB_PHONE_BANNER_300x250:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_BANNER_ID);
			}
			case ID_MOPUB_TABLET_BANNER_300x250:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_BANNER_ID);
			}
			case ID_MOPUB_PHONE_BANNER_300x250_COPPA:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_BANNER_COPPA_ID);			
			}
			case ID_MOPUB_TABLET_BANNER_300x250_COPPA:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_BANNER_COPPA_ID);
			}
			case ID_MOPUB_PHONE_BANNER_320x50:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_BANNER_320x50_ID);
			}
			case ID_MOPUB_PHONE_BANNER_320x50_COPPA:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.MOPUB_BANNER_320x50_COPPA_ID);			
			}
			case ID_MOPUB_TABLET_BANNER_320x50:
			{
				return GetAdsID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50);
			}
			case ID_MOPUB_TABLET_BANNER_320x50_COPPA:
			{
				return GetAdsID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50_COPPA);
			}
			case ID_APPSFYLER_DEV_KEY:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.APPSFLYER_DEV_KEY);
			}
			case ID_APPCENTER_SECRET:
			{
				return "YOUR_APPCENTER_SECRET";
			}
			case ID_APP:
			{
				return "YOUR_APP_ID";
			}
			case ID_IAP_REMOVEADS_IDENTIFIER:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.PRODUCT_ID);
			}
			//UNITY ADS-------------------------------------------------------------------------------------------------
			case ID_UNITY_ADS:
			case ID_UNITY_ADS_TABLET:
			{
				return "YOUR_UNITY_GAME_ID";
			}
			case ID_UNITY_ADS_COPPA:
			case ID_UNITY_ADS_TABLET_COPPA:
			{
				return "YOUR_UNITY_GAME_ID_COPPA";
			}
			
			//BANNER SIZE
			case ID_UNITY_ADS_PHONE_BANNER_300x250:
			// The UNITY_ADS banner cases, COPPA and non-COPPA alike, return the same fixed
			// placement name, as do the interstitial and rewarded groups below.
			case ID_UNITY_ADS_TABLET_BANNER_300x250:			
			case ID_UNITY_ADS_PHONE_BANNER_320x50:
			case ID_UNITY_ADS_TABLET_BANNER_320x50:
			case ID_UNITY_ADS_PHONE_BANNER_300x250_COPPA:
			case ID_UNITY_ADS_PHONE_BANNER_320x50_COPPA:
			case ID_UNITY_ADS_TABLET_BANNER_300x250_COPPA:
			case ID_UNITY_ADS_TABLET_BANNER_320x50_COPPA:
			{
				return "banner";
			}
			
			//INTERSTITIAL AND PRESTITIAL
			case ID_UNITY_ADS_PHONE_PRESTITIAL:
			case ID_UNITY_ADS_PHONE_INTERSTITIAL:
			case ID_UNITY_ADS_PHONE_RESUME_INTERSTITIAL:
			case ID_UNITY_ADS_PHONE_PRESTITIAL_COPPA:
			case ID_UNITY_ADS_PHONE_INTERSTITIAL_COPPA:
			case ID_UNITY_ADS_PHONE_RESUME_INTERSTITIAL_COPPA:

			case ID_UNITY_ADS_TABLET_PRESTITIAL:
			case ID_UNITY_ADS_TABLET_INTERSTITIAL:
			case ID_UNITY_ADS_TABLET_RESUME_INTERSTITIAL:
			case ID_UNITY_ADS_TABLET_PRESTITIAL_COPPA:
			case ID_UNITY_ADS_TABLET_INTERSTITIAL_COPPA:
			case ID_UNITY_ADS_TABLET_RESUME_INTERSTITIAL_COPPA:
			{
				return "video";
			}
	
			//REWARD
			case ID_UNITY_ADS_PHONE_REWARD_VIDEO:
			case ID_UNITY_ADS_PHONE_REWARD_VIDEO_COPPA:
			case ID_UNITY_ADS_TABLET_REWARD_VIDEO:
			case ID_UNITY_ADS_TABLET_REWARD_VIDEO_COPPA:
			{
				return "rewardedVideo";
			}	
			
			// IRONSOURCE ADS				
			case ID_IS_ADS:
			// The IS_ADS interstitial cases, phone and tablet alike, share the non-COPPA
			// interstitial resource; the COPPA cases share the other one.
			case ID_IS_ADS_TABLET:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.IS_INTERS_NON_COPPA);
			}
			case ID_IS_ADS_COPPA:
			case ID_IS_ADS_TABLET_COPPA:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.IS_INTERS_COPPA);
			}
			case ID_IS_ADS_PHONE_REWARD_VIDEO:		
			case ID_IS_ADS_TABLET_REWARD_VIDEO:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.IS_REWARD_NON_COPPA);
			}
			case ID_IS_ADS_PHONE_REWARD_VIDEO_COPPA:		
			case ID_IS_ADS_TABLET_REWARD_VIDEO_COPPA:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.IS_REWARD_COPPA);
			}
			
			//BANNER
			case ID_IS_ADS_PHONE_BANNER_320x50:
			// These six banner ids share the non-COPPA banner resource; the POPJAM ids without the
			// NONCOPPA suffix are in the COPPA group below.
			case ID_IS_ADS_PHONE_BANNER_300x250:
			case ID_IS_ADS_PHONE_BANNER_POPJAM_NONCOPPA:
			case ID_IS_ADS_TABLET_BANNER_320x50:
			case ID_IS_ADS_TABLET_BANNER_300x250:
			case ID_IS_ADS_TABLET_BANNER_POPJAM_NONCOPPA:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.IS_BANNER_NON_COPPA);
			}

			case ID_IS_ADS_PHONE_BANNER_320x50_COPPA:
			case ID_IS_ADS_PHONE_BANNER_300x250_COPPA:
			case ID_IS_ADS_PHONE_BANNER_POPJAM:
			case ID_IS_ADS_TABLET_BANNER_320x50_COPPA:
			case ID_IS_ADS_TABLET_BANNER_300x250_COPPA:
			case ID_IS_ADS_TABLET_BANNER_POPJAM:
			{
				return getResources().getString(com.calvotor.sonic4episode2.R.string.IS_BANNER_COPPA);
			}
			
			case ID_IS_ADS_PHONE_PRESTITIAL:
			case ID_IS_ADS_PHONE_INTERSTITIAL:
			case ID_IS_ADS_PHONE_RESUME_INTERSTITIAL:
			case ID_IS_ADS_TABLET_PRESTITIAL:
			case ID_IS_ADS_TABLET_INTERSTITIAL:
			case ID_IS_ADS_TABLET_RESUME_INTERSTITIAL: {
				return getResources().getString(com.calvotor.sonic4episode2.R.string.IS_INTERS_NON_COPPA);
			}
			case ID_IS_ADS_PHONE_PRESTITIAL_COPPA:
			case ID_IS_ADS_PHONE_INTERSTITIAL_COPPA:
			case ID_IS_ADS_PHONE_RESUME_INTERSTITIAL_COPPA:
			case ID_IS_ADS_TABLET_PRESTITIAL_COPPA:
			case ID_IS_ADS_TABLET_INTERSTITIAL_COPPA:
			case ID_IS_ADS_TABLET_RESUME_INTERSTITIAL_COPPA: {
				return getResources().getString(com.calvotor.sonic4episode2.R.string.IS_INTERS_COPPA);
			}
			// Unknown ids give an empty string, not null.
			default:
				return "";
		}

	}

	@Override
	public boolean GetAdsTest() {
		// Always reports that test ads are off.
		return false;
	}

	/**
	 * Built once and shared by every call to GetBannerLayoutParams; its gravity is set in
	 * onCreate.
	 */
	FrameLayout.LayoutParams paramsBottom = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);

	FrameLayout.LayoutParams paramsCenter = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);


	/**
	 * Position 0 gets the center-left params and every other position gets the bottom-center
	 * params; the same instances are returned on each call.
	 */
	@Override
	public ViewGroup.LayoutParams GetBannerLayoutParams( int bannerPos ) {
		// Pause menu banner is centered, all others at the bottom
		if (bannerPos == 0)
		{
			return paramsCenter;
		}
		return paramsBottom;
	}
	/*Banner*/

	@Override
	public int GetBannerLayout( int bannerPos ) {
		// Position 0 uses the 300x250 pause-menu layout and 3 the bottom-left layout; every other
		// value falls back to the 320x50 main-menu layout.
		if (bannerPos == 0)
		{
			return com.calvotor.sonic4episode2.R.layout.banner_ad_pause_menu_300x250;
		}
		else if (bannerPos == 3)
		{
			return com.calvotor.sonic4episode2.R.layout.banner_bottom_left;
		}
		return com.calvotor.sonic4episode2.R.layout.banner_ad_main_menu_320x50;
	}

	@Override
	public int GetOuterViewBannerLayout( int bannerPos ) {
		// The same outer view id for every position.
		return com.calvotor.sonic4episode2.R.id.banner_outer_view;
	}

	@Override
	public void SetFixSizeLayout(ViewGroup layout) {
		//UPDATE BANNER POSITION TO AJUST
		layout.getLayoutParams().width = DrawWidth;
		// Changes the layout's existing params in place, so the layout must already have params,
		// as the root layout does once initActivity has run.
		layout.getLayoutParams().height = DrawHeight;

		// Translation moves the drawn layout without another layout pass. At 2400x1080 the box is
		// shifted 240 pixels right, lining up with the centered GL view.
		layout.setTranslationX(AjustX);
		layout.setTranslationY(AjustY);

		// Needed so the new width and height in the changed params take effect.
		layout.requestLayout();
	}

	@Override
	public boolean isSignedIn() {
		return super.isSignedIn();
	}

	@Override
	public void onHandleGGPLay(int type, boolean toShow) {
		super.onHandleGGPLay(type,toShow);
	}

    @Override
    public void onGooglePlayConnected(boolean success)
    {
		super.onGooglePlayConnected(success);
    	// After the base handling, the native side is told whether the play service can be used.
    	if( success )
    	{
    		Log.d(TAG,"Sign in gg play succeed");
    		GoGameJniAdapter.SetGGServiceEnable(true);
    	}
    	else
    	{
    		Log.d(TAG,"Sign in gg play failed");
    		GoGameJniAdapter.SetGGServiceEnable(false);
    	}
    }

	@Override
	public void stateGDPRCallBack( int message, int state )
	{
		super.stateGDPRCallBack(message,state);
		// Acts only once the age manager reports every consent step complete for this message and
		// state; earlier callbacks are only passed to the base class.
		if ( getAgeMgr().isCompleteALlState(message, state) )
		{
			if (Android_Age.isEnoughAge())
			{
				//  init play service
				runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						// Posted to the UI thread, since initPlayService passes this activity to
						// the play service.
						initPlayService();
					}
				});
			}
			else
			{
				// Users below the age limit never get the play service, and the native side is
				// told it is off.
				GoGameJniAdapter.SetGGServiceEnable(false);
			}
		}
	}

	/**
	 * Listens for pad events from the GreenThrottleService base, turns its button codes into
	 * Android key codes, and hands them over through a Handler.
	 */
	public class JavaTestGTS extends GreenThrottleService {
		/**
		 * Created in the constructor; with no Looper given, the Handler binds to the looper of the
		 * thread that builds this object, so button messages are handled on that thread.
		 */
		private GTSHandler m_handler = null;
		public boolean bConntect;
		private int[] RemapCode;

		public JavaTestGTS() {
			// Unlisted codes keep the array's default 0, which ButtonAction treats as having no
			// mapping.
			m_handler = new GTSHandler();
			bConntect = false;
			// Map Green Throttle buttons to Android key codes
			RemapCode = new int[ControllerEvent.CommonCodes.__LAST__.v()];
			RemapCode[ControllerEvent.CommonCodes.A_BUTTON.v()] = KeyEvent.KEYCODE_BUTTON_A;
			RemapCode[ControllerEvent.CommonCodes.B_BUTTON.v()] = KeyEvent.KEYCODE_BUTTON_B;
			RemapCode[ControllerEvent.CommonCodes.X_BUTTON.v()] = KeyEvent.KEYCODE_BUTTON_X;
			RemapCode[ControllerEvent.CommonCodes.Y_BUTTON.v()] = KeyEvent.KEYCODE_BUTTON_Y;
			RemapCode[ControllerEvent.CommonCodes.START_BUTTON.v()] = KeyEvent.KEYCODE_BUTTON_START;
			RemapCode[ControllerEvent.CommonCodes.BACK_BUTTON.v()] = KeyEvent.KEYCODE_BUTTON_SELECT;
			RemapCode[ControllerEvent.CommonCodes.L1_BUTTON.v()] = KeyEvent.KEYCODE_BUTTON_L1;
			RemapCode[ControllerEvent.CommonCodes.L2_BUTTON.v()] = KeyEvent.KEYCODE_BUTTON_L2;
			RemapCode[ControllerEvent.CommonCodes.R1_BUTTON.v()] = KeyEvent.KEYCODE_BUTTON_R1;
			RemapCode[ControllerEvent.CommonCodes.R2_BUTTON.v()] = KeyEvent.KEYCODE_BUTTON_R2;
			RemapCode[ControllerEvent.CommonCodes.DPAD_UP.v()] = KeyEvent.KEYCODE_DPAD_UP;
			RemapCode[ControllerEvent.CommonCodes.DPAD_RIGHT.v()] = KeyEvent.KEYCODE_DPAD_RIGHT;
			RemapCode[ControllerEvent.CommonCodes.DPAD_DOWN.v()] = KeyEvent.KEYCODE_DPAD_DOWN;
			RemapCode[ControllerEvent.CommonCodes.DPAD_LEFT.v()] = KeyEvent.KEYCODE_DPAD_LEFT;
		}

		@Override
		protected void ButtonAction(ControllerPlayer player, ControllerEvent.CommonCodes code, boolean pressed) {
			int keyCode = 0;
			// Codes outside the array stay at 0 as well, so an unknown code cannot cause an
			// out-of-bounds read.
			if (code.v() >= 0 && code.v() < RemapCode.length)
				keyCode = RemapCode[code.v()];

			// Only mapped buttons are sent on; the message carries the key code in arg1 and the
			// action in arg2.
			if (keyCode > 0)
			{
				Message msg = m_handler.obtainMessage(GTSHandler.HANDLER_BUTTON);
				msg.arg1 = keyCode;
				// Pressed maps to ACTION_DOWN and released to ACTION_UP, the same values
				// foxJniLib.onKeyEvnet gets from the other input paths.
				msg.arg2 = pressed ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
				m_handler.sendMessage(msg);
			}
		}

		@Override
		protected void ControllerAction(ControllerPlayer player, boolean connected) {
			// A disconnect keeps bConntect true while the base still lists other bound controllers
			// in m_boundPlayerControllers.
			if (connected)
				bConntect = true;
			else
				bConntect = m_boundPlayerControllers.size() > 0;

			// The connection state reaches the UI through the handler, which sets keep-screen-on
			// from arg1.
			Message msg = m_handler.obtainMessage(GTSHandler.HANDLER_CONTROLLER);
			msg.arg1 = bConntect ? 1 : 0;
			m_handler.sendMessage(msg);
		}

		@Override
		protected void AnalogEvent(ControllerPlayer player, ControllerEvent.CommonCodes code, float x, float y) {
		}

		@Override
		protected void ServiceStatus(boolean started) {
		}

		/**
		 * HANDLER_ANALOG and HANDLER_SERVICE are defined but fall through handleMessage unhandled;
		 * only button and controller messages act.
		 */
		class GTSHandler extends Handler {
			public static final int HANDLER_ANALOG = 1;
			public static final int HANDLER_BUTTON = 0;
			public static final int HANDLER_CONTROLLER = 2;
			public static final int HANDLER_SERVICE = 3;

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == HANDLER_BUTTON)
				{
					// Any pad button press turns keep-screen-on on if it is off; only a controller
					// message turns it off again.
					if (!m_rootLayout.getKeepScreenOn())
					{
						m_rootLayout.setKeepScreenOn(true);
						Log.i(TAG, "onKeyEvent setKeepScreenOn");
					}
					foxJniLib.onKeyEvnet(msg.arg1, msg.arg2);
				}
				else if (msg.what == HANDLER_CONTROLLER)
				{
					// Keeps the screen on while at least one controller is connected.
					m_rootLayout.setKeepScreenOn(msg.arg1 > 0);
				}
			}
		}
	}

	/**
	 * Receives key and state events from the pad controller SDK.
	 */
	class ExampleControllerListener implements ControllerListener {
		@Override
		public void onKeyEvent(com.bda.controller.KeyEvent event) {
			int keyCode = event.getKeyCode();
			// X and Y are passed through unchanged; only SELECT is remapped, to BUTTON_A.
			if (keyCode == KeyEvent.KEYCODE_BUTTON_X)
				keyCode = KeyEvent.KEYCODE_BUTTON_X;
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_Y)
				keyCode = KeyEvent.KEYCODE_BUTTON_Y;
			else if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT)
				keyCode = KeyEvent.KEYCODE_BUTTON_A;

			foxJniLib.onKeyEvnet(keyCode, event.getAction());
			// Each pad key keeps the screen on from then on, until a state event turns the flag
			// off.
			if (!m_rootLayout.getKeepScreenOn())
			{
				m_rootLayout.setKeepScreenOn(true);
				Log.i(TAG, "onKeyEvent setKeepScreenOn");
			}
		}

		@Override
		public void onStateEvent(StateEvent event) {
			// connection state: keep the screen on while connected
			if (event.getState() == 1)
			{
				// Only state 1 is handled: action 1 turns keep-screen-on on and any other action
				// turns it off, with the change posted to the UI thread.
				final boolean keepOn = event.getAction() == 1;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "onStateEvent setKeepScreenOn : " + keepOn);
						m_rootLayout.setKeepScreenOn(keepOn);
					}
				});
			}
		}

		@Override
		public void onMotionEvent(com.bda.controller.MotionEvent event) {
		}
	}
}
