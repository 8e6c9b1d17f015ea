/*
 * Provides a base sign-in object whose methods do nothing, plus two factories. create() builds
 * this default and keeps it only if init() succeeds. createFirebaseAuth() loads a named subclass
 * through reflection and its public no-arg constructor, skipping init(). Each factory returns null
 * on failure.
 */
package com.calvotor.f2fextension;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class Android_Auth {
    public static final String TAG = "Android_Auth";
    public static Android_Auth create()
    {
    	Android_Auth instance;
    	Log.e(TAG, "Android_Auth: Default instance");
    	instance = new Android_Auth();
    	if(instance.init() == false){
    		return null;
    	}
    	return instance;
    }
    /**
     * The base class never sets this flag, so isInited() reports false unless a subclass changes
     * it.
     */
    protected boolean misInited = false;
    public boolean isInited(){
        return misInited;
    }
    /**
     * Each of the listed reflection exceptions is logged, and the method then falls through to
     * return null.
     */
    public static Android_Auth createFirebaseAuth()
    {
    	Android_Auth instance;
    	try {
    		Constructor cons = null;
    		Class<?> authClass = Class.forName("com.calvotor.f2fextension.firebase.Android_Auth_Firebase");
    		if (authClass != null)
    			cons = authClass.getConstructor();
    		if (cons != null) {
    			instance = (Android_Auth) cons.newInstance();
    			Log.e(TAG, "Android_Auth: FINISH new instance");
    			return instance;
    		}
        } catch (SecurityException e) {
        	Log.e(TAG, "ERROR : Android_Auth: SecurityException:" + e.getMessage());
        } catch (ClassNotFoundException e) {
        	Log.e(TAG, "ERROR : Android_Auth: ClassNotFoundException:" + e.getMessage());
        } catch (NoSuchMethodException e) {
        	Log.e(TAG, "ERROR : Android_Auth: NoSuchMethodException:" + e.getMessage());
        } catch (IllegalAccessException e) {
        	Log.e(TAG, "ERROR : Android_Auth: IllegalAccessException:" + e.getMessage());
		} catch (IllegalArgumentException e) {
		      Log.e(TAG, "ERROR : Android_Auth: IllegalArgumentException:" + e.getMessage());
		} catch (InvocationTargetException | InstantiationException e) {
		      Log.e(TAG, "ERROR : Android_Auth: InvocationTargetException:" + e.getMessage());
		}
        Log.e(TAG, "Android_Auth: FAIL can not create instance");
        return null;
    }
	/**
	 * Always succeeds in the base class, so create() never returns null for it.
	 */
	protected boolean init(){
		return true;
	}
	/**
	 * Sign-in, sign-out and token sign-in are no-ops here; the token variant always reports false.
	 */
	public void signIn(){
		
	}
	public void signOut(){
		
	}
	public boolean firebaseAuthWithGoogle(String idToken,String displayname)
	{
		return false;
	}
}
