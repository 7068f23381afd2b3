// Stand-in for the QiYu SDK's QuickEntry: a shortcut button of the service chat (the stand-in chat
// has none, so nothing builds one).
package com.qiyukf.unicorn.api;

public class QuickEntry {
    private long id;
    private String name;
    private String iconUrl;

    public long getId() { return id; }
    public String getName() { return name; }
    public String getIconUrl() { return iconUrl; }
}
