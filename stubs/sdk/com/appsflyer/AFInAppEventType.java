/* Stand-in for the AppsFlyer SDK (not rebuilt): the in-app event names the code uses. */
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
