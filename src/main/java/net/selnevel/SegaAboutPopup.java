/*
 * Builds an about popup inside the main game layout rather than as a separate screen. The
 * constructor stores the FoxActivity_Core; initializeUI inflates the contact layout, sets texts
 * from string ids and wires the buttons; ClosePopup removes the view and resets the menu state.
 * Website URLs are fetched up front, but the term-of-use button is finally rewired to the legals
 * popup and the privacy and contact buttons end up hidden. Static fields hold the layout, the
 * popup view and two buttons, so OpenURLWebView and ShowImageButton work without an instance.
 */
package net.selnevel;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovio.fox.FoxActivity_Core;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.sonic4episode2.R;

public class SegaAboutPopup extends Activity {

	private static final String LOG_TAG = "SegaAboutPopup";

	/**
	 * Static, so each new instance replaces the activity that every instance and the static
	 * methods use.
	 */
	private static FoxActivity_Core m_foxact;
	boolean isGamepad;

	String termURL = "", privacyURL = "", contactURL = "";

	/**
	 * Website ids fetched in initializeUI and dispatched by OpenURL, OpenURLWebView and
	 * ShowImageButton; they must stay distinct for the switch cases.
	 */
	public static final int Contact = 21;
	public static final int PrivacyPolicy = 22;
	public static final int TermOfUse = 23;

	public static int getPost() {
		return post;
	}

	public static void setPost(int post) {
		SegaAboutPopup.post = post;
	}

	static Button btn_termofuse, btn_privacy;
	Button btn_back, btn_contact;
	View outerContact;
	static int post;

	/**
	 * The popup is created with new around the given activity, and its views live in that
	 * activity's layout.
	 */
	public SegaAboutPopup(FoxActivity_Core activity) {
		m_foxact = activity;
	}

	public boolean getUseGamepad() {
		return isGamepad;
	}

	public void setUseGamepad(boolean useGamepad) {
		isGamepad = useGamepad;
	}

	static RelativeLayout mMainActivityLayout, aboutView;
	int layoutID = 0;

