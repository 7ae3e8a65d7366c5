/*
 * Logs per-type totals of received TCP messages held in static, package-visible maps keyed by
 * sid/cid type. init fills, once per guard, a table mapping "sid N cid M" keys to readable
 * descriptions. sortByCount and sortBySize copy the entries of recvRecordTotal into a list and
 * order it descending with one of two comparators. They then pass the list to printMap, which
 * writes one TAG_CONNECT log line per type, adding the description when one is known.
 */
package com.netease.cc.common.tcp;

import com.netease.cc.common.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TcpStatistic {

    /**
     * The two values per type that printMap prints and that the comparators order by.
     */
    public static class Info{
        int count = 0;
        int size = 0;
    }
    static boolean isInRoom = false;
    static long enterRoomTime = 0l;

    static boolean inited = false;

    public static void setEnterRoom(){
    }

    public static void setExitRoom(){
    }

    /**
     * recvRecordTotal is the only map the sort methods read. Its keys must use the exact "sid N
     * cid M" form of descs, or printMap finds no description for them.
     */
    static Map<String, Info> recvRecordTotal = new HashMap<>();
    static Map<String, Info> recvRecordLastInterval = new HashMap<>();
    static Map<String, String> descs = new HashMap<>();

    /**
     * Keys use decimal numbers with single spaces, for example "sid 6144 cid 10". The lookup is an
     * exact string match, so any difference in spacing or sign yields an empty description.
     */
    static void init(){
        if(inited){
            return;
        }

        descs.put("sid 512 cid 32780", "用户进入频道广播");
        descs.put("sid 512 cid 32783", "用户离开频道广播");
        descs.put("sid 512 cid 32784", "进频道资源位广播");
        descs.put("sid 515 cid 32785", "公屏聊天");
        descs.put("sid 6144 cid 7", "麦序列表变化广播");
        descs.put("sid 6144 cid 10", "房间人数变化广播");
        descs.put("sid 40971 cid 11", "尾灯广播");
        descs.put("sid 40971 cid 17", "铭牌广播");
        descs.put("sid 40973 cid 40", "flash特效广播");
        descs.put("sid 40974 cid 2", "娱乐通用横幅广播");
        descs.put("sid 40983 cid 149", "旧的手机用户进场通知，要下掉了");
        descs.put("sid 40990 cid 8", "财富等级较高用户进场广播，要废弃");
        descs.put("sid 40969 cid 3012", "加群广播");
        descs.put("sid 41016 cid 4", "游戏送礼单条广播");
        descs.put("sid 41018 cid 5", "老的游戏周榜，要下掉了");
        descs.put("sid 41025 cid 3", "通用横幅广播，原生没用");
        descs.put("sid 41025 cid 10", "跑马灯公屏广播，原生没用");
        descs.put("sid 41025 cid 17", "手机礼物横幅广播");
        descs.put("sid 41116 cid 1", "幸运礼物奖池广播");
        descs.put("sid 41116 cid 2", "幸运礼物中奖列表广播");
        descs.put("sid 41146 cid 5", "新系统消息广播");
        descs.put("sid 41159 cid 1", "送礼合并广播");
        descs.put("sid 41298 cid 4", "娱乐礼物横幅广播");
        descs.put("sid 41300 cid 5", "点赞广播");
        descs.put("sid 41342 cid 8", "幸运抽奖报名人数广播");
        descs.put("sid 41344 cid 805", "尖叫鸡插件&页面信息变化广播");
        descs.put("sid 41344 cid 947", "送礼排行榜，原生没用");
        descs.put("sid 41485 cid 4", "贡献榜广播");
        descs.put("sid 41493 cid 1", "贵宾席首页变化广播，原生没用");
        descs.put("sid 41493 cid 3", "贵宾席人数变化广播");
        descs.put("sid 41549 cid 1", "粉丝榜变化广播");
        descs.put("sid 41580 cid 3", "娱乐周星榜广播");
        descs.put("sid 41584 cid 5", "第五人格推理插件&页面信息变化广播");
        descs.put("sid 41594 cid 5", "荒野行动追击插件&页面信息变化广播，原生没用");
        descs.put("sid 41619 cid 13", "成长体系升级广播");
        descs.put("sid 41628 cid 5", "阴阳师活动插件&页面信息变化广播");
        descs.put("sid 41657 cid 2", "年度主播赛信息变化广播");
        descs.put("sid 41657 cid 101", "年度里程碑变化广播");
        descs.put("sid 41657 cid 201", "年度公会赛信息变化广播");
    }

    /**
     * Logs entries in list order, one line each, for example "total statistic sid 515 cid 32785
     * total count 3 total size 120 desc ..."; a type with no entry in descs prints an empty desc
     * instead of "null".
     */
    static void printMap(List<Map.Entry<String, Info>> entryList){
        for (Map.Entry<String, Info> entry : entryList) {
            String tcpType = entry.getKey();
            String desc = descs.get(tcpType);
            StringBuilder sb = new StringBuilder();
            sb.append("total statistic");
            sb.append(" ");
            sb.append(tcpType);
            sb.append(" total count ");
            sb.append(entry.getValue().count);
            sb.append(" ");
            sb.append("total size");
            sb.append(" ");
            sb.append(entry.getValue().size);
            sb.append(" desc ");
            sb.append(desc == null ? "" : desc);
            Log.i("TAG_CONNECT", sb.toString(), true );
        }
    }

    static void sortByCount(){
        Log.i("TAG_CONNECT", "sort by count begin >>>>>>>>", true);
        // The list holds the map's own entries, so sorting it reorders only the list while the
        // values still point at the live Info objects.
        List<Map.Entry<String, Info>> entryList = new ArrayList<>(recvRecordTotal.entrySet());
        Collections.sort(entryList, new CountValueComparator());
        printMap(entryList);
        Log.i("TAG_CONNECT", "sort by count finish >>>>>>>>", true);
    }

    static void sortBySize(){
        Log.i("TAG_CONNECT", "sort by size begin >>>>>>>>", true);
        // The same copy-then-sort steps as sortByCount, so the two reports can be produced in
        // either order without affecting each other.
        List<Map.Entry<String, Info>> entryList = new ArrayList<>(recvRecordTotal.entrySet());
        Collections.sort(entryList, new SizeValueComparator());
        printMap(entryList);
        Log.i("TAG_CONNECT", "sort by size finish >>>>>>>>", true);
    }

    /**
     * Set once, when the class is first loaded.
     */
    static long lastLogTime = System.currentTimeMillis();


    public static void statistic(short sid, short cid, JsonData jsonData ){

    }

    /**
     * Orders by count, largest first: counts 5, 9 and 2 come out as 9, 5, 2. Equal counts compare
     * as 0, and because Collections.sort is stable those entries keep their HashMap iteration
     * order.
     */
    static class CountValueComparator implements Comparator<Map.Entry<String, Info>> {
        @Override
        public int compare(Map.Entry<String, Info> entry1,
                           Map.Entry<String, Info> entry2) {
            if(entry1.getValue().count > entry2.getValue().count){
                return -1;
            }else if(entry1.getValue().count == entry2.getValue().count){
                return 0;
            }else{
                return 1;
            }
        }
    }
    /**
     * Uses the same descending rule as CountValueComparator, but on size: sizes 100 and 300 put
     * the 300 entry first.
     */
    static class SizeValueComparator implements Comparator<Map.Entry<String, Info>> {
        @Override
        public int compare(Map.Entry<String, Info> entry1,
                           Map.Entry<String, Info> entry2) {
            if(entry1.getValue().size > entry2.getValue().size){
                return -1;
            }else if(entry1.getValue().size == entry2.getValue().size){
                return 0;
            }else{
                return 1;
            }
        }
    }
}
