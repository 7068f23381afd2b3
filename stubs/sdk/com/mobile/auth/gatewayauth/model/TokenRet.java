// Stand-in for the Aliyun phone-number auth SDK's TokenRet: an answer ({"code","msg","token"}).
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public static TokenRet fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            TokenRet ret = new TokenRet();
            ret.code = o.optString("code", null);
            ret.msg = o.optString("msg", null);
            ret.token = o.optString("token", null);
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("code", code).put("msg", msg).putOpt("token", token).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * Only the code can be read back here; the SDK's TokenRet also has getters for msg and token.
     */
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public void setMsg(String msg) { this.msg = msg; }
    public void setToken(String token) { this.token = token; }
}
