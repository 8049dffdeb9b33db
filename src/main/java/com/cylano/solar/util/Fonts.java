/*
 * Loads typefaces from font files in the app's assets on first request and caches each one, so
 * later calls return the same Typeface object. One shared instance keeps the context from the
 * first getInstance call and uses its asset manager for every load.
 */
package com.cylano.solar.util;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {

    private static Fonts instance;
    /**
     * Kept from the first getInstance call; contexts passed later are ignored.
     */
    private Context context;

    /**
     * Each typeface field stays null until its getter first runs.
     */
    private Typeface verlagBold;
    private Typeface verlagBook;
    private Typeface verlagLight;
    private Typeface futuristFixed;
    private Typeface realFuturistFixed;
    private Typeface gill;
    private Typeface gillLight;

    public static Fonts getInstance(Context context) {
        if (instance == null) {
            instance = new Fonts(context);
        }
        return instance;
    }

    private Fonts(Context c) {
        this.context = c;
    }

    public Typeface getVerlagBold() {
        // Because of the null check, each asset file is read at most once; every other getter
        // follows the same pattern with its own file.
        if (verlagBold == null) {
            verlagBold = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Verlag-Bold.ttf");
        }
        return verlagBold;
    }

    public Typeface getVerlagBook() {
        if (verlagBook == null) {
            verlagBook = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Verlag-Book.ttf");
        }
        return verlagBook;
    }

    public Typeface getFuturistFixed() {
        if (futuristFixed == null) {
            futuristFixed = Typeface.createFromAsset(context.getAssets(),
                    "fonts/BobbyExtend.ttf");
        }
        return futuristFixed;
    }

    /**
     * Loads a different asset file from getFuturistFixed, so the two return distinct typefaces.
     */
    public Typeface getRealFuturistFixed() {
        if (realFuturistFixed == null) {
            realFuturistFixed = Typeface.createFromAsset(context.getAssets(),
                    "fonts/FuturistFixedWidthRegular.ttf");
        }
        return realFuturistFixed;
    }

    public Typeface getVerlagLight() {
        if (verlagLight == null) {
            verlagLight = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Verlag-Light.ttf");
        }
        return verlagLight;
    }

    public Typeface getGill() {
        if (gill == null) {
            gill = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Gill Sans.ttf");
        }
        return gill;
    }

    public Typeface getGillLight() {
        if (gillLight == null) {
            gillLight = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Gill Sans Light.ttf");
        }
        return gillLight;
    }
}
