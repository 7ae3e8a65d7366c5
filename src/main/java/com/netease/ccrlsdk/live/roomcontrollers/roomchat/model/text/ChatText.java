package com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.text;

/**
 * Chat text being built; toString gives the text.
 */
public class ChatText {
    private final StringBuilder text = new StringBuilder();

    public ChatText(CharSequence text) {
        this.text.append(text);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
