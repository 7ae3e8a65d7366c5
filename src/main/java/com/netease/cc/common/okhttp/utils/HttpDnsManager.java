/*
 * Process-wide host-to-IP cache read by HttpDnsInterceptor. updateHost stores a timestamped entry
 * with a TTL and a copy of the IP list. getIpByHost returns a random IP from a still-fresh entry
 * and evicts stale ones, and removeIp drops a single IP from an entry. All state lives in the
 * static map, so the singleton carries none and is needed only to create the inner entry class.
 */
package com.netease.cc.common.okhttp.utils;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.date.DateFormatUtil;
import com.netease.cc.utils.text.NumberParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * http dns管理实现
 */
public final class HttpDnsManager {
    private static final String TAG = "HttpDNS";
    /**
     * Keyed by host exactly as passed in; updateHost replaces an entry wholesale.
     */
    private static final Map<String, HttpDnsCacheEntry> cache = new HashMap<>();
    private static HttpDnsManager instance;

    private HttpDnsManager() {
    }

    public static HttpDnsManager getInstance() {
        if (instance == null) {
            instance = new HttpDnsManager();
        }

        return instance;
    }

    public static String getDomain(String url) {
        String host = "";
        try {
            URL urlClient = new URL(url);
            host = urlClient.getHost();
        } catch (Exception e) {
            Log.e(TAG, "getDomain", e, true);
        }
        return host;
    }

    /**
     * 将url里的domain替换成ip
     *
     * @param url    url
     * @param domain 原始的domain
     * @param ip     替换上的ip
     * @return String 替换以后的url，如果domain不在url里面，会返回原始url
     */
    public static String replaceHost(String url, String domain, String ip) {
        // If any argument is empty, the url comes back as is.
        if (NumberParser.isEmpty(url) || NumberParser.isEmpty(domain) ||
                NumberParser.isEmpty(ip)) {
            return url;
        }
        return url.replaceFirst(domain, ip);
    }

    /**
     * 获取ip
     *
     * @param host 需要获取ip的域名或host
     * @return ip
     */
    public static String getIpByHost(String host) {
        String result = "";
        try {
            if (cache.containsKey(host)) {
                HttpDnsCacheEntry entry = cache.get(host);
                // 判断是否超时，超时直接移除
                if (entry == null || !NumberParser.isNotEmpty(entry.updateTime)) {
                    // An entry without a timestamp cannot be aged, so it is dropped and the lookup
                    // returns an empty string.
                    cache.remove(host);
                } else {
                    long ttl = entry.ttlSeconds * 1000;
                    String updateTime = entry.updateTime;
                    Date now = new Date();
                    Date updateDate = DateFormatUtil.parseDate(updateTime, "yyyy-MM-dd HH:mm:ss");

                    // Timestamps have second precision. With ttlSeconds 60 and an update at
                    // 10:00:00, a lookup at 10:00:59 gives 59000 <= 60000 and returns an IP; at
                    // 10:01:01 the entry is removed and "" is returned.
                    long cacheTime = now.getTime() - updateDate.getTime();
                    if (ttl >= cacheTime) {
                        // An empty list, e.g. after removeIp took every IP, keeps the entry but
                        // yields "" until it expires or is rewritten.
                        if (entry.ips.size() > 0) {
                            // 选择一个返回
                            int listSize = entry.ips.size();
                            int ipPos = 0;
                            if (listSize > 1) {
                                // The random pick spreads requests over the listed IPs; a single
                                // IP skips the Random.
                                ipPos = new Random().nextInt(listSize);
                            }
                            String hostIp = entry.ips.get(ipPos);
                            if (hostIp == null) {
                                hostIp = "";
                            }
                            result = hostIp;
                        }
                    } else {
                        cache.remove(host);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading or parsing the entry is only logged, and the caller gets
            // "", which means no substitution.
            Log.e(TAG, "HttpDnsManager getIPByHost error", e, false);
        }

        return result;
    }

    /**
     * 写入域名解析结果（HttpDNS的查询结果或配置），ttlSeconds内有效
     *
     * @param host 域名
     * @param ips  ip，可带端口（如 "127.0.0.1:8080"），请求时原样替换url里的域名
     */
    public static void updateHost(String host, List<String> ips, long ttlSeconds) {
        // HttpDnsCacheEntry is an inner class, so creating it needs an enclosing instance from
        // getInstance.
        HttpDnsCacheEntry entry = getInstance().new HttpDnsCacheEntry();
        entry.updateTime = DateFormatUtil.formatNow("yyyy-MM-dd HH:mm:ss");
        entry.ttlSeconds = ttlSeconds;
        // Because the list is copied, later changes to the caller's list do not reach the cache,
        // and removeIp can delete from the copy.
        entry.ips = new ArrayList<>(ips);
        cache.put(host, entry);
    }

    /**
     * 移除指定域名和ip对
     *
     * @param domain domain
     * @param ip     ip
     */
    public static void removeIp(String domain, String ip) {
        if (!NumberParser.isNotEmpty(domain) || !NumberParser.isNotEmpty(ip)) {
            return;
        }
        if (cache.containsKey(domain)) {
            HttpDnsCacheEntry entry = cache.get(domain);
            if (entry != null && entry.ips.size() > 0) {
                Iterator<String> ipIterator = entry.ips.iterator();
                // The iterator's remove deletes every equal IP without a
                // ConcurrentModificationException; the entry stays even if its list ends up empty.
                while (ipIterator.hasNext()) {
                    String hostIp = ipIterator.next();
                    // 移除匹配的ip
                    if (ip.equals(hostIp)) {
                        ipIterator.remove();
                    }
                }
            }
        }
    }

    public final class HttpDnsCacheEntry {
        public String updateTime;
        public long ttlSeconds;
        public List<String> ips;
    }
}
