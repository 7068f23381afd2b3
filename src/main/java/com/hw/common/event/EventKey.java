/*
 * String keys for EventBus messages, shared between the classes that post and the classes that
 * receive them.
 */
package com.hw.common.event;

public class EventKey {
    /**
     * ActManager.backToTagActivity posts this key with a JSON payload.
     */
    public static final String WEB_BACK_TO_TAG_ACT_NOTIFICATION = "WEB_BACK_TO_TAG_ACT_NOTIFICATION";
    public static final String UNREAD_MSG_COUNT_CHANGE = "UNREAD_MSG_COUNT_CHANGE";

    public static final String READ_MESSAGE = "READ_MESSAGE";

    public static final String CHOOSE_PROJECT = "CHOOSE_PROJECT";

    public static final String CHANGE_USER_RULE = "CHANGE_USER_RULE";
    public static final String CHANGE_USER_DATA = "CHANGE_USER_DATA";
}
