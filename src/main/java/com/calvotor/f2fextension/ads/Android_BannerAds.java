/*
 * Manages a fixed set of banner slots, one per size index, and places a shown banner either in the
 * activity's layout or, for banner number 7, in a popup window. onInit must run first: it fills
 * mListBanners with one banner for each index that has a non-empty ads ID (when ID checks are on),
 * and the lifecycle, show, hide and can-show/can-hide calls return early until then. onShow and
 * onHide check their inputs on the caller's thread, then post the view work to the UI thread
 * through Android_Utils.runOnUiThread. That posted work sets and clears the shared layoutBanner
 * and mCurrentBanner. onPause and onResume toggle a shared pause flag and the layout's visibility,
 * and onDestroy tears the slots down so onInit can run again.
 */
package com.calvotor.f2fextension.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.utils.F2F_Func;

import java.util.HashMap;
import java.util.Map;

public class Android_BannerAds {
	public static final int MAX_ADS_CACHE = 2;
	/**
	 * Size indices: onInit creates one slot per index below bannerCount, so mListBanners[i] holds
	 * the banner for size i.
	 */
	public static final int BANNER_VIEWTYPE_320X50 = 0;
	public static final int BANNER_VIEWTYPE_300X250 = 1;
	public static final int BANNER_VIEWTYPE_POPJAM = 2;
	public static final int BANNER_VIEWTYPE_COUNT = 3;
	/**
	 * States reported to native code through F2FAndroidJNI.callbackBannerState.
	 */
	public static final int BANNER_STATE_INIT_FAILED = -1;
	public static final int BANNER_STATE_INIT_SUCCEED = 0;
	public static final int BANNER_STATE_FAILED = 1;
	public static final int BANNER_STATE_LOADED = 2;
	public static final int BANNER_STATE_CLICK = 3;
	public static final int BANNER_STATE_SHOW = 4;
	public static final int BANNER_STATE_HIDE = 5;
	public static final int STATE_BANNER_UNKNOW = 0;
	public static final int STATE_BANNER_SHOW = 1;
	public static final int STATE_BANNER_HIDDEN = 2;
	/**
	 * Both values are in milliseconds: 10*1000 is 10000 ms.
	 */
	public static final long TIME_REFRESH = 10*1000;//10s
	public static final long TIME_MIN_CACHE = 3000;//3s
	protected String TAG = "Android_Banner";
	/**
	 * Positions in the int array returned by F2FAndroidJNI.getBannerInfo; entries 3 to 7 are read
	 * only for banner number 7.
	 */
	private static final int IDX_NUMBER = 0;
	private static final int IDX_SIZE = 1;
	private static final int IDX_SCALE = 2;
	private static final int IDX_POS_X = 3;
	private static final int IDX_POS_Y = 4;
	private static final int IDX_SIZE_W = 5;
	private static final int IDX_SIZE_H = 6;
	private static final int IDX_GRAVITY = 7;
	/**
	 * Created in onInit only when Android_Utils.USE_POPUP_WINDOW is set; onShow refuses banner
	 * number 7 while this is null.
	 */
	protected PopupWindow bannerWindow;
	/**
	 * Set on the UI thread by onShow and cleared by removeBannerView; canShow and canHide treat
	 * null as nothing shown.
	 */
	protected ViewGroup layoutBanner;
  	protected RelativeLayout mainLayout;
	protected Android_F2F_Banner[] mListBanners;
	/**
	 * Sizes mListBanners in onInit, and every loop indexes up to it, so change it only before
	 * onInit.
	 */
	protected int bannerCount = BANNER_VIEWTYPE_COUNT;
	/**
	 * Slot picked by the last onShow; onHide with type -1 and onDestroy clear it.
	 */
	protected Android_F2F_Banner mCurrentBanner;
	protected boolean mInited;
  	protected boolean mIsPause;
	/**
	 * False while paused, which makes isDisplay and haveDisplay report false.
	 */
	protected boolean mIsVisibleLayout;
	/**
	 * When true, slots are matched by size in onShow and by shown type in the hide and query
	 * calls; when false, any non-null slot matches.
	 */
	protected boolean mCheckSizeType;
	/**
	 * Together with forceDestroy in onHide, this destroys banners instead of only hiding them.
	 */
	protected boolean shouldDestroyOnHide = false;

