/*
 * Holds the id, type, availability and pause flag of one rewarded-video slot and gates its load
 * and show calls. Unlike the interstitial slot it has no Handler and sends no native callbacks.
 * onLoad refuses while paused or while an ad is already available, and onShow refuses until
 * mIsAvailable is true.
 */
package com.calvotor.f2fextension.ads;

import android.util.Log;

import com.calvotor.f2fextension.Android_Tracking;

public class Android_F2F_RewardVideo {
    protected String TAG = "Android_F2F_RewardVideo";
    /**
     * -1 before onInit and after onDestroy.
     */
    protected int mType = -1;
    protected boolean mIsAvailable = false;
    protected boolean mIsPause = false;
    protected String mAdsId = "";

    //delegate function
    public boolean onInit(String adsId,int type){
        Log.d(TAG,"onInit with adsID: " + adsId + " & type is : " + type);

        mType = type;
        mAdsId = adsId;
        mIsAvailable = false;

        return true;
    }

    public boolean onDestroy(){
        Log.d(TAG,"onDestroy with type: " + mType);
        mType = -1;
        return true;
    }

    public boolean onLoad(){
        //do not load ads when the game is paused
        if(mIsPause) return false;
        // An already available ad is not requested again, so no second request is tracked for it.
        if(isAvailable()) return false;
        Log.d(TAG,"onLoad with type: " + mType);
        Android_Tracking.trackAdRequest(Android_Tracking.EAdType.reward_ads);
        return true;
    }

    /**
     * onPause and onResume return false when the flag already has the requested value.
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
        // Unlike the interstitial slot, a failed show here schedules no reload; the caller must
        // call onLoad itself.
        if(!isAvailable()){
            Log.e(TAG, "onShow error due the isAvailable=false with type : " + mType);
            return false;
        }
        Log.d(TAG,"onShow reward video with type : " + mType);
        return true;
    }

    //delegate
    public boolean isAvailable(){
        return mIsAvailable;
    }
    public String getAdsID(){
        return mAdsId;
    }
    public int getType(){
        return mType;
    }
}
