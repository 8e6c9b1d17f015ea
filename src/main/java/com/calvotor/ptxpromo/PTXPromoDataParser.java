/*
 * Turns a promo JSON document into a PTXPromoMetaData by going through a version router.
 * ParseMetadata parses the text with Gson into nested maps, asks ParseVersionRouter which router
 * key suits PTXPromo.Config.AppVersion, follows that key's value to a metadata object, and
 * resolves each name in its Ads list to a top-level ad object built by ParseAdData. Each ad needs
 * an icon from ParseTexture and a main image from ParseMainImage, which reads the default display
 * size through PTXPromo.Config.Context, so Config must be set before parsing. The GetPropertyAs
 * helpers convert Gson's loosely typed values, where JSON numbers arrive as Double.
 */
package com.calvotor.ptxpromo;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.Display;
import android.view.WindowManager;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parse promoData resource into a promoMetadata, parse simple data types.
 * Much of this data is very loosely typed
 */
public class PTXPromoDataParser {

    /**
     * Returns the value stored under key, or null when the key is absent or mapped to JSON null;
     * every typed getter below goes through it.
     */
    static Object FindProperty(Map<String, Object> dict, String key) {
        Object val = dict.get(key);
        return val != null ? val : dict.get(key);
    }

    static boolean GetPropertyAsBool(Map<String, Object> dict, String key, boolean defaultValue) {
        Object val = FindProperty(dict, key);
        // The value's text is read as a float and any nonzero number counts as true, so 1.0 gives
        // true and 0 gives false; text that is not a number, such as a JSON boolean, makes
        // parseFloat throw NumberFormatException.
        return val == null ? defaultValue : (Float.parseFloat(val.toString()) != 0);
    }

    static int GetPropertyAsInt(Map<String, Object> dict, String key, int defaultValue) {
        Object val = FindProperty(dict, key);
        // Expects the Double that Gson produces for JSON numbers and rounds half up, so 640.4
        // gives 640 and 2.5 gives 3; a string value fails the cast with ClassCastException.
        return val == null ? defaultValue : (int)Math.round((Double)val);
    }

    static String GetPropertyAsString(Map<String, Object> dict, String key) {
        Object val = FindProperty(dict, key);
        return val == null ? null : val.toString();
    }

    static List<Object> GetPropertyAsObjList(Map<String, Object> dict, String key) {
        Object val = FindProperty(dict, key);
        // A value of another JSON type, such as a string, fails this cast with ClassCastException
        // instead of returning null.
        return val == null ? null : (List<Object>) val;
    }

    static Map<String, Object> GetPropertyAsDic(Map<String, Object> dict, String key) {
        Object val = FindProperty(dict, key);
        return val == null ? null : (Map<String, Object>) val;
    }

    @SuppressWarnings("unchecked")
    public static PTXPromoMetaData ParseMetadata(String jsonString) {

        Gson gson = new Gson();
        Map<String, Object> jsonRoot = null;
        try{
            // Gson yields null for null or empty input, and the catch leaves jsonRoot null on a
            // syntax error, so both cases end at the null check below.
            jsonRoot = gson.fromJson(jsonString, Map.class);
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
        if (jsonRoot == null) {
            PTXPromo.DebugLog("PTXPromoDataParser : Invalid JSON");
            return null;
        }

        final Map<String, Object> router = GetPropertyAsDic(jsonRoot, PTXPromo.Config.RouterPropertyName);
        if (router == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing " + PTXPromo.Config.RouterPropertyName);
            return null;
        }

        String metaRootName = ParseVersionRouter(router);
        if (Strings.isNullOrEmpty(metaRootName))
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing metaRoot specified from " + PTXPromo.Config.RouterPropertyName);
            return null;
        }

        // The router maps versions to names; the chosen key's value names the top-level property
        // that holds this version's metadata.
        Map<String, Object> metaRoot = GetPropertyAsDic(jsonRoot, router.get(metaRootName).toString());
        if (metaRoot == null) {
            PTXPromo.DebugLog("PTXPromoDataParser : missing metaRoot: " + metaRootName);
            return null;
        }

        PTXPromoMetaData promoData = new PTXPromoMetaData();
        promoData.IsSystemEnabled = GetPropertyAsBool(metaRoot, "SystemEnabled", false);
        promoData.LaunchButtonMeta.FirstAd = GetPropertyAsString(metaRoot, "FirstAd");

        // special property for using with press to play screen, get localised string here
        promoData.PressToPlayString = FindPressToPlayString(jsonRoot, PTXPromo.Config.LanguageId);

        List<Object> ads = GetPropertyAsObjList(metaRoot, "Ads");
        if (ads == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing Ads array in metaRoot " + metaRootName);
            return null;
        }

        ArrayList<PTXPromoAd> allAds = new ArrayList<PTXPromoAd>();
        // Ads holds names only; each name is looked up at the top level of the document, and a
        // missing or invalid ad is skipped rather than failing the whole parse.
        for (Object adNameObj : ads)
        {
            String adName = adNameObj.toString();
            Map<String, Object> adData = GetPropertyAsDic(jsonRoot, adName);
            if (adData == null)
            {
                PTXPromo.DebugLog("PTXPromoDataParser : missing ad " + adName + " in metaRoot " + metaRootName);
                continue;
            }

            PTXPromoAd ad = ParseAdData(adName, adData);
            if (ad != null)
            {
                allAds.add(ad);
            }
        }

        // allAds may be empty when every listed ad was skipped; the metadata is still returned.
        promoData.allAds = allAds;

        return promoData;
    }

