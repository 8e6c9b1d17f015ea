/*
 * Owns one interstitial slot per index up to getAdsCount and routes init, cache, show,
 * availability and lifecycle calls to those slots. onInit must run first: it builds
 * mListInterstitials and leaves null any slot whose id is empty when checkAdsID requires ids. The
 * protected hooks getAdsProvider, getAdsCount, checkAdsID, checkAdsType and createInterstitial are
 * overridable defaults. Show and availability calls check Android_IAB's removed-ads state and
 * report a missing slot to native code with INTERS_INIT_FAILED.
 */
package com.calvotor.f2fextension.ads;

import android.util.Log;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.F2FAndroidJNI;

public class Android_InterstitialAds {
    //callback global define
    public static final String TAG = "Android_InterstitialAds";
    /**
     * Codes passed to jni_callbackInterstitialAds: successes are 0 to 5 and failures are negative.
     */
    static public final int INTERS_LOADED = 0;
    static public final int INTERS_SHOWN = INTERS_LOADED + 1;
    static public final int INTERS_CLICKED = INTERS_SHOWN + 1;
    static public final int INTERS_DISMISSED = INTERS_CLICKED + 1;
    static public final int INTERS_SHOWN_FAILED = 4;
    static public final int INTERS_START_SHOWN = 5;
    static public final int INTERS_FAILED = -1;
    static public final int INTERS_INIT_FAILED = -2;
    //global time refresh
    static public final int TIME_REFRESH = 5000;
    static public final int TIME_REFRESH_XPROMOTE = 1000;
    static public final int MAX_RELOAD_XPROMOTE = 2;
    //cache value
    protected Android_F2F_Interstitial []mListInterstitials = null;
    protected boolean mInited = false;



    /**
     * The index passed as type becomes the slot's mType, so each slot's type equals its array
     * position.
     */
    protected Android_F2F_Interstitial createInterstitial(String adsId,int type){
       Android_F2F_Interstitial instance = new Android_F2F_Interstitial();
        instance.onInit(adsId,type,this);
        return instance;
    }

    protected int getAdsProvider(){
        return 0;
    }
    protected int getAdsCount(){
        return Android_Ads.NUMBER_INTERS;
    }
    /**
     * Returning true makes an empty id leave the slot null. Android_F2F_Interstitial.onShow
     * consults this hook as well.
     */
    protected boolean checkAdsID(){
        return true;
    }
    /**
     * Returning false makes getInterstitialByType return the first non-null slot regardless of
     * type.
     */
    protected boolean checkAdsType(){
        return true;
    }
    //delegate
    protected String getAdsID(int index){
        //1 selects the interstitial ads type
        return Android_Ads.ADS_ID(getAdsProvider(), Android_Ads.TYPE_ADS_INTERSTITIAL, index);
    }

    public RESULT onInit(){
        // A second onInit returns S_INITED without rebuilding. After onDestroy clears mInited,
        // onInit builds a fresh list.
        if(mInited) return RESULT.S_INITED;
        mInited = true;
        // getAdsCount is read for the array size and again on every loop pass here and elsewhere,
        // so it must return the same value for the object's lifetime.
        mListInterstitials = new Android_F2F_Interstitial[getAdsCount()];
        for(int i = 0; i < getAdsCount(); i++){
            String adID = getAdsID(i);
            //check if need adsId or not
            if(checkAdsID() && adID.isEmpty()){
                mListInterstitials[i] = null;
            }else{
                mListInterstitials[i] = createInterstitial(adID,i);
            }
        }
        return RESULT.S_OK;
    }

    public boolean onCache(){
        if(!mInited){
            Log.v(TAG,"onCache failed due not init");
            return false;
        }
        Log.v(TAG,"onCache");
        for(int i = 0; i < getAdsCount(); i++){
            //call load this interstitial
            getAdsID(i);
            Android_F2F_Interstitial interstitial = mListInterstitials[i];
            if(interstitial != null){
                interstitial.onLoad();
            }
        }
        return true;
    }

    public RESULT onShow(int type){
        //1 means the user removed ads
        if(Android_IAB.stateUserRemoveAds() == 1){
            return RESULT.S_FAILED;
        }
        if(!mInited){
            return RESULT.S_NOT_INITED;
        }

        Log.d(TAG,"onShow with type : " + type);
        // The index is clamped to the last slot. For example, with 4 slots type 7 uses index 3. A
        // negative type skips the lookup and takes the null-pointer path.
        int index = type >= getAdsCount() ? getAdsCount()-1 : type;
        if(type >=0) {
            Android_F2F_Interstitial interstitial = mListInterstitials[index];
            if(interstitial != null){
                if(interstitial != null){
                    boolean isOK = interstitial.onShow();
                    // S_NOT_EXIST covers a slot that exists but cannot show: its id is empty when
                    // required, or it is not loaded, in which case the slot has also scheduled a
                    // reload.
                    if(!isOK){
                        return RESULT.S_NOT_EXIST;
                    }
                    return RESULT.S_OK;
                }
                return RESULT.S_FAILED;
            }
        }
        Log.e(TAG,"[ERROR] onShow with type : " + type + " FAILED : null pointer !!");
        // The callback carries the caller's original type, not the clamped index.
        F2FAndroidJNI.jni_callbackInterstitialAds(type,INTERS_INIT_FAILED);
        return RESULT.S_NULL_POINTER;
    }

