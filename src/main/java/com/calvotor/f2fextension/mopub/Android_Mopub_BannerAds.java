/*
 * Loads, caches and shows MoPub banner ads for three size slots, indexed 0 to 2, keeping a list of
 * cached banners per slot in moPubViews. cacheBanner_internal builds each banner on the UI thread
 * with an ad unit id chosen by tablet and age gate, and attaches a listener that marks it ready,
 * retries failed loads after 3 seconds or queues them while paused. showBanner inflates a
 * container, adds it to the top main layout and calls refreshBanner, which makes a ready banner
 * visible and schedules the next refresh through postRefresh. onRefreshCurrentBanner later
 * switches to another ready banner and reloads the one that was on screen. The slot lists, the
 * shown index, the current size and the show count are shared by all of these paths, and init must
 * run first because it creates the lists.
 */
package com.calvotor.f2fextension.mopub;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_AgeGate;
import com.calvotor.f2fextension.Android_BannerAds;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;
import com.calvotor.f2fextension.utils.F2F_Func;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class Android_Mopub_BannerAds extends Android_BannerAds {
	// Banners that failed to load while paused; reloaded on resume.
	private LinkedList<MoPubView> moPubViewFailQueue;

	/**
	 * One list per size slot, indexed the same way as getBannerAdsId and getBannerViewLayout; the
	 * size checks in checkCacheBanner and cacheBanner_internal stop caching once a list holds two
	 * banners.
	 */
	private LinkedList<Mopub_Banner>[] moPubViews = new LinkedList[3];

	@Override
	public boolean init(RelativeLayout mainLayout) {
		// Every other method indexes moPubViews, so these lists must exist before any show, cache
		// or lifecycle call.
		super.init(mainLayout);

		for (int i = 0; i < 3; ++i) {
			moPubViews[i] = new LinkedList<Mopub_Banner>();
		}
		moPubViewFailQueue = new LinkedList<MoPubView>();
		return true;
	}

	@Override
	public boolean onPause(boolean isKillLobby) {
		// Banners stop refreshing only when the base class reports that banners are paused; its
		// result is passed back unchanged.
		boolean isBannerPause = super.onPause(isKillLobby);
		if (isBannerPause == true) {
			for (int indexTypeSize = 0; indexTypeSize < 3; ++indexTypeSize) {
				LinkedList<Mopub_Banner> listBanner = moPubViews[indexTypeSize];
				if (false == listBanner.isEmpty()) {
					int currentSize = listBanner.size();
					for (int i = 0; i < currentSize; ++i) {
						Mopub_Banner banner = listBanner.get(i);
						if (banner.moPubView != null) {
							banner.pauseAdsRefresh();
						}
					}
				} else {
					Log.e(TAG, "onPause : listBanner is empty at idx : " + indexTypeSize);
				}
			}
		}
		return isBannerPause;
	}

	@Override
	public boolean onResume() {
		boolean isBannerPause = super.onResume();
		if (isBannerPause == true) {
			// Banners that failed while paused are resumed and reloaded here, and the queue is
			// then cleared so each one is retried once per resume.
			for (MoPubView failBanner : moPubViewFailQueue) {
				Mopub_Banner banner = getBannerState(failBanner);
				if (banner != null) {
					banner.resumeAdsRefresh();
					banner.postDelayLoadAds();
				}
			}
			moPubViewFailQueue.clear();

			for (int indexTypeSize = 0; indexTypeSize < 3; ++indexTypeSize) {
				LinkedList<Mopub_Banner> listBanner = moPubViews[indexTypeSize];
				if (false == listBanner.isEmpty()) {
					int currentSize = listBanner.size();
					for (int i = 0; i < currentSize; ++i) {
						Mopub_Banner banner = listBanner.get(i);
						// Only banners of the size now on screen resume, and only while at least
						// one show is active, so hidden cached banners stay paused.
						if (banner.moPubView != null && mCurrentBannerShowCount > 0 && mCurrentBannerSizeType == indexTypeSize) {
							banner.resumeAdsRefresh();
						}
					}
				} else {
					Log.w(TAG, "onResume : listBanner is empty at idx : " + indexTypeSize);
				}
			}
		}
		return isBannerPause;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (int indexTypeSize = 0; indexTypeSize < 3; ++indexTypeSize) {
			LinkedList<Mopub_Banner> listBanner = moPubViews[indexTypeSize];
			if (false == listBanner.isEmpty()) {
				int listBannerSize = listBanner.size();
				for (int i = 0; i < listBannerSize; ++i) {
					Mopub_Banner banner = listBanner.get(i);
					if (banner.moPubView != null) {
						// Each view is destroyed, but the lists keep their entries.
						banner.moPubView.destroy();
					}
				}
			} else {
				Log.w(TAG, "onDestroy : listBanner is empty at idx : " + indexTypeSize);
			}
		}
	}

	@Override
	protected String getBannerAdsId(int iTypeBanner, boolean isTablet) {
		if (isTablet) {
			if (iTypeBanner == 0) {
				return (!Android_AgeGate.isEnoughtAge() ? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_BANNER_320x50_COPPA)
						: Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_BANNER_320x50));
			}

			else if (iTypeBanner == 1) {
				return (!Android_AgeGate.isEnoughtAge() ? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_BANNER_300x250_COPPA)
						: Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_BANNER_300x250));
			} else if (iTypeBanner == 2) {

				return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_BANNER_POPJAM);
			}
		} else {
			if (iTypeBanner == 0) {
				return (!Android_AgeGate.isEnoughtAge() ? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50_COPPA)
						: Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50));
			}

			else if (iTypeBanner == 1) {
				return (!Android_AgeGate.isEnoughtAge() ? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_300x250_COPPA)
						: Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_300x250));
			} else if (iTypeBanner == 2) {

				return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_POPJAM);
			}
		}

		return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_300x250);
	}

	@Override
	protected void onRefreshCurrentBanner() {
		// The shown index must point inside the current slot's list before anything is read from
		// it.
		if (mCurrentIdxBanerShow >= 0 && moPubViews[mCurrentBannerSizeType].size() >= 0 && mCurrentIdxBanerShow < moPubViews[mCurrentBannerSizeType].size()) {
			// This searches for a ready banner other than the one on screen. With list [A shown at
			// 0, B ready at 1], A is marked not ready, refreshBanner switches the display to B,
			// and A reloads in the background through forceRefresh. If no other banner is ready,
			// postRefresh simply tries again later.
			int idxbannerReady = getIdxReadyBanner(mCurrentBannerSizeType, mCurrentIdxBanerShow);
			if (idxbannerReady >= 0) {
				Mopub_Banner moPubBanner = moPubViews[mCurrentBannerSizeType].get(mCurrentIdxBanerShow);
				moPubBanner.isReady = false;
				refreshBanner(false, mCurrentBannerSizeType, mCurrentBannerType);
				moPubBanner.moPubView.forceRefresh();
				Android_Tracking.trackAdRequest(Android_Tracking.EAdType.banner_ads);
			} else {
				postRefresh();
			}
		}
	}

	@Override
	protected void refreshBanner(boolean isFirst, int sizeBanner, int typeBanner) {

		// runOnUiThread passes a single argument, so the three values travel boxed in a map and
		// are unboxed on the UI thread.
		Map<String, Object> callParams = new HashMap<String, Object>();
		callParams.put("IS_FIRST", isFirst);
		callParams.put("SIZE_BANNER", sizeBanner);
		callParams.put("TYPE_BANNER", typeBanner);

		Android_Utils.runOnUiThread(callParams, new F2F_Func<Map<String,Object>, Void>() {

			@Override
			public Void call(Map<String, Object> param) {
				boolean isFirst;
				int iTypeBanner;
				int iSizeBanner;

				// A missing key makes unboxing throw NullPointerException, which cancels this
				// refresh without scheduling another one.
				try {
					isFirst = (Boolean) param.get("IS_FIRST");
					iTypeBanner = (Integer) param.get("TYPE_BANNER");
					iSizeBanner = (Integer) param.get("SIZE_BANNER");
				} catch (NullPointerException ex) {
					return null;
				}

				final ViewGroup layoutRefresh = (ViewGroup) layoutBanner.findViewById(Android_Utils.getLayoutViewOuterBanner(iTypeBanner));
				layoutRefresh.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

				// This lookup falls back to index 0 when nothing is ready but the list is not
				// empty. With [A not ready, B not ready] it returns 0, so a banner still loading
				// can be shown.
				int idxNewBannerReady = getIdxReadyBanner(iSizeBanner);
				if (idxNewBannerReady >= 0) {
					// The banner that was shown before is hidden, not removed, so it stays in the
					// list and can be shown again later.
					if (mCurrentIdxBanerShow >= 0 && mCurrentIdxBanerShow < moPubViews[iSizeBanner].size()) {
						Mopub_Banner banner = moPubViews[iSizeBanner].get(mCurrentIdxBanerShow);
						View previousBanner = banner.viewBanner;
						if (previousBanner != null) {
							previousBanner.setVisibility(View.GONE);
						}
					}

					mCurrentIdxBanerShow = idxNewBannerReady;

					if (mCurrentIdxBanerShow >= 0 && mCurrentIdxBanerShow < moPubViews[iSizeBanner].size()) {
						Mopub_Banner banner = moPubViews[iSizeBanner].get(mCurrentIdxBanerShow);
						View newPendingBanner = banner.viewBanner;
						// A view can have only one parent, so the banner is detached from any
						// earlier container before it is added to this one.
						if (layoutRefresh.indexOfChild(newPendingBanner) == -1) {
							ViewGroup sGroup = null;
							if (newPendingBanner.getParent() != null) {
								sGroup = ((ViewGroup) newPendingBanner.getParent());
								sGroup.removeView(newPendingBanner);
							}

							layoutRefresh.addView(newPendingBanner);
						}
						newPendingBanner.setVisibility(View.VISIBLE);
						banner.moPubView.trackNativeImpression();
						Android_Tracking.trackAdImpression(Android_Tracking.EAdType.banner_ads);
						F2FAndroidJNI.callbackBannerState(mCurrentBannerType, mCurrentBannerSizeType, 4);
					}
				}
				// The next refresh is scheduled even when no banner was available, so the cycle
				// keeps running.
				postRefresh();
				return null;
			}
		});
	}

	@Override
	protected void checkCacheBanner(int sizeBanner, int typeBanner) {
		// A new banner is requested only while the slot holds fewer than two, and with isFirst
		// false, so the 3 second chain in cacheBanner_internal can fill the slot.
		if (moPubViews[sizeBanner].size() < 2) {
			cacheBanner_internal(false, sizeBanner, typeBanner);
		}
	}

	@Override
	protected void cacheBanner_internal(boolean isFirst, int sizeBanner, int typeBanner) {
		// Slot 2 is cached only for under-age users, and only when an id is set for the device
		// type.
		if (sizeBanner == 2 && (Android_AgeGate.isEnoughtAge() || getBannerAdsId(2, Android_Utils.isTablet()).isEmpty())) {
			Log.w(TAG, "WARNING : cacheBanner_internal : dont cache the popjam banner when overage or not supported");
			return;
		}
		// The size is checked on the calling thread. The banner itself is appended later on the UI
		// thread.
		if (moPubViews[sizeBanner].size() >= 2) {
			return;
		}

		Map<String, Object> callParams = new HashMap<String, Object>();
		callParams.put("IS_FIRST", isFirst);
		callParams.put("SIZE_BANNER", sizeBanner);
		callParams.put("TYPE_BANNER", typeBanner);

		Android_Utils.runOnUiThread(callParams, new F2F_Func<Map<String,Object>, Void>() {

			@Override
			public Void call(Map<String, Object> param) {
				final boolean isFirst;
				final int iSizeBanner;
				final int iTypeBanner;

				try {
					isFirst = (Boolean) param.get("IS_FIRST");
					iSizeBanner = (Integer) param.get("SIZE_BANNER");
					iTypeBanner = (Integer) param.get("TYPE_BANNER");
				} catch (NullPointerException ex) {
					return null;
				}

				String strID = getBannerAdsId(iSizeBanner, Android_Utils.isTablet());
				if (!strID.isEmpty()) {
					LayoutInflater lif = (LayoutInflater) Android_Utils.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// The banner layout is inflated without a parent, so refreshBanner can add it
					// to whichever container is showing.
					final View viewBanner = lif.inflate(getBannerViewLayout(iSizeBanner), null);
					final MoPubView moPubView = ((MoPubView) viewBanner.findViewById(R.id.banner_mopubview));
					moPubView.setAdUnitId(strID);
					moPubView.loadAd();
					Android_Tracking.trackAdRequest(Android_Tracking.EAdType.banner_ads);
					moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
						@Override
						public void onBannerLoaded(MoPubView loadedView) {
							// onBannerLoaded marks the banner ready in the slot it was cached for,
							// which makes it a candidate for refreshBanner and
							// onRefreshCurrentBanner.
							setReadyBanner(loadedView, true, iSizeBanner);
							F2FAndroidJNI.callbackBannerState(getBannerType(loadedView), getBannerSizeType(loadedView), 2);
							// When no show is active, a banner that has just loaded is paused at
							// once so it does not keep refreshing while hidden.
							if (mCurrentBannerShowCount <= 0) {
								Mopub_Banner banner = getBannerState(loadedView);
								banner.pauseAdsRefresh();
							}
						}

						@Override
						public void onBannerFailed(final MoPubView moPubView, final MoPubErrorCode errorCode) {
							F2FAndroidJNI.callbackBannerState(getBannerType(moPubView), getBannerSizeType(moPubView), 1);
							// When not paused, the same view retries after 3000 ms. While paused
							// it is paused and queued instead, so onResume can reload it.
							if (!isBannerPause) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										moPubView.loadAd();
									}
								}, 3000);
							} else {
								Mopub_Banner banner = getBannerState(moPubView);
								banner.pauseAdsRefresh();
								moPubViewFailQueue.add(moPubView);
							}
						}

						@Override
						public void onBannerClicked(MoPubView clickedView) {
							F2FAndroidJNI.callbackBannerState(getBannerType(clickedView), getBannerSizeType(clickedView), 3);
							Android_Tracking.trackAdClick(Android_Tracking.EAdType.banner_ads);
						}

						@Override
						public void onBannerCollapsed(MoPubView collapsedView) {
						}

						@Override
						public void onBannerExpanded(MoPubView banner) {
						}
					});
					Android_F2F mopubAcivity = (Android_F2F) Android_Utils.getActivity();
					moPubView.setLocalExtras(mopubAcivity.getAdsMgr().setChildTag(null));

					// A new banner starts not ready and becomes ready only through onBannerLoaded.
					Mopub_Banner banner = new Mopub_Banner(mHandlerBanner);
					banner.isReady = false;
					banner.moPubView = moPubView;
					banner.viewBanner = viewBanner;
					banner.type = iTypeBanner;
					moPubViews[iSizeBanner].offer(banner);
					// Each call that is not the first schedules another call 3 seconds later, and
					// the size check ends the chain. Starting from an empty slot, the first call
					// adds one banner, the second adds another, and the third sees two and
					// returns.
					if (!isFirst) {
						mHandlerBanner.postDelayed(new Runnable() {
							@Override
							public void run() {
								cacheBanner_internal(false, iSizeBanner, iTypeBanner);
							}
						}, 3000);
					}
				} else {
					Log.d(TAG, "ID banner type : " + iTypeBanner + " with size : " + iSizeBanner + " is empty");
				}
				return null;
			}
		});
	}

	@Override
	protected int getBannerViewLayout(int iTypeBanner) {
		// Slot 2 reuses the 320x50 layout, and any other value falls back to 300x250.
		switch (iTypeBanner) {
		case 0:
			return R.layout.banner_view_320x50;
		case 1:
			return R.layout.banner_view_300x250;
		case 2:
			return R.layout.banner_view_320x50;
		}
		return R.layout.banner_view_300x250;
	}

	@Override
	protected void removeBannerFromParent() {
		// Banner views that are attached are hidden, not detached, before the base class acts on
		// the container.
		if (layoutBanner != null) {
			for (int idxTypeBanner = 0; idxTypeBanner < 3; ++idxTypeBanner) {
				for (int idxBanner = 0; idxBanner < moPubViews[idxTypeBanner].size(); idxBanner++) {
					Mopub_Banner banner = moPubViews[idxTypeBanner].get(idxBanner);
					View viewBanner = banner.viewBanner;
					if (viewBanner != null && viewBanner.getParent() != null) {
						viewBanner.setVisibility(View.GONE);
					}
				}
			}
		}
		super.removeBannerFromParent();
	}

	/**
	 * Banners are matched by view identity across all three slots, and null is returned when the
	 * view is not in any list.
	 */
	private Mopub_Banner getBannerState(MoPubView moPubView) {
		for (int idxTypeBanner = 0; idxTypeBanner < 3; ++idxTypeBanner) {
			for (int i = 0; i < moPubViews[idxTypeBanner].size(); i++) {
				Mopub_Banner banner = moPubViews[idxTypeBanner].get(i);
				if (banner.moPubView == moPubView) {
					return banner;
				}
			}
		}
		return null;
	}

	private int getBannerType(MoPubView moPubView) {
		for (int idxTypeBanner = 0; idxTypeBanner < 3; ++idxTypeBanner) {
			for (int i = 0; i < moPubViews[idxTypeBanner].size(); ++i) {
				Mopub_Banner banner = moPubViews[idxTypeBanner].get(i);
				if (banner.moPubView == moPubView) {
					return banner.type;
				}
			}
		}
		// The result is -1 when the view is not in any list.
		return -1;
	}
	
	private int getBannerSizeType(MoPubView moPubView) {
		for (int idxTypeBanner = 0; idxTypeBanner < 3; ++idxTypeBanner) {
			for (int i = 0; i < moPubViews[idxTypeBanner].size(); ++i) {
				Mopub_Banner banner = moPubViews[idxTypeBanner].get(i);
				if (banner.moPubView == moPubView) {
					return idxTypeBanner;
				}
			}
		}
		// The result is 0 when the view is not found, which is the same as slot 0.
		return 0;
	}

	/**
	 * iTypeBanner here is the size slot index. The result is S_EMPTY for an empty slot and
	 * S_NOT_EXIST when the view is not in that slot.
	 */
	private RESULT setReadyBanner(MoPubView moPubView, boolean isReady, int iTypeBanner) {
		if (moPubViews[iTypeBanner].isEmpty()) {
			return RESULT.S_EMPTY;
		}

		for (int idx = 0; idx < moPubViews[iTypeBanner].size(); idx++) {
			Mopub_Banner banner = moPubViews[iTypeBanner].get(idx);
			if (banner.moPubView == moPubView) {
				banner.isReady = isReady;
				return RESULT.S_OK;
			}
		}

		return RESULT.S_NOT_EXIST;
	}

	/**
	 * This returns the first ready banner with a view. If none is ready it returns 0 for a
	 * non-empty list, and -1 only when the list is empty.
	 */
	private int getIdxReadyBanner(int iTypeBanner) {
		for (int idx = 0; idx < moPubViews[iTypeBanner].size(); idx++) {
			Mopub_Banner banner = moPubViews[iTypeBanner].get(idx);
			if (banner.viewBanner != null && banner.isReady) {
				return idx;
			}
		}

		if (moPubViews[iTypeBanner].size() > 0) {
			return 0;
		}

		return -1;
	}

	/**
	 * The banner on screen is skipped, and there is no fallback, so a -1 tells the caller to wait
	 * and try again.
	 */
	private int getIdxReadyBanner(int iTypeBanner, int idxbannerShow) {
		for (int idx = 0; idx < moPubViews[iTypeBanner].size(); idx++) {
			Mopub_Banner banner = moPubViews[iTypeBanner].get(idx);
			if (banner.viewBanner != null && banner.isReady && idx != idxbannerShow) {
				return idx;
			}
		}
		return -1;
	}

	@Override
	public RESULT canShowBanner(int iTypeBanner) {
		// The banner type is first mapped to its size slot, and whether an ad id is set for that
		// slot decides the result.
		int sizeBanner = F2FAndroidJNI.getSizeBannerType(iTypeBanner);
		String strID = getBannerAdsId(sizeBanner, Android_Utils.isTablet());
		if (strID.isEmpty()) {
			Log.d(TAG, "Cannot Show banner type : " + iTypeBanner + " the ID : " + sizeBanner + "is Empty");
			return RESULT.S_NOT_EXIST;
		}
		return RESULT.S_OK;
	}

	@Override
	public RESULT showBanner(int iTypeBanner) {

		// The type check, the empty-id check and NO_ADS each return before any state changes or
		// any caching starts.
		if (!Android_Utils.canShowBannerWithType(iTypeBanner)) {
			return RESULT.S_NOT_EXIST;
		}
		final int sizeBanner;
		final float SCALE_BANNER;
		sizeBanner = F2FAndroidJNI.getSizeBannerType(iTypeBanner);
		SCALE_BANNER = F2FAndroidJNI.getScaleBannerType(iTypeBanner);

		String strID = getBannerAdsId(sizeBanner, Android_Utils.isTablet());
		if (strID.isEmpty()) {
			Log.d(TAG, "Cannot Show banner type : " + iTypeBanner + " the ID : " + sizeBanner + "is Empty");
			return RESULT.S_NOT_EXIST;
		}

		if (Android_Utils.NO_ADS)
			return RESULT.S_ERROR;

		super.showBanner(iTypeBanner);

		Log.d(TAG, "Show Baner type : " + iTypeBanner + " with scale : " + SCALE_BANNER);

		checkCacheBanner(sizeBanner, iTypeBanner);

		if (mCurrentBannerType != iTypeBanner) {
			mCurrentBannerType = iTypeBanner;
		}

		// The show count rises before the UI work runs, and onResume and onBannerLoaded read it to
		// decide whether banners should refresh.
		++mCurrentBannerShowCount;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("TYPE_BANNER", iTypeBanner);
		params.put("SIZE_BANNER", sizeBanner);
		params.put("SCALE_BANNER", SCALE_BANNER);
		Android_Utils.runOnUiThread(params, new F2F_Func<Map<String, Object>, Void>() {

			@Override
			public Void call(final Map<String, Object> param) {
				int iTypeBanner;
				int iSizeBanner;
				float SCALE_BANNER;
				try {
					iTypeBanner = ((Integer) param.get("TYPE_BANNER")).intValue();
					iSizeBanner = ((Integer) param.get("SIZE_BANNER")).intValue();
				} catch (NullPointerException ex) {
					return null;
				}
				// The scale defaults to 1.0 when the value is missing.
				try {
					SCALE_BANNER = ((Float) param.get("SCALE_BANNER")).floatValue();
				} catch (NullPointerException ex) {
					SCALE_BANNER = 1.0f;
				}

				if (iSizeBanner == -1) {
					return null;
				}

				 // A new container is inflated for each show without being attached, then added to
				 // the top main layout below once it is set up.
				 layoutBanner = (ViewGroup)Android_Utils.getActivity().getLayoutInflater().inflate(Android_Utils.getLayoutBanner(iTypeBanner), getTopMainLayout(), false);
				 layoutBanner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				 ViewGroup layoutRefresh = (ViewGroup)layoutBanner.findViewById(Android_Utils.getLayoutViewOuterBanner(iTypeBanner));
				 
				 if( layoutRefresh != null )
				 {
					 layoutRefresh.setScaleX(SCALE_BANNER);
					 layoutRefresh.setScaleY(SCALE_BANNER);
					 layoutRefresh.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				 }

				// The current size slot is set on the UI thread before the first refresh, because
				// refreshBanner and onRefreshCurrentBanner index by it.
				mCurrentBannerSizeType = iSizeBanner;
				F2FAndroidJNI.callbackBannerState(iTypeBanner, mCurrentBannerSizeType, 4);
				getTopMainLayout().addView(layoutBanner);
				layoutBanner.setVisibility(View.VISIBLE);				
				current_state_banner = 1;
				refreshBanner(true, iSizeBanner, iTypeBanner);
				// When showing while paused, onPause runs again so the newly shown banners also
				// stop refreshing.
				if (isBannerPause) {
					onPause(false);
				}
				return null;
			}
		});

		return RESULT.S_OK;
	}

	@Override
	public RESULT hideBanner() {
		super.hideBanner();
		Log.d(TAG, "Hide Banner");
		if (layoutBanner != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("TYPE_BANNER", mCurrentBannerType);
			params.put("SIZE_BANNER", mCurrentBannerSizeType);
			Android_Utils.runOnUiThread(params, new F2F_Func<Map<String, Object>, Void>() {
				@Override
				public Void call(Map<String, Object> param) {
					int iTypeBanner;
					int iSizeBanner;
					try {
						iTypeBanner = ((Integer) param.get("TYPE_BANNER")).intValue();
						iSizeBanner = ((Integer) param.get("SIZE_BANNER")).intValue();
					} catch (NullPointerException ex) {
						return null;
					}

					// A size of -1 ends the call before anything is removed or hidden.
					if (iSizeBanner == -1) {
						return null;
					}

					// The banner views are hidden first, then the refresh timer is stopped, and
					// only then is the container hidden, so no scheduled refresh can bring a
					// banner back.
					Android_Mopub_BannerAds.this.removeBannerFromParent();

					Android_Mopub_BannerAds.this.stopRefresh();
					Android_Mopub_BannerAds.this.layoutBanner.setVisibility(View.GONE);
					F2FAndroidJNI.callbackBannerState(iTypeBanner, iSizeBanner, 5);
					current_state_banner = 2;
					return null;
				}
			});
			return RESULT.S_OK;
		}
		// With no container the refresh timer is still stopped, and S_NULL_POINTER is returned.
		stopRefresh();
		return RESULT.S_NULL_POINTER;
	}
}
