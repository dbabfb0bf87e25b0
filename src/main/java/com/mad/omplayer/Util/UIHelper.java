/*
 * Keeps one theme colour in the app's shared preferences and turns it into matching drawables and
 * a colour name. The setter writes the colour, and every colour getter reads the same key,
 * defaulting to RED300. Any stored value other than the four constants falls back to the red
 * variant. Each method first casts the context's application to OMPlayerApp and keeps it in a
 * static field.
 */
package com.mad.omplayer.Util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mad.omplayer.OMPlayerApp;
import com.mad.omplayer.R;

public class UIHelper {

	/**
	 * Overwritten on every call from whatever context is passed, so it always holds the latest
	 * application object; the cast throws ClassCastException if the application is not an
	 * OMPlayerApp.
	 */
	private static OMPlayerApp mApp;
	/**
	 * Key shared by the setter and all colour getters, so renaming it makes every getter fall back
	 * to RED300.
	 */
	private static final String BASE_COLOR_BACKGROUND = "base_color_background";
	/**
	 * These four ARGB values are the only ones the switches recognise; they must stay compile-time
	 * constants to be usable as case labels.
	 */
	public static final int RED300 = 0xFFE57373;
	public static final int BLUE300 = 0xFF64B5F6;
	public static final int LIGHT_GREEN400 = 0xFF9CCC65;
	public static final int INDIGO300 = 0xFF7986CB;

	public static int getBasedBackgroundColor(Context context) {
		mApp = (OMPlayerApp) context.getApplicationContext();

		return mApp.getSharedPreferences().getInt(BASE_COLOR_BACKGROUND,
				RED300);
	}

	public static void setBasedBackgroundColor(Context context, int color) {
		mApp = (OMPlayerApp) context.getApplicationContext();
		// commit writes synchronously on the calling thread before returning.
		mApp.getSharedPreferences().edit()
				.putInt(BASE_COLOR_BACKGROUND, color).commit();
	}

	public static int getIconUp(Context context) {
		mApp = (OMPlayerApp) context.getApplicationContext();
		int iconId;
		int color = mApp.getSharedPreferences().getInt(BASE_COLOR_BACKGROUND,
				RED300);

		// For example, a stored 0xFF64B5F6 matches BLUE300 and gives arrow_blue, while an unlisted
		// value such as 0xFF000000 takes the default red arrow.
		switch (color) {
		case RED300:
			iconId = R.drawable.arrow_red;
			break;
		case BLUE300:
			iconId = R.drawable.arrow_blue;
			break;
		case LIGHT_GREEN400:
			iconId = R.drawable.arrow_green;
			break;
		case INDIGO300:
			iconId = R.drawable.arrow_violet;
			break;
		default:
			iconId = R.drawable.arrow_red;
			break;

		}
		return iconId;
	}

	public static int getIconFolder(Context context) {
		mApp = (OMPlayerApp) context.getApplicationContext();
		int iconId;
		int color = mApp.getSharedPreferences().getInt(BASE_COLOR_BACKGROUND,
				RED300);

		switch (color) {
		case RED300:
			iconId = R.drawable.folder_red;
			break;
		case BLUE300:
			iconId = R.drawable.folder_blue;
			break;
		case LIGHT_GREEN400:
			iconId = R.drawable.folder_green;
			break;
		case INDIGO300:
			iconId = R.drawable.folder_violet;
			break;
		default:
			iconId = R.drawable.folder_red;
			break;

		}
		return iconId;
	}

	public static int getIconCheckBox(Context context) {
		mApp = (OMPlayerApp) context.getApplicationContext();
		int iconId;
		int color = mApp.getSharedPreferences().getInt(BASE_COLOR_BACKGROUND,
				RED300);

		switch (color) {
		case RED300:
			iconId = R.drawable.checkbox_red;
			break;
		case BLUE300:
			iconId = R.drawable.checkbox_blue;
			break;
		case LIGHT_GREEN400:
			iconId = R.drawable.checkbox_green;
			break;
		case INDIGO300:
			iconId = R.drawable.checkbox_violet;
			break;
		default:
			iconId = R.drawable.checkbox_red;
			break;

		}
		return iconId;
	}

	public static Drawable getProgressBar(Context context) {
		mApp = (OMPlayerApp) context.getApplicationContext();
		Drawable draws;
		int color = mApp.getSharedPreferences().getInt(BASE_COLOR_BACKGROUND,
				RED300);

		// Same colour mapping as the icon getters, but it loads and returns the Drawable itself
		// rather than a resource id.
		switch (color) {
		case RED300:
			draws = context.getResources().getDrawable(
					R.drawable.progress_drawable_red);
			break;
		case BLUE300:
			draws = context.getResources().getDrawable(
					R.drawable.progress_drawable_blue);
			break;
		case LIGHT_GREEN400:
			draws = context.getResources().getDrawable(
					R.drawable.progress_drawable_green);
			break;
		case INDIGO300:
			draws = context.getResources().getDrawable(
					R.drawable.progress_drawable_violet);
			break;
		default:
			draws = context.getResources().getDrawable(
					R.drawable.progress_drawable_red);
			break;

		}
		return draws;
	}

	/**
	 * Ignores the theme colour and resolves a drawable by name in the app's package; a null name
	 * throws at equals, and an empty name returns 0 without a lookup.
	 */
	public static int getIcon(Context context, String Icon) {
		mApp = (OMPlayerApp) context.getApplicationContext();
		int iconId = 0;
	
	if(!Icon.equals("")){
		
		// Strips the settings suffix from three names, for example "pin_settings" becomes "pin";
		// getIdentifier returns 0 when no drawable has the name.
		if(Icon.equals("cloud_settings")||Icon.equals("pin_settings")||Icon.equals("equalizer_settings"))
		{
		if(Icon.equals("cloud_settings"))
			Icon="cloud";
		else if(Icon.equals("pin_settings"))
			Icon="pin";
		else if(Icon.equals("equalizer_settings"))
			Icon="equalizer";
		iconId =context.getResources().getIdentifier(Icon, "drawable",context.getPackageName());
			return iconId;
		}
		else
		return context.getResources().getIdentifier(Icon, "drawable",context.getPackageName());
	}
		
		return iconId;
	
	}
	
	/**
	 * Returns the matching constant's name as text, giving "RED300" for the default and for any
	 * unknown value.
	 */
	public static String getNameColor(Context context) {
		mApp = (OMPlayerApp) context.getApplicationContext();
		String iconName="";
		int color = mApp.getSharedPreferences().getInt(BASE_COLOR_BACKGROUND,
				RED300);

		switch (color) {
		case RED300:
			iconName="RED300";
			break;
		case BLUE300:
			iconName="BLUE300";
			break;
		case LIGHT_GREEN400:
			iconName="LIGHT_GREEN400";
			break;
		case INDIGO300:
			iconName="INDIGO300";
			break;
		default:
			iconName="RED300";
			break;

		}
		return iconName;
	}

}
