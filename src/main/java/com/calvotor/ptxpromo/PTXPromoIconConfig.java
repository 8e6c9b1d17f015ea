package com.calvotor.ptxpromo;

/**
 * Config settings for rendering the launch button
 */
public class PTXPromoIconConfig {
    // unique name of ad to present as icon for promo within app
    // default = empty to signify no icon
    public String FirstAd = "";
}
