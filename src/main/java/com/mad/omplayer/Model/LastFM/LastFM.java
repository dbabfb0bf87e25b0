/*
 * Gson root model. Each field stays null when its key is absent.
 */
package com.mad.omplayer.Model.LastFM;

import com.google.gson.annotations.Expose;

public class LastFM {

    @Expose
    public Track track;
    @Expose
    public Album album;
}
