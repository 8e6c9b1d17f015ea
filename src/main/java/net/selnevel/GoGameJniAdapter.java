/*
 * Connects the native library loaded in the static block to the Android UI. Native code calls the
 * static JNI* methods to show or hide overlay buttons and panels, and Java calls back into native
 * methods for the support type, pausing and texts. JNIInit must come first: it stores the activity
 * and posts InitService to the UI thread, which inflates the overlays, finds the buttons and
 * routes their clicks to FoxActivity_Core. The static view fields are set only by InitService, and
 * the show, hide and query methods rely on it having run. Show and hide calls post their view
 * changes to the UI thread, while JNIIsItemVisible and RefreshRemoveAdsButton read or change views
 * on the calling thread.
 */
package net.selnevel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.PlayService;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.sonic4episode2.R;

public class GoGameJniAdapter {

	static {
		// Runs once when the class is initialized, so the native methods below are bound before
		// any entry point here calls them.
		System.loadLibrary("fox");
	}

	// ===========================================================
	// OTHER IMPLEMENTATION
	// ===========================================================
	private static Activity mActivity;
	static public native void DisplayGGErrorDialog();
	static public native void DisplayNoInternetDialog();	
	/**
	 * Its result is compared against the CS_SUPPORT_* codes below; it decides both the label and
	 * the click action of the edit-age button.
	 */
	static public native int getCSSupportType();
	static public native void setGamePause(boolean isPause,int reason);
	static public native void showCSSupport(boolean isFromSetting);
	static public native void SetGGServiceEnable(boolean state);
	static native public String GetSegaWebsite(int idWeb);
	static native public String getTextPriceIAP();
	/**
	 * Makes InitService inflate and add the overlays only once. Nothing in this class resets it,
	 * so a later JNIInit with another activity keeps the first views.
	 */
	private static boolean isInitialized = false;
	/**
	 * Codes returned by getCSSupportType. SUBMENU also blocks JNIShowAboutButton_Overlay and keeps
	 * the interstitial-ads button invisible.
	 */
	public static  final int CS_SUPPORT_NONE = -1;
	public static  final int CS_SUPPORT_EMAIL = 0;
	public static  final int CS_SUPPORT_ZENDESK = 1;
	public static  final int CS_SUPPORT_SUBMENU = 2;
	
