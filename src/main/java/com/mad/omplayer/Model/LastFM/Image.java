/*
 * Gson model of one image. The JSON key #text maps to the field Text.
 */
package com.mad.omplayer.Model.LastFM;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Image {
    @SerializedName("#text")
    @Expose
    public String Text;
    @Expose
    public String size;
}
