/*
 * Builds and controls an on-screen button that opens the PopJam activity, and holds static
 * settings for the PopJam banner and the video feed. The constructor inflates either the host
 * activity's own layouts or a default layout with one container per corner. It then adds a
 * clickable button into the chosen container and reports POPJAM_INIT to native code. The
 * constructor reads mButtonPosition, so setPosition must run before construction to affect which
 * default container is used. setVisibleButton later attaches the layout to the main layout and
 * toggles its visibility on the UI thread, reporting each change to native code.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;
import com.calvotor.f2fextension.utils.F2F_Func;

import java.util.HashMap;
import java.util.Map;

/**
 * This class manages the functions and duplicates the related features of PopJam
 */

public class Android_PopJam
{
    /**
     * POSITION_DONT_USE is the starting position. Any negative position makes the constructor skip
     * the default layout and makes setVisibleButton return S_NOT_EXIST.
     */
    public static final int POSITION_DONT_USE    = -2;
    public static final int POSITION_UNKNOWN     = -1;

    public static final int POSITION_TOP_LEFT    = 0;
    public static final int POSITION_TOP_RIGHT   = 1;
    public static final int POSITION_BOTTOM_LEFT = 2;
    public static final int POSITION_BOTTOM_RIGHT= 3;

    public  static final int POPJAM_RULE_SHOW_BANNER_NO_IAP = 0;
    public  static final int POPJAM_RULE_SHOW_BANNER_IAP    = 1;

    /**
     * These are event codes passed to F2FAndroidJNI.callbackPopJam. This class itself sends INIT,
     * BUTTON_CLICK, BUTTON_APPEAR and BUTTON_DISAPPEAR.
     */
    public static final int POPJAM_HIDE                      = 0;
    public static final int POPJAM_SHOW                      = 1;
    public static final int POPJAM_FULLY_SHOW                = 2;
    public static final int POPJAM_FULLY_HIDE                = 3;
    public static final int POPJAM_INIT_VIEW                 = 4;
    public static final int POPJAM_INIT                      = 5;
    public static final int POPJAM_WEBVIEW_LOADED            = 6;
    public static final int POPJAM_VIDEO_FEED_ENTER_FULLSCREEN  = 7;
    public static final int POPJAM_VIDEO_FEED_EXIT_FULLSCREEN   = 8;
    public static final int POPJAM_BUTTON_CLICK              = 9;
    public static final int POPJAM_BUTTON_APPEAR              = 10;
    public static final int POPJAM_BUTTON_DISAPPEAR           = 11;

    private Activity mActivity = null;
    private RelativeLayout mMainLayout = null;
    /**
     * mLayoutPopJam is the root that gets added to mMainLayout. mButtonPopJam is the container
     * inside it that receives the button view.
     */
    private ViewGroup mLayoutPopJam = null;
    private ViewGroup mButtonPopJam = null;

    // MARK: Banner POPJAM
    private static int mRuleBannerPopJam  = POPJAM_RULE_SHOW_BANNER_IAP;
    /**
     * Until this is set, only a bannerIdx of -1 passes the first check in canShowPopJamBanner.
     */
    private static int mTypeBannerPopJam  = -1;
    private static int mButtonPosition = POSITION_DONT_USE;
    /**
     * getVideoFeedUrl caches the URL here, and an empty value means it has not been fetched yet.
     */
    private static String mVideoFeedUrl  = "";


    public Android_PopJam( Activity activity, RelativeLayout mainLayout)
    {
        this.mActivity = activity;
        this.mMainLayout = mainLayout;

        // The layout resource IDs come from the host activity, which must be an Android_F2F or the
        // cast throws ClassCastException. A negative ID means no custom layout.
        int mainID = ((Android_F2F) Android_Utils.getActivity()).getPopJamMainLayout();
        int buttonID = ((Android_F2F) Android_Utils.getActivity()).getPopJamButtonLayout();

        LayoutInflater inflater = (LayoutInflater) Android_Utils.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mainID >= 0 && buttonID >= 0)
        {
            // Passing mainLayout as parent with attachToRoot false gives the root layout params
            // from mainLayout without adding it. setVisibleButton adds it on first use.
            mLayoutPopJam = (ViewGroup) activity.getLayoutInflater().inflate(mainID, mainLayout, false);
            mButtonPopJam = (ViewGroup) mLayoutPopJam.findViewById(buttonID);
        }
        else if (mButtonPosition > -1) //default layout, check status of Button position
        {
            // Inflating with a null root means the root's own layout_ attributes from XML are not
            // applied. getPositionID picks the corner container.
            mLayoutPopJam = (ViewGroup) inflater.inflate(R.layout.popjam_button_default_layout, null);
            mButtonPopJam = (ViewGroup) mLayoutPopJam.findViewById(getPositionID());
        }

