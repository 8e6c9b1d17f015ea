package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.util.Log;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.UserValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns one reward-video slot per type index, from 0 to getAdsCount()-1, in the same way as
 * Android_InterstitialAds. A slot is null when ids are required and its id is empty. Subclasses
 * change the provider, the slot count and the id check.
 */
public class Android_RewardVideo {
    //callback global define (state sent with F2FAndroidJNI.callbackRewardVideo)
    public static final String TAG = "Android_RewardVideo";
    static public final int REWARDEDVIDEO_LOADED = 0;
    static public final int REWARDEDVIDEO_STARTED = 1;
    static public final int REWARDEDVIDEO_END = 2;
    static public final int REWARDEDVIDEO_COMPLETED = 4;
    static public final int REWARDEDVIDEO_FAILED = -1;
    static public final int REWARDEDVIDEO_FAILED_TO_START = -2;
    static public final int REWARDEDVIDEO_INIT_FAILED = -3;
    /**
     * Key under which Android_Ads keeps the consent while no reward video manager exists.
     */
    public static final String REWARD_VIDEO_CONSENT_STATUS = "REWARD_VIDEO_CONSENT_STATUS";

    //cache value
    protected List<Android_F2F_RewardVideo> mListRewardVideos = new ArrayList<>();
    protected boolean mInited = false;
    protected boolean mConsent = false;

    /**
     * The base factory. Subclasses override it to build provider-specific slots. type is the slot
     * index.
     */
    protected Android_F2F_RewardVideo createRewardVideo(String adsId,int type){
        Android_F2F_RewardVideo instance = new Android_F2F_RewardVideo();
        instance.onInit(adsId,type);
        return instance;
    }

    protected int getAdsProvider(){
        return 0;
    }
    protected int getAdsCount(){
        return 1;
    }
    /**
     * When true, a slot with an empty id is left null instead of being built.
     */
    protected boolean checkAdsID(){
        return true;
    }
    //delegate
    protected String getAdsID(int index){
        return Android_Ads.ADS_ID(getAdsProvider(), Android_Ads.TYPE_ADS_REWARD_VIDEO, index);
    }

    /**
     * Builds the slots and reads back the consent saved before this manager existed. Returns
     * S_NOT_EXIST when no slot could be built.
     */
    public RESULT onInit(Activity activity){
        // A second call returns S_INITED without rebuilding. onDestroy clears the flag for a fresh
        // init.
        if(mInited) return RESULT.S_INITED;
        // Set before any slot is built, so even the S_NOT_EXIST result leaves the manager inited.
        mInited = true;
        // Consent is saved as 1 or 0. A missing key reads as 0, which means no consent.
        mConsent = UserValue.getValueDataInt(REWARD_VIDEO_CONSENT_STATUS, 0) == 1;
        mListRewardVideos = new ArrayList<>();
        boolean haveSlot = false;
        for(int i = 0; i < getAdsCount(); i++){
            String adID = getAdsID(i);
            //check if need adsId or not
            if(checkAdsID() && adID.isEmpty()){
                // The null placeholder keeps list positions equal to type indexes.
                mListRewardVideos.add(null);
            }else{
                mListRewardVideos.add(createRewardVideo(adID,i));
                haveSlot = true;
            }
        }
        if(!haveSlot){
            Log.e(TAG,"onInit : no reward video id for provider " + getAdsProvider());
            return RESULT.S_NOT_EXIST;
        }
        return RESULT.S_OK;
    }

    public boolean onCache(){
        if(!mInited){
            Log.v(TAG,"onCache failed due not init");
            return false;
        }
        Log.v(TAG,"onCache");
        for(Android_F2F_RewardVideo rewardVideo : mListRewardVideos){
            if(rewardVideo != null){
                rewardVideo.onLoad();
            }
        }
        return true;
    }

    public RESULT onShow(int type){
        if(!mInited){
            return RESULT.S_NOT_INITED;
        }
        Log.d(TAG,"onShow with type : " + type);
        // A type past the end is clamped to the last slot, as for interstitials.
        int index = type >= getAdsCount() ? getAdsCount()-1 : type;
        if(type >= 0){
            Android_F2F_RewardVideo rewardVideo = mListRewardVideos.get(index);
            if(rewardVideo != null){
                // A slot that refuses to show returns S_NOT_EXIST without a native callback.
                if(!rewardVideo.onShow()){
                    return RESULT.S_NOT_EXIST;
                }
                return RESULT.S_OK;
            }
        }
        Log.e(TAG,"[ERROR] onShow with type : " + type + " FAILED : null pointer !!");
        // Native code gets INIT_FAILED, with amount 0 and an empty name, for a negative type or a
        // null slot.
        F2FAndroidJNI.callbackRewardVideo(type, REWARDEDVIDEO_INIT_FAILED, 0.0f, "");
        return RESULT.S_NULL_POINTER;
    }

    public RESULT isAvailable(int type){
        if(!mInited){
            return RESULT.S_NOT_INITED;
        }
        int index = type >= getAdsCount() ? getAdsCount()-1 : type;
        if(type >= 0){
            Android_F2F_RewardVideo rewardVideo = mListRewardVideos.get(index);
            if(rewardVideo != null){
                if(rewardVideo.isAvailable()){
                    return RESULT.S_OK;
                }
                return RESULT.S_FAILED;
            }
        }
        Log.e(TAG,"[ERROR] isAvailable :  FAILED with type : " + type);
        return RESULT.S_NULL_POINTER;
    }

    /**
     * Keeps the consent and saves it, so a manager built again by Android_Ads.reInit reads the
     * same value.
     */
    public void setConsent(boolean state){
        Log.d(TAG,"setConsent " + state);
        mConsent = state;
        // Saved even when not inited, so the next onInit reads it.
        UserValue.saveValueInt(REWARD_VIDEO_CONSENT_STATUS, state ? 1 : 0);
    }

    public void onDestroy(){
        if(!mInited) return;
        Log.d(TAG,"onDestroy");
        for(Android_F2F_RewardVideo rewardVideo : mListRewardVideos){
            if(rewardVideo != null){
                rewardVideo.onDestroy();
            }
        }
        //release instance list
        mListRewardVideos = new ArrayList<>();
        mInited = false;
    }

    /**
     * The base slots keep no pending work, so there is nothing to stop here.
     */
    public void onStop(){
        if(!mInited) return;
        Log.d(TAG,"onStop");
    }

    public void onResume(){
        if(!mInited) return;
        Log.d(TAG,"onResume");
        for(Android_F2F_RewardVideo rewardVideo : mListRewardVideos){
            if(rewardVideo != null){
                rewardVideo.onResume();
            }
        }
    }

    public void onPause(){
        if(!mInited) return;
        Log.d(TAG,"onPause");
        for(Android_F2F_RewardVideo rewardVideo : mListRewardVideos){
            if(rewardVideo != null){
                rewardVideo.onPause();
            }
        }
    }
}
