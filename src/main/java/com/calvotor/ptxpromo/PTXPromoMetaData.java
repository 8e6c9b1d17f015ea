package com.calvotor.ptxpromo;

import java.util.ArrayList;

/**
 * Contains all ads
 */
public class PTXPromoMetaData {
    // system enabled flag
    public boolean IsSystemEnabled = false;

    // icon config settings
    public PTXPromoIconConfig LaunchButtonMeta = new PTXPromoIconConfig();

    /**
     * Null until ParseMetadata fills it; after a successful parse it is never null but may be
     * empty.
     */
    public ArrayList<PTXPromoAd> allAds = null;

    // the string to show the user in the press-to-play screen
    // this string is localised according to the configured language
    public String PressToPlayString = null;
}
