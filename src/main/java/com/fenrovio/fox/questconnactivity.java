/*
 * Shows a yes/no prompt titled with the remote device name from bluetoothservice, then returns the
 * user's answer to the calling activity as a string extra. Layout and button ids are looked up by
 * name at runtime in FoxActivity_Core's package. Button clicks and the gamepad A key all end by
 * setting RESULT_OK and finishing.
 */
package com.fenrovio.fox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class questconnactivity extends Activity{


	private int res_id_button_yes;
	private int res_id_button_no;
	private int res_layout_questcon;


	/**
	 * Set to the newest instance in onCreate and cleared when that instance is destroyed.
	 */
	public static questconnactivity Questconnactivity=null;

	/**
	 * This is the extra's key, so callers read the answer under "NONE"; the value is "yes" or
	 * "no".
	 */
	public static String QUESTION_RESULT = "NONE";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Questconnactivity = this;		

		// getIdentifier returns 0 for an unknown name, so these lookups only work if PackageName
		// matches the package holding the resources.
		res_layout_questcon = this.getResources().getIdentifier("questcon", "layout", FoxActivity_Core.PackageName);
		res_id_button_yes = this.getResources().getIdentifier("button_yes", "id", FoxActivity_Core.PackageName);
		res_id_button_no = this.getResources().getIdentifier("button_no", "id", FoxActivity_Core.PackageName);			
		// This must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(res_layout_questcon);

		Resources res = this.getResources();
		String queryText = res.getText(R.string.query_connect).toString();
		setTitle(bluetoothservice.REMOTE_DEVICENAME +" "+  queryText);
		Button buttonYes = (Button) findViewById(res_id_button_yes);

		Button buttonNo = (Button) findViewById(res_id_button_no);

		buttonYes.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra(QUESTION_RESULT, "yes");
				// RESULT_OK is set for both answers, so only the extra carries the choice.
				setResult(RESULT_OK, intent);
				questconnactivity.this.finish();
			}
		});

		buttonNo.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra(QUESTION_RESULT, "no");
				setResult(RESULT_OK, intent);
				questconnactivity.this.finish();
			}
		});

	}
	public boolean onKeyUp(int keyCode,KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BUTTON_A)
		{
			View view  = this.getCurrentFocus();

			// Any focused view other than the yes button counts as "no". With nothing focused, no
			// result is set, but the key is still consumed.
			if(view != null)
			{
				if(res_id_button_yes == view.getId())
				{
					Intent intent = new Intent();
					intent.putExtra(QUESTION_RESULT, "yes");
					setResult(RESULT_OK, intent);
					questconnactivity.this.finish();
				}
				else
				{
					Intent intent = new Intent();
					intent.putExtra(QUESTION_RESULT, "no");
					setResult(RESULT_OK, intent);
					questconnactivity.this.finish();
				}
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override 
	protected void onDestroy()
	{
		// Clear the field only if it still points here, so a newer instance stored in onCreate is
		// kept.
		if (Questconnactivity == this)
			Questconnactivity = null;
		super.onDestroy();
	}
}
