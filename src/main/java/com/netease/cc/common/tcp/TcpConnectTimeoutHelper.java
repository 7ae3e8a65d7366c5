/*
 * Arms and cancels a per-request TCP timeout alarm through TcpConnectTimeout, keyed by sid and
 * cid, and handles the timeout when it fires. reportAndSendTcpRequestTimeout loads a sid-cid
 * blacklist from online config on its first call. It reports the timeout only for pairs not on
 * that list, and only while the client is connected. It then always posts a TCPTimeoutEvent and
 * cancels the alarm.
 */
package com.netease.cc.common.tcp;

import android.content.Context;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.utils.TcpTimeoutReporter;
import com.netease.cc.utils.text.NumberParser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TcpConnectTimeoutHelper {

	/**
	 * Holds keys of the form "sid-cid" built from signed short values, so they compare equal to
	 * the key that reportAndSendTcpRequestTimeout builds from its own arguments.
	 */
	private static List<String> blackTimeOut = new ArrayList<>();
	private static boolean isInitBlackTcpTimeOut = false;


	/**
	 * An empty config string splits into one empty piece with no "-", so the list simply stays
	 * empty.
	 */
	private static void initBlackTcpTimeOut(){
		try{
			String strBlack = OnlineAppConfig.getDBValue("tcp_time_out_black", "");
			for (String s : strBlack.split(",")) {
				String[] timeOut = s.split("-");
				if(timeOut.length == 2) {
					int sid = NumberParser.parse(timeOut[0]);
					// The short cast wraps values above 32767: a config entry "40971-11" is stored
					// as "-24565-11", so callers must pass sid and cid in the same signed form for
					// contains to match.
					sid = (short) sid;
					int cid = NumberParser.parse(timeOut[1]);
					cid = (short) cid;
					blackTimeOut.add(sid + "-" + cid);
				}
			}
		}catch (Exception e){
			CLog.w("TcpConnectTimeoutHelper","黑名单",e);
		}


	}

	/**
	 * 开启闹钟，超时后判定TCP超时
	 *
	 * @param sid    TCP协议的sid
	 * @param cid    TCP协议的cid
	 * @param jsonData 需要传递的JsonData数据
	 */
	public static void start(int sid, int cid, Context context,  JsonData jsonData) {
		TcpConnectTimeout.start(context, sid, cid, jsonData.toString());
	}

	/**
	 * 取消闹钟
	 *
	 * @param sid TCP协议的sid
	 * @param cid TCP协议的cid
	 */
	public static void cancelTcpTimeoutAlarm(int sid, int cid, Context context) {
		TcpConnectTimeout.cancel(context, sid, cid);
	}

	public static void reportAndSendTcpRequestTimeout(
			Context context,
			int sid,
			int cid,
			String jsonStr,
			int msgNum,
			JsonData jsonData){
		// The flag is set before loading, so the config is read at most once, even when parsing
		// throws partway.
		if(!isInitBlackTcpTimeOut){
			isInitBlackTcpTimeOut = true;
			initBlackTcpTimeOut();
		}
		boolean isBlack = blackTimeOut.contains(sid + "-" + cid);
		if(!isBlack && TCPClient.getInstance().isConnected()){
			TcpTimeoutReporter.report(
					context, sid, cid, jsonStr, msgNum);
		}
		//告诉请求层
		sendTcpTimeoutEvent(sid, cid, jsonData);
		//停止闹钟
		cancelTcpTimeoutAlarm(sid, cid,
				context);
	}

	static void sendTcpTimeoutEvent(int sid, int cid, JsonData jsonDataError) {
		TCPTimeoutEvent event = new TCPTimeoutEvent();
		event.sid = sid;
		event.cid = cid;
		event.jsonData = jsonDataError;
		EventBus.getDefault().post(event);
	}
}
