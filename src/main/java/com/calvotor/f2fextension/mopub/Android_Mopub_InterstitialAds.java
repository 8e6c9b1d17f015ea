/*
 * Drives MoPub interstitials for four numbered slots: slots 0 to 2 are created and loaded in
 * initInterstitial, and slot 3 (cross-promotion) only in initInterstitialXPromotion. Each ad
 * carries its slot number in its local extras, so the shared listener methods can recover the slot
 * from the ad. Those methods report load (0), failure (-1), show (1), click (2) and dismiss (3) to
 * native code through jni_callbackInterstitialAds. showInterstitial shows a ready ad or forces a
 * refresh and updates interstitalStates, which the shown and dismissed callbacks then move on.
 * Failed slots 0 to 2 reload after ten seconds through mHandlerLoad and dismissed ones reload at
 * once, while onStop and onDestroy clear the pending reloads.
 */
package com.calvotor.f2fextension.mopub;

import android.os.SystemClock;
import android.util.Log;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_AgeGate;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_InterstitialAds;
import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

import java.util.HashMap;
import java.util.Map;

public class Android_Mopub_InterstitialAds extends Android_InterstitialAds implements MoPubInterstitial.InterstitialAdListener {

    /**
     * Indexed by slot number with length 4, but index 3 is never filled here, and slots skipped by
     * isNotLoadIntsId stay null.
     */
    private MoPubInterstitial[]
             mMoPubInterstitials;
    /**
     * Ad for slot 3; it is null until initInterstitialXPromotion runs, a case that
     * showInterstitial and isInterstitialLoaded report as S_NULL_POINTER.
     */
    private MoPubInterstitial mMoPubXPromotion;

    public Android_Mopub_InterstitialAds() {

    }
    /**
     * Key of the local extras entry holding the slot number; getInterestitialType reads it back in
     * every listener callback.
     */
    private String EXTRAS_KEY = "F2F_ANDROID_INTERS";
    @Override
    public void initInterstitial()
    {
        super.initInterstitial();
        mMoPubInterstitials = new MoPubInterstitial[4];
        for(int i=0;i<4;i++)
        {
            // Slots flagged by native code get no ad object, and their interstitalStates entry is
            // left unchanged.
            if (F2FAndroidJNI.isNotLoadIntsId(i))
                continue;
            String adsID = Android_Mopub_InterstitialAds.this.getInterstitialAdsId(i,Android_Utils.isTablet());
            // Slot 3 is also reset to 0 here even though its ad is built elsewhere.
            interstitalStates[i] = 0;
            MoPubLog.d("SSEGA MoPubIntersID ADS ID:" + adsID);
            // the cross-promotion slot (3) is created separately in initInterstitialXPromotion
            if(i != 3) {
                mMoPubInterstitials[i] = new MoPubInterstitial(Android_Utils.getActivity(), adsID);
                mMoPubInterstitials[i].setInterstitialAdListener(this);
                Map<String,Object> localExtras = new HashMap<>();
                // Tags the ad with its slot so callbacks can map it back; the map goes through the
                // ads manager's setChildTag before it is attached.
                localExtras.put(EXTRAS_KEY, i);
                mMoPubInterstitials[i].setLocalExtras(((Android_F2F)Android_Utils.getActivity()).getAdsMgr().setChildTag(localExtras));
                MoPubLog.d("SSEGA init MoPubInterstitial");
                // Unlike later reloads through loadInters, this first request is not passed to
                // trackAdRequest.
                mMoPubInterstitials[i].load();
            }
        }
    }

