package com.calvotor.f2fextension;

import android.util.Log;

/**
 * The age manager that Android_F2F.getAgeMgr() makes: keeps the user's age and the engine's COPPA
 * age in the saved values that DEVICE_isEnoughAge reads, and tells the callers of
 * stateGDPRCallBack when the engine's legal flow has completed all its states. Once it has, the ads
 * get the player's consent and region.
 */
public class Android_F2F_Age extends Android_Age {
    public static final String TAG = "Android_F2F_Age";

    /** The engine's stateGDPRCallBack message once every legal and age state is done. */
    public static final int GDPR_RESULT_COMPLETE_ALL_STATE = 8;

    private boolean mCompleteAllState = false;

    @Override
    public boolean isCompleteALlState(int message, int state) {
        // Only the message decides; state is not read.
        return message == GDPR_RESULT_COMPLETE_ALL_STATE;
    }

    /** Runs before the ads start, so their consent and child flags are set before the first ad is asked for. */
    @Override
    protected void legalCallBackState(int message, int state) {
        // States before the last are ignored here. Consent and region are sent on the completing
        // message.
        if (!isCompleteALlState(message, state))
            return;
        mCompleteAllState = true;
        // Tracking consent needs both the age check and no withdrawal of consent by the user.
        consentAdsTrack(INTERNAL_isEnoughAge() && !F2FAndroidJNI.isUserWithdrawConsent());
        setRegionAds(F2FAndroidJNI.legalGetCurrentTypeRegion());
    }

    @Override
    protected boolean INTERNAL_completeAllState() {
        return mCompleteAllState;
    }

    @Override
    protected boolean INTERNAL_isRegionType(int type) {
        return F2FAndroidJNI.legalGetCurrentTypeRegion() == type;
    }

    @Override
    protected int INTERNAL_getAge() {
        // -1 when no age has been saved.
        return UserValue.getValueDataInt(NAME_SAVE_USER_AGE, -1);
    }

    /** Saves the age with the COPPA age the engine applies now. */
    @Override
    protected void INTERNAL_setAge(int age) {
        UserValue.saveValueInt(NAME_SAVE_USER_AGE, age);
        // Saved together, so later checks compare the age with the COPPA age that applied when it
        // was given.
        UserValue.saveValueInt(NAME_SAVE_COPPA_AGE, F2FAndroidJNI.getF2FCoppaAge());
        Log.d(TAG, "setAge " + age);
    }

    @Override
    protected boolean INTERNAL_isEnoughAge() {
        return DEVICE_isEnoughAge(getContext());
    }

    /** The ads of a user under the COPPA age are chosen from the COPPA ids (Android_Ads.ADS_ID). */
    @Override
    protected int INTERNAL_getAdsChoose() {
        return INTERNAL_isEnoughAge() ? ADS_SELECTION_BEHAVIRAL : ADS_SELECTION_NON_BEHAVIRAL;
    }
}
