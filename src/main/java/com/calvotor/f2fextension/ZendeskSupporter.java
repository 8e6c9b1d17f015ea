/*
 * Static Zendesk entry points whose bodies do nothing; isZendeskVisible always returns false, so
 * callers see support as hidden.
 */
package com.calvotor.f2fextension;

import android.content.Context;

public class ZendeskSupporter {

    public static void initZendeskSDK(Context context) {
    }

    public static void showZendeskSuportUI() {
    }

    public static void closeZendeskSuportUI() {
    }

    public static boolean isZendeskVisible() {
        return false;
    }

}
