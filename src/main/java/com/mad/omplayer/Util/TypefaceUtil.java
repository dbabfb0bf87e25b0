/*
 * Loads font files by name from the fonts/ folder in assets and sets them on text views, either on
 * a single view or on an array of views.
 */
package com.mad.omplayer.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TypefaceUtil {

    public static final String ROBOTO_LIGHT = "Roboto-Light.ttf",
            BARIOL_BOLD = "Bariol_Bold.ttf",
            BARIOL_LIGHT = "Bariol_Light.ttf",
            BARIOL_REGULAR = "Bariol_Regular.ttf",
            FKDN ="Fkdn.ttf";

    public static void setViewTypeFace(Context context, View[] views, String fontName) {
        for (View view : views) {
            // EditText and Button both extend TextView, so both are handled by this branch; views
            // of any other type are skipped.
            if (view instanceof TextView) {
                TypefaceUtil.setTypeFace(context, (TextView) view, fontName);
            } else if (view instanceof TextView) {
                TypefaceUtil.setTypeFace(context, (EditText) view, fontName);
            }
        }
    }

    public static void setTypeFace(Context context, TextView view, String fontName) {
        // Creates a new Typeface from assets on every call; FKDN, for example, loads
        // fonts/Fkdn.ttf.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        view.setTypeface(font);
    }

    /**
     * Does the same as the TextView overload; Java chooses the overload by the argument's declared
     * type.
     */
    public static void setTypeFace(Context context, Button view, String fontName) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        view.setTypeface(font);
    }

    public static void setTypeFace(Context context, EditText view, String fontName) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        view.setTypeface(font);
    }
}
