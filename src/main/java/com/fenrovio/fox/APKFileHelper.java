package com.fenrovio.fox;

import android.content.Context;

/**
 * Single shared instance holding the context that gives access to the files packed in the APK.
 */
public class APKFileHelper
{
	/**
	 * Created when the class loads, so getInstance() never returns null. context stays null until
	 * setContext is called.
	 */
	private static APKFileHelper instance = new APKFileHelper();
	
	private Context context = null;
	public void setContext(Context context)
	{
		this.context = context;
	}
	
	public static APKFileHelper getInstance()
	{
		return instance;
	}

}
