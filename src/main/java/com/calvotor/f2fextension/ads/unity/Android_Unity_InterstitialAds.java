/*
 * Adapts Unity Ads interstitials to the shared interstitial framework, so that every interstitial
 * type is served by one Unity placement object. The first call to createInterstitial builds,
 * initializes and loads that object, and later calls get the same one back. Unity load and show
 * listeners call the onUnityAdsInterstital* handlers with a type index. Each handler passes the
 * event to the inner object, which uses mCurrentActiveInterstitialType (set in onShow) to decide
 * which type's interstitial gets the loaded, show, hide or failure notification.
 */
package com.calvotor.f2fextension.ads.unity;

import android.util.Log;

import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ads.Android_Ads;
import com.calvotor.f2fextension.ads.Android_F2F_Interstitial;
import com.calvotor.f2fextension.ads.Android_InterstitialAds;
import com.unity3d.ads.UnityAds;

public class Android_Unity_InterstitialAds extends Android_InterstitialAds
{
	// 4 means no interstitial is currently being shown
	protected int mCurrentActiveInterstitialType = 4;
	protected Android_Unity_Ads.UnityAdsLoadListener adsLoadListener;
	protected Android_Unity_Ads.UnityAdsShowListener adsShowListener;

	F2F_Unity_Interstitial f2FUnityInterstitial = null;

	public Android_Unity_InterstitialAds(Android_Unity_Ads.UnityAdsLoadListener loadListener, Android_Unity_Ads.UnityAdsShowListener showListener)
	{
		adsLoadListener = loadListener;
		adsShowListener = showListener;
	}

	/**
	 * Only the first call's adsid and type are used; later calls return the existing instance
	 * unchanged. The instance also starts its own load here, so callers get an object that is
	 * already loading.
	 */
	@Override
	protected Android_F2F_Interstitial createInterstitial(String adsid, int type)
	{
		// A single Unity interstitial instance is shared by every type
		if (f2FUnityInterstitial == null)
		{
			f2FUnityInterstitial = new F2F_Unity_Interstitial(adsLoadListener, adsShowListener);
			f2FUnityInterstitial.onInit(adsid, type, this);
			f2FUnityInterstitial.onLoad();
		}

		return f2FUnityInterstitial;
	}


	/**
	 * The index is bounds-checked against NUMBER_INTERS before the array is read, so an unknown
	 * type only logs. The cast relies on the list holding objects of the inner Unity class.
	 */
	protected void onUnityAdsInterstitalReady(String placementId, int type)
	{
		if(type >= 0 && type < Android_Ads.NUMBER_INTERS && mListInterstitials[type] != null)
		{
			Log.v("Android_InterstitialAds", "[Unity Ads] onUnityAdsInterstitalReady idx: " + type );
			((F2F_Unity_Interstitial)mListInterstitials[type]).DELEGATE_onReady();
		}
		else
		{
			Log.v("Android_InterstitialAds", "[Unity Ads] onUnityAdsInterstitalReady don't have placement ID : " + placementId);
		}
	}

	protected void onUnityAdsInterstitalStart(String placementId, int type)
	{
		if(type >= 0 && type < Android_Ads.NUMBER_INTERS && mListInterstitials[type] != null)
		{
			Log.v("Android_InterstitialAds", "[Unity Ads] onUnityAdsInterstitalStart idx: " + type );
			((F2F_Unity_Interstitial)mListInterstitials[type]).DELEGATE_onStart();
		}
		else
		{
			Log.v("Android_InterstitialAds", "Android_Unity_InterstitialAds : onUnityAdsInterstitalStart don't have placement ID : " + placementId);
		}
	}

	/**
	 * Both the finish and show-error handlers end by clearing the active type inside the delegate.
	 */
	protected void onUnityAdsInterstitalFinish(String placementId, int type, UnityAds.UnityAdsShowCompletionState finishState)
	{
		if(type >= 0 && type < Android_Ads.NUMBER_INTERS && mListInterstitials[type] != null)
		{
			((F2F_Unity_Interstitial)mListInterstitials[type]).DELEGATE_onFinish(finishState);
		}
		else
		{
			Log.v("Android_InterstitialAds", "Android_Unity_InterstitialAds : onUnityAdsInterstitalFinish don't have placement ID : " + placementId);
		}
	}

	protected void onUnityAdsInterstitalShowError(String placementId, int type, UnityAds.UnityAdsShowError showErrorState)
	{
		if(type >= 0 && type < Android_Ads.NUMBER_INTERS && mListInterstitials[type] != null)
		{
			((F2F_Unity_Interstitial)mListInterstitials[type]).DELEGATE_onFinishError(showErrorState);
		}
		else
		{
			Log.v("Android_InterstitialAds", "Android_Unity_InterstitialAds : onUnityAdsInterstitalFinish don't have placement ID : " + placementId);
		}
	}


