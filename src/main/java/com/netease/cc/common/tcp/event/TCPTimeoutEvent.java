/*
 * Holds the sid, cid and payload of a timed-out TCP request; checkEvent tells whether it belongs
 * to a given channel by comparing both ids.
 */
package com.netease.cc.common.tcp.event;

import com.netease.cc.common.tcp.JsonData;

public class TCPTimeoutEvent
{
	public int cid;//用于标识IO通道
	public int sid;//用于标识IO通道
	public JsonData jsonData;
	
	public boolean checkEvent(final short sid, final short cid)
	{
		if(this.sid == sid && this.cid == cid)
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public String toString()
	{
		return "TCPTimeoutEvent{" +
				"cid=" + cid +
				", sid=" + sid +
				", jsonData=" + (jsonData == null ? "null" : jsonData.mJsonData) +
				'}';
	}
}
