/*
 * Tracks the load, show and hide lifecycle of one interstitial slot and schedules its reloads on a
 * Handler. The owning Android_InterstitialAds calls onInit first, which creates the Handler that
 * onStop, onRefresh and onDestroy use, and then drives onLoad, onShow and the pause/resume pair.
 * The INTERNAL_DELEGATE_ methods report results: they update mIsAvailable and mState, forward an
 * INTERS_* code to native code through F2FAndroidJNI, and reset the instance passed in when its
 * type differs from this one. Failures and dismissals reset the slot and post a delayed onLoad,
 * except for the cross-promotion type, whose retries are capped by mNumberLoadXpromote.
 */
package com.calvotor.f2fextension.ads;

import android.os.Handler;
import android.util.Log;

import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

public class Android_F2F_Interstitial {

    //state
    static public final int STATE_INTERS_HIDE = 0;
    /**
     * isShow counts both SHOW and INTENT_INTERS_SHOW as on screen. onLoad keeps SHOW_AFTER_LOAD,
     * so INTERNAL_DELEGATE_onLoaded can show the ad through onShowAdsIfNeeded as soon as it
     * arrives.
     */
    static public final int STATE_INTERS_SHOW = 1;
    static public final int STATE_INTENT_INTERS_SHOW = 2;
    static public final int STATE_INTERS_SHOW_AFTER_LOAD = 3;

    //cache
    protected String TAG = "Android_F2F_Interstitial";
    /**
     * -1 before onInit and again after onDestroy; the parent uses the slot's array index as its
     * type.
     */
    protected int mType = -1;
    protected int mState = STATE_INTERS_HIDE;
    protected boolean mIsAvailable = false;
    protected boolean mIsPause = false;
    protected String mAdsId = "";
    /**
     * Stays null until onInit, and onStop, onRefresh and onDestroy dereference it, so onInit must
     * run before any of them.
     */
    protected Handler mHandlerLoad = null;
    protected Android_InterstitialAds mParent;
    /**
     * Counts cross-promotion retries after load failures. It is reset to 0 only in onInit. Hide
     * and show-failure set it to the maximum, so no further failure retries follow.
     */
    protected int mNumberLoadXpromote = 0;

    protected Android_F2F_Interstitial thizz;


    public boolean onInit(String adsId,int type,Android_InterstitialAds parent){
        Log.d(TAG, "onInit with adsID: " + adsId + " & type is : " + type);

        mType = type;
        mAdsId = adsId;
        mIsAvailable = false;
        mState = STATE_INTERS_HIDE;
        // The no-argument Handler binds to the calling thread's Looper, so onInit must run on a
        // thread that has one, such as the UI thread.
        mHandlerLoad = new Handler();
        mNumberLoadXpromote = 0;
        this.mParent = parent;
        thizz = this;
        return true;
    }

    public boolean onDestroy(){
        Log.d(TAG,"onDestroy with type: " + mType);
        // Pending reloads are cancelled before the type is cleared, so no queued onLoad runs for a
        // destroyed slot.
        onStop();
        mType = -1;
        return true;
    }

    public boolean onStop(){
        Log.d(TAG,"onStop with type: " + mType);
        //remove all delay callback
        mHandlerLoad.removeCallbacksAndMessages(null);
        return true;
    }

