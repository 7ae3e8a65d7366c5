package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.base;

import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.ChatMessage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.text.ChatText;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.InterpreterCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Hooks for rewriting chat text; BaseInterpreter supplies no-op defaults for every method.
 */
public interface Interpreter {
	boolean isActive();

	/**
	 * 对消息进行预处理
	 *
	 * @param s 原消息文字
	 * @return 处理后的文字
	 */
	String transformText(String s);

	/**
	 * Returning the same instance means the ChatText is left as is.
	 */
	ChatText transform(ChatText chatText);

	/**
	 * 追加内容到sb
	 *
	 * @param sb 待拼接的对象
	 * @return 返回SB
	 */
	StringBuilder appendTo(StringBuilder sb);

	/**
	 * 设置解释器的callback
	 *
	 * @param callback 监听器
	 */
	void setCallback(InterpreterCallback callback);


	/**
	 * Stored for the implementation's own use; BaseInterpreter only keeps the value.
	 */
	void setText(String text);

	void onMessage(@NotNull ChatMessage msg);
}
