/*
 * Gson root wrapper. Its response key holds the Response body.
 */
package com.mad.omplayer.Model.VkModel;

import com.google.gson.annotations.Expose;

public class VkResponse {
    @Expose
    public Response response;

}
