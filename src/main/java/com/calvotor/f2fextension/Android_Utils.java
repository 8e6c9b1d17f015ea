package com.calvotor.f2fextension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLException;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ads.Android_PopJam;
import com.calvotor.f2fextension.ui.F2F_Dialog;
import com.calvotor.f2fextension.utils.F2F_Func;
import com.calvotor.f2fextension.utils.F2F_Runable;

import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class Android_Utils {
    public static String 	TAG 					= "f2fextension_Android_Utils";

    public static boolean 	NO_TRACKING 			= false;
    public static boolean 	NO_ADS 					= false;
    public static boolean	NO_GG_SERVICE			= false;

    public enum TimerName {
        SEC_SINCE_STARTUP,
        PAUSE_DURATION,
        SESSION_LENGTH,
    }

    /** ローカル保存値 LEGAL AGE */
    public static int USE_AGE_LEGAL					= -1;
    /** ローカル保存値 TEST URL */
    public static int USE_TEST_URL					= 0;
    /** Dialogs shown by onShowDialog use this style type. */
    public enum DIALOG_TYPE {
        /** The System style */
        NORMAL,
        /** The MaterialDesign style */
        MATERIAL,
        /** The Customize style */
        CUSTOMISE,
    }
    /** ダイアログ形式 */
    public static DIALOG_TYPE USE_DIALOG_TYPE		= DIALOG_TYPE.NORMAL;
    /** ポップウィンドウで表示するかフラグ */
    public static boolean 	USE_POPUP_WINDOW 		= false;
    /** ネイティブAndroidで動作しているか */
	public static boolean	USE_NATIVE_ACTIVITY		= false;
	/** Time to load lib native	*/
	public static int		DELAY_TIME_LOAD_NATIVE_LIB = 0;

	public static final int PICK_IAP		= 1001;
	public static final int RC_SIGN_IN		= 9002;
	public static final int RC_GPS_SCREEN	= 9003;
	public static final int RC_UNUSED		= 5002;

	public static final int BACKKEY_DO_NOTHING			= 0;
	public static final int BACKKEY_SHOW_DIALOG_EXPLAIN	= 1;
	public static final int BACKKEY_TO_HANDLE_FUNCTION	= 2;

	///////////////////////////////////////////////////
	//////              GravityFlag              //////
	///////////////////////////////////////////////////
	/**
	 * <p>
	 * Tag values that getGravity maps to the matching Gravity flags.
	 * </p>
	 */
	private static final int
			NO_GRAVITY						= 0,
			AXIS_SPECIFIED					= 1,
			AXIS_PULL_BEFORE				= 2,
			AXIS_PULL_AFTER					= 3,
			AXIS_CLIP						= 4,
			AXIS_X_SHIFT					= 5,
			AXIS_Y_SHIFT					= 6,
			// Constant corresponding to <code>top</code> in the vertical direction.
			TOP 							= 7,
			// Constant corresponding to <code>bottom</code> in the vertical direction.
			BOTTOM 							= 8,
			// Constant corresponding to <code>left</code> in the horizontal direction.
			LEFT 							= 9,
			// Constant corresponding to <code>right</code> in the horizontal direction.
			RIGHT 							= 10,
			// Constant corresponding to <code>center_vertical</code> in the vertical direction.
			CENTER_VERTICAL 				= 11,
			// Constant corresponding to <code>fill_vertical</code> in the vertical direction.
			FILL_VERTICAL 					= 12,
			// Constant corresponding to <code>center_horizontal</code> in the horizontal direction.
			CENTER_HORIZONTAL 				= 13,
			// Constant corresponding to <code>fill_horizontal</code> in the horizontal direction.
			FILL_HORIZONTAL 				= 14,
			// Constant corresponding to <code>center</code> in both directions.
			CENTER          				= 15,
			// The element should expand to fill the entire space in both dimensions.
			FILL            				= 16,
			CLIP_VERTICAL    				= 17,
			CLIP_HORIZONTAL  				= 18,
			RELATIVE_LAYOUT_DIRECTION 		= 19,
			HORIZONTAL_GRAVITY_MASK 		= 20,
			VERTICAL_GRAVITY_MASK 			= 21,
			DISPLAY_CLIP_VERTICAL			= 22,
			DISPLAY_CLIP_HORIZONTAL			= 23,
			// Pull the view toward the start edge, relative to layout direction.
			START							= 24,
			// Pull the view toward the end edge, relative to layout direction.
			END								= 25,
			RELATIVE_HORIZONTAL_GRAVITY_MASK = 26;

	///////////////////////////////////////////////////
	//////             Dialog constants          //////
    ///////////////////////////////////////////////////
    public static final int FLAG_DIALOG_NORMAL		= 0;
    public static final int FLAG_DIALOG_ATTENTION	= 1;
    public static final int FLAG_DIALOG_SUCCEED		= 2;
    public static final int FLAG_DIALOG_WARNING		= 3;
    public static final int FLAG_DIALOG_ERROR		= 4;
    public static final int BACK_ON_LEGAL_SCREEN_PAGE_1 = 0;
    public static final int BACK_ON_LEGAL_SCREEN_PAGE_2 = 1;

	///////////////////////////////////////////////////
	//////               static member           //////
    ///////////////////////////////////////////////////
    public static int SAFE_AREA_TOP = 0;
    public static int SAFE_AREA_BOTTOM = 1;
    public static int SAFE_AREA_LEFT = 2;
    public static int SAFE_AREA_RIGHT = 3;

	/** メインActivity */
	private static Android_F2F activityRef = null;
	/** timerを設定します。 */
	private static Map<TimerName, Long> mTimerList = new HashMap<TimerName, Long>();
	private static ArrayList<AlertDialog> mListSystemDialogs = null;
	private static ArrayList<androidx.appcompat.app.AlertDialog> mListMaterialDialogs = null;
	private static ArrayList<F2F_Dialog> mListF2FDialogs = null;
	private static ViewGroup m_layout_gl_pause_view = null;
	private static Bitmap m_layout_gl_pause_img = null;
	private static boolean m_is_dialog_focus = false;
	private static boolean m_dialog_back_pressed = false;
	private static String mTextBackKeyDisable = "";
	/** The saved value of app size width real and height real. */
	private static Point mScreenSize = new Point(0, 0);
	private static boolean mIsGetScreenSize = false;
	/** Get the name of APP_NAME */
	private static String mAppName = "";
	/** Cached version name of the APP. */
	private static String mVersionName = "";
	/** Get the version code APP. */
	private static String mVersionCode = "";
	private static boolean m_is_gl_bg_visible = false;
	/** -- Android 9.0 で追加 -- */
	private static DisplayCutout mDisplayCutout = null;

	///////////////////////////////////////////////////
	//////             Getter,Setter             //////
    ///////////////////////////////////////////////////
	/** メインActivity Active */
	public static Android_F2F getActivity() {
		return activityRef;
	}
	public static void setActivity(Android_F2F ref) {
		activityRef = ref;
	}

	/**
	 * When no activity is set, the runnable is dropped without being run.
	 */
	public static void runOnGLThread(final Runnable runnable) {
		Android_F2F act = activityRef;
		if (act == null) return;
		act.getGLView().queueEvent(runnable);
	}

	/** [AD_MOB] のユニットID */
	public static 	String ADS_ID(ADS_ID adsId) {
		// Returns an empty ID when no activity is set.
		Android_F2F act = activityRef;
		if (act == null) return "";
		return act.GetAdsID(adsId);
	}

	/** [AD_MOB]のテストフラグ */
    public static 	boolean ADS_TEST() {
    	Android_F2F act = activityRef;
		if (act == null) return false;
		return act.GetAdsTest();
	}

	public static int getLayoutBanner(int bannerId) {
		return getActivity().GetBannerLayout(bannerId);
	}

	public static ViewGroup.LayoutParams getLayoutParams(int bannerId) {
		return getActivity().GetBannerLayoutParams(bannerId);
	}

	public static int getLayoutViewOuterBanner(int bannerId) {
		return getActivity().GetOuterViewBannerLayout(bannerId);
	}

	public static int getLayoutNativeAds(int advertiseNativeId) {
		return getActivity().GetNativeAdsLayout(advertiseNativeId);
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density.
	 *
	 * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels.
	 * @param context Context to get resources and device specific display metrics.
	 * @return An int value to represent px equivalent to dp depending on device density.
	 */
	public static int convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline where 1dp = 1px. At densityDpi 480, 10dp gives 10 × 3 = 30px.
		// The int cast truncates any fraction.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * This method converts device specific pixels to density independent pixels.
	 *
	 * @param px      A value in px (pixels) unit. Which we need to convert into dp.
	 * @param context Context to get resources and device specific display metrics.
	 * @return A float value to represent dp equivalent to px value.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The inverse of the above: at 480 dpi, 30px gives 10dp.
		return px / (metrics.densityDpi / 160f);
	}

	/**
	 * Returns the current thread's stack trace as a string.
	 */
    public static String printStackTrace() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String stack = "";
        int STACK_TRACE_SIZE = 20;
        for (int i = 3; i < stackTrace.length && i < STACK_TRACE_SIZE; i++) {
        	stack += stackTrace[i].toString() + "\n";
        }

        return stack;
    }

	/**
	 * Record start timestamp
	 */
	public static void startTimer(TimerName name) {
		// On API 24 and later, putIfAbsent keeps the earlier start when the timer is already
		// running. Below API 24, a running timer is stopped and started again. The two paths
		// therefore differ on a repeated start.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mTimerList.putIfAbsent(name, System.currentTimeMillis());
			} else {
				if (mTimerList.containsKey(name)) {
					Log.d(TAG, "timer started before stopped");
					stopTimer(name);
					startTimer(name);
				} else {
					mTimerList.put(name, System.currentTimeMillis());
				}
			}
		} catch (Exception e) {
			ExceptionHandler.getInstance().logException(e, TAG);
		}
	}

	/**
	 * Get delta time (in seconds) between start - stop timestamp
	 */
	public static long stopTimer(TimerName name) {
		long currentTime = System.currentTimeMillis();
		long duration = 0;
		
		try {
			if (mTimerList.containsKey(name)) {
				// Whole seconds, truncated: a 2500 ms gap gives 2. An unknown timer returns 0 and
				// leaves the map unchanged.
				duration = (currentTime - mTimerList.get(name)) / 1000;
				mTimerList.remove(name);
			} else {
				Log.e(TAG, "Cannot found channel " + name.toString());
			}
		} catch (Exception e) {
			ExceptionHandler.getInstance().logException(e, TAG);
		}
		
		return duration;
	}

	/**
	 * The Tablet flag has been set from the @bool file.
	 *
	 * @return true if this is a tablet, false otherwise or without activity.
	 */
	public static boolean isTablet() {
		Android_F2F mainActivity = getActivity();
		if (mainActivity == null) {
			return false;
		}
		return mainActivity.getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * Checks the network status and returns the status value.
	 */
	public static int getInternetState() {
		return Android_NetworkStatus.checkNetwork();
	}

	/**
	 * Returns state DIALOG.
	 *
	 */
	protected static boolean isDialogFocus() {
		if (USE_DIALOG_TYPE == DIALOG_TYPE.CUSTOMISE && mListF2FDialogs != null) {
			return !mListF2FDialogs.isEmpty();
		} else if (USE_DIALOG_TYPE == DIALOG_TYPE.MATERIAL && mListMaterialDialogs != null) {
			return !mListMaterialDialogs.isEmpty();
		} else if (USE_DIALOG_TYPE == DIALOG_TYPE.NORMAL && mListSystemDialogs != null) {
			return !mListSystemDialogs.isEmpty();
		}

		return m_is_dialog_focus;
	}

    /**
     * ダイアログ内のフラグ.
     */
    protected static boolean onDialogBackkey() {
        if (m_dialog_back_pressed) {
            m_dialog_back_pressed = false;
            return true;
        }
        return false;
    }

	///////////////////////////////////////////////////
	//////               Methods                 //////
    ///////////////////////////////////////////////////
	/**
	 * Message メソッドデフォルト表示
	 * @param title	表示するTitle
	 * @param content	表示するContent
	 * @param btnOk	表示するOKボタン内容確認
	 * @param btnCancel	表示するCancelボタン内容確認- 入力ない場合、 1ボタンのみ表示されます。
	 * @param btnCallbackTag	どのリターンのコールバックが押された確認します。
	 * @param flag	表示形式を変える
	 */
	public static void onShowDialog(final String title, final String content, final String btnOk, final String btnCancel, final int btnCallbackTag, final int flag) {
	    // Everything below touches views, so it is posted to the UI thread. It silently does
	    // nothing when no top activity exists. btnOk and btnCancel must be non-null, since isEmpty
	    // is called on them.
	    getActivity().runOnUiThread(new Runnable() {
	        public void run() {
                Activity parentActivity = Android_F2F.getTopActivity();
				if (parentActivity == null) {
					return;
				}

				if (USE_DIALOG_TYPE == DIALOG_TYPE.CUSTOMISE) {
					if (mListF2FDialogs == null) {
						mListF2FDialogs = new ArrayList<>();
					}

					// Keeps at most one dialog per callback tag: any open dialog with the same tag
					// is dismissed and removed before the new one is made. Dialogs that are no
					// longer visible are pruned here as well.
					if (!mListF2FDialogs.isEmpty()) {
						int size = mListF2FDialogs.size();
						F2F_Dialog dialog;
						ArrayList<F2F_Dialog> removeList = new ArrayList<F2F_Dialog>();

						for (int i = 0; i < size; i++) {
							dialog = mListF2FDialogs.get(i);
							if (dialog.getTag() == btnCallbackTag) {
								dialog.onDismiss();
								removeList.add(dialog);
							} else if (!dialog.isVisible()) {
								removeList.add(dialog);
							}
						}

						if (!removeList.isEmpty()) {
							mListF2FDialogs.removeAll(removeList);
						}
					}

					F2F_Dialog dialog = F2F_Dialog.create(parentActivity, title, content, btnOk, btnCancel, btnCallbackTag);
					mListF2FDialogs.add(dialog);
				} else if (USE_DIALOG_TYPE == DIALOG_TYPE.MATERIAL) {
					if (mListMaterialDialogs == null) {
						mListMaterialDialogs = new ArrayList<>();
					}

					androidx.appcompat.app.AlertDialog dialog;
					if (!mListMaterialDialogs.isEmpty()) {
						int size = mListMaterialDialogs.size();
						ArrayList<androidx.appcompat.app.AlertDialog> removeList = new ArrayList<>();

						for(int i = 0; i < size; i++) {
							dialog = mListMaterialDialogs.get(i);
							// The native side identifies each dialog by its hashCode, so that same
							// value is passed in every JNI call for the dialog.
							if (F2FAndroidJNI.dialogGetTag(dialog.hashCode()) == btnCallbackTag) {
								removeList.add(dialog);
								dialog.dismiss();
							}
						}

						if (!removeList.isEmpty()) {
							mListMaterialDialogs.removeAll(removeList);
						}
					}

					// A non-empty btnCancel gives two buttons, reported to native as 0 (positive)
					// and 1 (negative). With only btnOk there is one button (0). With both empty
					// the dialog has no buttons and cannot be cancelled.
					if (!btnCancel.isEmpty()) {
						dialog = new MaterialAlertDialogBuilder(parentActivity)
								.setTitle(title)
								.setMessage(content)
								.setCancelable(false)
								.setPositiveButton(btnOk, new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(android.content.DialogInterface dialog, int which) {
										F2FAndroidJNI.dialogCallFuncBtn(dialog.hashCode(), 0);
									}
								})
								.setNegativeButton(btnCancel, new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(android.content.DialogInterface dialog, int which) {
										F2FAndroidJNI.dialogCallFuncBtn(dialog.hashCode(), 1);
									}
								})
								.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
										// Back is reported as the negative button (1) and also
										// sets the one-shot flag read by onDialogBackkey.
										if (keyCode == KeyEvent.KEYCODE_BACK) // for back key
										{
											m_dialog_back_pressed = true;
											F2FAndroidJNI.dialogCallFuncBtn(dialog.hashCode(), 1);
											dialog.dismiss();
										}

										// Returning true consumes every key, not only back, so no
										// key event reaches the dialog's default handling.
										return true;
									}
								}).create();
						// On Android 13 and later the back gesture goes through
						// OnBackInvokedDispatcher instead of the key listener, so back is also
						// registered here.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
							final androidx.appcompat.app.AlertDialog backDialog = dialog;
							dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, () -> {
								Log.d("SSEGA", "AlerDialog Android T OnBackInvoke");
								m_dialog_back_pressed = true;
								F2FAndroidJNI.dialogCallFuncBtn(backDialog.hashCode(), 1);
								backDialog.dismiss();
							});
						}
						dialog.show();
					} else if (!btnOk.isEmpty()) {
						dialog = new MaterialAlertDialogBuilder(parentActivity)
								.setTitle(title)
								.setMessage(content)
								.setCancelable(false)
								.setPositiveButton(btnOk, new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(android.content.DialogInterface dialog, int which) {
										F2FAndroidJNI.dialogCallFuncBtn(dialog.hashCode(), 0);
										mListMaterialDialogs.remove(dialog);
									}
								})
								.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK) // for back key
										{
											m_dialog_back_pressed = true;
											// With one button, back is reported as button 0, the
											// only button there is.
											F2FAndroidJNI.dialogCallFuncBtn(dialog.hashCode(), 0);
											dialog.dismiss();
										}

										return true;
									}
								}).create();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
							final androidx.appcompat.app.AlertDialog backDialog = dialog;
							dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, () -> {
								Log.d("SSEGA", "AlerDialog Android T OnBackInvoke");
								m_dialog_back_pressed = true;
								F2FAndroidJNI.dialogCallFuncBtn(backDialog.hashCode(), 0);
								backDialog.dismiss();
							});
						}
						dialog.show();
					} else {
						dialog = new MaterialAlertDialogBuilder(parentActivity)
								.setTitle(title)
								.setMessage(content)
								.setCancelable(false)
								.show();
					}

					// Focus is raised and native is told the dialog is visible. The dismiss
					// listener reverses both and removes the dialog from the list, so the list
					// tracks only open dialogs.
					if (dialog != null) {
						m_is_dialog_focus = true;
						F2FAndroidJNI.dialogCallbackVisible(dialog.hashCode(), btnCallbackTag, true);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								F2FAndroidJNI.dialogCallbackVisible(dialog.hashCode(), btnCallbackTag, false);
								mListMaterialDialogs.remove(dialog);
								m_is_dialog_focus = false;
							}
						});

						// Only the ATTENTION, WARNING and ERROR flags add an icon. NORMAL, SUCCEED
						// and unknown values show none.
						if (flag == FLAG_DIALOG_ATTENTION) {
							dialog.setIcon(android.R.drawable.ic_dialog_info);
						} else if (flag == FLAG_DIALOG_ERROR || flag == FLAG_DIALOG_WARNING) {
							dialog.setIcon(android.R.drawable.ic_dialog_alert);
						}

 						// The dialog is added after the tag sweep above, so it cannot remove
 						// itself on this call.
 						mListMaterialDialogs.add(dialog);
					}
				} else {
					if (mListSystemDialogs == null) {
						mListSystemDialogs = new ArrayList<>();
					}

					android.app.AlertDialog dialog;
					if (!mListSystemDialogs.isEmpty()) {
						int size = mListSystemDialogs.size();
						ArrayList<AlertDialog> removeList = new ArrayList<>();

						for(int i = 0; i < size; i++) {
							dialog = mListSystemDialogs.get(i);
							if (F2FAndroidJNI.dialogGetTag(dialog.hashCode()) == btnCallbackTag) {
								removeList.add(dialog);
								dialog.dismiss();
							}
						}

						if (!removeList.isEmpty()) {
							mListSystemDialogs.removeAll(removeList);
						}
					}

					if (!btnCancel.isEmpty()) {
						dialog = new android.app.AlertDialog.Builder(parentActivity)
								.setTitle(title)
								.setMessage(content)
								.setCancelable(false)
								.setPositiveButton(btnOk, new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(android.content.DialogInterface dialog, int which) {
										F2FAndroidJNI.dialogCallFuncBtn(dialog.hashCode(), 0);
									}
								})
								.setNegativeButton(btnCancel, new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(android.content.DialogInterface dialog, int which) {
										F2FAndroidJNI.dialogCallFuncBtn(dialog.hashCode(), 1);
									}
								})
								.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK) // for back key
										{
											m_dialog_back_pressed = true;
											// Back is reported as the negative button (1),
											// matching the Material two-button case.
											F2FAndroidJNI.dialogCallFuncBtn(dialog.hashCode(), 1);
											dialog.dismiss();
										}

										return true;
									}
								}).create();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
							final android.app.AlertDialog backDialog = dialog;
							dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, () -> {
								Log.d("SSEGA", "AlerDialog Android T OnBackInvoke");
								m_dialog_back_pressed = true;
								F2FAndroidJNI.dialogCallFuncBtn(backDialog.hashCode(), 1);
								backDialog.dismiss();
							});
						}
						dialog.show();
					} else if (!btnOk.isEmpty()) {
						dialog = new android.app.AlertDialog.Builder(parentActivity)
								.setTitle(title)
								.setMessage(content)
								.setCancelable(false)
								.setPositiveButton(btnOk, new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(android.content.DialogInterface dialog, int which) {
										F2FAndroidJNI.dialogCallFuncBtn(dialog.hashCode(), 0);
									}
								}).create();
						dialog.show();
					} else {
						dialog = new android.app.AlertDialog.Builder(parentActivity)
								.setTitle(title)
								.setMessage(content)
								.setCancelable(false).create();
						dialog.show();
					}

					if (dialog != null) {
						m_is_dialog_focus = true;
						F2FAndroidJNI.dialogCallbackVisible(dialog.hashCode(), btnCallbackTag, true);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface changedDialog) {
								// The type check guards the cast. m_is_dialog_focus is cleared
								// even when the check fails.
								if (changedDialog != null && changedDialog instanceof  AlertDialog) {
									AlertDialog alertDialog = (android.app.AlertDialog) changedDialog;
									F2FAndroidJNI.dialogCallbackVisible(alertDialog.hashCode(), btnCallbackTag, false);
									mListSystemDialogs.remove(alertDialog);
								}
								m_is_dialog_focus = false;
							}
						});
						
						if (flag == FLAG_DIALOG_ATTENTION) {			
							dialog.setIcon(android.R.drawable.ic_dialog_info);
	 					} else if (flag == FLAG_DIALOG_ERROR || flag == FLAG_DIALOG_WARNING) {
	 						dialog.setIcon(android.R.drawable.ic_dialog_alert);
						}

						mListSystemDialogs.add(dialog);
					}
				}
	        }
	    });
	}

    /**
     * Message  表示します。
     * @param message	表示する内容
     */
	public static void onShowToast(String message) {
		if (activityRef == null) return;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("title", message);

		// The message travels through the args map to the UI thread, and a missing value ends the
		// task without a toast.
		runOnUiThread(args, new F2F_Func<Map<String, Object>, Void>() {
			@Override
			public Void call(Map<String, Object> reply) {
				String content = "";
				try {
					content = (String)reply.get("title");
				}
				catch (NullPointerException nullEx) {
					return null;
				}
				Toast.makeText(activityRef, content, Toast.LENGTH_SHORT).show();
				return null;
			}
		});
	}

	/**
	 * Back key表示  表示します。
	 */
	public static void onShowBackKeyDisable() {
		// The text is fetched from native once and reused after that.
		if (mTextBackKeyDisable.isEmpty())
			mTextBackKeyDisable = F2FAndroidJNI.GETSTR(100024);
		onShowToast(mTextBackKeyDisable);
	}

    /**
     * ムービーを再生します。
     */
	public static void playIntroVideo() {
		Intent intent = new Intent(getActivity(), Android_IntroVideo.class);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(0, 0);
	}

	/**
	 * URLを開きます。
	 * @param url	URL文字列
	 */
	public static void showURL(final String url) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
	            try {
	                Intent intent = new Intent(Intent.ACTION_VIEW);
	                intent.setData(Uri.parse(url));
	                getActivity().startActivity(intent);
	            } catch (android.content.ActivityNotFoundException e) {
	        		onShowToast("Have error when open url " + url);
	            }
			}
		});
	}

	/**
	 * プレイヤーのリージョンを取得します。
	 * @return	Regionコード
	 */
    public static String getRegionCode() {
    	return Locale.getDefault().getCountry();
    }

    /**
     * プレイヤーのランゲージを取得します。
     * @return	Languageコード
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int convertDpToPixel(float dp) {
    	return convertDpToPixel(dp, getActivity());
    }

	/**
	 * This method converts device specific pixels to density independent pixels.
	 *
	 * @param px A value in px (pixels) unit. Which we need to convert into dp
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px) {
		return convertPixelsToDp(px, getActivity());
	}

	/**
	 * Reads the real screen size once and passes it with the density to the native side.
	 *
	 */
	public static void handleGetScreenSize() {
		// nothing if this method has been called once.
		if (mIsGetScreenSize) return;
		mIsGetScreenSize = true;
		// get the actual real size of the screen:
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
										   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Point realSize = new Point();
		// getRealMetrics, on KitKat and later, includes system bar areas. The older getMetrics
		// excludes them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			realSize.x = metrics.widthPixels;
			realSize.y = metrics.heightPixels;
		} else {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			realSize.x = metrics.widthPixels;
			realSize.y = metrics.heightPixels;
        }
        final float scaledDensity = getActivity().getResources().getDisplayMetrics().density;
        // Native receives the size, then the density scale and dpi, before the size is cached
        // here.
        F2FAndroidJNI.setScreenSize(realSize.x, realSize.y);
        F2FAndroidJNI.setScreenScaleDesity(scaledDensity, getActivity().getResources().getDisplayMetrics().densityDpi);
        mScreenSize = realSize;
	}

    /**
     * 画面サイズを取得します。
     * @return	画面サイズ
     */
	public static Point getScreenSize() {
		handleGetScreenSize();
		return mScreenSize;
	}

	/**
	 * メインスレッドで実行します。
	 * @param info	引数マップ
	 * @param callback	コールバック
	 */
	public static void runOnUiThread(Map<String, Object> info, F2F_Func<Map<String, Object>, Void> callback) {
		getActivity().runOnUiThread(new F2F_Runable(info, callback));
	}

	/**
	 * 新しいスレッドに実行します。
	 * @param info	引数マップ
	 * @param callback	コールバック
	 */
	public static Thread runOnThread(Map<String, Object> info, F2F_Func<Map<String, Object>, Void> callback) {
		Thread thread = new Thread(new F2F_Runable(info, callback));
		thread.start();
		return thread;
	}

	/**
	 * IABの商品が利用可能かを取得
	 * @return	boolean
	 */
	public static boolean isGoogleSignIn() {
		return getActivity().getIABMgr().isProductAvailable();
	}

	/**
	 * 再生中に 購入確認
	 */
	public static boolean canShowBannerWithType(int pos) {
    	// 広告を消去する購入フラグがユーザー完了したかを確認してから広告を表示します。
		if (Android_IAB.stateUserRemoveAds() == 1) {
			return false;
		}

		if (pos == Android_PopJam.getTypeBannerPopJam()) {
			return Android_PopJam.canShowPopJamBanner(pos);
		}

		return Android_IAB.stateUserRemoveAds() != 0;
	}

	/**
	 * Lấy API của hệ thống để lấy thông tin về khu vực không an toàn (DisplayCutout)
	 *
	 */
	public static void setDisplayCutout(DisplayCutout displayCutout) {
		mDisplayCutout = displayCutout;
	}

	/**
	 * Sử dụng dữ liệu tích lũy để lấy thông tin về khu vực không an toàn (DisplayCutout)
	 *
	 */
	public static int getDisplayCutout(int type) {
		// Returns 0 below Android 9, when no cutout was stored, or for a type outside the four
		// SAFE_AREA values.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (mDisplayCutout != null) {
				if (type == SAFE_AREA_TOP) return mDisplayCutout.getSafeInsetTop();
				else if (type == SAFE_AREA_BOTTOM) return mDisplayCutout.getSafeInsetBottom();
				else if (type == SAFE_AREA_LEFT) return mDisplayCutout.getSafeInsetLeft();
				else if (type == SAFE_AREA_RIGHT) return mDisplayCutout.getSafeInsetRight();
			}
		}

		return 0;
	}

    /**
     * Get the name of APP_NAME
     */
	public static String getAppName()
	{
		if (activityRef == null) return "";

		// Cached after the first read. An empty name from resources is read again on the next
		// call.
		if (mAppName.isEmpty()) {
			mAppName = activityRef.getResources().getString(R.string.app_name);
		}

		return mAppName;
	}

    /**
     * Get the version name of the APP.
     */
	public static String getVersionName()
	{
		if (activityRef == null) return "";

		// If the package lookup fails the value stays empty, so the next call tries again.
		if (mVersionName.isEmpty()) {
			try {
				mVersionName = activityRef.getPackageManager().getPackageInfo(activityRef.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return mVersionName;
	}

    /**
     * Get the version code APP.
     */
	public static String getVersionCode()
	{
		if (activityRef == null) return "";

		if (mVersionCode.isEmpty()) {
			try {
				mVersionCode = String.valueOf(activityRef.getPackageManager().getPackageInfo(activityRef.getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return mVersionCode;
	}

	/**
     * check permission app
     */
	public static boolean hasPermission(Context context, String permission)
	{
	    int res = context.checkCallingOrSelfPermission(permission);
	    Log.v(TAG, "permission: " + permission + " = \t\t" + ((res == PackageManager.PERMISSION_GRANTED) ? "GRANTED" : "DENIED"));
	    return res == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
     * all check permission app
     */
	public static boolean hasPermissions(Context context, String... permissions)
	{
	    boolean res = true;
	    // Every permission is checked and logged; the loop does not stop at the first one denied.
	    for (String permission: permissions)
	    {
	        if (!hasPermission(context, permission))
	        {
	            res =  false;
	        }
	    }   
	    return res;
	}
	
	/**
	 * @return	MACアドレス
	 */
	public static String getMacAddress()
	{
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface networkInterface : interfaces) {
			    // Only the interface named wlan0 is read. A null hardware address returns an empty
			    // string. No match or any exception returns the fixed fallback at the end.
			    if(networkInterface.getName().equalsIgnoreCase("wlan0")){
			    	// get MACaddress
			        byte[] addr = networkInterface.getHardwareAddress();
			        if(addr == null)
			                return "";
			        StringBuilder buf = new StringBuilder();
			        // Each byte is written as two upper-case hex digits with a colon, and the
			        // trailing colon is dropped. Bytes 0x0A and 0xFF give "0A:FF".
			        for (byte b : addr)      buf.append(String.format("%02X:", b));            
			        if (buf.length()>0)      buf.deleteCharAt(buf.length()-1);
			        return buf.toString();
			    }
			}
		} catch (Exception ex) { }
		return "02:00:00:00:00:00";
	}

	/**
	 * Upper-cases the first letter after each run of whitespace and leaves all other characters
	 * alone: "samsung galaxy" becomes "Samsung Galaxy".
	 */
	private static String capitalize(String str) {
		if (str.isEmpty()) return str;
		char[] arr = str.toCharArray();
		boolean capitalizeNext = true;
		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
	    	}
	    	else if (Character.isWhitespace(c)) {
	    		capitalizeNext = true;
	    	}
	    	phrase += c;
	    }
	    return phrase;
	}

	/**
	 * プレイヤーのデバイス名を取得します。
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String deviceName = Build.DEVICE;

		// When the model already starts with the manufacturer (a case-sensitive match), the model
		// alone is used so the name is not repeated.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model + " " + deviceName;
		}
	}

	/**
	 * プレイヤーのOSバージョンを取得します。
	 */
	public static String getOSVersion() {
		String osVersion = Build.VERSION.RELEASE;
		return "Android " + Build.VERSION.SDK_INT + " (" + osVersion + ")";
	}

	/**
	 * プレイヤーのAdvertisingIDを取得します。
	 * @return	AdsID文字列
	 */
	public static String getUserAdsID() {
		return getActivity().getGGPlay().getUserAdsID();
	}
	
	/**
	 * Email sender.
	 * @param sendTo, 
	 * @param title, 
	 * @param text
	 */
	public static RESULT onOpenEmail(String sendTo, String title, String text) {
		// Create an intent to send mail and set parameters accordingly.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");	
		// Specify the recipient
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
				sendTo });
		// Subject
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		// Constructing the body of the mail
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		
		// NEW_TASK is set so the chooser can start from a non-activity context. Without any mail
		// handler, ActivityNotFoundException yields S_FAILED.
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {	
			getActivity().startActivity(Intent.createChooser(emailIntent, "Send Supported Email"));
			Log.i(TAG, "onOpenEmail : Finished sending email...");
			return RESULT.S_OK;
		} catch (android.content.ActivityNotFoundException ex) {
			Log.e(TAG, "ERROR : onOpenEmail : There is no email client installed.");
			return RESULT.S_FAILED;
		}
	} 

	/**
	 * Creates the pause backdrop view lazily, at z-order 1, the first time it is shown or hidden.
	 * After that it only toggles visibility. All view work is posted to the UI thread.
	 */
	private static void onVisibleBGImg(final boolean visible) {
		// -- OpenGLを一時停止する際、スクリーンショットをとり自レイアウトの背景に使う。
		if (visible)
		{
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (m_layout_gl_pause_view == null) {
						RelativeLayout mainLayout = getActivity().getMainLayout();
						m_layout_gl_pause_view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.layout_gl_pause_background, mainLayout, false);
						addToMainView(mainLayout, m_layout_gl_pause_view, 1);
					}

					m_layout_gl_pause_view.setVisibility(View.VISIBLE);
					((ImageView)m_layout_gl_pause_view.findViewById(R.id.submenu_image_background)).setImageBitmap(m_layout_gl_pause_img);
					Log.v(TAG, "onVisibleBGImg : visible = true");
				}
			});
		}
		else
		{
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (m_layout_gl_pause_view == null) {
						RelativeLayout mainLayout = getActivity().getMainLayout();
						m_layout_gl_pause_view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.layout_gl_pause_background, mainLayout, false);
						addToMainView(mainLayout, m_layout_gl_pause_view, 1);
					}

					m_layout_gl_pause_view.setVisibility(View.INVISIBLE);
					Log.v(TAG, "onVisibleBGImg : visible = false");
				}
			});
		}
	}

	// Blur Image; returns the source image if blurring fails.
	private static Bitmap blurImage(Bitmap preGaussImg) {
		try {
			// Initialize a new RenderScript
			RenderScript rs = RenderScript.create(getActivity());
			// Allocate memory for Renderscript to work with
			Allocation input = Allocation.createFromBitmap(rs, preGaussImg);
			// Load up an instance of the specific script that we want to use.
			ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			// Set the blur radius
			script.setRadius(21.0f);
			script.setInput(input);
			// The output bitmap is ARGB_8888 to match the U8_4 element of the blur script.
			Bitmap gaussianImg = Bitmap.createBitmap(preGaussImg.getWidth(), preGaussImg.getHeight(), Bitmap.Config.ARGB_8888);
			Allocation output = Allocation.createFromBitmap(rs, gaussianImg);
			// Start the ScriptIntrinisicBlur
			script.forEach(output);
			// Copy the output to the blurred bitmap
			output.copyTo(gaussianImg);
			// Destroy the Renderscript instance
			rs.destroy();
			return gaussianImg;
		}
		catch (Exception cause) {
			return preGaussImg;
		}
	}

	private interface bmpCallback {
		void onBitmapReady(Bitmap bitmap);
		void onBitmapHide();
	}

	/**
	 * Shows or hides the blurred pause backdrop from a pixel array supplied by the caller.
	 * Repeated calls with the same visibility are ignored, so the image is rebuilt only on a
	 * hidden-to-shown change.
	 */
	protected static void onVisibleGLPauseImg(boolean visible, int width, int height, byte[] pixels, int colorFormat) {
		if (m_is_gl_bg_visible == visible) {
			return;
		}

		m_is_gl_bg_visible = visible;
		if (m_is_gl_bg_visible) {
			try {
				// Use to create an Bitmap object from OpenGL texture.
				Log.d(TAG, "setGLBackground start.");
				// pixels must hold at least width*height*4 bytes when colorFormat is 0
				// (ARGB_8888), or width*height*2 otherwise (RGB_565). With too few bytes,
				// copyPixelsFromBuffer throws and the catch below leaves the old image in place.
				ByteBuffer buffer = ByteBuffer.wrap(pixels);
				buffer.rewind();
				Matrix flip = new Matrix();
				// A scale of (1, -1) mirrors the image vertically, since the rows arrive bottom-up
				// the same way as from glReadPixels.
				flip.preScale(1f, -1f);

				Bitmap captureBmp;
				if (colorFormat == 0) {
					captureBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				}
				else {
					captureBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				}

				captureBmp.copyPixelsFromBuffer(buffer);
				captureBmp = Bitmap.createBitmap(captureBmp, 0, 0, captureBmp.getWidth(), captureBmp.getHeight(), flip, true);

				// Blur capture screen image.
				if (m_layout_gl_pause_img != null) {
					// The previous backdrop is recycled before it is replaced, so only one blurred
					// bitmap is kept alive at a time.
					m_layout_gl_pause_img.recycle();
				}
				m_layout_gl_pause_img = blurImage(captureBmp);
				Log.d(TAG, "setGLBackground end.");
			}
			catch (Exception cause) {
				cause.printStackTrace();
			}
		}

		// Visible automatic.
		onVisibleBGImg(m_is_gl_bg_visible);
	}

	/**
	 * Same toggle, but the pixels are read from the live GL surface. The flag is set before the
	 * capture is queued, so the GL-thread task sees the newest state. If visibility flips back
	 * before the task runs, it takes the hide path instead.
	 */
	protected static void onVisibleCurrentPauseImage(boolean visible, int width, int height) {
		if (m_is_gl_bg_visible == visible) {
			return;
		}

		m_is_gl_bg_visible = visible;
		captureBitmap(width, height, new bmpCallback() {
			public void onBitmapReady(Bitmap bitmap){
				// A null bitmap means the GL read failed; the old image is kept and the backdrop
				// is still shown.
				if (bitmap != null) {
					if (m_layout_gl_pause_img != null) {
						m_layout_gl_pause_img.recycle();
					}

					m_layout_gl_pause_img = blurImage(bitmap);
				}

				// Visible automatic.
				onVisibleBGImg(true);
			}

			public void onBitmapHide() {
				onVisibleBGImg(false);
			}
		});
	}

	// Capture glSurface pixels to an Bitmap object.
	private static void captureBitmap(final int width, final int height, final bmpCallback bitmapReadyCallbacks) {
		getActivity().getGLView().queueEvent(new Runnable() {
			public void run() {
				// The flag is read when the task runs, not when it was queued.
				if (m_is_gl_bg_visible) {
					EGL10 egl = (EGL10) EGLContext.getEGL();
					GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
					Bitmap bmp = createBitmapFromGLSurface(0, 0, width, height, gl);
					bitmapReadyCallbacks.onBitmapReady(bmp);
				}
				else {
					bitmapReadyCallbacks.onBitmapHide();
				}
			}
		});
	}

	// Reads pixels from the origin of the surface; x and y are not used.
	private static Bitmap createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl)
	{
		IntBuffer buffer = IntBuffer.allocate(w * h);
		IntBuffer buffer2 = IntBuffer.allocate(w * h);
		try {
			gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
			int offset1, offset2;
			// glReadPixels returns rows bottom-up, so source row i is written to row h-1-i to turn
			// the image upright. For w=4, h=3, source row 0 (offsets 0..3) lands at offsets 8..11.
			for (int i = 0; i < h; i++) {
				offset1 = i * w;
				for (int j = 0; j < w; j++) {
					offset2 = (h - i - 1) * w + j;
					buffer2.put(offset2, buffer.get(offset1 + j));
				}
			}
		} catch (GLException e) {
			Log.e(TAG, "createBitmapFromGLSurface failed: " + e.getMessage(), e);
			return null;
		}
		// Each int holds one RGBA pixel from the read, so the bitmap is ARGB_8888. That gives 4
		// bytes per pixel, which matches the int buffer size exactly.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(buffer2);
		return bitmap;
	}

	/**
	 * Views are accepted only for the main layout. z-order 0 inserts at the bottom. z-order 1 goes
	 * just above the first child, or at index 0 when the layout is empty. Any other value appends
	 * on top.
	 */
	public static boolean addToMainView(ViewGroup rootView, View view, int zOrder) {
		if (rootView != getActivity().getMainLayout()) {
			return false;
		}

		final int viewsCount = rootView.getChildCount();
		/** -- GL_VIEW -- */
		if (zOrder == 0) {
			rootView.addView(view, zOrder);
		}
		/** -- View unkown -- */
		else if(zOrder == 1) {
			/** -- GLVIEW -- */
			if (viewsCount < 1) {
				rootView.addView(view, 0);
			}
			/** -- floating_view -- */
			else {
				rootView.addView(view, 1);
			}
		} else {
			rootView.addView(view, viewsCount);
		}
		return true;
	}

	/**
	 * Maps the private tag constants to Android Gravity flags. Unknown tags fall back to
	 * NO_GRAVITY.
	 */
	public static long getGravity(int tag)
	{
	    switch(tag)
	    {
	    case NO_GRAVITY:
	    	return Gravity.NO_GRAVITY;
	    case AXIS_SPECIFIED:
	    	return Gravity.AXIS_SPECIFIED;
	    case AXIS_PULL_BEFORE:
	    	return Gravity.AXIS_PULL_BEFORE;
	    case AXIS_PULL_AFTER:
	    	return Gravity.AXIS_PULL_AFTER;
	    case AXIS_CLIP:
	    	return Gravity.AXIS_CLIP;
	    case AXIS_X_SHIFT:
	    	return Gravity.AXIS_X_SHIFT;
	    case AXIS_Y_SHIFT:
	    	return Gravity.AXIS_Y_SHIFT;
	    case TOP:
	    	return Gravity.TOP;
	    case BOTTOM:
	    	return Gravity.BOTTOM;
	    case LEFT:
	    	return Gravity.LEFT;
	    case RIGHT:
	    	return Gravity.RIGHT;
	    case CENTER_VERTICAL:
	    	return Gravity.CENTER_VERTICAL;
	    case FILL_VERTICAL:
	    	return Gravity.FILL_VERTICAL;
	    case CENTER_HORIZONTAL:
	    	return Gravity.CENTER_HORIZONTAL;
	    case FILL_HORIZONTAL:
	    	return Gravity.FILL_HORIZONTAL;
	    case CENTER:
	    	return Gravity.CENTER;
	    case FILL:
	    	return Gravity.FILL;
	    case CLIP_VERTICAL:
	    	return Gravity.CLIP_VERTICAL;
	    case CLIP_HORIZONTAL:
	    	return Gravity.CLIP_HORIZONTAL;
	    case RELATIVE_LAYOUT_DIRECTION:
	    	return Gravity.RELATIVE_LAYOUT_DIRECTION;
	    case HORIZONTAL_GRAVITY_MASK:
		    return Gravity.HORIZONTAL_GRAVITY_MASK;
	    case VERTICAL_GRAVITY_MASK:
	    	return Gravity.VERTICAL_GRAVITY_MASK;
	    case DISPLAY_CLIP_VERTICAL:
	    	return Gravity.DISPLAY_CLIP_VERTICAL;
	    case DISPLAY_CLIP_HORIZONTAL:
	    	return Gravity.DISPLAY_CLIP_HORIZONTAL;
	    case START:
	    	return Gravity.START;
	    case END:
	    	return Gravity.END;
	    case RELATIVE_HORIZONTAL_GRAVITY_MASK:
	    	return Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
	    default:
	    	return Gravity.NO_GRAVITY;
	    }
	}
}
