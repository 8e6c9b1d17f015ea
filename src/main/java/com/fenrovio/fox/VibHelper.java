package com.fenrovio.fox;

import android.content.Context;

/**
 * Single shared instance; Init and Vibrate are empty, so calling them has no effect.
 */
public class VibHelper
{
	private static VibHelper instance = new VibHelper();
	
	private Context context = null;
	public void setContext(Context c)
	{
		this.context = c;
	}
	
	public static VibHelper getInstance()
	{
		return instance;
	}
	
	public void Init()
	{
	}
	
	public void Vibrate(int milliseconds)
	{	
	}

}
