/*
 * Shows an offer either to play with ads or to buy ad removal, laid over the main game layout.
 * initializeUI inflates the popup, sets its texts, wires the purchase buttons when the user is
 * signed in, registers purchase callbacks with the IAB manager and hides the banner. PlayForFree
 * is the common exit: the play button, the back key and a successful purchase or restore all call
 * it to remove the popup, show the banner again unless ads were removed, and reset the menu.
 * Static fields let the static PlayForFree reach the activity and the latest popup view.
 */
package net.selnevel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovio.fox.FoxActivity_Core;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_IABListener;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.sonic4episode2.R;

public class SegaForeverPopUp extends Activity {

	private static final String LOG_TAG = "SegaForeverPopUp";

	/**
	 * Static, so the latest constructed instance sets the activity that PlayForFree uses.
	 */
	private static FoxActivity_Core m_foxact;

	public SegaForeverPopUp(FoxActivity_Core activity) {
		m_foxact = activity;
	}

	Button btn_PlayFree, btn_RemoveAds, btn_RestorePurchase;

	static RelativeLayout mMainActivityLayout, foreverView;

	public void initializeUI() {

		mMainActivityLayout = FoxActivity_Core.GetInstance()
				.getMainLayout();
		LayoutInflater inflater = FoxActivity_Core.GetInstance().getLayoutInflater();
		foreverView = (RelativeLayout) inflater.inflate(R.layout.sega_forever_popup,
				mMainActivityLayout, false);
		mMainActivityLayout.addView(foreverView);

		btn_PlayFree = (Button) m_foxact.findViewById(R.id.button_play);
		btn_RemoveAds = (Button) m_foxact.findViewById(R.id.button_remove_ads);
		btn_RestorePurchase = (Button) m_foxact.findViewById(R.id.btn_restore);

		btn_PlayFree.setText(m_foxact.GET_STR(11));
		// Without sign-in both purchase buttons show the same fallback string and get no click
		// listener below, so tapping them does nothing.
		if (Android_Utils.isGoogleSignIn()) {
			btn_RemoveAds.setText(GoGameJniAdapter
					.getTextPriceIAP());
			btn_RestorePurchase
					.setText(m_foxact.GET_STR(6));
		} else {
			btn_RemoveAds.setText(m_foxact
					.GET_STR(100023));
			btn_RestorePurchase.setText(m_foxact
					.GET_STR(100023));
		}
		((TextView) m_foxact.findViewById(R.id.text_play_for_free_title)).setText(m_foxact
				.GET_STR(9));
		((TextView) m_foxact.findViewById(R.id.tv_play_for_free)).setText(m_foxact
				.GET_STR(10));
		((TextView) m_foxact.findViewById(R.id.ad_free_title)).setText(m_foxact
				.GET_STR(12));
		((TextView) m_foxact.findViewById(R.id.tv_remove_ads)).setText(m_foxact
				.GET_STR(13));
		((TextView) m_foxact.findViewById(R.id.tv_remove_ads_note)).setText(m_foxact
				.GET_STR(15));
		((TextView) m_foxact.findViewById(R.id.tv_bought_before)).setText(m_foxact
				.GET_STR(16));

		btn_PlayFree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayForFree();
			}
		});

		if (Android_Utils.isGoogleSignIn()) {
			btn_RemoveAds.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RemoveAds();
				}
			});

			// The restore button and its caption are hidden here, but the button still gets a
			// listener that routes to RestorePurchase.
			btn_RestorePurchase.setVisibility(View.GONE);
			m_foxact.findViewById(R.id.tv_bought_before).setVisibility(View.GONE);
			btn_RestorePurchase.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RestorePurchase();
				}
			});
			
		}
		Android_F2F curAct = Android_Utils.getActivity();

		// A listener is registered on each initializeUI call. A successful purchase or restore
		// closes the popup through PlayForFree, while unavailable-product and product-query
		// results are ignored.
		curAct.getIABMgr().onInit(Android_Utils.getActivity(),
				new Android_IABListener() {

					@Override
					public void onPurchaseProductSuccess(String pkg) {
						SegaForeverPopUp.PlayForFree();
					}

					@Override
					public void onProductUnAvailable(String pkg) {
					}

					@Override
					public void onGetProductResult(String pkg, boolean success) {
					}

					@Override
					public void onRestorePurchaseSuccess(String pkg) {
						SegaForeverPopUp.PlayForFree();
					}

				});
		// The banner stays hidden while the popup is up; PlayForFree brings it back only when ads
		// were not removed.
		F2FAndroidJNI.hideBanner(-1);
	}

	/**
	 * Refreshes the remove-ads button only once the core activity is set up, because that button
	 * exists only after InitService. The view removal is posted to the UI thread, while the banner
	 * and menu-state calls run at once on the caller's thread.
	 */
	public static void PlayForFree() {
		if (FoxActivity_Core.isInitedFoxActivity) {
			GoGameJniAdapter.RefreshRemoveAdsButton();
		}

		m_foxact.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMainActivityLayout.removeView(foreverView);
			}
		});
		
		if (!Android_IAB.isUserRemoveAds())
			F2FAndroidJNI.showBanner(2);

		m_foxact.resetStateMenu();

	}

	/**
	 * Starts buying the remove-ads product; the outcome arrives through the listener registered in
	 * initializeUI.
	 */
	private void RemoveAds() {
		Android_F2F curAct = Android_Utils.getActivity();
		curAct
				.getIABMgr()
				.purchaseProducts(
						curAct
								.GetAdsID(ADS_ID.ID_IAP_REMOVEADS_IDENTIFIER));
	}

	/**
	 * Asks the IAB manager to restore the remove-ads product; a success also arrives through that
	 * listener and closes the popup.
	 */
	private void RestorePurchase() {
		Android_F2F curAct = Android_Utils.getActivity();
		curAct.getIABMgr().restorePurchase(
				curAct.GetAdsID(ADS_ID.ID_IAP_REMOVEADS_IDENTIFIER), true, true);
	}

	/**
	 * The back key counts as choosing to play for free.
	 */
	public static void OnBackKeyPressed(){

		PlayForFree();
	}

	@Override
	public void onDestroy() {


		super.onDestroy();
		// Removes the popup view that the static field currently points to.
		mMainActivityLayout.removeView(foreverView);

	}

}