    public void onRefresh(long time){
        Log.d(TAG,"onRefresh with time " + time + " with type : " + mType);
        //remove callback and create new one
        mHandlerLoad.removeCallbacksAndMessages(null);
        mHandlerLoad.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The posted onLoad is moved onto the activity's UI thread, whichever Looper
                // mHandlerLoad was bound to.
                Android_Utils.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                    }
                });
            }
        },time);
    }

    /**
     * Returns false while paused, without touching state or tracking. Otherwise it records one ad
     * request and returns true.
     */
    public boolean onLoad(){
        //do not load ads when the game is paused
        if(mIsPause) return false;
        //reset state unless it waits to show after load
        if(mState != STATE_INTERS_SHOW_AFTER_LOAD){
            mState = STATE_INTERS_HIDE;
        }
        Log.d(TAG,"onLoad with type: " + mType);
        Android_Tracking.trackAdRequest(Android_Tracking.EAdType.interstitial);
        return true;
    }

    /**
     * Returns false when the slot is already paused, so repeated calls change nothing. onResume
     * mirrors this.
     */
    public boolean onPause(){
        if(mIsPause) return false;
        Log.d(TAG,"onPause with type: " + mType);
        mIsPause = true;
        return true;
    }

    public boolean onResume(){
        if(!mIsPause) return false;
        Log.d(TAG,"onResume with type: " + mType);
        mIsPause = false;
        return true;
    }

    public boolean onShow(){
        // An empty id blocks showing only when the parent's checkAdsID says ids are required.
        if(mParent.checkAdsID() && mAdsId.isEmpty()) {
            Log.e(TAG, "onShow error due the mAdsId is empty with type : " + mType);
            return false;
        }
        if(!isAvailable()){
            Log.e(TAG, "onShow error due the isAvailable=false with type : " + mType);
            // A show on an unloaded slot does not wait. It schedules a reload after 1000 ms and
            // reports false, and the caller receives S_NOT_EXIST.
            onRefresh(1000);
            return false;
        }
        Log.d(TAG,"onShow interstitial ads with type : " + mType);
        return true;
    }

    /**
     * Called from INTERNAL_DELEGATE_onLoaded. It shows only when a show was requested to happen
     * after loading.
     */
    public boolean onShowAdsIfNeeded(){
        if (mState == STATE_INTERS_SHOW_AFTER_LOAD) {
            return onShow();
        }
        return false;
    }

    /**
     * Clears availability and state only; reloads already posted on mHandlerLoad stay scheduled.
     */
    public boolean onReset(){
        mState = STATE_INTERS_HIDE;
        mIsAvailable = false;
        return true;
    }
    //delegate
    public boolean isAvailable(){
        return mIsAvailable;
    }
    public boolean isShow(){
        return mState == STATE_INTERS_SHOW || mState == STATE_INTENT_INTERS_SHOW;
    }
    public String getAdsID(){
        return mAdsId;
    }
    public int getType(){
        return mType;
    }
    /**
     * Example with mType 2: verifyType(2) and verifyType(4) return 2, while verifyType(1) returns
     * 1 unchanged.
     */
    public int verifyType(int type){
        //4 matches every type
        if(type == mType || type == 4){
            return mType;
        }
        return type;
    }

    //INTERNAL DELEGATE
    public void INTERNAL_DELEGATE_onLoaded(Android_F2F_Interstitial interstitialInstance){
        Log.d(TAG,"INTERNAL_DELEGATE_onLoaded with type : " + mType + " : " + Android_InterstitialAds.getNameInterstitial(mType));
        // Availability must be set before onShowAdsIfNeeded, because onShow refuses while
        // isAvailable() is false.
        mIsAvailable = true;

        onShowAdsIfNeeded();

        F2FAndroidJNI.jni_callbackInterstitialAds(mType,Android_InterstitialAds.INTERS_LOADED);
    }

    public void INTERNAL_DELEGATE_onShow(Android_F2F_Interstitial interstitialInstance){
        Log.d(TAG,"INTERNAL_DELEGATE_onShow with type : " + mType + " : " + Android_InterstitialAds.getNameInterstitial(mType));
        Android_Tracking.trackAdImpression(Android_Tracking.EAdType.interstitial);
        // Marks the slot visible, so the parent's isShown reports true until hide or reset.
        mState = STATE_INTERS_SHOW;
        F2FAndroidJNI.jni_callbackInterstitialAds(mType,Android_InterstitialAds.INTERS_SHOWN);

        // Only an instance of a different type is reset here, which clears its availability and
        // sets it to hidden; this slot keeps its SHOW state.
        if(!(interstitialInstance.getType() == getType())){
            interstitialInstance.onReset();
        }
    }

    public void INTERNAL_DELEGATE_onHide(Android_F2F_Interstitial interstitialInstance){
        Log.d(TAG,"INTERNAL_DELEGATE_onHide with type : " + mType + " : " + Android_InterstitialAds.getNameInterstitial(mType));
        // After a dismissal, a normal slot reloads after TIME_REFRESH (5000 ms). A cross-promotion
        // slot is not reloaded, and its failure-retry counter is maxed out.
        onReset();
        //setup the refresh time (type 3 is xpromote)
        if(mType != Android_Ads.INTERSTITIAL_XPROMOTION){
            //refresh ads
            onRefresh(Android_InterstitialAds.TIME_REFRESH);
        }else{
            mNumberLoadXpromote = Android_InterstitialAds.MAX_RELOAD_XPROMOTE;
        }

        F2FAndroidJNI.jni_callbackInterstitialAds(mType,Android_InterstitialAds.INTERS_DISMISSED);

        if(!(interstitialInstance.getType() == getType())){
            interstitialInstance.onReset();
        }
    }
    public void INTERNAL_DELEGATE_onClicked(Android_F2F_Interstitial interstitialInstance){
        Log.d(TAG,"INTERNAL_DELEGATE_Clicked with type : " + mType + " : " + Android_InterstitialAds.getNameInterstitial(mType));
        Android_Tracking.trackAdClick(Android_Tracking.EAdType.interstitial);

        F2FAndroidJNI.jni_callbackInterstitialAds(mType,Android_InterstitialAds.INTERS_CLICKED);
    }

    public void INTERNAL_DELEGATE_onFailed(Android_F2F_Interstitial interstitialInstance){
        Log.d(TAG,"INTERNAL_DELEGATE_onFailed with type : " + mType + " : " + Android_InterstitialAds.getNameInterstitial(mType));
        // Failure retries: a normal slot always reloads after 5000 ms. A cross-promotion slot
        // retries after 1000 ms while its counter is below MAX_RELOAD_XPROMOTE. Traced from 0:
        // first failure retries and counts 1, second retries and counts 2, third stops.
        onReset();
        F2FAndroidJNI.jni_callbackInterstitialAds(mType,Android_InterstitialAds.INTERS_FAILED);
        if(mType != Android_Ads.INTERSTITIAL_XPROMOTION){
            //refresh interstitial
            onRefresh(Android_InterstitialAds.TIME_REFRESH);
        }else{
            //refresh xpromote max
            if(mNumberLoadXpromote < Android_InterstitialAds.MAX_RELOAD_XPROMOTE){
                onRefresh(Android_InterstitialAds.TIME_REFRESH_XPROMOTE);
                mNumberLoadXpromote ++;
            }
        }

        if(!(interstitialInstance.getType() == getType())){
            interstitialInstance.onReset();
        }
    }

    public void INTERNAL_DELEGATE_onShowFailed(Android_F2F_Interstitial interstitialInstance){
        Log.d(TAG, "INTERNAL_DELEGATE_onShowFailed with type : " + Android_InterstitialAds.getNameInterstitial(mType));

        // Same reset and reload policy as a dismissal, but native code receives
        // INTERS_SHOWN_FAILED.
        onReset();
        //setup the refresh time
        if(mType != Android_Ads.INTERSTITIAL_XPROMOTION){
            onRefresh(Android_InterstitialAds.TIME_REFRESH);
        }else{
            //stop further xpromote reloads
            mNumberLoadXpromote = Android_InterstitialAds.MAX_RELOAD_XPROMOTE;
        }
        F2FAndroidJNI.jni_callbackInterstitialAds(mType,Android_InterstitialAds.INTERS_SHOWN_FAILED);

        if(!(interstitialInstance.getType() == getType())){
            interstitialInstance.onReset();
        }
    }

}
