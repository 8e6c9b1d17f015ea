/*
 * Collects a player's age on a keypad of ten digit buttons plus clear and OK, stores it, and hands
 * control back to the game activity. It runs either as its own activity, where onCreate builds the
 * screen in initializeUI, or as an overlay, where onShow inflates the same layout into the host's
 * main layout and finds the views through the host. Both paths share the typed digits in inputAge,
 * and onInputChanged uses them to enable OK only for ages 1 to 99. SubmitAge then stores the age,
 * restarts the game activity, and either removes the overlay or finishes, as USE_AS_OBJECT
 * selects.
 */
package net.selnevel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovio.fox.FoxActivity_Core;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.sonic4episode2.R;

public class GoGameAgeGate extends Activity {
	private static final String TAG = "GoGameAgeGate";
	/**
	 * Static switch shared by every instance. When true, submit and onDestroy remove the overlay
	 * view that onShow added to the host layout. When false, submit finishes the activity instead.
	 */
	public static boolean USE_AS_OBJECT = true;
	
	/**
	 * The inflated keypad and the host layout that holds it. Only onShow sets these two fields.
	 */
	private RelativeLayout ageGateView;
	private RelativeLayout mMainActivityLayout;
	
	Button btn_Clear, btn_OK, btn_0, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6,
			btn_7, btn_8, btn_9;
	TextView tv_input_age;
	/**
	 * The digits typed so far, from zero to two characters. This string, not the view's text,
	 * decides whether OK is enabled and what value is submitted.
	 */
	String inputAge = "";

