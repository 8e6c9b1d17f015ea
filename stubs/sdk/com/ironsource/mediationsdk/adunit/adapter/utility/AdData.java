/* Stand-in for the IronSource mediation SDK (not rebuilt): the network configuration a custom adapter
 * receives (the fields set for the network, such as "App key"). */
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AdData {
    private final Map<String, Object> mConfiguration;

    public AdData(Map<String, Object> configuration) {
        mConfiguration = configuration != null
                ? Collections.unmodifiableMap(new HashMap<>(configuration))
                : Collections.<String, Object>emptyMap();
    }

    public String getString(String key) {
        Object value = mConfiguration.get(key);
        return value != null ? value.toString() : null;
    }
}
