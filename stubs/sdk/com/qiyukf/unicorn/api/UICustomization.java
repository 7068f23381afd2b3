// Stand-in for the QiYu SDK's UICustomization: look of the service chat (the customer's avatar).
package com.qiyukf.unicorn.api;

public class UICustomization {
    public String rightAvatar;
}