	/**
	 * A single instance stands in for several types, so its own mType is only the type from the
	 * first createInterstitial call. The delegates therefore route notifications through the
	 * recorded active type instead.
	 */
	protected class F2F_Unity_Interstitial extends Android_F2F_Interstitial
	{
		private final static String FTAG = "F2F_Unity_Interstitial";
		protected Android_Unity_Ads.UnityAdsLoadListener adsLoadListener;
		protected Android_Unity_Ads.UnityAdsShowListener adsShowListener;

		public F2F_Unity_Interstitial(Android_Unity_Ads.UnityAdsLoadListener loadListener, Android_Unity_Ads.UnityAdsShowListener showListener)
		{
			adsLoadListener = loadListener;
			adsShowListener = showListener;
		}

		/**
		 * When the parent check passes, the show-start callback goes to native code before
		 * UnityAds.show is called, and the active type is then recorded for the delegates to read.
		 */
		@Override
		public boolean onShow()
		{
			if (super.onShow())
			{
				mState = STATE_INTENT_INTERS_SHOW;
				Log.d(FTAG, "onShow Succeed !");
				F2FAndroidJNI.jni_callbackInterstitialAds(mType, INTERS_START_SHOWN);
				UnityAds.show(Android_Utils.getActivity(), mAdsId, adsShowListener);
				Android_Unity_InterstitialAds.this.mCurrentActiveInterstitialType = mType;
				return true;
			}
			Log.e(FTAG, "onShow failed !");
			F2FAndroidJNI.jni_callbackInterstitialAds(mType, INTERS_SHOWN_FAILED);
			return false;
		}

		/**
		 * Loading is asynchronous: a true result only means the request was sent, and readiness
		 * comes back later through adsLoadListener and DELEGATE_onReady.
		 */
		@Override
		public boolean onLoad()
		{
			if (super.onLoad())
			{
				if (mAdsId.isEmpty())
				{
					return false;
				}
				else
				{
					UnityAds.load(mAdsId, adsLoadListener);
					return true;
				}
			}
			else
			{
				return false;
			}
		}

		@Override
		public boolean isAvailable()
		{
			// An empty placement id makes the ad unavailable whatever mIsAvailable says.
			if (mAdsId.isEmpty())
			{
				return false;
			}
			else
			{
				return mIsAvailable;
			}
		}

		protected void DELEGATE_onReady()
		{
			Log.v(TAG, "F2F_Unity_Interstitial : DELEGATE_onReady with type : " + mType + " : " + Android_InterstitialAds.getNameInterstitial(mType));
			int verifyType = verifyType(Android_Unity_InterstitialAds.this.mCurrentActiveInterstitialType);
			// Without a parent, the ready event is dropped and mIsAvailable stays unchanged.
			if(mParent != null) {
				mIsAvailable = true;
				mParent.getInterstitialByType(verifyType).INTERNAL_DELEGATE_onLoaded(thizz);
			}
		}

		protected void DELEGATE_onStart()
		{
			Log.d(TAG, "CCEX_Unity_Interstitial : DELEGATE_onStart with type : " + mType + " : " + Android_InterstitialAds.getNameInterstitial(mType));
			int verifyType = verifyType(Android_Unity_InterstitialAds.this.mCurrentActiveInterstitialType);
			if(mParent != null) {
				mParent.getInterstitialByType(verifyType).INTERNAL_DELEGATE_onShow(thizz);
			}
		}

		protected void DELEGATE_onFinish(UnityAds.UnityAdsShowCompletionState finishState)
		{
			Log.d(TAG, "CCEX_Unity_Interstitial : DELEGATE_onFinish with type : " + mType + " : " + Android_InterstitialAds.getNameInterstitial(mType));
			// The active type is read before it is reset, so the hide notification reaches the
			// type that was shown. Any later callback then sees the reset value.
			int verifyType = verifyType(Android_Unity_InterstitialAds.this.mCurrentActiveInterstitialType);
			Android_Unity_InterstitialAds.this.mCurrentActiveInterstitialType = 4;
			if(mParent != null) {
				mParent.getInterstitialByType(verifyType).INTERNAL_DELEGATE_onHide(thizz);
			}
		}

		protected void DELEGATE_onFinishError(UnityAds.UnityAdsShowError showErrorState)
		{
			Log.d(TAG, "CCEX_Unity_Interstitial : DELEGATE_onFinishError with type : " + mType + " : " + Android_InterstitialAds.getNameInterstitial(mType) + " showErrorState: " + showErrorState);
			// As in DELEGATE_onFinish, the active type is captured first and then reset, so the
			// failure goes to the type that was showing.
			int verifyType = verifyType(Android_Unity_InterstitialAds.this.mCurrentActiveInterstitialType);
			Android_Unity_InterstitialAds.this.mCurrentActiveInterstitialType = 4;
			if(mParent != null) {
				mParent.getInterstitialByType(verifyType).INTERNAL_DELEGATE_onShowFailed(thizz);
			}
		}


	}

	@Override
	protected int getAdsProvider()
	{
		return 2;
	}
}