	/**
	 * Each call inflates and adds a new popup view. The static aboutView then points only at the
	 * latest one, so only that one gets removed when the popup closes.
	 */
	public void initializeUI() {

		// Tablets use their own contact layout.
		if (FoxActivity_Core.isTablet()) {
			layoutID = R.layout.sega_contact_popup_tablet;

		} else {
			layoutID = R.layout.sega_contact_popup;

		}

		mMainActivityLayout = FoxActivity_Core.GetInstance()
				.getMainLayout();
		LayoutInflater inflater = FoxActivity_Core.GetInstance().getLayoutInflater();
		aboutView = (RelativeLayout) inflater.inflate(layoutID,
				mMainActivityLayout, false);
		mMainActivityLayout.addView(aboutView);

		// findViewById searches the whole activity, so it finds these buttons only after
		// aboutView has been added above.
		btn_back = (Button) m_foxact.findViewById(R.id.btn_contact_back);

		// URLs are resolved once here, so OpenURL later uses the values current at initialisation.
		termURL = m_foxact.FOX_GetSegaWebsite(TermOfUse);
		privacyURL = m_foxact.FOX_GetSegaWebsite(PrivacyPolicy);
		contactURL = m_foxact.FOX_GetSegaWebsite(Contact);

		btn_termofuse = (Button) m_foxact.findViewById(R.id.btn_termofuse);
		btn_privacy = (Button) m_foxact.findViewById(R.id.btn_privacy);
		btn_contact = (Button) m_foxact.findViewById(R.id.btn_contact);
		outerContact = m_foxact.findViewById(R.id.outerContact);
		btn_contact.setVisibility(View.GONE);
		outerContact.setVisibility(View.GONE);

		// SET STR FROM STR.STR
		btn_termofuse.setText(m_foxact.GET_STR(666));	
		btn_privacy.setText(m_foxact.GET_STR(667));
		btn_contact.setText(m_foxact.GET_STR(665));
		btn_back.setText(m_foxact.GET_STR(149));

		// Unlike the setting overlay these sizes are in sp, so they follow the user's font scale:
		// 35 by default, 30 for the listed languages.
		int size = 35;
		if (Android_Utils.getLanguageCode() == "fr"
				|| Android_Utils.getLanguageCode() == "es" || Android_Utils.getLanguageCode() == "it") {
			size = 30;
		}
		btn_termofuse.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		btn_privacy.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		btn_contact.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		// SET LISTENER
		((TextView) aboutView.findViewById(R.id.tv_title_contact))
				.setText(m_foxact.GET_STR(664));
		((TextView) aboutView.findViewById(R.id.txt_credit))
				.setText(m_foxact.GET_STR(100033));
		btn_termofuse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SegaAboutPopup.this.OpenURL(TermOfUse);
			}
		});
		btn_privacy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SegaAboutPopup.this.OpenURL(PrivacyPolicy);
			}
		});

		btn_contact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SegaAboutPopup.this.OpenURL(Contact);
			}
		});

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SegaAboutPopup.this.ClosePopup();
			}
		});

		// Overrides the setup above: the term-of-use button gets a new label and a listener that
		// replaces the OpenURL one, since a view keeps only its last click listener, and the
		// privacy button is hidden.
		btn_termofuse.setText(m_foxact.GET_STR(672));
		btn_privacy.setVisibility(View.GONE);
		btn_termofuse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_foxact.FOX_ShowLegalsPopup();
			}
		});

	}

	/**
	 * Term of use and privacy open the in-game web view with 0 and 1 and only log their URL.
	 * Contact hands its URL to Android_Utils.showURL, and other ids do nothing.
	 */
	private void OpenURL(int idWebsite) {
		switch (idWebsite) {
		case Contact:
			Android_Utils.showURL(contactURL);
			break;
		case PrivacyPolicy:
			Log.d(LOG_TAG, "open url : " + privacyURL);
			FoxActivity_Core.GetInstance().ShowWebView(1);
			break;
		case TermOfUse:
			Log.d(LOG_TAG, "open url : " + termURL);
			FoxActivity_Core.GetInstance().ShowWebView(0);
			break;
		}
	}

	/**
	 * Static version with no contact case, so Contact and unknown ids do nothing.
	 */
	public static void OpenURLWebView(int idWebsite) {
		switch (idWebsite) {

		case PrivacyPolicy:
			FoxActivity_Core.GetInstance().ShowWebView(1);

			break;
		case TermOfUse:
			FoxActivity_Core.GetInstance().ShowWebView(0);
			break;
		default:
			break;
		}
	}

	private void ClosePopup() {
		// Removal is posted to the UI thread, but resetStateMenu runs at once on the caller's
		// thread, so the menu state resets before the view is gone.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMainActivityLayout.removeView(aboutView);
			}
		});
		m_foxact.resetStateMenu();
	}

	public void OnBackKeyPressed() {
		this.ClosePopup();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Removes the popup view that the static field currently points to.
		mMainActivityLayout.removeView(aboutView);

	}

	/**
	 * Changes the button background to mark its state. The buttons are static, so initializeUI
	 * must have run; Contact and other ids are ignored.
	 */
	public static void ShowImageButton(int id, boolean isShow) {
		switch (id) {
		case TermOfUse:
			if (isShow) {

				btn_termofuse.setBackgroundResource(R.drawable.iap_base);
			} else {

				btn_termofuse.setBackgroundResource(R.drawable.iap_base_mod);
			}

			break;
		case PrivacyPolicy:
			if (isShow) {

				btn_privacy.setBackgroundResource(R.drawable.iap_base);
			} else {

				btn_privacy.setBackgroundResource(R.drawable.iap_base_mod);
			}

			break;
		default:
			break;
		}
	}
}
