package com.calvotor.ptxpromo;

import android.content.Context;
import android.graphics.Point;

/**
 * Settings read by PTXPromo and PTXPromoDataParser; the caller fills them before Initialize.
 */
public class PTXConfiguration {
    // context used for system services and to open store links
    public Context Context = null;
    // key of the localised press-to-play string
    public String LanguageId = null;
    // top-level property that routes app versions to a metaRoot
    public String RouterPropertyName = null;
    // version of the encompassing app, matched against the router keys
    public Version AppVersion = null;

    public boolean DevelopmentMode = false;
    // when false, DebugLog prints nothing
    public boolean DebugOutput = false;
    // when true, a sync only succeeds if the data has SystemEnabled set
    public boolean CheckSystem = false;

    // Gravity flags for the grid button; 0 places it at locationButton instead
    public int gravityButton = 0;
    // grid button size in dp
    public Point GridButtonSize = null;
    /**
     * ServerSync reads this when a sync starts. A null or empty value makes the sync report false.
     */
    public String gridServerURL = null;
    // grid button position in pixels, used when gravityButton is 0
    public Point locationButton = null;
}
