/* Stand-in for the IronSource mediation SDK (not rebuilt): checks and formats the metadata values that
 * IronSource.setMetaData passes on to the network adapters. */
package com.ironsource.mediationsdk.metadata;

import android.text.TextUtils;

public class MetaDataUtils {
    private static final String CCPA_KEY = "do_not_sell";

    /** The US-privacy (CCPA) flag: key "do_not_sell" with a boolean value. */
    public static boolean isValidCCPAMetaData(String key, String value) {
        return CCPA_KEY.equalsIgnoreCase(key)
                && !TextUtils.isEmpty(formatValueForType(value, MetaData.MetaDataValueTypes.META_DATA_VALUE_BOOLEAN));
    }

    public static boolean getMetaDataBooleanValue(String value) {
        return "true".equalsIgnoreCase(value);
    }

    /** The value in the type's form, or "" when it is not of that type. */
    public static String formatValueForType(String value, MetaData.MetaDataValueTypes type) {
        if (value == null) return "";
        switch (type) {
            case META_DATA_VALUE_BOOLEAN:
                String v = value.trim();
                if ("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) {
                    return v.toLowerCase(java.util.Locale.ROOT);
                }
                return "";
            default:
                return "";
        }
    }
}
