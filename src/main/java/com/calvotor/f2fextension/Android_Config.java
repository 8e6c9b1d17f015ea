/*
 * Provides a remote-config object that hands results to a caller-supplied callback with
 * onSucceed(key, value) or onFailed(). create() stores the callback through init() and returns the
 * instance, or null if init() fails. createFirebaseConfig() instead loads a named subclass by
 * reflection through its no-arg constructor and takes no callback, so on that path mCallBack stays
 * null unless the subclass sets it. The base class never invokes the callback itself.
 */
package com.calvotor.f2fextension;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class Android_Config {
    public interface Android_Config_Callback {
        public void onSucceed(String key, Object value);
        public void onFailed();
    }
    /**
     * Only init(callback) sets this, so objects built through the reflective factory begin with
     * null here.
     */
    protected Android_Config_Callback mCallBack = null;
    // ============
    // STATIC PART
    //============
    public static final String TAG = "Android_Config";
    public static Android_Config create(Android_Config_Callback callback)
    {
    	Android_Config instance;
    	Log.e(TAG, "Android_Auth: Default instance");
    	instance = new Android_Config();
    	if(instance.init(callback) == false){
    		return null;
    	}
    	return instance;
    }

    /**
     * Each of the listed reflection exceptions is logged, and null is returned.
     */
    public static Android_Config createFirebaseConfig()
    {
    	Android_Config instance;
    	try {
    		Constructor cons = null;
    		Class<?> configClass = Class.forName("com.calvotor.f2fextension.firebase.Android_Config_Firebase");
    		if (configClass != null)
    			cons = configClass.getConstructor();
    		if (cons != null) {
    			instance = (Android_Config) cons.newInstance();
    			Log.e(TAG, "Android_Auth: FINISH new instance");
    			return instance;
    		}
        } catch (SecurityException e) {
        	Log.e(TAG, "ERROR : SecurityException:" + e.getMessage());
        } catch (ClassNotFoundException e) {
        	Log.e(TAG, "ERROR : ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException e) {
        	Log.e(TAG, "ERROR : NoSuchMethodException:" + e.getMessage());
        } catch (IllegalAccessException e) {
        	Log.e(TAG, "ERROR : IllegalAccessException:" + e.getMessage());
		} catch (IllegalArgumentException e) {
		      Log.e(TAG, "ERROR : IllegalArgumentException:" + e.getMessage());
		} catch (InvocationTargetException | InstantiationException e) {
		      Log.e(TAG, "ERROR : InvocationTargetException:" + e.getMessage());
		}
        Log.e(TAG, "FAIL can not create instance");
        return null;
    }
    // ============
    // DYNAMIC PART
    //============
	protected boolean init(Android_Config_Callback callback){
        mCallBack = callback;
		return true;
	}
}