    public RESULT isAvailable(int type){
        // Unlike onShow, this checks initialisation before the removed-ads state, so an
        // uninitialised list reports S_NOT_INITED even for a removed-ads user.
        if(!mInited){
            return RESULT.S_NOT_INITED;
        }
        //check if removeAds
        if(Android_IAB.stateUserRemoveAds() == 1){
            return RESULT.S_FAILED;
        }
        int index = type >= getAdsCount() ? getAdsCount()-1 : type;
        if (type >= 0) {
            Android_F2F_Interstitial interstitial = mListInterstitials[index];
            if(interstitial != null){
                if(interstitial.isAvailable()){
                    return RESULT.S_OK;
                }
                return RESULT.S_FAILED;
            }
        }
        Log.e(TAG,"[ERROR] isAvailable :  FAILED with type : " + type);
        F2FAndroidJNI.jni_callbackInterstitialAds(type,INTERS_INIT_FAILED);
        return RESULT.S_NULL_POINTER;
    }
    /**
     * True when any slot's state is SHOW or INTENT_INTERS_SHOW.
     */
    public boolean isShown(){
        if(!mInited) return false;
        for(int i = 0;i < getAdsCount(); i++){
            Android_F2F_Interstitial interstitial = mListInterstitials[i];
            if(interstitial != null){
               if(interstitial.isShow()){
                   return true;
               }
            }
        }
        return false;
    }

    /**
     * Each slot's onDestroy also cancels its pending reloads before the list is dropped.
     */
    public void onDestroy(){
        if(!mInited) return ;
        Log.d(TAG,"onDestroy");
        for(int i = 0;i < getAdsCount(); i++){
            Android_F2F_Interstitial interstitial = mListInterstitials[i];
            if(interstitial != null){
                interstitial.onDestroy();
            }
        }
        //release instance list
        mListInterstitials = null;
        mInited = false;
    }

    /**
     * Cancels pending reloads in every slot but keeps the slots and mInited, so onCache can load
     * again.
     */
    public void onStop(){
        if(!mInited) return;
        Log.d(TAG,"onStop");
        for(int i = 0;i < getAdsCount(); i++){
            Android_F2F_Interstitial interstitial = mListInterstitials[i];
            if(interstitial != null){
                interstitial.onStop();
            }
        }
    }

    public void onResume(){
        if(!mInited) return;
        Log.d(TAG,"onResume");
        for(int i = 0;i < getAdsCount(); i++){
            Android_F2F_Interstitial interstitial = mListInterstitials[i];
            if(interstitial != null){
                interstitial.onResume();
            }
        }
    }

    public void onPause(){
        if(!mInited) return;
        Log.d(TAG,"onPause");
        for(int i = 0;i < getAdsCount(); i++){
            Android_F2F_Interstitial interstitial = mListInterstitials[i];
            if(interstitial != null){
                interstitial.onPause();
            }
        }
    }

    /**
     * Matches on the stored type, not on the index. With checkAdsType true and no match it returns
     * null.
     */
    public Android_F2F_Interstitial getInterstitialByType(int type){
        for(int i = 0;i < getAdsCount(); i++){
            Android_F2F_Interstitial interstitial = mListInterstitials[i];
            if(interstitial != null){
                if(checkAdsType() && interstitial.getType() != type){
                    continue;
                }
                return interstitial;
            }
        }
        return null;
    }



    /**
     * Used only for log messages; any other value gives the unknown label.
     */
    public static String getNameInterstitial(int type){
        if(type == Android_Ads.INTERSTITIAL_PRESTITIAL){
            return "Android_Ads.INTERSTITIAL_PRESTITIAL";
        }
        if(type == Android_Ads.INTERSTITIAL_INTERSTITIAL){
            return "Android_Ads.INTERSTITIAL_INTERSTITIAL";
        }
        if(type == Android_Ads.INTERSTITIAL_RESUME){
            return "Android_Ads.INTERSTITIAL_RESUME";
        }
        if(type == Android_Ads.INTERSTITIAL_XPROMOTION){
            return "Android_Ads.INTERSTITIAL_XPROMOTION";
        }
        return "Android_Ads.TYPE_UNKNOWN";
    }
}
