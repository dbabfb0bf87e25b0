/*
 * Plain song record. The fixed serialVersionUID keeps serialized instances readable after
 * compatible class changes.
 */
package com.mad.omplayer.Model.VkModel;

import java.io.Serializable;

public class SongVK implements Serializable{

    private static final long serialVersionUID = -7060210244600464481L;
    public String artist;
    public String title;
    public int duration;
    public String url;
    public int genre_id;
}
