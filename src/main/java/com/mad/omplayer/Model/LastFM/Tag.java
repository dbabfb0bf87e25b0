/*
 * Gson model of one tag, listed in Toptags.tag.
 */
package com.mad.omplayer.Model.LastFM;

import com.google.gson.annotations.Expose;

public class Tag {
    @Expose
    public String name;
    @Expose
    public String url;
}
