/*
 * Provides a base analytics object that does nothing, plus two factories. create() builds this
 * default and runs init() on it; createFirebaseAnalytics() loads a subclass by name through
 * reflection and returns it without running init(). Each factory returns null on failure, so
 * callers must check for null.
 */
package com.calvotor.f2fextension;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class Android_Analytics {
	/**
	 * Nothing in the base class sets this flag, so isInited() stays false unless a subclass sets
	 * it.
	 */
	protected boolean misInited = false;
    // ============
    // STATIC PART
    //============
    public static final String TAG = "Android_Analytics";
    /**
     * Returns null only when init() reports failure; the base init() always returns true, so for
     * the base class this always yields an instance.
     */
    public static Android_Analytics create()
    {
    	Android_Analytics instance;
    	Log.e(TAG, "Default instance");
    	instance = new Android_Analytics();
    	if(instance.init() == false){
    		return null;
    	}
    	return instance;
    }

    /**
     * Looks up the named class and its public no-arg constructor, then casts the new object to
     * this type. Each of the listed reflection exceptions is logged and ends in null. init() is
     * not called here, so misInited is whatever the subclass constructor leaves.
     */
    public static Android_Analytics createFirebaseAnalytics()
    {
    	Android_Analytics instance;
    	try {
    		Constructor cons = null;
    		Class<?> analyticsClass = Class.forName("com.calvotor.f2fextension.firebase.Android_Analytics_Firebase");
    		if (analyticsClass != null)
    			cons = analyticsClass.getConstructor();
    		if (cons != null) {
    			instance = (Android_Analytics) cons.newInstance();
    			Log.e(TAG, "FINISH new instance");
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
    public boolean isInited(){
        return misInited;
    }
    // ============
    // DYNAMIC PART
    //============
	protected boolean init(){
		return true;//default is true, for inheritance
	}
}
