/*
 * Gson model of an album object, reached through LastFM.album or Track.album.
 */
package com.mad.omplayer.Model.LastFM;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Album {

    @Expose
    public String name;
    @Expose
    public String artist;
    /**
     * Starts as an empty list, so it stays non-null when the JSON has no image key.
     */
    @Expose
    public List<Image> image = new ArrayList<>();
    @Expose
    public String mbid;
    @Expose
    public String url;
    @Expose
    public String releasedate;
    @Expose
    public String listeners;
    @Expose
    public String playcount;
    @Expose
    public String id;
    @Expose
    public String tracks;
    @Expose
    public String toptags;
}