	static public void ShowPPTOU() {
	}
	/* Pause reason */
	static public int PAUSE_REASON_EXTERNAL_MENU = 0;
	static public int PAUSE_REASON_GAME_SERVICE = 1;
	// ===========================================================
	// Methods
	// ===========================================================
	public static void JNIInit(final Activity activity) {
		// Stored before posting, because InitService and every later JNI* call use mActivity to
		// find views and to reach the UI thread.
		GoGameJniAdapter.mActivity = activity;
		// Posted rather than run inline because it inflates and adds views, which must happen on
		// the UI thread, and the native caller may be on another thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GoGameJniAdapter.InitService(0);	
			}
			
		});

	}
	/**
	 * Inflates the remove-ads overlay and the setting overlay into the main layout, then finds the
	 * buttons by id across the whole activity. The lookups work only because the overlays were
	 * added first; otherwise findViewById returns null and the next setText throws. The
	 * remove-ads, about, leaderboard and achievement buttons and the setting overlay all start
	 * GONE, and the native side reveals them through the JNI* methods.
	 */
	static public void InitService(int i) {
		if(isInitialized){
			return ;
		}
		isInitialized = true;
		
		mMainActivityLayout = FoxActivity_Core.GetInstance().getMainLayout();
		LayoutInflater inflater = FoxActivity_Core.GetInstance().getLayoutInflater();
		// Inflating with the parent but attachToRoot false gives the view the parent's layout
		// params; addView then attaches it explicitly.
		removeAdsView = (LinearLayout) inflater.inflate(R.layout.gogame_remove_ads_overlay, mMainActivityLayout, false);
		mMainActivityLayout.addView(removeAdsView);
		
		RemoveAdsButton = (Button) mActivity.findViewById(R.id.btn_removeads);
		RemoveAdsButton.setText( FoxActivity_Core.GetInstance().GET_STR(5));
		RemoveAdsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FoxActivity_Core.GetInstance().FOX_showRemoveAdsMenu();
			}
		});
		RemoveAdsButton.setVisibility(View.GONE);
		
		AboutButton = (Button) mActivity.findViewById(R.id.btn_about);
		AboutButton.setText(FoxActivity_Core.GetInstance().GET_STR(664));
		AboutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FoxActivity_Core.GetInstance().FOX_ShowAboutPopup();
			}
		});
		AboutButton.setVisibility(View.GONE);

		LeaderboardBtn = (Button) mActivity.findViewById(R.id.btn_leaderboard);
		LeaderboardBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FoxActivity_Core.GetInstance().FOX_ShowGGPlayServicePopUp(PlayService.LEADERBOARD_POPUP);
			}
		});
		LeaderboardBtn.setVisibility(View.GONE);

		AchievementBtn = (Button) mActivity.findViewById(R.id.btn_achievement);
		AchievementBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FoxActivity_Core.GetInstance().FOX_ShowGGPlayServicePopUp(PlayService.ACHIEVEMENT_POPUP);
			}
		});
		AchievementBtn.setVisibility(View.GONE);
		// Tablets get their own setting layout.
		int settingLayoutId = FoxActivity_Core.isTablet()? R.layout.sega_setting_overlay_popup_tablet: R.layout.sega_setting_overlay_popup;
		settingView = (LinearLayout) inflater.inflate(settingLayoutId, mMainActivityLayout, false);
		mMainActivityLayout.addView(settingView);
		settingView.setVisibility(View.GONE);
		// The size is in raw pixels (COMPLEX_UNIT_PX), so it does not scale with density: a device
		// whose language code is "fr" gets 30 px, any other gets 40 px.
		int size = 40;
		// French and Spanish labels are longer, so they get the smaller size.
		if("fr".equals(Android_Utils.getLanguageCode())||"es".equals(Android_Utils.getLanguageCode())){
			size =30;
		}
		
		final Button interstButton = (Button) mActivity.findViewById(R.id.btn_interst_ads);
		interstButton.setText(FoxActivity_Core.GetInstance().GET_STR(101029));
		interstButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		interstButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FoxActivity_Core.GetInstance().FOX_showInterstBaseAds();
			}
		});
		
		Button editAgeButton = (Button) mActivity.findViewById(R.id.btn_editage);
		
		editAgeButton.setVisibility(View.VISIBLE);
		editAgeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		editAgeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The support type is fetched again on each click, so the action follows the
				// native value at click time, while the label below is fixed when InitService
				// runs.
				if (GoGameJniAdapter.getCSSupportType() == CS_SUPPORT_NONE) {
					FoxActivity_Core.GetInstance().FOX_showAgeGate(); // show
																	// edit age
				} else {
					showCSSupport(true);
				}
			}
		});
		// A value outside the four codes leaves the layout's own text. EMAIL and SUBMENU use the
		// same string as the about button.
		int csSupportType = GoGameJniAdapter.getCSSupportType();
		if (csSupportType == CS_SUPPORT_NONE) { // show edit age
			editAgeButton.setText(FoxActivity_Core.GetInstance()
					.GET_STR(100012));
		} else if (csSupportType == CS_SUPPORT_EMAIL) {
			editAgeButton.setText(FoxActivity_Core.GetInstance().GET_STR(664));
		} else if (csSupportType == CS_SUPPORT_ZENDESK) {
			editAgeButton.setText(FoxActivity_Core.GetInstance()
					.GET_STR(100027));
		} else if (csSupportType == CS_SUPPORT_SUBMENU) {
			editAgeButton.setText(FoxActivity_Core.GetInstance().GET_STR(664));
		}
		
	}

	static public Activity JNICurrentActivity() {
		return mActivity;
	}

	static public int JNICurrentTypeContry() {
		// Same region value that JNIShowSettingButtonOverlay reads directly before it refreshes
		// the interstitial button.
		return F2FAndroidJNI.legalGetCurrentTypeRegion();
	}

	static String GET_STR(int strId) {
		return F2FAndroidJNI.GETSTR(strId);
	}

	/**
	 * Does nothing unless both image views are set; otherwise it posts a swap so exactly one of
	 * the two images is visible.
	 */
	public static void VisibleBG_About(final boolean isVisible) {
		if (imgAboutOn != null && imgAboutOff != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isVisible) {
						imgAboutOn.setVisibility(View.VISIBLE);
						imgAboutOff.setVisibility(View.GONE);
					} else {
						imgAboutOn.setVisibility(View.GONE);
						imgAboutOff.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Can only hide the button, never show it again. It runs on the caller's thread and needs
	 * InitService to have set RemoveAdsButton; PlayForFree in the popup class calls it only after
	 * checking isInitedFoxActivity.
	 */
	public static void RefreshRemoveAdsButton() {
		if (Android_IAB.isUserRemoveAds()) {
			RemoveAdsButton.setVisibility(View.GONE);
		}
	}
	

	/**
	 * These views are null until InitService has run on the UI thread, and the JNI* methods that
	 * use them assume it has.
	 */
	private static Button RemoveAdsButton, AboutButton;
	private static Button LeaderboardBtn, AchievementBtn;
	private static RelativeLayout mMainActivityLayout;
	private static ImageView imgAboutOn;
	private static ImageView imgAboutOff;
	private static LinearLayout removeAdsView, aboutView, settingView;

	/**
	 * Any positive isShow shows the button, while zero or a negative value hides it: 1 shows, 0
	 * and -1 both hide.
	 */
	public static void JNIShowRemoveAdsButton_Overlay(final int isShow) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShow > 0) {
					RemoveAdsButton.setVisibility(View.VISIBLE);
				} else {
					RemoveAdsButton.setVisibility(View.GONE);
				}
			}
		});

	}

	public static void JNIShowAboutButton_Overlay(final int isShow) {
		// With submenu support the request is dropped on the calling thread, and the button keeps
		// whatever visibility it had.
		if (getCSSupportType() == CS_SUPPORT_SUBMENU)
			return;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShow > 0) {
					AboutButton.setVisibility(View.VISIBLE);
				} else {
					AboutButton.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public static void JNIShowSettingButtonOverlay(final int isShow) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShow > 0) {
					// The interstitial-ads button is recomputed from the current legal state each
					// time the overlay is shown, so it reflects changes since the last showing;
					// hiding skips this.
					int currentRegion = F2FAndroidJNI.legalGetCurrentTypeRegion();
					GoGamejniAdaperAmazon.InterstBaseAdsBtn(mActivity, currentRegion);
					settingView.setVisibility(View.VISIBLE);
				} else {

					settingView.setVisibility(View.GONE);
				}
			}
		});
	}

	public static void JNIShowAboutButtonOverlay(final int isShow) {
		// Does nothing while aboutView is null. When shown, the panel slides in from the right
		// over 150 ms, and hiding has no animation.
		if (aboutView == null)
			return;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShow > 0) {
					aboutView.setVisibility(View.VISIBLE);
					aboutView.startAnimation(inFromRightAnimation());
				} else {

					aboutView.setVisibility(View.GONE);
				}

			}
		});
	}

	static void OpenURL(int idWebsite) {
	}

	public static void JNIOpenWebsiteInExternalBrowser(String url) {
		// If no installed app handles the VIEW intent, the failure is only logged and the call
		// returns normally.
		Uri uri = Uri.parse(url);
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// started from the application context, so it needs its own task
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.getApplicationContext()
					.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("GoGameJNIAdapter", "fail to open url" + url);
		}
	}

	/**
	 * Moves from one parent width to the right (fromX 1.0) to its own place (toX 0) over 150 ms
	 * with the default interpolator; Y stays at 0.
	 */
	static Animation inFromRightAnimation() {

		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, +0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(150);
		return inFromRight;
	}

	/**
	 * Moves from its place to one parent width left in 50 ms.
	 */
	static Animation outToLeftAnimation() {
		Animation outToLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outToLeft.setDuration(50);
		return outToLeft;
	}

	/**
	 * Moves from one parent width left into place over 500 ms, speeding up toward the end.
	 */
	static Animation inFromLeftAnimation() {

		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1,
				Animation.RELATIVE_TO_PARENT, +0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**
	 * Moves from its place to one parent width right over 500 ms, speeding up toward the end.
	 */
	static Animation outToRightAnimation() {
		Animation outToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outToRight.setDuration(500);
		outToRight.setInterpolator(new AccelerateInterpolator());
		return outToRight;

	}
	
	public static void JNIShowLdbAchBtn(final int isShow) {
		// Both buttons change together in one posted runnable, so they never differ after it runs.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShow > 0) {
					LeaderboardBtn.setVisibility(View.VISIBLE);
					AchievementBtn.setVisibility(View.VISIBLE);
				} else {
					LeaderboardBtn.setVisibility(View.GONE);
					AchievementBtn.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Reads visibility on the calling thread, so a show or hide posted just before may not have
	 * applied yet. Item codes are 0 for the remove-ads button, 1 for the setting overlay, 3 for
	 * the about button, 4 for leaderboard/achievement and 5 for the about panel. Item 2, any
	 * unknown code, and item 5 while aboutView is null all return false.
	 */
	public static boolean JNIIsItemVisible(final int item)
	{
		final int REMOVEADS = 0;
		final int OVERLAYSETTING = 1;
		final int OVERLAYABOUT= 3;
		final int OVERLAYLDBACH= 4;
		final int ABOUTPOPUP = 5;
		if(item==REMOVEADS)
		{
			return RemoveAdsButton.getVisibility() == View.VISIBLE;
		}
		if(item==OVERLAYSETTING)
		{
			return settingView.getVisibility() == View.VISIBLE;
		}
		if(item==OVERLAYABOUT)
		{
			return AboutButton.getVisibility() == View.VISIBLE;
		}
		if(item==OVERLAYLDBACH)
		{
			// Item 4 reports the achievement button, which JNIShowLdbAchBtn toggles with the
			// leaderboard button.
			return AchievementBtn.getVisibility() == View.VISIBLE;
		}
		if(item==ABOUTPOPUP)
		{
			if(aboutView!=null)
			{
				return aboutView.getVisibility() == View.VISIBLE;
			}
		}
		
		return false;
	}
}
