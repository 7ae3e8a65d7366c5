/*
 * Converts between bytes and one TCP packet. marshal() builds a whole length-prefixed frame of
 * sid, cid and UTF-8 JSON body. unMarshal() parses a buffer whose 4-byte length the reader has
 * already removed.
 */
package com.netease.cc.common.tcp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 一个TCP包。线上格式：
 * int32 长度（大端，不含自身4字节） | int16 sid | int16 cid | UTF-8 JSON包体
 */
public class MessageHeader {

    /** sid + cid */
    public static final int HEADER_SIZE = 4;
    /** 单个包的上限，超过按坏包断开重连 */
    public static final int MAX_PACKET_SIZE = 4 * 1024 * 1024;

    public short mSid;
    public short mCid;
    public JsonData mData;
    /** 包长（sid、cid和包体的字节数），上报时用 */
    public int mComposite;

    /**
     * buffer从sid开始，到包体结束
     */
    public void unMarshal(ByteBuffer buffer) throws JSONException {
        // Taken before any read; for example, a 10-byte body gives 14, counting 2 bytes each for
        // sid and cid.
        mComposite = buffer.remaining();
        mSid = buffer.getShort();
        mCid = buffer.getShort();
        byte[] body = new byte[buffer.remaining()];
        buffer.get(body);
        mData = JsonData.obtain();
        // An empty body leaves mData as an empty JSON object instead of failing to parse.
        if (body.length > 0) {
            mData.mJsonData = new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
    }

    /**
     * 打包一个完整的帧（含长度）
     */
    public static byte[] marshal(short sid, short cid, JsonData data) {
        byte[] body = (data == null || data.mJsonData == null) ? new byte[0]
                : data.mJsonData.toString().getBytes(StandardCharsets.UTF_8);
        // The frame is the 4-byte length field, plus 4 header bytes, plus the body; for example,
        // the body {} is 2 bytes, which gives a 10-byte array whose length field holds 6.
        ByteBuffer buffer = ByteBuffer.allocate(4 + HEADER_SIZE + body.length);
        buffer.putInt(HEADER_SIZE + body.length);
        buffer.putShort(sid);
        buffer.putShort(cid);
        buffer.put(body);
        // ByteBuffer is big-endian by default, which matches the wire format, and allocate() sized
        // the backing array to exactly the frame.
        return buffer.array();
    }
}
