/*
 * Keeps the last seen network type in static fields. checkThreadNetworkConnection reads the active
 * network from ConnectivityManager and stores 0, 1 or 2, while checkNetwork and
 * haveNetworkConnection only return that stored value. getInstance records the activity used to
 * reach the system service, and ActivateTimer repeats the check on a countdown.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;

public class Android_NetworkStatus {
	public static final int INTERNET_NOT_AVAILABLE 	=   0;
	public static final int INTERNET_WWAN 			=   1;
	public static final int INTERNET_WIFI 			=   2;

	private static Android_NetworkStatus instance 	= new Android_NetworkStatus();

	private static int networkStatus = 0;
	private static Activity activity = null;
	private static CountDownTimer timer = null;

	public static Android_NetworkStatus getInstance(Activity currentActivity)
	{
		// Each call replaces the shared activity, so the latest caller's activity is used.
		activity = currentActivity;
		return instance;
	}



	public void checkThreadNetworkConnection() {
		
		if (activity == null)
			return;

		ConnectivityManager cm =
				(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// No active network, or no ConnectivityManager, counts as no internet.
		NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
		
		if (networkInfo != null) {			
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				networkStatus = INTERNET_WIFI; //associate with wifi network
			} else {
				networkStatus = INTERNET_WWAN; // associate with mobile network
			}
		}
		else {
			networkStatus = INTERNET_NOT_AVAILABLE;
		}
	}

	public static int checkNetwork()
	{
		return networkStatus;
	}

	public static boolean haveNetworkConnection()
	{
		return networkStatus != INTERNET_NOT_AVAILABLE;
	}

	public static void ActivateTimer()
    {
        if(activity == null)
        {
            activity = Android_Utils.getActivity();
        }

        if(timer == null)
        {
            // Made once and restarted on each call; cancel then start gives a fresh ten-second
            // window with ticks about three seconds apart, after which the checks stop.
            timer = new CountDownTimer(10000, 3000) {
                public void onTick(long millisUntilFinished) {
                    Android_NetworkStatus status = Android_NetworkStatus.getInstance(activity);
                    if(status != null)
                    {
                        status.checkThreadNetworkConnection();
                    }
                }

                public void onFinish() {
                }
            };
        }

        timer.cancel();
        timer.start();
    }
}
