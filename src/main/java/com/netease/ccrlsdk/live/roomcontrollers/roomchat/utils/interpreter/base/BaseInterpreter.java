/*
 * Gives chat-text interpreters default behaviour: text passes through unchanged, messages are
 * ignored and isActive reports false. A subclass's getContent feeds both appendTo and locate, and
 * the final setters store the callback and text in protected fields for subclasses to read.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.base;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.netease.cc.utils.text.NumberParser;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.text.ChatText;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.InterpreterCallback;

public abstract class BaseInterpreter implements Interpreter {
	protected InterpreterCallback callback;
	protected String text;

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public String transformText(String s) {
		return s;
	}

	@Override
	public ChatText transform(ChatText chatText) {
		return chatText;
	}

	@Override
	public void onMessage(@NonNull ChatMessage msg) {

	}

	public final Pair<Integer, Integer> locate(ChatText chatText) {
		return findRange(getContent(), chatText);
	}

	/**
	 * Uses the first occurrence of content in the chat text's string, and end is exclusive, e.g.
	 * "ab" found at index 3 gives (3, 5). A null chatText, or content rejected by
	 * NumberParser.isNotEmpty, gives (-1, -1).
	 */
	private static Pair<Integer, Integer> findRange(String content, ChatText chatText) {
		if (chatText != null && NumberParser.isNotEmpty(content)) {
			int start = chatText.toString().indexOf(content);
			int end = start + content.length();
			return new Pair<>(start, end);
		}
		return new Pair<>(-1, -1);
	}

	@Override
	public final StringBuilder appendTo(StringBuilder sb) {
		sb.append(getContent());
		return sb;
	}

	@Override
	public final void setCallback(InterpreterCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void setText(String text) {
		this.text = text;
	}

	public String getContent() {
		return "";
	}
}
