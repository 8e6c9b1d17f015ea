/*
 * Base banner slot that tracks its shown type, size, parent view, ads ID and pause state, and
 * reports state changes to native code through F2FAndroidJNI.callbackBannerState. Loading,
 * refreshing and showing only log or track here. onInit must run first and creates the Handler.
 * onShow binds a parent view and type, and onHide resets the type to -1 and reports a hide.
 * onDestroy hides the banner and then clears the parent view.
 */
package com.calvotor.f2fextension.ads;

import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.F2FAndroidJNI;

public class Android_F2F_Banner {
  protected String TAG;
  /**
   * -1 means not shown; onShow sets it and onHide and onDestroy reset it.
   */
  protected int mType;
  protected int mTypeSize;
  protected ViewGroup mParentView;
  protected String mAdsId;
  protected boolean mIsReady;
  protected boolean mIsPause;
  protected Handler mHandler;
  
  public Android_F2F_Banner() {
    this.TAG = "Android_F2F_Banner";
    this.mType = -1;
    this.mTypeSize = Android_BannerAds.BANNER_VIEWTYPE_320X50;
    this.mParentView = null;
    this.mAdsId = "";
    this.mIsReady = false;
    this.mIsPause = false;
  }
  
  public boolean onInit(String adsID, int size) {
    Log.d(TAG,"onInit with adsID: " + adsID + " & size is : " + Android_BannerAds.getNameSize(size));
    mType = -1;
    this.mTypeSize = size;
    this.mAdsId = adsID;
    this.mParentView = null;
    this.mIsReady = false;
    this.mIsPause = false;
    // new Handler() binds to the calling thread's Looper, so onInit must run on a thread that has
    // one.
    this.mHandler = new Handler();
    // Reported with type -1, since no type is known until onShow.
    F2FAndroidJNI.callbackBannerState(this.mType, this.mTypeSize, Android_BannerAds.BANNER_STATE_INIT_SUCCEED);
    return true;
  }
  /**
   * onHide runs first so a shown banner reports BANNER_STATE_HIDE before its fields are reset.
   */
  public boolean onDestroy() {
    onHide();
    Log.d(TAG,"onDestroy with type: " + this.mType + " & size is : " + Android_BannerAds.getNameSize(this.mTypeSize));
    mType = -1;
    mParentView = null;
    mIsReady = false;
    return true;
  }
  
  
  /**
   * Refused while paused; otherwise it records a banner ad request for tracking.
   */
  public boolean onLoad() {
    if(this.mIsPause){
      return false;
    }
    Log.d(TAG,"onLoad with type: " + this.mType + " & size is : " + Android_BannerAds.getNameSize(this.mTypeSize));
    Android_Tracking.trackAdRequest(Android_Tracking.EAdType.banner_ads);
    //do load here
    return true;
  }
  
  public boolean onPause() {
    if(this.mIsPause){
      return false;
    }
    Log.d(TAG,"onPause with type: " + this.mType + " & size is : " + Android_BannerAds.getNameSize(this.mTypeSize));
    mIsPause = true;
    //do stop refresh banner here
    return true;
  }
  public boolean onResume() {
    if(!this.mIsPause){
      return false;
    }
    Log.d(TAG,"onResume with type: " + this.mType + " & size is : " + Android_BannerAds.getNameSize(this.mTypeSize));
    mIsPause = false;
    //do resume refresh banner here
    return true;
  }
  protected boolean checkAdsID() { return true; }
  
  /**
   * Takes effect only while no parent view is held; a second call returns false and changes
   * nothing.
   */
  public boolean onShow(int type, int size, ViewGroup parentView) {
    if(this.mParentView == null){
      this.mParentView = parentView;
      this.mType = type;
      this.mTypeSize = size;
      Log.d(TAG,"onShow with type: " + this.mType + " & size is : " + Android_BannerAds.getNameSize(this.mTypeSize));
      //do show banner here
      F2FAndroidJNI.callbackBannerState(this.mType, this.mTypeSize, Android_BannerAds.BANNER_STATE_SHOW);
      return true;
    }
    else return false;
  }
  
  /**
   * Returns false when the type is already -1, so a repeated hide reports nothing.
   */
  public boolean onHide() {
    if(mType < 0){
      return false;
    }
    stopRefresh();
    F2FAndroidJNI.callbackBannerState(mType, mTypeSize, Android_BannerAds.BANNER_STATE_HIDE);
    mType = -1;
    Log.d(TAG,"onHide with type: " + this.mType + " & size is : " + Android_BannerAds.getNameSize(this.mTypeSize));
    return true;
  }
  
  
  /**
   * Refresh is allowed only when shown, not paused, and holding an ID unless the ID check is off.
   * A hidden banner keeps its parent view but has type -1, so it is not refreshed.
   */
  public boolean refreshIfNeeded() {
    if(mParentView == null || mType < 0){
      return false;
    }
    if(checkAdsID() && mAdsId.isEmpty()){
      return false;
    }
    if(mIsPause){
      return false;
    }
    return true;
  }
  
  public boolean stopRefresh() {
    Log.d(TAG,"stopRefresh with type: " + this.mType + " & size is : " + Android_BannerAds.getNameSize(this.mTypeSize));
    //implement and called when need to stop refresh banner
    return true;
  }
  
  
  /**
   * True from onShow until onDestroy, including after onHide.
   */
  public boolean haveParentView() {
    return (mParentView != null);
  }

  public String getAdsID() {
    return mAdsId;
  }
  
  public int getType() {
    return this.mType;
  }

  public int getSize(){
    return this.mTypeSize;
  }
}
