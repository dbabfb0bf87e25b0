/*
 * Gson model holding a count and a list of SongVK items that starts empty.
 */
package com.mad.omplayer.Model.VkModel;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Response {
    @Expose
    public Integer count;
    @Expose
    public List<SongVK> items = new ArrayList<SongVK>();

}
