/*
 * Builds and manages a legal-links popup shown on top of the main activity's layout. The
 * constructor stores the main activity. initializeUI must then run: it inflates the phone or
 * tablet layout into that activity's main layout, fetches the four link addresses and the labels,
 * and wires the buttons. Link buttons go through OpenURL to a numbered web view on the main
 * activity. Back, or OnBackKeyPressed, detaches the popup and returns the main activity to its
 * about-menu state. The root view, the main layout and the link buttons are static, so
 * ShowImageButton and every instance share whatever the latest initializeUI created.
 */
package net.selnevel;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovio.fox.FoxActivity_Core;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.sonic4episode2.R;

public class SegaLegalsPopup extends Activity
{
	private final static String LOG_TAG = "SegaAboutPopup";

	/**
	 * Static, so each new construction replaces the activity that every instance uses for strings,
	 * view lookups and state changes.
	 */
	private static FoxActivity_Core m_foxact;	
	static Button btn_termofuse, btn_privacy,btn_yourprivacy, btn_californiaprivacy ;	
	Button btn_back;
	/**
	 * These four codes pick both the address requested from the main activity and the branch taken
	 * in OpenURL, OpenURLWebView and ShowImageButton; they are not the web view indexes, which run
	 * from 0 to 3.
	 */
	public static final int PrivacyPolicy = 22;
	public static final int TermOfUse = 23;
	public static final int YourPrivacyPolicy = 24;
	public static final int CaliforniaPrivacyPolicy = 25;
	
	/**
	 * Filled by initializeUI and used only in log lines; OpenURL opens pages by index, not by
	 * these strings.
	 */
	String termURL = "";
	String privacyURL = "";
	String yourPrivacyURL = "";
	String californiaPrivacyURL = "";
	int layoutID = 0;
	static RelativeLayout mMainActivityLayout;
	static RelativeLayout legalsView;
	
	static int post;
	boolean isGamepad;

	public static int getPost() {
		return post;
	}

	public static void setPost(int post) {
		SegaLegalsPopup.post = post;
	}
	
	public boolean getUseGamepad() {
		return isGamepad;
	}

	public void setUseGamepad(boolean useGamepad) {
		this.isGamepad = useGamepad;
	}
	
    public SegaLegalsPopup(FoxActivity_Core activity)
    {
    	m_foxact = activity;
    }
    
