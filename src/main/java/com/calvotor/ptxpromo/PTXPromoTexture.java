/*
 * Holds a remote image's URL and pixel size, deriving a local file name from the URL's hash code
 * in hexadecimal.
 */
package com.calvotor.ptxpromo;

import android.graphics.PointF;

/**
 * Encapsulates the properties of a remote texture
 */
public class PTXPromoTexture
{
    public String URL;
    public PointF Resolution;
    public String LocalFileName;

    public PTXPromoTexture(String url, PointF resolution)
    {
        this.URL = url;
        this.Resolution = resolution;
        this.LocalFileName = String.format("%h", url);
    }
}
