/*
 * Shows the interstitial-ads button only when F2FAndroidJNI allows ads behaviour to be changed and
 * the support type is not the submenu. It is called each time the setting overlay is shown.
 */
package net.selnevel;

import android.app.Activity;
import android.view.View;

import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.sonic4episode2.R;

public class GoGamejniAdaperAmazon {

	public static void InterstBaseAdsBtn(Activity activity, int gameType) {
		int csSupportType = GoGameJniAdapter.getCSSupportType();
		if(F2FAndroidJNI.legalCanChangeAdsBehavious()&&csSupportType != GoGameJniAdapter.CS_SUPPORT_SUBMENU){
		
		activity.findViewById(R.id.btn_interst_ads).setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			activity.findViewById(R.id.btn_interst_ads).setVisibility(View.INVISIBLE);
		}
	}
}
