/*
 * Gson wrapper for tags. The list starts empty, so a missing key leaves it non-null.
 */
package com.mad.omplayer.Model.LastFM;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Toptags {
    @Expose
    public List<Tag> tag = new ArrayList<>();
}
