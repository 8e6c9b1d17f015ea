/* Stand-in for the IronSource mediation SDK (not rebuilt): the banner view that IronSource.createBanner returns.
 * A loaded banner shows a placeholder (a solid coloured view with the text "Ad"); a click on it is reported to
 * the LevelPlayBannerListener. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private static final int PLACEHOLDER_COLOR = 0xFF455A64;

    private LevelPlayBannerListener mListener;
    private boolean mDestroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        mListener = listener;
    }

    LevelPlayBannerListener getLevelPlayBannerListener() {
        return mListener;
    }

    boolean isDestroyed() {
        return mDestroyed;
    }

    void fill() {
        removeAllViews();
        // Shows a plain "Ad" text view in place of a network's creative, which the real layout
        // would display.
        TextView ad = new TextView(getContext());
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(PLACEHOLDER_COLOR);
        ad.setOnClickListener(v -> {
            if (mListener != null) mListener.onAdClicked(new AdInfo("banner"));
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void destroy() {
        mDestroyed = true;
        mListener = null;
        removeAllViews();
    }
}
