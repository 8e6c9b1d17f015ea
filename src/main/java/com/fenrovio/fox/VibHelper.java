package com.fenrovio.fox;

import android.content.Context;
import android.os.Vibrator;

/**
 * Single shared instance; the game activity's start gives it its context, Init takes the
 * vibrator and Vibrate vibrates it for the given time.
 */
public class VibHelper
{
	private static VibHelper instance = new VibHelper();
	
	private Context context = null;
	private Vibrator vibrator = null;
	public void setContext(Context context)
	{
		this.context = context;
	}
	
	public static VibHelper getInstance()
	{
		return instance;
	}
	
	public void Init()
	{
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public void Vibrate(int milliseconds)
	{	
		vibrator.vibrate(milliseconds);
	}

}
