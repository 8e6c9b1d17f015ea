/*
 * Process-wide singleton holding the current Activity and its application Context, with helpers
 * for a private string preference file and a short stack trace dump. setActivity must run before
 * either preference method, because both dereference the stored context.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class QHelper {
    private static QHelper ourInstance = new QHelper();
    private Context context;
    private Activity refActivity;

    public static QHelper getInstance() {
        return ourInstance;
    }



    private QHelper() {
    }

    public String printStackTrace()
    {
        String log = "";
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Skips the first three trace entries and stops before index 20, so it returns at most 17
        // lines; for example, a 10-entry trace yields entries 3 to 9.
        for(int i = 3; i < stackTrace.length && i < 20; i++){
            log += stackTrace[i].toString() + "\n";
        }

        return log;
    }




    public Context getMotherOfContext()
    {
        return this.context;
    }

    public Activity getActivity()
    {
        return this.refActivity;
    }

    public void setActivity(Activity activity)
    {
        this.refActivity = activity;
        // A null activity throws a NullPointerException here.
        this.context = activity.getApplicationContext();
    }

    public String getDefaultSharedPreferences(String key)
    {
        // Returns an empty string when the key is absent.
        return this.context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString(key, "");
    }

    public void setDefaultSharedPreferences(String key,String value)
    {

        SharedPreferences.Editor sharedPrefsEdit = this.context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        sharedPrefsEdit.putString(key, value);
        // commit writes synchronously, and its success result is ignored.
        sharedPrefsEdit.commit();

    }

    public boolean isTablet()
    {
        return false;
    }

}
