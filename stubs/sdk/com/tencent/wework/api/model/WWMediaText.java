// Stand-in for the WeCom SDK's WWMediaText: a text to share.
package com.tencent.wework.api.model;

public class WWMediaText extends WWBaseMessage {
    public String text;

    public WWMediaText(String text) { this.text = text; }
}
