/*
 * Mutable holder for one song's metadata. ArtImageFragment reads songAlbumArt from it, and
 * songAlbumId is boxed, so it may be null.
 */
package com.mad.omplayer.Model;

public class Song {
    public String songTitle;
    public String songArtist;
    public Long songAlbumId;
    public String songDuration;
    public String songFilePath;
    public String songGenre;
    public String songAlbumArt;
    public String songId;
    public int owner_id;
    public boolean isVkAdd;
}
