/*
 * Holds the text of one chat message's content.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.content;

public class MessageContent {
    public String text;
}
