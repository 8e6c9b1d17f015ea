/*
 * Runs an age gate and consent screens on Android, keeping the user's age and an age threshold in
 * SharedPreferences and passing user choices to native code through F2FAndroidJNI. Age checks
 * depend on coppa_state: it either forces an under-age or over-age answer, or derives one from the
 * country type and the stored ages. openLegalForm inflates the legal-form and more-info layouts
 * once, and onShowDialog inflates the withdraw-consent layout. Each screen is shown either as a
 * full-screen PopupWindow or as a child of layoutMain, chosen by Android_Utils.USE_POPUP_WINDOW,
 * so setLayout must run before any screen opens. onBackKey then routes the back button according
 * to which screen is visible.
 */
package com.calvotor.f2fextension;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class Android_AgeGate {
	/**
	 * Values of coppa_state. USE_COPPA derives the answer from stored data, COPPA forces "under
	 * age" and NON_COPPA forces "over age".
	 */
	private static final int USE_COPPA = 0;
	private static final int COPPA = 1;
	private static final int NON_COPPA = 2;

	public static final int TERMS_OF_USE = 0;
	public static final int PRIVCY_POLICY = 1;
	public static final int CONTACT = 2;

	public static final int SEGA_URL_TERM_OF_USE = 0;
	public static final int SEGA_URL_PRIVACY_POLICY = 1;
	public static final int SEGA_URL_CONTACT = 2;
	public static final int SEGA_URL_FAQ = 3;


	/**
	 * Screen ids passed to onOpenDialog and kept in currentMenuPopUp. LAYOUT_DIALOG shares the
	 * value 2 that onOpenDialog and onBackKey treat as the withdraw-consent screen.
	 */
	public static final int LEGAL_FORM = 0;
	public static final int MORE_INFO = 1;
	public static final int LAYOUT_DIALOG = 2;

	/**
	 * Ids handed to F2FAndroidJNI.GETSTR to fetch display text; openLegalForm uses the legal, GDPR
	 * and more-info ones.
	 */
	public static final int STRING_LEGAL_OVER_AGE  = 100005;
	public static final int STRING_LEGAL_UNDER_AGE = 100006;
	public static final int STRING_LEGAL_DEVICEID_SHARE = 100007;
	public static final int STRING_LEGAL_OPTOUT_INS = 100008;

	public static final int STRING_MORE_INFO_IOS = 100009;
	public static final int STRING_MORE_INFO_ANDROID = 100010;
	public static final int STRING_MORE_INFO = 100011;
	public static final int STRING_BTN_SET_AGE = 100012;
	public static final int STRING_BTN_OPT_OUT = 100013;
	public static final int STRING_BTN_WD_CONSENT = 100014;
	public static final int STRING_SCR_WD_CONSENT = 100015;
	public static final int STRING_SCR_WD_CONSENT_OVER = 100016;

	public static final int STRING_SCR_WD_CONSENT_OVER1 = 100017;
	public static final int STRING_SCR_WD_CONSENT_OVER2 = 100018;

	public static final int STRING_GDPR_PRIVACY = 100019;
	public static final int STRING_GDPR_TERM = 100020;
	public static final int STRING_GDPR_CLICK = 100021;

	/**
	 * Results sent through F2FAndroidJNI.callBackLegalForm. Both the OK button and the back key on
	 * the legal form send ACCEPT; only the hidden No button sends CANCEL.
	 */
	public static final int GDPR_CALLBACK_ACCEPT = 1;
	public static final int GDPR_CALLBACK_CANCEL = 2;

	public static final int GDPR_COMPLETED = 0;
	public static final int GDPR_FAILED = 1;
	public static final int GDPR_FAILED_READ_BUFFER = 2;
	public static final int GDPR_AILED_READ_XML = 3;
	public static final int GDPR_FAILED_WRONG_FORMAT = 4;
	public static final int GDPR_FAILED_URL_NULL = 5;
	public static final int GDPR_FAILED_INTERNET_UNAVAILABLE = 6;
	public static final int GDPR_RESET_LEGAL_FORM = 7;
	public static final int GDPR_NON_RESET_LEGAL_FORM = 8;
	public static final int GDPR_RESULT_CHANGE_REGION = 9;
	public static final int GDPR_SET_COUNTRY_GDPR = 9;
	public static final int GDPR_SET_COUNTRY_COPPA = 10;
	public static final int GDPR_SET_COUNTRY_LEGAL = 11;
	public static final int GDPR_SET_COUNTRY_UNKNOWN = 12;

	public static final int GDPR_LEGAL_FEED_IDX_CHANGE_COUNTRY = 13;
	public static final int GDPR_LEGAL_FEED_IDX_NO_CHANGE_COUNTRY = 14;
	public static final int GDPR_LEGAL_FEED_IDX_FAILED_CHANGE_COUNTRY = 15;
	public static final int GDPR_LEGAL_FEED_IDX_CHANGE_VERSION = 16;
	public static final int GDPR_LEGAL_FEED_IDX_NO_CHANGE_VERSION = 17;
	public static final int GDPR_LEGAL_FEED_IDX_FAILED_CHANGE_VERSION = 18;
	public static final int GDPR_UPDATE_GDPR = 19;
	public static final int GDPR_LOAD_ALL_VALUE_GDPR_COMPLETE = 20;
	public static final int GDPR_PASS_AGE_COND = 21;
	public static final int GDPR_THIS_NOT_GDPR_COUNTRY = 22;
	public static final int GDPR_THIS_GDPR_COUNTRY = 23;
	public static final int GDPR_NO_AGE_RECORD_LEGAL_FORM = 24;
	public static final int GDPR_HAVE_AGE_RECORD_LEGAL_FORM = 25;
	public static final int GDPR_HAVE_AGE_RECORD_NO_LEGAL_FORM = 26;

    public static final int GDPR_RESULT_LOAD_COUNTRY_JSON_LOCAL = 0;
    public static final int GDPR_RESULT_LOAD_COUNTRY_JSON_ONLINE = 1;
    public static final int GDPR_RESULT_LOAD_LEGAL_ONLINE = 2;
    public static final int GDPR_RESULT_LOAD_LEGAL_FEED_IDX = 3;
    public static final int GDPR_RESULT_LOAD_COUNTRY_REGULAR = 4;
    public static final int GDPR_RESULT_LOAD_LEGAL_FEED_JSON = 5;
    public static final int GDPR_RESULT_RUN_GDPR_RULE = 6;
    public static final int GDPR_RESULT_RESET_LEGAL_FORM = 7;
    public static final int GDPR_RESULT_COMPLETE_ALL_STATE = 8;

	public static final int CANCEL_CONSENT_THROW = 0;
	public static final int CANCEL_CONSENT_THROW_NOTICE = 1;
	public static final int CANCEL_CONSENT_THROW_RETURN = 2;

	/**
	 * Compared against F2FAndroidJNI.getCountryType in internal_isEnoughtAge. There, LEGAL and
	 * NONE count as old enough without looking at any stored age.
	 */
	public static final int COUNTRY_TYPE_NONE = 5;
	public static final int COUNTRY_TYPE_COPPA_ROW = 4;
	public static final int COUNTRY_TYPE_COPPA = 2;
	public static final int COUNTRY_TYPE_LEGAL = 3;
	public static final int COUNTRY_TYPE_CONSENT = 1;
	public static final int COUNTRY_TYPE_UNKNOWN = 0;
	public static final int COUNTRY_TYPE_NOT_SET = -1;

	/**
	 * Keys inside the "MyPreferences" SharedPreferences file; AGE_SAVE_KEY holds the user's age
	 * and COPPA_AGE_SAVE_KEY holds the threshold age.
	 */
	private static final String AGE_SAVE_KEY = "AgeGate";
	private static final String COPPA_AGE_SAVE_KEY = "AgeCoppa";
	private PopupWindow popupWindow;
	private ViewGroup layoutLegalForm;
	private RelativeLayout layoutMain;
	private ViewGroup layoutMoreInfo;
	private ViewGroup layoutWithdrawConsent;

	/**
	 * Starts at USE_COPPA. Only setUseCOPPA assigns it, and only to COPPA or NON_COPPA, so once
	 * forced it stays forced and the age setters become no-ops.
	 */
	private int coppa_state = USE_COPPA;
	
	/**
	 * Static, so every instance shares one context; getContext falls back to the activity's
	 * application context while it is null.
	 */
	private static Context mContext;
	
	private int currentMenuPopUp = 0; // (0: legalForm, 1: moreInfo, 2: withdraw consent)
	
	protected Android_AgeGate()
	{
	}

	public static void setContext(Context context)
	{	
		mContext = context;
	}
	
	private static Context getContext()
	{
		return (mContext == null) ? Android_Utils.getActivity().getApplicationContext() : mContext;
	}
	
	/**
	 * Must run before any screen opens, because every show and remove path uses layoutMain as the
	 * parent or anchor. In popup mode it also creates an empty PopupWindow, which lets
	 * onOpenDialog get past its null check.
	 */
	public void setLayout (RelativeLayout layoutMain)
	{
		this.layoutMain = layoutMain;
		if (Android_Utils.USE_POPUP_WINDOW) {
			popupWindow = new PopupWindow(getContext());
			Point size = new Point(0, 0);
	        Android_Utils.getActivity().getWindowManager().getDefaultDisplay().getSize(size);
	    }
	}

    /**
     * Returns true when no age was recorded yet, or when the new age lands on the other side of
     * the native COPPA age. With a threshold of 13, going from 10 to 16 returns true, while going
     * from 14 to 16 returns false.
     */
    private boolean need_to_re_init_ads(int age, int recordedAge) {

        if(recordedAge <= 0) {
            return true;
        }

        int coppaAge = F2FAndroidJNI.getF2FCoppaAge();
        if((recordedAge < coppaAge) && age >= coppaAge ||
                (recordedAge >= coppaAge) && age < coppaAge) {
            return true;
        }
        return false;
    }
	
	/**
	 * The forced states answer at once. Otherwise LEGAL or NONE countries pass, and any other
	 * country compares the stored age with the stored threshold. If neither key was ever written,
	 * both read 0, so 0 >= 0 counts as old enough.
	 */
	private boolean internal_isEnoughtAge()
	{
		if(coppa_state == COPPA)
		{
			return false;
		} else if(coppa_state == NON_COPPA) {
			return true;
		}
		
		if(getContext() == null)
		{
			return false;
		}
		int countryType = F2FAndroidJNI .getCountryType();
		if( countryType == Android_AgeGate.COUNTRY_TYPE_LEGAL ||
                countryType == Android_AgeGate.COUNTRY_TYPE_NONE)
		{
			return true;
		} else {
            return getSaveAge() >= getF2FCoppaAge();
		}
	}
	
	/**
	 * Silently does nothing until setLayout has created a popup in popup mode. Each call dismisses
	 * the current window and builds a new full-screen PopupWindow around the chosen layout,
	 * anchored at the top-left of layoutMain. The chosen layout must already be inflated, by
	 * openLegalForm or onShowDialog.
	 */
	private void onOpenDialog(int menuId)
	{
		if (popupWindow == null) return;
		
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		
		// Recorded before the window is replaced so that onBackKey knows which screen is showing.
		// Id 2 shows the withdraw-consent layout; any other id than 0 or 2 shows more info.
		currentMenuPopUp = menuId;
		if (menuId == LEGAL_FORM) { // 0: legalForm, 2: withdraw consent, otherwise moreInfo
			 popupWindow = new PopupWindow(layoutLegalForm, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		} else if (menuId == 2) {
			popupWindow = new PopupWindow(layoutWithdrawConsent, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		} else {
			popupWindow = new PopupWindow(layoutMoreInfo, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);		
		}
		popupWindow.showAtLocation(layoutMain, Gravity.NO_GRAVITY, 0, 0);
		popupWindow.update();
	}
	
	/**
	 * Only reached in popup mode, where popupWindow has been set by setLayout or onOpenDialog.
	 */
	private void onCloseDialog() 
	{
		popupWindow.dismiss();
	}
	
	/**
	 * Ignored in the forced states. An age of 0 is not stored or tracked, but the ads manager is
	 * still re-initialised on every call that gets this far. Any failure, for example no activity
	 * or context, is logged rather than thrown.
	 */
	public void setUserAge(int age) {
		if(coppa_state != USE_COPPA) return;

        try {
            // Read before the write so that need_to_re_init_ads compares the previous value with
            // the new one.
            int recordedAge = getContext().getSharedPreferences("MyPreferences",Context.MODE_PRIVATE).getInt(AGE_SAVE_KEY, 0);
            if(age != 0) {
                SharedPreferences.Editor editor = getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
                editor.putInt(AGE_SAVE_KEY, age);
                editor.commit();

                Android_Tracking.trackEvent("age_gate", "{\"age\":" + Integer.toString(age) + "}");
            }

            need_to_re_init_ads(age, recordedAge);
            Android_Utils.getActivity().getAdsMgr().reInit();
        }catch (Exception e) {
            ExceptionHandler.getInstance().logException(e, "age gate");
        }
	}

	public void setUseCOPPA(boolean useCoppa)
	{
		if (useCoppa) {
			coppa_state = COPPA;
		} else {
			coppa_state = NON_COPPA;
		}
	}

	/**
	 * The forced states return fixed ages on either side of the fixed threshold of 15 from
	 * getF2FCoppaAge: 10 reads as under age and 20 as over. Otherwise it returns the stored age,
	 * which is 0 when none was saved.
	 */
	public int getSaveAge() {
		if(coppa_state == COPPA) return 10;	//return below coppa age.
		if(coppa_state == NON_COPPA) return 20;	//return over coppa age.

		return getContext().getSharedPreferences("MyPreferences",Context.MODE_PRIVATE).getInt(AGE_SAVE_KEY, 0);
	}

	public int getF2FCoppaAge() {
		if(coppa_state == COPPA) return 15;
		if(coppa_state == NON_COPPA) return 15;

		return getContext().getSharedPreferences("MyPreferences",Context.MODE_PRIVATE).getInt(COPPA_AGE_SAVE_KEY, 0);
	}

	/**
	 * Mirrors setUserAge for the threshold: ignored in forced states, a zero age is not stored,
	 * and exceptions are logged.
	 */
	public void setF2FCoppaAge(int age) {
		if(coppa_state != USE_COPPA) return;

		try {
			int recordedAge = getContext().getSharedPreferences("MyPreferences",Context.MODE_PRIVATE).getInt(COPPA_AGE_SAVE_KEY, 0);
			if(age != 0) {
				SharedPreferences.Editor editor = getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
				editor.putInt(COPPA_AGE_SAVE_KEY, age);
				editor.commit();
			}
		}catch (Exception e) {
			ExceptionHandler.getInstance().logException(e, "age gate");
		}
	}

    /**
     * Works in every coppa_state and only removes a positive stored age. Afterwards getSaveAge
     * returns 0 under USE_COPPA.
     */
    public void resetAge() {
        int recordedAge = getContext().getSharedPreferences("MyPreferences",Context.MODE_PRIVATE).getInt(AGE_SAVE_KEY, 0);
        if(recordedAge > 0) {
            SharedPreferences.Editor editor = getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
            editor.remove(AGE_SAVE_KEY);
            editor.commit();
        }
    }
	
	/**
	 * Reads every string and URL on the calling thread, then does all view work on the UI thread.
	 * On the first call it builds both the legal-form and the more-info layouts; later calls reuse
	 * them, so the text keeps the age type worked out the first time.
	 */
	public void openLegalForm()
	{
		String touUrl = F2FAndroidJNI.getURL(SEGA_URL_TERM_OF_USE);
		String ppUrl = F2FAndroidJNI.getURL(SEGA_URL_PRIVACY_POLICY);
		final String legalOverAgeText = F2FAndroidJNI.GETSTR(STRING_LEGAL_OVER_AGE);
		final String legalUnderAgeText = F2FAndroidJNI.GETSTR(STRING_LEGAL_UNDER_AGE);
		final String legalDeviceIdShareText = F2FAndroidJNI.GETSTR(STRING_LEGAL_DEVICEID_SHARE);
		final String legalOptOutInsText = F2FAndroidJNI.GETSTR(STRING_LEGAL_OPTOUT_INS);
		final String gdprPrivacyText = F2FAndroidJNI.GETSTR(STRING_GDPR_PRIVACY);
		final String gdprTermText = F2FAndroidJNI.GETSTR(STRING_GDPR_TERM);
		final String gdprClickText = F2FAndroidJNI.GETSTR(STRING_GDPR_CLICK);

		final String moreInfoAndroidText = F2FAndroidJNI.GETSTR(STRING_MORE_INFO_ANDROID);
		final String moreInfoText = F2FAndroidJNI.GETSTR(STRING_MORE_INFO);

		String okText = F2FAndroidJNI.GETSTR(39);
		String cancelText = F2FAndroidJNI.GETSTR(38);

		// Anchor markup that Html.fromHtml turns into link spans, which the LinkMovementMethod set
		// on each TextView makes tappable.
		final String privacyLink = "<a href=\"" + ppUrl + "\">" + gdprPrivacyText +"</a>";
		final String termsLink = "<a href=\""+ touUrl + "\">" + gdprTermText + "</a>";
		// 0 selects the over-age text, with the device-id and opt-out paragraphs shown; 1 selects
		// the under-age text, with those two paragraphs hidden.
		final int type = internal_isEnoughtAge() ? 0 : 1; //type: under age or over age

		if(layoutLegalForm == null)
		{
			// runOnUiThread runs at once when already on the UI thread and queues otherwise, so
			// this runnable always finishes before the show runnable below and layoutLegalForm is
			// set by then.
			Android_Utils.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					layoutLegalForm = (ViewGroup)Android_Utils.getActivity().getLayoutInflater().inflate(R.layout.layout_legal_form, layoutMain, false);

					TextView textViewConsent = layoutLegalForm.findViewById(R.id.textViewConsent0);

					String str = type == 0 ? legalOverAgeText : legalUnderAgeText;
					// The legal text takes the privacy link first and the terms link second.
					str = String.format(str, privacyLink, termsLink);
					String plainText = Html.fromHtml(str).toString();
					// create spannable string
					SpannableStringBuilder spanText = new SpannableStringBuilder(Html.fromHtml(str));
					// from position of specific string, set bold
					int start = plainText.lastIndexOf(gdprPrivacyText);
					// The bold ranges come from searching the plain text for the link labels. The
					// localized text must contain both labels, because a missing label gives a
					// start of -1, which setSpan does not accept.
					int end = start + gdprPrivacyText.length();
					spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					start = plainText.lastIndexOf(gdprTermText);
					end = start + gdprTermText.length();
					spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// display spannable string
					textViewConsent.setText(spanText);
					textViewConsent.setMovementMethod(LinkMovementMethod.getInstance());

					textViewConsent = layoutLegalForm.findViewById(R.id.textViewConsent1);
					textViewConsent.setText(legalDeviceIdShareText);
					textViewConsent.setMovementMethod(LinkMovementMethod.getInstance());
					if (type == 1) { //under age
						textViewConsent.setVisibility(View.GONE);
					}

					textViewConsent = layoutLegalForm.findViewById(R.id.textViewConsent2);
					str = String.format(legalOptOutInsText, gdprClickText);
					// Tapping the span or the whole paragraph both open more info. Without popups
					// the legal form is detached first, so only one screen is attached at a time.
					ClickableSpan css = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							if (Android_Utils.USE_POPUP_WINDOW) {
								onOpenDialog(MORE_INFO);
							} else {
								layoutMain.removeView(layoutLegalForm);
								openMoreInfo();
							}
						}
					};
					// Looks up the click label in the already formatted plain string, so this span
					// needs no HTML parsing.
					start = str.indexOf(gdprClickText);
					// create spannable string
					spanText = new SpannableStringBuilder(str);
					// from position of specific string, set clickable and bold
					spanText.setSpan(css, start, start + gdprClickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + gdprClickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// display spannable string
					textViewConsent.setText(spanText);
					textViewConsent.setMovementMethod(LinkMovementMethod.getInstance());
					textViewConsent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							if (Android_Utils.USE_POPUP_WINDOW) {
								onOpenDialog(MORE_INFO);
							} else {
								layoutMain.removeView(layoutLegalForm);
								openMoreInfo();
							}
						}
					});
					if (type == 1) { //under age
						textViewConsent.setVisibility(View.GONE);
					}
					
					TextView textViewDesc = layoutLegalForm.findViewById(R.id.textViewPP);
					textViewDesc.setText(Html.fromHtml(privacyLink));
					textViewDesc.setMovementMethod(LinkMovementMethod.getInstance());
					
					textViewDesc = layoutLegalForm.findViewById(R.id.textViewToU);
					textViewDesc.setText(Html.fromHtml(termsLink));
					textViewDesc.setMovementMethod(LinkMovementMethod.getInstance());

					Button btnOK = layoutLegalForm.findViewById(R.id.btnOK);
					btnOK.setText(okText);
					btnOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (Android_Utils.USE_POPUP_WINDOW) {
								onCloseDialog();
							} else {
								// Guarded so that a second tap, after the form has been detached,
								// does not try to remove it again.
								if(layoutLegalForm.getParent() != null)
								{
									layoutMain.removeView(layoutLegalForm);
								}
							}
							F2FAndroidJNI.callBackLegalForm(GDPR_CALLBACK_ACCEPT);
						}
					});

					Button btnNo = layoutLegalForm.findViewById(R.id.btnNo);
                    // Hidden, yet still labelled and wired, so the cancel callback is reached only
                    // if the button is made visible.
                    btnNo.setVisibility(View.GONE);
					btnNo.setText(cancelText);
					btnNo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							F2FAndroidJNI.callBackLegalForm(GDPR_CALLBACK_CANCEL);
						}

					});

					// The more-info layout is inflated alongside the legal form. openMoreInfo and
					// onOpenDialog(MORE_INFO) depend on it existing once openLegalForm has run.
					layoutMoreInfo = (ViewGroup)Android_Utils.getActivity().getLayoutInflater().inflate(R.layout.layout_more_info, layoutMain, false);

					TextView textView = layoutMoreInfo.findViewById(R.id.textViewMoreInfo0);
					str = String.format(moreInfoAndroidText, privacyLink);
					plainText = Html.fromHtml(str).toString();
					// create spannable string
					spanText = new SpannableStringBuilder(Html.fromHtml(str));
					// from position of specific string, set bold
					start = plainText.indexOf(gdprPrivacyText);
					end = start + gdprPrivacyText.length();
					spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// display spannable string
					textView.setText(spanText);
					textView.setMovementMethod(LinkMovementMethod.getInstance());

					textView = layoutMoreInfo.findViewById(R.id.textViewMoreInfo1);
					textView.setText(moreInfoText);

					// Returns to the legal form. Without popups, openLegalForm runs again but
					// skips inflation because layoutLegalForm already exists.
					Button btnTouchAndPlay = layoutMoreInfo.findViewById(R.id.btnOKMoreInfo);
					btnTouchAndPlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (Android_Utils.USE_POPUP_WINDOW) {
								onOpenDialog(LEGAL_FORM);
							} else {
								if (layoutMoreInfo.getParent() != null)
								{
									layoutMain.removeView(layoutMoreInfo);
								}
								openLegalForm();
							}
						}
					});
				}
			});
		}

		Android_Utils.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Android_Utils.USE_POPUP_WINDOW) {
					onOpenDialog(LEGAL_FORM);
				} else {
					// addView needs the form to have no parent, so every path that leaves the form
					// detaches it first.
					layoutMain.addView(layoutLegalForm);
				}
			}
		});
		
	}

	/**
	 * Only works after openLegalForm has inflated layoutMoreInfo and while that layout is
	 * detached.
	 */
	public void openMoreInfo()
	{
		Android_Utils.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layoutMain.addView(layoutMoreInfo);
			}
		});
	}

	/**
	 * These methods forward straight to the activity's ads manager, which holds the actual consent
	 * and GDPR state.
	 */
	public boolean grantConsentGDPR()
	{
		return Android_Utils.getActivity().getAdsMgr().grantConsent();
	}

	public void revokeConsentGDPR()
	{
		Android_Utils.getActivity().getAdsMgr().withdrawConsent();
	}

	public void setGDPRApplicable(boolean isGdpr)
	{
		Android_Utils.getActivity().getAdsMgr().setGDPRApplicable(isGdpr);
	}

	public void callbackCancelGDPR(int actionResult)
	{
		;
	}

	/**
	 * Passes the native state code and text id on to the activity unchanged.
	 */
	public void callBackGDPRState(int state, int textOnGDPR)
	{
		Android_Utils.getActivity().stateGDPRCallBack(state, textOnGDPR);
	}

	
	/**
	 * In popup mode one window holds whichever screen is current. Otherwise a screen counts as
	 * showing when its layout is attached to a parent.
	 */
	private boolean haveLegalFormAppear() {
		if (Android_Utils.USE_POPUP_WINDOW) {
			return popupWindow != null && popupWindow.isShowing();
		} else {
			return (layoutMoreInfo != null && layoutMoreInfo.getParent() != null) || (layoutLegalForm != null && layoutLegalForm.getParent() != null) || (layoutWithdrawConsent != null && layoutWithdrawConsent.getParent() != null);
		}
	}

	/**
	 * Returns false only when no age-gate screen is showing, so the caller can handle back itself.
	 * Every other path returns true and consumes the key, even when nothing changes. Native code
	 * decides per screen whether back acts, through canHandleBackButtonAtState, or shows the "back
	 * disabled" notice; any other answer does nothing.
	 */
	public boolean onBackKey() {
		if (!haveLegalFormAppear()) {
			return false;
		}

		if (Android_Utils.USE_POPUP_WINDOW) {
			// The withdraw-consent popup swallows back without acting.
			if (currentMenuPopUp == 2) return true; // withdraw consent

			if(currentMenuPopUp == MORE_INFO) { // moreInfo
				int backKeyAction = F2FAndroidJNI.canHandleBackButtonAtState(MORE_INFO);
				if(backKeyAction == Android_Utils.BACKKEY_TO_HANDLE_FUNCTION) // can handle
				{
					onOpenDialog(LEGAL_FORM);
				}
				else if(backKeyAction == Android_Utils.BACKKEY_SHOW_DIALOG_EXPLAIN) //cannot handle
				{	
					Android_Utils.onShowBackKeyDisable();
				}
			} else { // legalForm
				int backKeyAction = F2FAndroidJNI.canHandleBackButtonAtState(LEGAL_FORM);
				if(backKeyAction == Android_Utils.BACKKEY_TO_HANDLE_FUNCTION) // can handle
				{
					onCloseDialog();
					// On the legal form, back counts as accepting, the same as tapping OK.
					F2FAndroidJNI.callBackLegalForm(GDPR_CALLBACK_ACCEPT);
				} else if(backKeyAction == Android_Utils.BACKKEY_SHOW_DIALOG_EXPLAIN) {
					Android_Utils.onShowBackKeyDisable();
				}
			}
		} else {
			// Checked first, so the withdraw dialog takes priority when several layouts are
			// attached. Back acts like tapping Cancel, but only when the Cancel button is visible.
			if (layoutWithdrawConsent != null && layoutWithdrawConsent.getParent() != null) {
	    			View btnCancel = layoutWithdrawConsent.findViewById(R.id.btnCancel);
	    			if(btnCancel != null) {
					if(btnCancel.getVisibility() == View.VISIBLE) {
						F2FAndroidJNI.callFuncBtnCancel();
						if (layoutWithdrawConsent.getParent() != null) {
							layoutMain.removeView(layoutWithdrawConsent);
						}
					}
	    			}

			} else if (layoutMoreInfo != null && layoutMoreInfo.getParent() != null) {
				int backKeyAction = F2FAndroidJNI.canHandleBackButtonAtState(MORE_INFO);
				if(backKeyAction == Android_Utils.BACKKEY_TO_HANDLE_FUNCTION) // can handle
				{
					if (layoutMoreInfo.getParent() != null) {
						layoutMain.removeView(layoutMoreInfo);
					}
					// Goes back from more info to the legal form, re-attaching it by calling
					// openLegalForm.
					openLegalForm();
				}
				else if(backKeyAction == Android_Utils.BACKKEY_SHOW_DIALOG_EXPLAIN) //cannot handle
				{	
					Android_Utils.onShowBackKeyDisable();
				}
	  		} else if (layoutLegalForm != null && layoutLegalForm.getParent() != null) {
				int backKeyAction = F2FAndroidJNI.canHandleBackButtonAtState(LEGAL_FORM);
				if(backKeyAction == Android_Utils.BACKKEY_TO_HANDLE_FUNCTION) // can handle
				{
					if (layoutLegalForm.getParent() != null) {
						layoutMain.removeView(layoutLegalForm);
					}		
					F2FAndroidJNI.callBackLegalForm(GDPR_CALLBACK_ACCEPT);
				} else if(backKeyAction == Android_Utils.BACKKEY_SHOW_DIALOG_EXPLAIN) {
					Android_Utils.onShowBackKeyDisable();
				}
			}			
		}

		return true;
	}	

	/**
	 * Reuses one withdraw-consent layout and rewrites its texts and listeners on each call. A null
	 * or empty title or message hides its text view, and a null or empty button label hides that
	 * button. The show runnable is queued after the fill runnable, so the layout exists before it
	 * is shown.
	 */
	public void onShowDialog(final String title, final String message, final String btnOk, final String btnCancel)
	{
		Android_Utils.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (layoutWithdrawConsent == null) {
					layoutWithdrawConsent = (ViewGroup) Android_Utils.getActivity().getLayoutInflater().inflate(R.layout.layout_withdraw_consent, layoutMain, false);
				}
				Log.d("AgeGateDebug", "title " + title);
				Log.d("AgeGateDebug", "message " + message);
				Log.d("AgeGateDebug", "btnOk " + btnOk);
				Log.d("AgeGateDebug", "btnCancel " + btnCancel);

				TextView textView = layoutWithdrawConsent.findViewById(R.id.textWithdrawConsent1);
				if (textView != null) {
					textView.setText(title);
					if (title != null && !title.equals("")) {
						textView.setVisibility(View.VISIBLE);
					} else {
						textView.setVisibility(View.GONE);
					}
				}

				textView = layoutWithdrawConsent.findViewById(R.id.textWithdrawConsent2);
				if (textView != null) {
					textView.setText(message);
					if (message != null && !message.equals("")) {
						textView.setVisibility(View.VISIBLE);
					} else {
						textView.setVisibility(View.GONE);
					}
				}

				boolean hasCancel = true;

				Button cancelButton = layoutWithdrawConsent.findViewById(R.id.btnCancel);
				if (cancelButton != null) {
					cancelButton.setText(btnCancel);
					// The cancel callback runs before the dialog is detached, while the OK
					// callback below runs after it.
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							F2FAndroidJNI.callFuncBtnCancel();
							if (layoutWithdrawConsent.getParent() != null) {
								layoutMain.removeView(layoutWithdrawConsent);
							}
						}

					});
					if (btnCancel == null || btnCancel.equals("")) {
						hasCancel = false;
						cancelButton.setVisibility(View.GONE);
					} else {
						cancelButton.setVisibility(View.VISIBLE);
					}
				}

				boolean hasOk = true;

				Button okButton = layoutWithdrawConsent.findViewById(R.id.btnOK);
				if (okButton != null) {
					okButton.setText(btnOk);
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (layoutWithdrawConsent.getParent() != null) {
								layoutMain.removeView(layoutWithdrawConsent);
							}
							F2FAndroidJNI.callFuncBtnOK();
						}

					});
					if (btnOk != null && !btnOk.equals("")) {
						hasOk = true;
						okButton.setVisibility(View.VISIBLE);
					} else {
						okButton.setVisibility(View.GONE);
						hasOk = false;
					}
				}

				View buttonView = layoutWithdrawConsent.findViewById(R.id.buttonLayout);
				if (buttonView != null) {
					// When both buttons are hidden, the whole button row is hidden, leaving only
					// the texts.
					if (!hasCancel && !hasOk) {
						buttonView.setVisibility(View.GONE);
					} else {
						buttonView.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		Android_Utils.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Android_Utils.USE_POPUP_WINDOW) {
					onOpenDialog(2);
				} else {
					layoutMain.addView(layoutWithdrawConsent);
				}
			}
		});
	}


	/**
	 * Asks the activity's own age manager instance, so coppa_state and the layouts come from that
	 * instance and not from a static one.
	 */
	public static boolean isEnoughtAge()
	{
		return Android_Utils.getActivity().getAgeMgr().internal_isEnoughtAge();
	}
}