	public int getBannerCount() {
		return bannerCount;
	}

	public void setBannerCount(int bannerCount) {
		this.bannerCount = bannerCount;
	}

	public void setCheckSizeType(boolean checkSizeType){
		this.mCheckSizeType = checkSizeType;
	}

	public void setShouldDestroyOnHide(boolean shouldDestroyOnHide) {
		this.shouldDestroyOnHide = shouldDestroyOnHide;
	}
	/**
	 * Called by onInit for each slot with a usable ID; the default banner reports
	 * BANNER_STATE_INIT_SUCCEED from its own onInit.
	 */
	protected Android_F2F_Banner createBanner(String adsID, int size) {
		Android_F2F_Banner banner = new Android_F2F_Banner();
		banner.onInit(adsID, size);
		return banner;
	}
	public Android_BannerAds() {
		this.layoutBanner = null;
		this.mainLayout = null;
		this.mCurrentBanner = null;
		this.mInited = false;
		this.mIsPause = false;
		this.mIsVisibleLayout = true;
		this.mCheckSizeType = true;
	}

	protected int getAdsProvider() {
		return 0;
	}

	/**
	 * With true, an empty ads ID leaves that slot null in onInit and makes onShow fail for that
	 * size.
	 */
	protected boolean checkAdsID() { return true; }

	/**
	 * For the PopJam index this returns "" when Android_Age.isEnoughAge() is true, so that slot
	 * stays empty. Otherwise the ID comes from Android_Ads.ADS_ID for this provider, the banner ad
	 * type and the size.
	 */
	protected String getAdsID(int size) {
		if (size == Android_BannerAds.BANNER_VIEWTYPE_POPJAM) {
			if (Android_Age.isEnoughAge()) {
				return "";
			}
			Android_Ads.ADS_ID(getAdsProvider(), Android_Ads.TYPE_ADS_BANNER, size);
		}
		return Android_Ads.ADS_ID(getAdsProvider(), Android_Ads.TYPE_ADS_BANNER, size);
	}

  /**
   * A second call returns S_INITED and changes nothing. It returns S_OK if at least one slot was
   * created, else S_FAILED. Example: bannerCount 3 with only index 0 having an ID gives slots
   * [banner, null, null] and S_OK.
   */
  public RESULT onInit(RelativeLayout layout) {
    if (mInited) {
      Log.e(TAG,"onInit failed due inited");
      return RESULT.S_INITED;
    }
    mInited = true;
    mainLayout = layout;
      if (Android_Utils.USE_POPUP_WINDOW) {
          bannerWindow = new PopupWindow(Android_Utils.getActivity());
      }
    // A banner left from an earlier session is destroyed before the slots are rebuilt.
    if (mCurrentBanner != null) {
      mCurrentBanner.onDestroy();
    }
    mCurrentBanner = null;
    Log.v(TAG,"onInit");
    RESULT finalResult = RESULT.S_FAILED;
	mListBanners = new Android_F2F_Banner[bannerCount];
	for(int idx=0;idx<bannerCount;idx++){
		if(mListBanners[idx] != null) {
			mListBanners[idx].onDestroy();
		}
		mListBanners[idx] = null;
		String adsID = getAdsID(idx);
		if(checkAdsID() && adsID.isEmpty()) {
			continue;
		}
	  	mListBanners[idx] = createBanner(adsID, idx);
		finalResult = RESULT.S_OK;
	}
    return finalResult;
  }

