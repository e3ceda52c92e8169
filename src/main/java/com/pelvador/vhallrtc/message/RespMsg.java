package com.pelvador.vhallrtc.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signalling server reply: [code, message, msg], where code 200 is success and msg, when
 * present, is the reply's data.
 */
public class RespMsg {
    private final int code;
    private final String message;
    private final JSONObject msg;

    public RespMsg(JSONArray jsonArray) throws JSONException {
        // getInt throws when element 0 is missing or not a number, so the reply is rejected.
        code = jsonArray.getInt(0);
        message = jsonArray.optString(1, "");
        JSONObject data = jsonArray.optJSONObject(2);
        // A missing element 2 becomes an empty object, so getMsg() never returns null.
        msg = data == null ? new JSONObject() : data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getMsg() {
        return msg;
    }
}
