package com.calvotor.ptxpromo;

/**
 * One promoted app as read from the promo data
 */
public class PTXPromoAd
{
    public String Name;
    public PTXPromoTexture Icon;
    public PTXPromoTexture MainImage;
    public String StoreLink;

    /**
     * Stores the four values exactly as given; nothing is checked here, so any of them may be
     * null.
     */
    public PTXPromoAd(String name, PTXPromoTexture icon, PTXPromoTexture mainImage, String storeLink)
    {
        this.Name = name;
        this.Icon = icon;
        this.MainImage = mainImage;
        this.StoreLink = storeLink;
    }
}
