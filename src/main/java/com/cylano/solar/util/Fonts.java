package com.cylano.solar.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Each typeface is created from assets on first request and then reused for the life of the
 * process.
 */
public class Fonts {

    private static Fonts instance;
    private Context context;

    private Typeface VerlagBold;
    private Typeface VerlagBook;
    private Typeface VerlagLight;
    private Typeface getFuturistFixed;
    private Typeface getRealFuturistFixed;
    private Typeface GILL;
    private Typeface gillLight;

    /**
     * The first Context passed is kept for all later asset loads. Later arguments are ignored.
     */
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
        if (VerlagBold == null) {
            VerlagBold = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Verlag-Bold.ttf");
        }
        return VerlagBold;
    }

    public Typeface getVerlagBook() {
        if (VerlagBook == null) {
            VerlagBook = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Verlag-Book.ttf");
        }
        return VerlagBook;
    }

    /**
     * Loads BobbyExtend.ttf. The FuturistFixedWidthRegular file is returned by
     * getRealFuturistFixed.
     */
    public Typeface getFuturistFixed() {
        if (getFuturistFixed == null) {
            getFuturistFixed = Typeface.createFromAsset(context.getAssets(),
                    "fonts/BobbyExtend.ttf");
        }
        return getFuturistFixed;
    }

    public Typeface getRealFuturistFixed() {
        if (getRealFuturistFixed == null) {
            getRealFuturistFixed = Typeface.createFromAsset(context.getAssets(),
                    "fonts/FuturistFixedWidthRegular.ttf");
        }
        return getRealFuturistFixed;
    }

    public Typeface getVerlagLight() {
        if (VerlagLight == null) {
            VerlagLight = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Verlag-Light.ttf");
        }
        return VerlagLight;
    }

    public Typeface getGill() {
        if (GILL == null) {
            // The asset names contain spaces and must match the files under assets/fonts exactly.
            GILL = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Gill Sans.ttf");
        }
        return GILL;
    }

    public Typeface getGillLight() {
        if (gillLight == null) {
            gillLight = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Gill Sans Light.ttf");
        }
        return gillLight;
    }
}
