/*
 * Gson model of a track, holding its album and top tags.
 */
package com.mad.omplayer.Model.LastFM;

import com.google.gson.annotations.Expose;

public class Track {
    @Expose
    public Album album;
    @Expose
    public Toptags toptags;
}