    // Decide on which version of metadata configuration to use based on
    // the version of the encompassing app
    static String ParseVersionRouter(Map<String, Object> router) {
        // find the version closest to, but not greater than, PTXPromo.Config.AppVersion
        String matchedKey = null;
        // Returns the key equal to AppVersion if one exists, otherwise the greatest key below it
        // as ordered by Version.compareTo; with keys 1.0, 1.2 and 2.0 and app version 1.5 it
        // returns 1.2. If every key is above the app version, or the router is empty, it returns
        // null and ParseMetadata gives up.
        Version matchedVersion = null;

        // Iterate keys in map
        for (String k : router.keySet())
        {
            Version currKey = new Version(k);
            int compare = currKey.compareTo(PTXPromo.Config.AppVersion);

            if (compare == 0)
            {
                // match
                matchedKey = k;
                // An exact match ends the search since no other key can be closer.
                break;
            }
            // candidate?
            if (compare < 0 &&
                    (matchedVersion == null || currKey.compareTo(matchedVersion) > 0))
            {
                matchedKey = k;
                matchedVersion = currKey;
            }
        }

        PTXPromo.DebugLog("PTXPromoDataParser.ParseVersionRouter decided on: " +
                matchedKey + " which equates to : " + router.get(matchedKey));

        return matchedKey;
    }

    // Parse ad json data into an ad object
    static PTXPromoAd ParseAdData(String adName, Map<String, Object> adData) {

        // require enabled field, must be set to true for ad to be parsed
        if (!GetPropertyAsBool(adData, "enabled", false))
        {
            PTXPromo.DebugLog("PTXPromoDataParser : ad not enabled: " + adName);
            return null;
        }

        // req'd
        String storeLink = GetPropertyAsString(adData,"storelink");
        if (Strings.isNullOrEmpty(storeLink))
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing storelink property in ad " + adName);
            return null;
        }

        // req'd
        Map<String, Object> iconData = GetPropertyAsDic(adData, "iconimage");
        if (iconData == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing iconimage in ad " + adName);
            return null;
        }
        PTXPromoTexture icon = ParseTexture(iconData);
        if (icon == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : no iconimage found in ad " + adName);
            return null;
        }

