/*
 * Checks under Robolectric that the colour saved through UIHelper.setBasedBackgroundColor decides
 * the colour name and the arrow, folder, checkbox and progress-bar drawables UIHelper hands out. A
 * fresh app context starts with red, and each table row then saves a colour, reads it back and
 * checks its whole set through check.
 */
package com.mad.omplayer.Util;

import android.content.Context;

import com.mad.omplayer.Device;
import com.mad.omplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UIHelperTest {

    /** No saved colour (or an unknown one) gives red; each of the four colours has its own icons. */
    @Test
    public void colourPicksIcons() {
        Context c = Device.app();
        // With nothing saved yet the getter falls back to RED300, and the red icons follow from
        // that default.
        assertEquals(UIHelper.RED300, UIHelper.getBasedBackgroundColor(c));
        check(c, "RED300", R.drawable.arrow_red, R.drawable.folder_red, R.drawable.checkbox_red,
                R.drawable.progress_drawable_red);
        // Each row is colour, expected name, then up, folder, checkbox and progress ids; the black
        // row is none of the four, yet it must read back as black while naming RED300 and the red
        // icons.
        Object[][] table = {
                {UIHelper.BLUE300, "BLUE300", R.drawable.arrow_blue, R.drawable.folder_blue,
                        R.drawable.checkbox_blue, R.drawable.progress_drawable_blue},
                {UIHelper.LIGHT_GREEN400, "LIGHT_GREEN400", R.drawable.arrow_green, R.drawable.folder_green,
                        R.drawable.checkbox_green, R.drawable.progress_drawable_green},
                {UIHelper.INDIGO300, "INDIGO300", R.drawable.arrow_violet, R.drawable.folder_violet,
                        R.drawable.checkbox_violet, R.drawable.progress_drawable_violet},
                {0xFF000000, "RED300", R.drawable.arrow_red, R.drawable.folder_red,
                        R.drawable.checkbox_red, R.drawable.progress_drawable_red}};
        for (Object[] row : table) {
            // Rows share one context, so each save overwrites the one before it.
            UIHelper.setBasedBackgroundColor(c, (Integer) row[0]);
            assertEquals(row[0], UIHelper.getBasedBackgroundColor(c));
            check(c, (String) row[1], (Integer) row[2], (Integer) row[3], (Integer) row[4], (Integer) row[5]);
        }
    }

    private static void check(Context c, String name, int up, int folder, int checkBox, int progress) {
        assertEquals(name, UIHelper.getNameColor(c));
        // The name is the assertion message, so a failure tells which colour row broke.
        assertEquals(name, up, UIHelper.getIconUp(c));
        assertEquals(name, folder, UIHelper.getIconFolder(c));
        assertEquals(name, checkBox, UIHelper.getIconCheckBox(c));
        // getProgressBar gives a Drawable, so its resource id is read from Robolectric's shadow,
        // which records the id it was made from.
        assertEquals(name, progress, shadowOf(UIHelper.getProgressBar(c)).getCreatedFromResId());
    }
}