	private void initializeUI() {

		// Tablets get their own layout. Both layouts must define the same view ids, because the
		// lookups below do not depend on which one was loaded.
		if (Android_Utils.isTablet()) {
			setContentView(R.layout.gogame_age_gate_tablet);
		} else {
			setContentView(R.layout.gogame_age_gate);
		}

		btn_Clear = (Button) findViewById(R.id.btn_clear);
		btn_OK = (Button) findViewById(R.id.btn_ok);
		// The OK label and the title text are fetched by index from F2FAndroidJNI.GETSTR, not from
		// Android resources.
		btn_OK.setText(F2FAndroidJNI.GETSTR(122));
		TextView tv_editAgeTitle = (TextView) findViewById(R.id.tv_editAgeTitle);
		tv_editAgeTitle.setText(F2FAndroidJNI.GETSTR(118));
		btn_0 = (Button) findViewById(R.id.btn_0);
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		btn_3 = (Button) findViewById(R.id.btn_3);
		btn_4 = (Button) findViewById(R.id.btn_4);
		btn_5 = (Button) findViewById(R.id.btn_5);
		btn_6 = (Button) findViewById(R.id.btn_6);
		btn_7 = (Button) findViewById(R.id.btn_7);
		btn_8 = (Button) findViewById(R.id.btn_8);
		btn_9 = (Button) findViewById(R.id.btn_9);

		tv_input_age = (TextView) findViewById(R.id.tv_input_age);
		// This must run after btn_OK and tv_input_age are found, because it writes the text and
		// calls onInputChanged, which disables OK. Moved earlier, both would still be null.
		ClearInput();
		// A stored age is only displayed. inputAge stays empty and the watcher is not attached
		// yet, so OK stays off and the first digit press replaces the text. For example, a shown
		// 25 becomes 3 after pressing 3.
		if (Android_Age.getAge() > 0) {
			tv_input_age.setText(Integer.toString(Android_Age.getAge()));
		}

		btn_Clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClearInput();

			}
		});

		// OK stays off until a valid age is typed, and only onInputChanged turns it back on.
		btn_OK.setEnabled(false);
		btn_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubmitAge();
			}
		});

		btn_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(0);
			}
		});
		btn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(1);
			}
		});
		btn_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(2);
			}
		});
		btn_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(3);
			}
		});
		btn_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(4);
			}
		});
		btn_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(5);
			}
		});
		btn_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(6);
			}
		});
		btn_7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(7);
			}
		});
		btn_8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(8);
			}
		});
		btn_9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(9);
			}
		});
		// From here on, every text change made by ButtonNumberPress or ClearInput re-checks the OK
		// button.
		tv_input_age.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start,
					int lengthBefore, int lengthAfter) {

				onInputChanged();
			}
		});
	}

	/**
	 * Resets to no digits. It calls onInputChanged directly so that OK is disabled even before the
	 * watcher is attached, as happens during initializeUI.
	 */
	private void ClearInput() {
		inputAge = "";
		tv_input_age.setText(inputAge);
		onInputChanged();
	}

	/**
	 * Called only from OK, yet it checks the range again before storing. The age is stored first,
	 * then the game activity's menu state is reset and the activity is started, and only then is
	 * the keypad dismissed.
	 */
	private void SubmitAge() {

		try {

			String strInputAge = this.inputAge;
			if (strInputAge == "")
				return;
			Integer inputAge = Integer.valueOf(strInputAge);
			if (inputAge > 0 && inputAge <= 99) {

				Android_Age.setAge(inputAge);
				// The activity returned by Android_Utils must be a FoxActivity_Core. Any other
				// type throws ClassCastException, which the catch below logs, and the gate stays
				// open.
				final FoxActivity_Core activity = (FoxActivity_Core) Android_Utils
						.getActivity();
				activity.resetStateMenu();
				activity.StartFoxActivity();
				
				if(USE_AS_OBJECT){
					mMainActivityLayout.removeView(ageGateView);
				}else{
					finish();
				}			
				
			}
		} catch (Exception e) {
			// Exceptions are only logged at debug level and swallowed, so the gate stays on
			// screen.
			Log.d(this.getClass().toString(), e.getStackTrace().toString());
		}
	}

	/**
	 * Appends one digit and ignores presses once two are typed. Setting the text fires the
	 * watcher: pressing 0 gives "0", which is age 0, so OK is off; pressing 7 next gives "07",
	 * which parses as 7, so OK is on.
	 */
	private void ButtonNumberPress(int number) {
		// Limit to 2 characters
		if (inputAge.length() >= 2)
			return;

		inputAge += String.valueOf(number);
		tv_input_age.setText(inputAge);
	}

	/**
	 * Parses inputAge, not the view's text. With at most two digits the parse cannot overflow, and
	 * only "0" or "00" fall outside 1 to 99.
	 */
	private void onInputChanged() {
		if (inputAge.equals("")) {
			btn_OK.setEnabled(false);
			return;
		}

		int age = Integer.valueOf(inputAge);
		if (age > 0 && age <= 99) {

			btn_OK.setEnabled(true);
		} else {
			btn_OK.setEnabled(false);
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate: ");
		super.onCreate(savedInstanceState);
		
		initializeUI();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart: ");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause: ");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume: ");
	}

	@Override
	public void finish() {
		super.finish();
		Log.d(TAG, "finish: ");
	}

	@Override
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
		return super.onCreateThumbnail(outBitmap, canvas);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop: ");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy: ");
		
		// In overlay mode, destroying this activity also detaches the keypad view from the host
		// layout.
		if(USE_AS_OBJECT){
			mMainActivityLayout.removeView(ageGateView);
		}		
	}
	
	/**
	 * Builds the keypad as an overlay inside the running game activity instead of as a separate
	 * screen. The view is inflated with attachToRoot false and then added explicitly. Every lookup
	 * below goes through the host activity, so each one succeeds only after addView.
	 */
	public void onShow(){
		FoxActivity_Core activity = (FoxActivity_Core)Android_Utils.getActivity();
		
		if (Android_Utils.isTablet()) {
			mMainActivityLayout = FoxActivity_Core.GetInstance().getMainLayout();
			ageGateView = (RelativeLayout)FoxActivity_Core.GetInstance().getLayoutInflater().inflate(R.layout.gogame_age_gate_tablet,mMainActivityLayout, false);
			mMainActivityLayout.addView(ageGateView);
		} else {
			mMainActivityLayout = FoxActivity_Core.GetInstance().getMainLayout();
			ageGateView = (RelativeLayout)FoxActivity_Core.GetInstance().getLayoutInflater().inflate(R.layout.gogame_age_gate,mMainActivityLayout, false);
			mMainActivityLayout.addView(ageGateView);
		}
		btn_Clear = (Button) activity.findViewById(R.id.btn_clear);
		btn_OK = (Button) activity.findViewById(R.id.btn_ok);
		// Labels here come from the host's GET_STR, using the same indices as initializeUI.
		btn_OK.setText(activity.GET_STR(122));
		TextView tv_editAgeTitle = (TextView) activity.findViewById(R.id.tv_editAgeTitle);
		tv_editAgeTitle.setText(activity.GET_STR(118));
		btn_0 = (Button) activity.findViewById(R.id.btn_0);
		btn_1 = (Button) activity.findViewById(R.id.btn_1);
		btn_2 = (Button) activity.findViewById(R.id.btn_2);
		btn_3 = (Button) activity.findViewById(R.id.btn_3);
		btn_4 = (Button) activity.findViewById(R.id.btn_4);
		btn_5 = (Button) activity.findViewById(R.id.btn_5);
		btn_6 = (Button) activity.findViewById(R.id.btn_6);
		btn_7 = (Button) activity.findViewById(R.id.btn_7);
		btn_8 = (Button) activity.findViewById(R.id.btn_8);
		btn_9 = (Button) activity.findViewById(R.id.btn_9);

		tv_input_age = (TextView) activity.findViewById(R.id.tv_input_age);
		// Same order as in initializeUI: the input is cleared only after btn_OK and the text view
		// are found.
		ClearInput();

		Android_Utils.getActivity().getAgeMgr();

		if (Android_Age.getAge() > 0) {
			tv_input_age.setText(Integer.toString(Android_Age.getAge()));
		}

		// From here on the listeners repeat the ones in initializeUI, so any change to keypad
		// behavior has to be made in both places.
		btn_Clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClearInput();

			}
		});

		btn_OK.setEnabled(false);
		btn_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubmitAge();
			}
		});

		btn_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(0);
			}
		});
		btn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(1);
			}
		});
		btn_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(2);
			}
		});
		btn_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(3);
			}
		});
		btn_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(4);
			}
		});
		btn_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(5);
			}
		});
		btn_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(6);
			}
		});
		btn_7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(7);
			}
		});
		btn_8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(8);
			}
		});
		btn_9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonNumberPress(9);
			}
		});
		tv_input_age.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start,
					int lengthBefore, int lengthAfter) {

				onInputChanged();
			}
		});
	}
}