        // req'd
        List<Object> mainImages = GetPropertyAsObjList(adData, "mainimages");
        if (mainImages == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing mainimages in ad " + adName);
            return null;
        }
        if (mainImages.size() == 0)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : no mainimages found in ad " + adName);
            return null;
        }

        // Every other required field is checked first, so the display is only queried for enabled
        // ads with a store link and a usable icon.
        PTXPromoTexture mainImage = ParseMainImage(mainImages);
        if (mainImage == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : no mainimages found in ad " + adName);
            return null;
        }

        // parse ad : success!
        return new PTXPromoAd(adName, icon, mainImage, storeLink);
    }

    // Parse texture data into corresponding object
    static PTXPromoTexture ParseTexture(Map<String, Object> textureData) {
        // req'd
        int width  = GetPropertyAsInt(textureData, "width", 0);
        int height = GetPropertyAsInt(textureData, "height", 0);
        // Both dimensions default to 0, so a missing dimension, or one that rounds to 0, rejects
        // the texture.
        if (width == 0 || height == 0 )
        {
            PTXPromo.DebugLog("PTXPromoDataParser : ad is missing width and height information");
            return null;
        }

        // req'd
        String url = GetPropertyAsString(textureData, "url");
        if (Strings.isNullOrEmpty(url))
        {
            PTXPromo.DebugLog("PTXPromoDataParser : ad is missing url");
            return null;
        }

        return new PTXPromoTexture(url, new PointF(width, height));
    }

    // Given a set of mainimage candidates that vary according to screen resolution,
    // choose on that is most appropriate for the current device
    static PTXPromoTexture ParseMainImage(List<Object> mainImages) {
        // get current device resolution
        WindowManager wm = (WindowManager) PTXPromo.Config.Context.getSystemService(Context.WINDOW_SERVICE);
        // getSize fills size with the display's width in x and height in y, so the aspect below is
        // height over width.
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float screenX = size.x;
        float screenY = size.y;

        // aspect ratio, rounded to the nearest 1/100th
        float targetAspect = (float)Math.round((screenY/screenX)*100) / 100.0f;

        // These start at zero but only take part once result is set, because the first texture
        // that parses is always taken.
        float closestAspect = 0.0f;
        float closestSize = 0.0f;
        PTXPromoTexture result = null;

        for (Object img : mainImages)
        {
            // Entries that fail ParseTexture are skipped; if none parse, the method returns null
            // and the ad is rejected.
            PTXPromoTexture texture = ParseTexture((Map<String, Object>) img);
            if (texture == null)
            {
                continue;
            }

            float texX = texture.Resolution.x;
            float texY = texture.Resolution.y;

            // round texture aspect to closest 1/100th
            float texAspect = (float)Math.round((texY/texX)*100) / 100.0f;

            // always prefer exact match
            boolean exactMatch = (texAspect == targetAspect &&
                    texX == screenX && texY == screenY);
            // An exact match returns at once, so later candidates are never examined.
            if (exactMatch)
            {
                return texture;
            }

            // then prefer closest aspect to screen aspect
            boolean closerAspect = ((Math.abs(targetAspect - texAspect) <
                    Math.abs(targetAspect - closestAspect)));

            // then prefer closest size to screen size
            boolean closerSize = (Math.abs(screenY-texY) < Math.abs(screenY-closestSize));

            // Example: a 1080x1920 screen gives target 1.78. A first 750x1334 image (1.78) is
            // taken; a 1536x2048 image (1.33) is farther in aspect and ignored; a 1242x2208 image
            // (1.78) has the same aspect and a height 288 from 1920 against 586, so it replaces
            // the first. Size is compared by height only, and ties keep the earlier image.
            if (result == null ||
                    (closerAspect
                            || (texAspect == closestAspect && closerSize)))
            {
                result = texture;
                closestAspect = texAspect;
                closestSize = texY;
            }
        }

        return result;
    }

    // look up press to play string for given language code, falls back on system defined
    // 'default' key if the specified language is not contained in data
    static String FindPressToPlayString(Map<String, Object> jsonRoot, String languageCode) {

        // Read from the document root rather than the version's metadata, so every router version
        // shares the same strings.
        Map<String, Object> strings = GetPropertyAsDic(jsonRoot, "PressToPlayString");
        if (strings == null)
        {
            PTXPromo.DebugLog("PTXPromoDataParser : missing PressToPlayString localised strings");
            return null;
        }

        // look for the string for this language code
        String result = GetPropertyAsString(strings, languageCode);
        // An empty string for the language is treated like a missing one and falls back to the
        // default key; the result is null when that is absent too.
        if (Strings.isNullOrEmpty(result))
        {
            // no such string : fallback on default
            result = GetPropertyAsString(strings, "default");
        }

        return result;
    }
}
