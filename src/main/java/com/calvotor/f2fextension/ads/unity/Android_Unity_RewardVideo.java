/*
 * Connects Unity Ads rewarded videos to the shared rewarded-video framework, with one placement
 * object per type. Listener events arrive at the onUnityAdsReward* handlers with a type index,
 * which picks the matching inner object from mListRewardVideos. That object reports load, start
 * and finish to native code through F2FAndroidJNI and keeps mIsAvailable up to date.
 */
package com.calvotor.f2fextension.ads.unity;

import android.util.Log;

import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ads.Android_F2F_RewardVideo;
import com.calvotor.f2fextension.ads.Android_RewardVideo;
import com.unity3d.ads.UnityAds;

public class Android_Unity_RewardVideo extends Android_RewardVideo
{
	protected Android_Unity_Ads.UnityAdsLoadListener adsLoadListener;
	protected Android_Unity_Ads.UnityAdsShowListener adsShowListener;

	public Android_Unity_RewardVideo(Android_Unity_Ads.UnityAdsLoadListener loadListener, Android_Unity_Ads.UnityAdsShowListener showListener)
	{
		adsLoadListener = loadListener;
		adsShowListener = showListener;
	}

	/**
	 * Unlike interstitials, a new object is made on every call, and it is not loaded here; onLoad
	 * must be called separately.
	 */
	@Override
	protected Android_F2F_RewardVideo createRewardVideo(String adsid, int type)
	{
		F2F_Unity_RewardVideo rewardVideo = new F2F_Unity_RewardVideo(adsLoadListener, adsShowListener);
		rewardVideo.onInit(adsid, type);
		return rewardVideo;
	}

	protected void onUnityAdsRewardReady(String placementId, int type)
	{
		// The check on mListRewardVideos.size() keeps out-of-range types from reaching get(), and
		// those types only log.
		if (type >= 0 && type < mListRewardVideos.size() && mListRewardVideos.get(type) != null)
		{
			((F2F_Unity_RewardVideo) mListRewardVideos.get(type)).DELEGATE_onReady();
		}
		else
		{
			Log.e("Android_RewardVideo", "Unity Ads] onUnityAdsInterstitalReady don't have placement ID : " + placementId);
		}
	}

	protected void onUnityAdsRewardStart(String placementId, int type)
	{
		if (type >= 0 && type < mListRewardVideos.size() && mListRewardVideos.get(type) != null)
		{
			((F2F_Unity_RewardVideo) mListRewardVideos.get(type)).DELEGATE_onStart();
		}
		else
		{
			Log.e("Android_RewardVideo", "Android_Unity_RewardVideo : onUnityAdsRewardStart don't have placement ID : " + placementId);
		}
	}

	protected void onUnityAdsRewardFinish(String placementId, int type, UnityAds.UnityAdsShowCompletionState finishState)
	{
		if (type >= 0 && type < mListRewardVideos.size() && mListRewardVideos.get(type) != null)
		{
			((F2F_Unity_RewardVideo) mListRewardVideos.get(type)).DELEGATE_onFinish(finishState);
		}
		else
		{
			Log.e("Android_RewardVideo", "Android_Unity_RewardVideo : onUnityAdsRewardFinish don't have placement ID : " + placementId);
		}
	}

	/**
	 * Only logs; no JNI callback or availability change follows a show error.
	 */
	protected void onUnityAdsRewardShowError(String placementId, int type, UnityAds.UnityAdsShowError showErrorState)
	{
		Log.e("Android_RewardVideo", "Android_Unity_RewardVideo : onUnityAdsRewardError ERROR type: " + showErrorState);
	}

	class F2F_Unity_RewardVideo extends Android_F2F_RewardVideo
	{
		protected Android_Unity_Ads.UnityAdsLoadListener adsLoadListener;
		protected Android_Unity_Ads.UnityAdsShowListener adsShowListener;

		public F2F_Unity_RewardVideo(Android_Unity_Ads.UnityAdsLoadListener loadListener, Android_Unity_Ads.UnityAdsShowListener showListener)
		{
			adsLoadListener = loadListener;
			adsShowListener = showListener;
		}

		/**
		 * No native callback is sent here; the start is reported later by DELEGATE_onStart when
		 * Unity begins playback.
		 */
		@Override
		public boolean onShow()
		{
			if (super.onShow())
			{
				UnityAds.show(Android_Utils.getActivity(), mAdsId, adsShowListener);
				return true;
			}
			else
			{
				return false;
			}
		}

		@Override
		public boolean onLoad()
		{
			// There is no empty-id check here, so an empty mAdsId is still passed to
			// UnityAds.load.
			if (super.onLoad())
			{
				UnityAds.load(mAdsId, adsLoadListener);
				return true;
			}
			else
			{
				return false;
			}
		}

		@Override
		public boolean isAvailable()
		{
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
			Log.v(TAG, "F2F_Unity_RewardVideo : DELEGATE_onReady with type : " + mType);

			// Native code learns of the load before mIsAvailable is set to true.
			F2FAndroidJNI.callbackRewardVideo(mType, REWARDEDVIDEO_LOADED, 0.0f, "");
			mIsAvailable = true;
		}

		protected void DELEGATE_onStart()
		{
			Log.v(TAG, "F2F_Unity_RewardVideo : DELEGATE_onStart with type : " + mType);
			F2FAndroidJNI.callbackRewardVideo(mType, REWARDEDVIDEO_STARTED, 0.0f, "");
			// The impression is counted at start, so it is counted whether the video is later
			// skipped or completed.
			Android_Tracking.trackAdImpression(Android_Tracking.EAdType.reward_ads);
		}

		protected void DELEGATE_onFinish(UnityAds.UnityAdsShowCompletionState finishState)
		{
			// The first callback is always sent. A second one follows only for SKIPPED (code 3) or
			// COMPLETED (code 4). For example, a skipped video sends code 2 and then code 3, while
			// any other state sends code 2 alone.
			F2FAndroidJNI.callbackRewardVideo(mType, 2, 0.0f, "");
			if (finishState == UnityAds.UnityAdsShowCompletionState.SKIPPED)
			{
				Log.v(TAG, "F2F_Unity_RewardVideo : DELEGATE_onFinish SKIPPED type: " + mType);
                F2FAndroidJNI.callbackRewardVideo(mType, 3, 0.0f, "");
			}
			else if (finishState == UnityAds.UnityAdsShowCompletionState.COMPLETED)
			{
				Log.v(TAG, "F2F_Unity_RewardVideo : DELEGATE_onFinish COMPLETED type: " + mType);
                F2FAndroidJNI.callbackRewardVideo(mType, 4, 0.0f, "");
			}

            // Availability is cleared for every finish state, so the video must be loaded again
            // before the next show.
            mIsAvailable = false;
		}

	}

	@Override
	protected int getAdsProvider()
	{
		return 2;
	}
}
