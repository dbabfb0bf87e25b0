/*
 * Checks under Robolectric how Tags turns free-text genre tags into the app's genre names, and how
 * it reads the title, artist and genre back from a song that Device.Media writes.
 */
package com.mad.omplayer.Util;

import com.mad.omplayer.Device;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    /** The first genre in the list that the tag names wins, any case; none gives "". */
    @Test
    public void genreMatching() {
        // "classic rock" names both Classic and Rock and gives Classic, so Classic must stand
        // ahead of Rock in the list.
        assertEquals("Classic", Tags.Genre.getGenre("classic rock"));
        assertEquals("Rock", Tags.Genre.getGenre("Pop Rock"));
        // Upper case and the slash around RAP still give Rap, so the name is found inside the tag,
        // not matched whole.
        assertEquals("Rap", Tags.Genre.getGenre("HIP-HOP/RAP"));
        assertEquals("DubStep", Tags.Genre.getGenre("dubstep"));
        // A tag naming no listed genre gives the empty string, not null.
        assertEquals("", Tags.Genre.getGenre("Other"));
        assertEquals("", Tags.Genre.getGenre("Speech"));
    }

    /** A tagged file gives its tags; a non-audio or missing file gives null. */
    @Test
    public void tagInfo() throws Exception {
        File song = new Device.Media().song("Music", "a", "Late Train", "Blue Cellar Trio", "Jazz", true);
        Tag tag = Tags.getTagInfo(song.getAbsolutePath());
        assertEquals("Late Train", tag.getFirst(FieldKey.TITLE));
        assertEquals("Blue Cellar Trio", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Jazz", tag.getFirst(FieldKey.GENRE));
        // An .mp3 name over plain text checks that the content, not the extension, decides:
        // getTagInfo answers null instead of throwing.
        File text = new File(song.getParentFile(), "notes.mp3");
        Files.write(text.toPath(), "not audio".getBytes());
        assertNull(Tags.getTagInfo(text.getAbsolutePath()));
        assertNull(Tags.getTagInfo(new File(song.getParentFile(), "gone.wav").getAbsolutePath()));
    }
}
