package com.netease.ccrlsdk.live.roomcontrollers.roomchat.model;

import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.content.MessageContent;

/**
 * One message of the room chat.
 */
public class ChatMessage {
    public int msgType;
    public MessageContent content;
}