  public boolean onDestroy() {
    if (!mInited) {
      Log.v(TAG,"onDestroy failed due not init");
      return false;
    }
    Log.v(TAG,"onDestroy");
    // A shown view is removed and its popup dismissed, so a following onInit starts clean.
    removeBannerView();
    // Each slot's onDestroy hides it first, which reports BANNER_STATE_HIDE if it was shown.
    for(int idx=0;idx<bannerCount;idx++){
		if(mListBanners[idx] != null) {
			mListBanners[idx].onDestroy();
		}
		mListBanners[idx] = null;
	}
    mCurrentBanner = null;
    mInited = false;
    return true;
  }
  public boolean onStop() {
    if (!mInited) {
      Log.v(TAG,"onStop failed due not init");
      return false;
    }
    Log.v(TAG,"onStop");
    return true;
  }
  /**
   * Unless force is set, pausing is refused while a PopJam banner is shown. A second pause returns
   * false.
   */
  public boolean onPause(boolean force){
    if (!mInited) {
      Log.v(TAG,"onPause failed due not init");
      return false;
    }
    if(!force && Android_PopJam.getTypeBannerPopJam()>=0 && Android_PopJam_Activity.isPopJamInShown()){
		return false;
	}
	if(mIsPause){
		Log.v(TAG,"onPause error due have pause");
      	return false;
	}
	mIsPause = true;
	Log.v(TAG,"onPause");
	if(mCurrentBanner != null) {
		mCurrentBanner.onPause();
	}
    // View visibility must change on the UI thread; mIsVisibleLayout only changes when a layout
    // exists.
    Android_Utils.getActivity().runOnUiThread(new Runnable() {
      public void run() {
        if (layoutBanner != null) {
        	layoutBanner.setVisibility(View.INVISIBLE);
			mIsVisibleLayout = false;
        }
      }
    });
	// Read on the caller's thread, so this reflects the layout before the posted runnable has run.
	return (layoutBanner != null);
  }
  /**
   * Mirrors onPause: only a paused manager resumes, and the layout is made visible again on the UI
   * thread.
   */
  public boolean onResume() {
    if (!mInited) {
      Log.v(TAG,"onResume failed due not init");
      return false;
    }
	if(!mIsPause){
		Log.v(TAG,"onResume error due not pause");
      	return false;
	}
	mIsPause = false;
    Log.v(TAG,"onResume");
	if(mCurrentBanner != null) {
		mCurrentBanner.onResume();
	}
    Android_Utils.getActivity().runOnUiThread(new Runnable() {
      public void run() {
        if (layoutBanner != null) {
        	layoutBanner.setVisibility(View.VISIBLE);
			mIsVisibleLayout = true;
        }
      }
    });
    return (layoutBanner != null);
  }

	/**
	 * Asks every existing slot to load; paused slots decline in onLoad, but this still returns
	 * true.
	 */
	public boolean onCache() {
		if (!mInited) {
			Log.v(TAG, "onCache failed due not init");
			return false;
		}
		Log.v(TAG, "onCache");
		for (int idx = 0; idx < bannerCount; idx++) {
			if (mListBanners[idx] != null) {
				mListBanners[idx].onLoad();
			}
		}
		return true;
	}

