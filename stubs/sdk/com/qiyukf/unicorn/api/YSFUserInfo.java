// Stand-in for the QiYu SDK's YSFUserInfo: who the customer is (id, token, profile JSON).
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String authToken;
    public String data;
}