    /**
     * Picks the ad unit ID by device class, slot and age gate, using the COPPA variant whenever
     * isEnoughtAge() is false. For example, a tablet asking for slot 2 with the gate not passed
     * gets ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA. A slot outside 0 to 3 falls through to the
     * phone prestitial ID, with no age check and on tablets too.
     */
    @Override
    protected String getInterstitialAdsId(int type, boolean tablet)
    {
        if (tablet) {
            if (type == 0){
                return Android_AgeGate.isEnoughtAge()? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL): Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL_COPPA);
            }
            else if (type == 1)
            {
                return Android_AgeGate.isEnoughtAge()? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERESTITIAL): Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERESTITIAL_COPPA);
            }
            else if (type == 2)
            {
                return Android_AgeGate.isEnoughtAge()? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL): Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA);
            }
            else if (type == 3)
            {
                return Android_AgeGate.isEnoughtAge()? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL): Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL_COPPA);
            }
        }
        else
        {
            if (type == 0){
                return Android_AgeGate.isEnoughtAge()? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL): Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL_COPPA);
            }
            else if (type == 1)
            {
                return Android_AgeGate.isEnoughtAge()? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERESTITIAL): Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERESTITIAL_COPPA);
            }
            else if (type == 2)
            {
                return Android_AgeGate.isEnoughtAge()? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL): Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL_COPPA);
            }
            else if (type == 3)
            {
                return Android_AgeGate.isEnoughtAge()?  Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL): Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA);
            }
        }
        return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL);
    }

    /**
     * Returns the slot stored under EXTRAS_KEY, or -1 when the ad is null or has no such entry;
     * the cast unboxes an Integer, so a value of any other type would throw ClassCastException.
     */
    private int getInterestitialType(MoPubInterstitial moPubInterstitial) {
        int type = -1;
        if(moPubInterstitial == null) {
            MoPubLog.d("SSEGA getInterestitialType : -1 reason : MoPubInterstitial = null");
            return type;
        }
        Object value = moPubInterstitial.getLocalExtras().get(EXTRAS_KEY);
        if(value != null) {
            type = (int) value;
        }
        MoPubLog.d("SSEGA getInterestitialType : " + type);
        return type;
    }
    /**
     * Clears the pending reload of this ad only (posted with the ad as token), so other slots keep
     * theirs. With isSkip set it reloads at once, otherwise after 10 seconds. The delayed path
     * assumes mHandlerLoad is non-null.
     */
    private void postLoadInters(boolean isSkip, final MoPubInterstitial inters) {
        if(mHandlerLoad != null) {
            mHandlerLoad.removeCallbacksAndMessages(inters);
        }
        if(isSkip)
            loadInters(inters);
        else mHandlerLoad.postAtTime(new Runnable() {
            @Override
            public void run() {
                loadInters(inters);
            }
        }, inters, SystemClock.uptimeMillis() + 10 * 1000);
    }

    /**
     * Every reload goes through here, so each request is counted by trackAdRequest as an
     * interstitial request.
     */
    private void loadInters(MoPubInterstitial inters) {
        inters.load();
        Android_Tracking.trackAdRequest(Android_Tracking.EAdType.interstitial);
    }

    /**
     * A null token makes the handler drop every pending callback and message, so reloads of all
     * slots are cancelled, not just one.
     */
    private void stopLoadInters() {
        if(mHandlerLoad != null) {
            mHandlerLoad.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Unlike slots 0 to 2, this ad is built without an isNotLoadIntsId check and is not reloaded
     * by the failure or dismiss callbacks; it refreshes only through forceRefresh when a show
     * finds it not ready.
     */
    @Override
    public void initInterstitialXPromotion(){
        super.initInterstitialXPromotion();
        mMoPubXPromotion = new MoPubInterstitial(Android_Utils.getActivity(), getInterstitialAdsId(3, Android_Utils.isTablet()));
        mMoPubXPromotion.setInterstitialAdListener(this);
        MoPubLog.d("SSEGA init MoPubPrestitial MoPubXPromotion");
        Map<String,Object> localExtras = new HashMap<>();
        localExtras.put(EXTRAS_KEY, 3);
        mMoPubXPromotion.setLocalExtras(((Android_F2F)Android_Utils.getActivity()).getAdsMgr().setChildTag(localExtras));
        mMoPubXPromotion.load();
    }

    @Override
    public RESULT showInterstitial(final int type)
    {
        RESULT err = RESULT.S_OK;
        boolean result = true;
        // A stateUserRemoveAds value of 1 rejects every slot, the cross-promotion one included,
        // while the value 0 checked below blocks only slots 0 to 2.
        if (Android_IAB.stateUserRemoveAds() == 1)
            return RESULT.S_FAILED;

        MoPubLog.d("[JAVA] Android_Mopub_InterstitialAds : showInterstitial: " +type);

        // Slot 3 returns from inside this branch and, unlike the other slots, sends no -1 callback
        // to native code when it cannot show.
        if(type == 3) {
            if(mMoPubXPromotion != null) {
                if (mMoPubXPromotion.isReady()) {
                    // show and forceRefresh are posted to the UI thread, so the state is set and
                    // the result returned before the ad actually appears.
                    Android_Utils.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MoPubLog.d("SSEGA showMoPubInterstitial XPROMOTION Launch");
                            mMoPubXPromotion.show();
                        }
                    });
                    // 2 marks a show request in flight; onInterstitialShown later sets 1 and
                    // onInterstitialDismissed sets 0.
                    interstitalStates[type] = 2;
                    return RESULT.S_OK;
                } else {
                    Android_Utils.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMoPubXPromotion.forceRefresh();
                        }
                    });
                    return RESULT.S_NOT_EXIST;
                }
            }
            else return RESULT.S_NULL_POINTER;
        }

        if (Android_IAB.stateUserRemoveAds() == 0)
        {
            MoPubLog.d("showMoPubInterstitial Ads Removes");
            return RESULT.S_NOT_EXIST;
        }
        if (mMoPubInterstitials[type] != null)
        {
            if (mMoPubInterstitials[type].isReady()){
                Android_Utils.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MoPubLog.d("SSEGA onInterstitial showMoPubInterstitial");
                        mMoPubInterstitials[type].show();
                    }
                });
                interstitalStates[type] = 2;
            }
            else {
                // A not-ready ad is asked to refresh so that a later call may succeed, but this
                // call still fails with S_NOT_EXIST.
                Android_Utils.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMoPubInterstitials[type].forceRefresh();
                    }
                });
                err = RESULT.S_NOT_EXIST;
                result = false;
            }
        }
        else
        {
            err = RESULT.S_NULL_POINTER;
            result = false;
        }

        // Show failures of slots 0 to 2 are also reported through the callback with -1, the same
        // code that a load failure uses.
        if (!result) {
            MoPubLog.d("SSEGA onInterstitial showMoPubInterstitial FAILED");
            F2FAndroidJNI.jni_callbackInterstitialAds(type, -1);
        }
        return err;
    }

    @Override
    public RESULT isInterstitialLoaded(int type){
        // The range is checked first, so an out-of-range type gets S_ERROR instead of an index
        // error.
        if (type < 0 || type >= 4)
        {
            MoPubLog.d("SSEGA Interstital wrong type!:" + type);
            return RESULT.S_ERROR;
        }
        if (type == 3){
            if (mMoPubXPromotion != null){
                if (mMoPubXPromotion.isReady())
                    return RESULT.S_OK;
                else
                    return RESULT.S_NOT_EXIST;
            }
            else return RESULT.S_NULL_POINTER;
        }
        // A missing ad in slots 0 to 2 reports S_NOT_EXIST here, whereas showInterstitial returns
        // S_NULL_POINTER for the same case.
        if (mMoPubInterstitials == null || mMoPubInterstitials[type] == null)
            return RESULT.S_NOT_EXIST;
        MoPubLog.d("SSEGA Interstital isLoaded:" + type + "==" + mMoPubInterstitials[type].isReady());
        if (mMoPubInterstitials[type].isReady()){
            return RESULT.S_OK;
        }
        return RESULT.S_NOT_EXIST;
    }

    @Override
    public boolean isInterstitialDisplay()
    {
        return super.isInterstitialDisplay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending reloads are cancelled before the ads are destroyed, so no posted Runnable calls
        // load on a destroyed ad afterwards.
        stopLoadInters();
        if (mMoPubInterstitials != null) {
            for (int i = 0; i < mMoPubInterstitials.length; i++) {
                if (mMoPubInterstitials[i] != null)
                    mMoPubInterstitials[i].destroy();
            }
        }
        if(mMoPubXPromotion != null) { mMoPubXPromotion.destroy(); }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only cancels queued reloads; the ads are kept, and the next failure or dismiss schedules
        // new reloads.
        stopLoadInters();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // type is -1 for an ad without the slot tag, and that -1 is still passed on to native
        // code.
        int type = getInterestitialType(interstitial);
        MoPubLog.d("SSEGA onInterstitialLoaded type:" + type);
        F2FAndroidJNI.jni_callbackInterstitialAds(type, 0);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        int type = getInterestitialType(interstitial);
        MoPubLog.d("SSEGA onInterstitialFailed:" + type + " code:" + errorCode.toString());
        F2FAndroidJNI.jni_callbackInterstitialAds(type, -1);
        // Native code is told of the failure before this check, so skipped slots still get their
        // -1 callback; they are only not retried.
        if (F2FAndroidJNI.isNotLoadIntsId(type)) {
            MoPubLog.d("SSEGA onInterstitialFailed not load:" +  type);
            return;
        }
        // Slot 3 is never retried here, while slots 0 to 2 retry after the ten-second delay.
        if(type == 3) return;
        postLoadInters(false, interstitial);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        int type = getInterestitialType(interstitial);
        MoPubLog.d("SSEGA onInterstitialShown:" +  type);
        Android_Tracking.trackAdImpression(Android_Tracking.EAdType.interstitial);
        // The bounds check keeps an untagged ad (type -1) from indexing the state array.
        if(type >= 0 && type < interstitalStates.length)
            interstitalStates[type] = 1;
        F2FAndroidJNI.jni_callbackInterstitialAds(getInterestitialType(interstitial), 1);
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        int type = getInterestitialType(interstitial);
        MoPubLog.d("SSEGA onInterstitialClicked:" +  type);
        Android_Tracking.trackAdClick(Android_Tracking.EAdType.interstitial);
        F2FAndroidJNI.jni_callbackInterstitialAds(type, 2);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        int type = getInterestitialType(interstitial);
        Log.d("Mopub", "SSEGA onInterstitialDismissed.: " + type);
        if(type >= 0 && type < interstitalStates.length)
            interstitalStates[type] = 0;
        F2FAndroidJNI.jni_callbackInterstitialAds(type, 3);
        if (F2FAndroidJNI.isNotLoadIntsId(type)) {
            MoPubLog.d("SSEGA onInterstitialDismissed not load:" +  type);
            return;
        }
        // Compares by identity with the cross-promotion ad, which is left to forceRefresh in
        // showInterstitial instead of being reloaded at once.
        if (interstitial == mMoPubXPromotion)
            return;
        // isSkip true reloads the slot immediately, after cancelling any timed reload still queued
        // for this ad.
        postLoadInters(true, interstitial);
    }
}