  	/**
  	 * Checks run in order: ads disabled, ads removed by purchase, not inited, unsupported type,
  	 * missing banner info, empty ID for the size, and missing popup. S_OK only means the UI work
  	 * was posted; failures inside it are only logged.
  	 */
  	public RESULT onShow(int type) {
		if(Android_Utils.NO_ADS){
			return RESULT.S_ERROR;
		}
		if(Android_IAB.stateUserRemoveAds() == 1){
			return RESULT.S_FAILED;
		}
		if (!mInited) {
			Log.v(TAG,"onShow failed due not init");
			return RESULT.S_NOT_INITED;
		}
		if(!Android_Utils.canShowBannerWithType(type)){
			Log.e(TAG,"ERROR : onShow failed due not support with type : " + type);
			return RESULT.S_NOT_EXIST;
		}
		int[] bannerInfo = F2FAndroidJNI.getBannerInfo(type);
		if(bannerInfo == null){
			Log.e(TAG,"ERROR : onShow failed due bannerInfo = null with type : " + type);
			return RESULT.S_NULL_POINTER;
		}
		// The ID is looked up by the size from bannerInfo, not by the banner type.
		if(checkAdsID() && getAdsID(bannerInfo[IDX_SIZE]).isEmpty()){
			Log.e(TAG,"ERROR : onShow failed : could-not show banner type : " + type + " the ID : "+getNameSize(bannerInfo[IDX_SIZE])+" is Empty");
			return RESULT.S_NOT_EXIST;
		}
		// banner number 7 is shown in a popup window
		if (bannerInfo[IDX_NUMBER] == 7 && bannerWindow == null) {
			Log.e(TAG,"ERROR : onShow POPUP failed due bannerWindow = null with type : " + type);
      		return RESULT.S_NULL_POINTER;
		}
		Log.d(TAG,"onShow with type : " + type);
		// Values are copied into a map because the UI-thread function receives only this map.
		Map<String, Object> map = new HashMap<>();
		map.put("TYPE_BANNER",type);
		map.put("NUMBER_BANNER",bannerInfo[IDX_NUMBER]);
		map.put("SIZE_BANNER",bannerInfo[IDX_SIZE]);
		map.put("SCALE_BANNER",bannerInfo[IDX_SCALE]);
		if (bannerInfo[IDX_NUMBER] == 7) {
			map.put("POS_BANNER_X",bannerInfo[IDX_POS_X]);
			map.put("POS_BANNER_Y",bannerInfo[IDX_POS_Y]);
			map.put("SIZE_BANNER_W",bannerInfo[IDX_SIZE_W]);
			map.put("SIZE_BANNER_H",bannerInfo[IDX_SIZE_H]);
			map.put("GRAVITY_BANNER",bannerInfo[IDX_GRAVITY]);
		}
		F2F_Func<Map<String, Object>, Void> func = new F2F_Func<Map<String, Object>, Void>() {
			public Void call(Map<String, Object> m) {
				Integer bannerType, bannerNumber, bannerSize, bannerScale;
				Integer posX = 0;
				Integer posY = 0;
				Integer sizeW = 0;
				Integer sizeH = 0;
				Integer gravity = -1;
				// A missing number entry throws on unboxing in the comparison below, and the show
				// is abandoned.
				try {
					bannerType = (Integer) m.get("TYPE_BANNER");
					bannerNumber = (Integer) m.get("NUMBER_BANNER");	
					bannerSize = (Integer) m.get("SIZE_BANNER");
					bannerScale = (Integer) m.get("SCALE_BANNER");
					if (bannerNumber == 7) {
						posX = (Integer) m.get("POS_BANNER_X");
						posY = (Integer) m.get("POS_BANNER_Y");
						sizeW = (Integer) m.get("SIZE_BANNER_W");
						sizeH = (Integer) m.get("SIZE_BANNER_H");
						gravity = (Integer) m.get("GRAVITY_BANNER");
					}
				} catch (NullPointerException e) {
					return null;
				}
				// The scale is a percentage: 150 gives 1.5f and 100 leaves the view unscaled.
				float scaleView = ((float)bannerScale)/100;
				// The view is inflated without attaching it (attachToRoot false); attaching
				// happens below.
				layoutBanner = (ViewGroup) Android_Utils.getActivity().getLayoutInflater().inflate(Android_Utils.getLayoutBanner(bannerType), getTopMainLayout(), false);
				layoutBanner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				ViewGroup parent = (ViewGroup) layoutBanner.findViewById(Android_Utils.getLayoutViewOuterBanner(bannerType));
				Android_Utils.getLayoutParams(bannerType);
				if(parent != null){
					parent.setScaleX(scaleView);
					parent.setScaleY(scaleView);
					parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				}
				// On failure layoutBanner keeps the inflated but unattached view. Banner number 7
				// is the popup's content, so it is not added to the main layout.
				if (bannerNumber != 7 && !Android_Utils.addToMainView(getTopMainLayout(), layoutBanner, 2)) {
      				return null;
				}
				layoutBanner.setVisibility(View.VISIBLE);
                if (bannerNumber == 7) {
					// Popup width and height arrive in dp and are converted to pixels; the gravity
					// and offsets from bannerInfo place the window.
					int pixelWidth = Android_Utils.convertDpToPixel(sizeW, Android_Utils.getActivity());
					int pixelHeight = Android_Utils.convertDpToPixel(sizeH, Android_Utils.getActivity());
        			bannerWindow.setWidth(pixelWidth);
        			bannerWindow.setHeight(pixelHeight);
        			bannerWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        			bannerWindow.setContentView(layoutBanner);
					bannerWindow.showAtLocation(getTopMainLayout(), gravity, posX, posY);
        			bannerWindow.update();
        			layoutBanner.setVisibility(View.VISIBLE);
                } 
				// Takes the first non-null slot with the same size, or the first non-null slot
				// when mCheckSizeType is false. Example: slots [A size 0, null, C size 2] with
				// bannerSize 2 pick C.
				for(int idx=0;idx<bannerCount;idx++){
					if(mListBanners[idx] != null && (!mCheckSizeType || mListBanners[idx].getSize() == bannerSize)){
						mCurrentBanner = mListBanners[idx];
						break;
					}
				}
				if(mCurrentBanner == null){
					Log.d(TAG,"onShow ERROR due the mCurrentBanner = nul with type : " + bannerType);
					return null;
				}
				mCurrentBanner.onShow(bannerType,bannerSize,parent);
				// If a pause happened before this posted work ran, the new banner is paused and
				// hidden to match onPause.
				if(mIsPause){
					mCurrentBanner.onPause();
					layoutBanner.setVisibility(View.INVISIBLE);
					mIsVisibleLayout = false;
				}
				return null;
		}};
		Android_Utils.runOnUiThread(map,func);
		return RESULT.S_OK;
	}
	/**
	 * Type -1 hides only the current banner; any other type hides every slot shown with that type.
	 * The type check against the current banner applies only when type >= 0.
	 */
	public RESULT onHide(final int type, boolean forceDestroy) {
		if (!mInited) {
			Log.e(TAG,"onHide failed due not init");
			return RESULT.S_NOT_INITED;
		}
    	Log.v(TAG,"onHide with type : " + type);
		if (mCurrentBanner == null || !mCurrentBanner.haveParentView()) {
			return RESULT.S_NULL_POINTER;
		}
		if (mCheckSizeType && mCurrentBanner.getType() != type && type >= 0) {
			Log.e(TAG,"onHide failed due type of current banner is : " + mCurrentBanner.getType() + " not equal with type : " + type);
				return RESULT.S_FAILED;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("type",type);
		F2F_Func<Map<String, Object>, Void> func = new F2F_Func<Map<String, Object>, Void>() {
			public Void call(Map<String, Object> m) {
				Integer type = -1;
				try{
					type = (Integer)m.get("type");
				}catch (NullPointerException ignored){}
				if(type == -1){
					if(mCurrentBanner != null){
						if (forceDestroy && shouldDestroyOnHide)
							mCurrentBanner.onDestroy();
						else
							mCurrentBanner.onHide();
					}
					mCurrentBanner = null;
				}else {
					for(int idx=0;idx<bannerCount;idx++){
						// A slot is hidden when its banner has a parent view and, with mCheckSizeType
						// true, was shown with this type.
						if(mListBanners[idx] != null && mListBanners[idx].haveParentView() && (!mCheckSizeType || mListBanners[idx].getType() == type)){
							if (forceDestroy && shouldDestroyOnHide)
								mListBanners[idx].onDestroy();
							else
								mListBanners[idx].onHide();
						}
					}
				}
				// Runs on both paths so the view and popup are removed even when no slot matched.
				removeBannerView();
				return null;
			}
		};
		Android_Utils.runOnUiThread(map,func);
		return RESULT.S_OK;
	}

	/**
	 * Reports S_NULL_POINTER when no banner view exists, otherwise S_OK if some slot matches the
	 * type (any slot when mCheckSizeType is false).
	 */
	public RESULT canShow(int type) {
		if (!mInited) {
			Log.e(TAG,"canShowBanner failed due not init");
			return RESULT.S_NOT_INITED;
		}
		if(layoutBanner == null){
			return RESULT.S_NULL_POINTER;
		}
		for(int idx=0;idx<bannerCount;idx++){
			if(mListBanners[idx] != null && (!mCheckSizeType || mListBanners[idx].getType() == type)){
				return RESULT.S_OK;
			}
		}
		return RESULT.S_FAILED;
	}
	/**
	 * S_OK only when a view exists and the current banner holds a parent view with the same type,
	 * or any type when mCheckSizeType is false.
	 */
	public RESULT canHide(int type) {
		if (!mInited) {
			Log.e(TAG,"canHideBanner failed due not init");
			return RESULT.S_NOT_INITED;
		}
		if(layoutBanner == null || mCurrentBanner == null || !mCurrentBanner.haveParentView()){
			return RESULT.S_NULL_POINTER;
		}
		if(mCheckSizeType && mCurrentBanner.getType() != type){
			Log.e(TAG,"canHideBanner failed due not type is not equal " + type);
			return RESULT.S_FAILED;
		}
		return RESULT.S_OK;
	}
	/**
	 * True when the layout is visible and a slot that still holds a parent view matches the type.
	 */
	public boolean isDisplay(int type) {
		if(!mIsVisibleLayout){
			return false;
		}
		for(int idx=0;idx<bannerCount;idx++){
			if(mListBanners[idx] != null && mListBanners[idx].haveParentView() && (!mCheckSizeType || mListBanners[idx].getType() == type)){
				return true;
			}
		}
		return false;
	}
	public boolean haveDisplay() {
		if(!mIsVisibleLayout){
			return false;
		}
		return mCurrentBanner != null && mCurrentBanner.haveParentView();
	}
	/**
	 * Uses the PopJam layout while its view is fully visible, otherwise the layout given to
	 * onInit.
	 */
	public RelativeLayout getTopMainLayout() {
		if(Android_PopJam_Activity.isPopJamViewFullyVisible()){
			return Android_PopJam_Activity.getPopJamMainlayout();
		}
		return mainLayout;
	}
	protected void removeBannerView() {
		if (layoutBanner != null) {
			// Banner number 7 lives in the popup window and the others in the main layout, so
			// both are cleared.
			if (bannerWindow != null) {
				bannerWindow.dismiss();
			}
			this.getTopMainLayout().removeView(layoutBanner);
			// After this, canShow and canHide report S_NULL_POINTER until the next onShow.
			layoutBanner = null;
		}
	}
	/**
	 * Used in log messages; any other value gives "BANNER_VIEWTYPE_UNKNOWN".
	 */
	public static String getNameSize(int size){
		if (size == Android_BannerAds.BANNER_VIEWTYPE_320X50) {
			return "BANNER_VIEWTYPE_320X50";
		} else if (size == Android_BannerAds.BANNER_VIEWTYPE_300X250) {
			return "BANNER_VIEWTYPE_300X250";
		} else if(size == Android_BannerAds.BANNER_VIEWTYPE_POPJAM){
			return "BANNER_VIEWTYPE_POPJAM";
		}
		return "BANNER_VIEWTYPE_UNKNOWN";
	}
}
