package net.selnevel;

import android.app.Activity;
import android.view.View;

import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.sonic4episode2.R;

public class GoGamejniAdaperAmazon {

	public static void InterstBaseAdsBtn(Activity activitymain, int gameType) {
		int cstype = GoGameJniAdapter.getCSSupportType();
		// The button is shown only when legal rules allow changing ad behaviour and CS mode is not
		// submenu. gameType is not used.
		if(F2FAndroidJNI.legalCanChangeAdsBehavious()&&cstype != GoGameJniAdapter.CS_SUPPORT_SUBMENU){
		
		activitymain.findViewById(R.id.btn_interst_ads).setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE keeps the button's space in the layout, whereas GONE would let the other
			// settings buttons shift.
			activitymain.findViewById(R.id.btn_interst_ads).setVisibility(View.INVISIBLE);
		}
	}
}
