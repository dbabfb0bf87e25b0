/*
 * Checks Util's seek-bar percentages, time text and album-art Uri under Robolectric.
 */
package com.mad.omplayer.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** Seek bar and time maths (unknown length, long songs), album art address. */
    @Test
    public void progressTimeAndArtAddress() {
        // 30000 of 120000 ms is 25%; a zero length gives 0, not a division by zero.
        assertEquals(25, Util.getProgressPercentage(30000, 120000));
        assertEquals(0, Util.getProgressPercentage(5000, 0));
        assertEquals(30000, Util.progressToTimer(25, 120000));
        // 50 × 50000000 passes int's maximum, so this case checks the result stays 25000000.
        assertEquals(25000000, Util.progressToTimer(50, 50000000));
        assertEquals("3:05", Util.secToTime(185));
        assertEquals("0:59", Util.secToTime(59));
        assertEquals("content://media/external/audio/albumart/7", Util.getImageArtUri(7).toString());
    }
}
