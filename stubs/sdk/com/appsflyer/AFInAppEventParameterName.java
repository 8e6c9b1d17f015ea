/* Stand-in for the AppsFlyer SDK (not rebuilt): the in-app event parameter names the code uses. */
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
}