    public void initializeUI()
    {    	
		// Chooses the tablet or phone layout before inflating; layoutID is 0 only until this runs.
		if(FoxActivity_Core.isTablet())
			layoutID = R.layout.sega_legals_popup_tablet;
		else
			layoutID = R.layout.sega_legals_popup;
		
		mMainActivityLayout = FoxActivity_Core.GetInstance().getMainLayout();
		// Inflating against the main layout with attachToRoot false gives the root layout
		// parameters from that parent, and the addView on the next line then attaches it exactly
		// once.
		legalsView = (RelativeLayout) FoxActivity_Core.GetInstance().getLayoutInflater().inflate(layoutID, mMainActivityLayout, false);
		mMainActivityLayout.addView(legalsView);		
    	
    	termURL = m_foxact.FOX_GetSegaWebsite(TermOfUse);
    	privacyURL = m_foxact.FOX_GetSegaWebsite(PrivacyPolicy);
    	yourPrivacyURL = m_foxact.FOX_GetSegaWebsite(YourPrivacyPolicy);
    	californiaPrivacyURL = m_foxact.FOX_GetSegaWebsite(CaliforniaPrivacyPolicy);
    	
    	// Label size in sp: 22 by default, lowered to 17 below when the language code is fr, es or
    	// it.
    	int textSize = 22;
    	
    	// Buttons are looked up through the main activity after legalsView was added to its
    	// layout, so this lookup depends on that addView having run first.
    	btn_termofuse = (Button)m_foxact.findViewById(R.id.btn_term_of_use);
    	btn_privacy = (Button)m_foxact.findViewById(R.id.btn_privacy_policy);
    	btn_yourprivacy = (Button)m_foxact.findViewById(R.id.btn_your_privacy);
    	btn_californiaprivacy = (Button)m_foxact.findViewById(R.id.btn_california_privacy);
    	
    	btn_back = (Button)m_foxact.findViewById(R.id.btn_legal_back);

    	btn_termofuse.setText(m_foxact.GET_STR(666));
    	btn_privacy.setText(m_foxact.GET_STR(667));
 
    	// Embedded line breaks are removed from these two strings, so each label is set as a
    	// single line of text.
    	btn_yourprivacy.setText(m_foxact.GET_STR(101039).replace("\n", ""));
    	btn_californiaprivacy.setText(m_foxact.GET_STR(101040).replace("\n", ""));

    	btn_back.setText(m_foxact.GET_STR(149));
    	
    	if(Android_Utils.getLanguageCode().equals("fr") || Android_Utils.getLanguageCode().equals("es") || Android_Utils.getLanguageCode().equals("it"))
    	{
    		textSize = 17;
    	}
    	
    	btn_termofuse.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	btn_privacy.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	btn_yourprivacy.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	btn_californiaprivacy.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	
    	((TextView) legalsView.findViewById(R.id.tv_title_legal)).setText(m_foxact.GET_STR(672));
    	
    	btn_termofuse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {        	
            	OpenURL(TermOfUse);
            }
    	});
    	    	
    	btn_privacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	OpenURL(PrivacyPolicy);
            }
    	});
    	    	
    	btn_yourprivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	OpenURL(YourPrivacyPolicy);
            }
    	});
    
    	btn_californiaprivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	OpenURL(CaliforniaPrivacyPolicy);
            }
    	});
    	    	
    	btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	ClosePopup();
            }
    	});

    }
    
    private void OpenURL(int idWebsite)
    {
    	// Maps codes to web view indexes: TermOfUse (23) to 0, PrivacyPolicy (22) to 1,
    	// YourPrivacyPolicy (24) to 2 and CaliforniaPrivacyPolicy (25) to 3; any other code does
    	// nothing.
    	switch(idWebsite) {
            case TermOfUse : 
            	Log.d(LOG_TAG, "open url : "+ termURL);
            	FoxActivity_Core.GetInstance().ShowWebView(0);
            break;               	
            case YourPrivacyPolicy :        	
            	Log.d(LOG_TAG, "open url : "+ yourPrivacyURL);
            	FoxActivity_Core.GetInstance().ShowWebView(2);
            break;
            case CaliforniaPrivacyPolicy :        	
            	Log.d(LOG_TAG, "open url : "+ californiaPrivacyURL);
            	FoxActivity_Core.GetInstance().ShowWebView(3);
            break;
            case PrivacyPolicy :
            	Log.d(LOG_TAG, "open url : "+ privacyURL);
            	FoxActivity_Core.GetInstance().ShowWebView(1);
            break;
    	}
    	    	
    }
    
    public static void OpenURLWebView(int idWebsite)
    {
    	// Handles only the first two codes, giving indexes 0 and 1 as OpenURL does; the two
    	// privacy-notice codes and any other value pass through with no effect. Being static, it
    	// needs no instance or prior initializeUI.
    	switch(idWebsite) {
        case TermOfUse :        	
        	FoxActivity_Core.GetInstance().ShowWebView(0);
        break;               	
        case PrivacyPolicy :
        	FoxActivity_Core.GetInstance().ShowWebView(1);
        break;
    }    	
    }
    
    private void ClosePopup()    	
    {
    
    	// Removal is posted to the UI thread, so setStateMenuAbout below can run before the popup
    	// is actually detached.
    	runOnUiThread(new Runnable() {
    		@Override
			public void run() {
    			mMainActivityLayout.removeView(legalsView);
    		}
    	});
    	
    	m_foxact.setStateMenuAbout();
    }
    
    
    /**
     * Takes the same path as the Back button, so the hardware back key and the on-screen button
     * close the popup in the same way.
     */
    public void OnBackKeyPressed()
    {
    	ClosePopup();
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the shared static layout and view, so it throws a NullPointerException if
		// initializeUI never ran; if ClosePopup already detached the view, this removal leaves the
		// layout unchanged.
		mMainActivityLayout.removeView(legalsView);
	}

    /**
     * Swaps a button's background between iap_base (isShow true) and iap_base_mod (false). It reads
     * the static button fields, so initializeUI must have run first or this throws a
     * NullPointerException; an unknown code is ignored.
     */
    public static void ShowImageButton(int id, boolean isShow)
    {
    	switch (id) {
    	case PrivacyPolicy:
    		if(isShow)
    			btn_privacy.setBackgroundResource(R.drawable.iap_base);
    		else
    			btn_privacy.setBackgroundResource(R.drawable.iap_base_mod);
    		break;
    	case TermOfUse:
    		if(isShow)
    			btn_termofuse.setBackgroundResource(R.drawable.iap_base);
    		else
    			btn_termofuse.setBackgroundResource(R.drawable.iap_base_mod);
    		break;
    	case YourPrivacyPolicy:
    		if(isShow)
    			btn_yourprivacy.setBackgroundResource(R.drawable.iap_base);
    		else
    			btn_yourprivacy.setBackgroundResource(R.drawable.iap_base_mod);
    		break;
    	case CaliforniaPrivacyPolicy:
    		if(isShow)
    			btn_californiaprivacy.setBackgroundResource(R.drawable.iap_base);
    		else
    			btn_californiaprivacy.setBackgroundResource(R.drawable.iap_base_mod);
    		break;
    	default:
    		
    		break;
    	}
    }
}
