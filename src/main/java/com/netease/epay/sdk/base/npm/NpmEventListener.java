/*
 * Turns okhttp's per-call EventListener callbacks into one NpmInfo per call. It stamps each phase
 * with wall-clock milliseconds and records addresses, protocol, header and body sizes and failure
 * text. A record is created only in callStart, and only while the dispatcher reports it is
 * running. Every later event looks the record up by the call's hashCode and does nothing if there
 * is none. callEnd and callFailed remove the record from the concurrent map and hand it to the
 * dispatcher.
 */
package com.netease.epay.sdk.base.npm;

import com.netease.epay.sdk.base.util.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Records okhttp call timings per call and dispatches them when the call ends or fails.
 */
public class NpmEventListener extends EventListener {
    /**
     * Used both as the on/off gate in callStart and as the destination for finished records.
     */
    private NpmDispatcher dispatcher;

    // callHashCode - npm info
    private Map<Integer, NpmInfo> infos = new ConcurrentHashMap<Integer, NpmInfo>();

    public NpmEventListener(NpmDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void callStart(Call call) {
        // A call that begins while the dispatcher is stopped gets no record. All of its later
        // events, including callEnd, then find nothing.
        if (!dispatcher.isRunning() || call == null) {
            return;
        }

        NpmInfo info = new NpmInfo();
        if (call.request() != null && call.request().url() != null) {
            // The full URL text is kept because NpmManager matches observers against it by
            // substring.
            info.url = call.request().url().toString();
        }
        info.callStart = System.currentTimeMillis();
        // The call's hashCode is the key that every later callback uses to find this record.
        infos.put(call.hashCode(), info);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        // Like each phase callback below, this only stamps a time when callStart created a record
        // for the call.
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.dnsStart = System.currentTimeMillis();
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.dnsEnd = System.currentTimeMillis();
            info.domainName = domainName;
            // Each address is stored as InetAddress.toString text. ipList stays null when no list
            // is passed.
            if (inetAddressList != null) {
                List<String> list = new ArrayList<>();
                for (InetAddress ip : inetAddressList) {
                    list.add(ip.toString());
                }
                info.ipList = list;
            }
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.connectStart = System.currentTimeMillis();
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.secureConnectStart = System.currentTimeMillis();
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.secureConnectEnd = System.currentTimeMillis();
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.connectEnd = System.currentTimeMillis();
            if (inetSocketAddress != null) {
                // connectEnd and connectFailed write the same address fields. A later connect
                // attempt overwrites the non-null values of an earlier one.
                info.inetSocketAddress = inetSocketAddress.toString();
            }
            if (proxy != null) {
                info.proxy = proxy.toString();
            }
            if (protocol != null) {
                info.protocol = protocol.toString();
            }
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.connectFailed = System.currentTimeMillis();
            if (inetSocketAddress != null) {
                info.inetSocketAddress = inetSocketAddress.toString();
            }
            if (proxy != null) {
                info.proxy = proxy.toString();
            }
            if (protocol != null) {
                info.protocol = protocol.toString();
            }
            if (ioe != null) {
                // The exception is kept as its toString text so the record stays plain data for
                // toJSON.
                info.connectFailIOException = ioe.toString();
            }
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            // The acquired and released stamps bound connectionTime in NpmInfo.
            info.connectionAcquired = System.currentTimeMillis();
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.connectionReleased = System.currentTimeMillis();
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.requestHeadersStart = System.currentTimeMillis();
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.requestHeadersEnd = System.currentTimeMillis();
            if (request != null && request.headers() != null) {
                // NpmInfo adds this header byte count to the body size to report upwardDataSize.
                info.upwardHeadersSize = request.headers().byteCount();
            }
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.requestBodyStart = System.currentTimeMillis();
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.requestBodyEnd = System.currentTimeMillis();
            // Any phase whose callbacks never fire keeps zero stamps, which NpmInfo reports as -1.
            info.upwardBodySize = byteCount;
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.responseHeadersStart = System.currentTimeMillis();
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.responseHeadersEnd = System.currentTimeMillis();
            if (response != null && response.headers() != null) {
                // Summed with the response body size into downwardDataSize.
                info.downwardHeadersSize = response.headers().byteCount();
            }
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.responseBodyStart = System.currentTimeMillis();
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        NpmInfo info = infos.get(call.hashCode());
        if (info != null) {
            info.responseBodyEnd = System.currentTimeMillis();
            info.downwardBodySize = byteCount;
        }
    }

    @Override
    public void callEnd(Call call) {
        // remove rather than get, so finished calls do not stay in the map and a second end event
        // for the same call finds nothing.
        NpmInfo info = infos.remove(call.hashCode());
        if (info != null) {
            info.callEnd = System.currentTimeMillis();
            if (dispatcher != null) {
                dispatcher.dispatch(info);
            }
        } else {
            LogUtil.v("callEnd not found call npmInfo");
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        NpmInfo info = infos.remove(call.hashCode());
        if (info != null) {
            info.callFailed = System.currentTimeMillis();
            // A failed call is dispatched only when an exception was passed. With a null ioe the
            // record is removed and discarded.
            if (ioe != null) {
                info.callFailIOException = ioe.toString();
                if (dispatcher != null) {
                    dispatcher.dispatch(info);
                }
            }
        } else {
            LogUtil.v("callFailed not found call npmInfo, ioe : " + ioe);
        }
    }

}
