package com.dorrevik.to;

import org.json.JSONObject;

/**
 * A server reply. It is good when errorMsg is null and errorCode is zero or below; a reply
 * without a message leaves errorMsg null.
 */
public class ResTO {
    public int errorCode;
    public String errorMsg;

    public ResTO(JSONObject json) {
        // A missing errorCode reads as 0, which counts as good.
        errorCode = json.optInt("errorCode");
        // An empty message is not null, so it still marks the reply as an error.
        errorMsg = json.optString("errorMsg", null);
    }
}