        if(mLayoutPopJam != null)
        {
            // With this setting, no descendant of these views can take focus.
            mLayoutPopJam.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        if (mButtonPopJam != null)
        {
            mButtonPopJam.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            View popJamButton = inflater.inflate(R.layout.button_popjam, null);
            //adjust position
            int paddingTop          = 10;
            int paddingLeft         = 10;
            int paddingRight        = 10;
            int paddingBottom       = 10;

            int android_version = android.os.Build.VERSION.SDK_INT;

            //workaround for android api <= 23
            if (android_version <= Build.VERSION_CODES.M)
            {
                // On API 23 and below, the container's gravity is pinned to the top or bottom edge
                // by position. On API 22 and below, negative padding also shifts the button. If
                // convertDpToPixel gives 40 px for 20 dp, the near-edge padding becomes (int)(-40
                // * 2.5) = -100 px and the far-edge padding becomes -40 px.
                int offset = Android_Utils.convertDpToPixel(20.0f);
                if (mButtonPosition == POSITION_TOP_LEFT || mButtonPosition == POSITION_TOP_RIGHT)
                {
                    ((RelativeLayout)mButtonPopJam).setGravity(Gravity.TOP);
                    if (android_version <= Build.VERSION_CODES.LOLLIPOP_MR1)
                    {
                        paddingTop      = (int) (-offset * 2.5f);
                        paddingBottom   = -40;
                    }
                }
                else
                {
                    ((RelativeLayout)mButtonPopJam).setGravity(Gravity.BOTTOM);
                    if (android_version <= Build.VERSION_CODES.LOLLIPOP_MR1)
                    {
                        paddingTop      = -40;
                        paddingBottom   = (int) (-offset * 2.5f);
                    }

                }
            }

            // Adds the left safe-area inset, in pixels as the padding is, so the button clears a
            // display cutout. The other padding values stay fixed.
            paddingLeft   += Android_Utils.getDisplayCutout(Android_Utils.SAFE_AREA_LEFT);
            popJamButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            //add PopJam button to layout
            mButtonPopJam.setClipChildren(false);
            // Clipping is turned off on the container, so the padded or scaled button may draw
            // past its bounds.
            mButtonPopJam.addView(popJamButton);

            // A click reports POPJAM_BUTTON_CLICK and opens the PopJam activity through
            // onOpenPopJam.
            popJamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOpenPopJam();
                }
            });

            //scale down popjam icon when api <= 22
            if (android_version <= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                // On API 22 and below, the 0.6 scale is applied together with the negative
                // padding. It scales around the view's pivot, which is the center by default.
                popJamButton.setScaleX(0.6f);
                popJamButton.setScaleY(0.6f);
            }
        }

        // INIT is reported even when no layout was created, for example with no custom IDs and a
        // negative position.
        F2FAndroidJNI.callbackPopJam(POPJAM_INIT);
    }

    // MARK: Position Button
    /**
     * Set position for Button PopJam
     */
    public static RESULT setPosition(int position)
    {
        // Only stores the value. An existing button does not move, but setVisibleButton checks the
        // new value on each call.
        mButtonPosition = position;
        return RESULT.S_OK;
    }

    /**
     * Get position for Button PopJam
     */
    public static int getPosition()
    {
        return mButtonPosition;
    }

    // MARK: Banner POPJAM
    //Get current type banner popjam
    public static int getTypeBannerPopJam()
    {
        return mTypeBannerPopJam;
    }

    //Set type banner popjam
    //@param typeBanner: index of banner
    public static void setTypeBannerPopJam(int typeBanner)
    {
        mTypeBannerPopJam = typeBanner;
    }

    // Set Rule banner popjam
    public static void setRuleBannerPopJam(int ruleBannerPopjam)
    {
        mRuleBannerPopJam = ruleBannerPopjam;
    }

    /**
     * check can show popjam banner
     *
     * @param bannerIdx  (type Inter)
     */
    public static boolean canShowPopJamBanner(int bannerIdx)
    {
        // The checks run in order: the index must match the set type, then the age check must
        // return false, then the rule decides. With rule NO_IAP the banner shows only when
        // stateUserRemoveAds() returns 1. With rule IAP it shows regardless of purchase state, and
        // any other rule value gives false.
        if (bannerIdx != mTypeBannerPopJam)
            return false;

        // age gate
        if (Android_Age.isEnoughAge())
            return false;

        if (mRuleBannerPopJam == POPJAM_RULE_SHOW_BANNER_IAP)
            return true;

        if (mRuleBannerPopJam == POPJAM_RULE_SHOW_BANNER_NO_IAP && Android_IAB.stateUserRemoveAds() == 1)
            return  true;

        return false;
    }

    /**
     * Video Url when you enter fullscreen for POPJam
     */
    protected static String getVideoFeedUrl()
    {
        // Fetched from native code and cached. If native code returns an empty string, it is asked
        // again on the next call.
        if ( mVideoFeedUrl.isEmpty())
        {
            mVideoFeedUrl = F2FAndroidJNI.getPopJamVideoFeedUrl();
        }

        return mVideoFeedUrl;
    }

    // MARK: Button POPJAM
    private int getPositionID()
    {
        int layoutId;

        // Any value outside 0 to 2 falls through to the bottom-right container.
        if (mButtonPosition == POSITION_TOP_LEFT)
            layoutId = R.id.top_left_position;
        else if (mButtonPosition == POSITION_TOP_RIGHT)
            layoutId = R.id.top_right_position;
        else if(mButtonPosition == POSITION_BOTTOM_LEFT)
            layoutId = R.id.bottom_left_position;
        else
            layoutId = R.id.bottom_right_position;

        return layoutId;
    }

    /**
     * show/hide button ad,
     * @param isShow (boolean : true show - false hide)
     */
    public RESULT setVisibleButton(final boolean isShow)
    {
        // A negative position, a missing layout or a true age check each return before any UI work
        // is scheduled.
        if (mButtonPosition <= -1)
            return RESULT.S_NOT_EXIST;

        if (mLayoutPopJam == null)
        {
            return RESULT.S_NULL_POINTER;
        }

        if( Android_Age.isEnoughAge())
        {
            return RESULT.S_FAILED;
        }

        // The flag travels through a map to the UI-thread callback. The S_OK returned below
        // reports only that the checks passed.
        HashMap<String, Object> params = new HashMap<>();
        params.put("IS_VISIBLE", isShow); //the boolean value

        Android_Utils.runOnUiThread(params, new F2F_Func<Map<String, Object>, Void>()
        {
            @Override
            public Void call(Map<String, Object> params)
            {
                boolean isShow = false;
                try {
                    isShow = (Boolean) params.get("IS_VISIBLE");
                } catch (NullPointerException e)
                {
                    return null;
                }

                // The first call attaches the layout to mMainLayout. Later calls find a parent and
                // skip this.
                if (mLayoutPopJam.getParent() == null)
                {
                    mMainLayout.addView(mLayoutPopJam);
                }

                if (mLayoutPopJam == null)
                {
                    return null;
                }

                // Native code is notified before the visibility changes.
                if (isShow)
                {
                    F2FAndroidJNI.callbackPopJam(POPJAM_BUTTON_APPEAR);
                    mLayoutPopJam.setVisibility(View.VISIBLE);
                }
                else
                {
                    F2FAndroidJNI.callbackPopJam(POPJAM_BUTTON_DISAPPEAR);

                    mLayoutPopJam.setVisibility(View.GONE);
                }

                return null;
            }
        });

        return RESULT.S_OK;
    }

    /**
     * Check visible of Button PopJam
     */
    public RESULT isButtonVisible()
    {
        // Only VISIBLE counts. INVISIBLE, GONE and a missing layout all give S_FAILED.
        if (mLayoutPopJam == null)
        {
            return RESULT.S_FAILED;
        }
        else if (mLayoutPopJam.getVisibility() == View.VISIBLE)
            return RESULT.S_OK;

        return RESULT.S_FAILED;
    }

    /**
     * Open main activity of PopJam
     */
    public RESULT onOpenPopJam()
    {
        // Native code is notified before the activity is opened with the activity stored at
        // construction.
        F2FAndroidJNI.callbackPopJam(POPJAM_BUTTON_CLICK);
        Android_PopJam_Activity.openPopJamActivity(mActivity);

        return RESULT.S_OK;
    }
}
