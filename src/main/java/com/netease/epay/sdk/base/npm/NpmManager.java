/*
 * Wires network timing collection into an OkHttpClient.Builder and fans finished records out to
 * registered observers. init must come before start: it creates the handler thread and installs
 * the event listener on the builder. start then launches the thread, and notifyObservers runs on
 * it for each record. Observer changes and notification share a lock on the NpmManager class,
 * which every instance uses.
 */
package com.netease.epay.sdk.base.npm;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * okhttp 网络性能监控管理
 */
public class NpmManager {
    private NpmDispatcher dispatcher;
    private List<NpmObserver> observers;

    public void init(OkHttpClient.Builder builder, NpmDataCallback callback) {
        dispatcher = new NpmHandlerThread(this, callback);
        NpmEventListener npmEventListener = new NpmEventListener(dispatcher);
        builder.eventListener(npmEventListener);
    }

    public void start() {
        if (dispatcher != null) {
            dispatcher.startHandler();
        }
    }

    public boolean isRunning() {
        // False before init and until start has launched the thread.
        return dispatcher != null && dispatcher.isRunning();
    }

    public void addObserver(NpmObserver npmObserver) {
        if (npmObserver != null) {
            // This is a class-level lock, so list creation and changes are serialized with
            // notifyObservers even across instances.
            synchronized (NpmManager.class) {
                if (observers == null) {
                    observers = new ArrayList<>();
                }
                observers.add(npmObserver);
            }
        }
    }

    public void removeObserver(NpmObserver npmObserver) {
        synchronized (NpmManager.class) {
            if (observers != null && npmObserver != null) {
                observers.remove(npmObserver);
            }
        }
    }

    public void notifyObservers(NpmInfo npmInfo) {
        if (npmInfo != null) {
            synchronized (NpmManager.class) {
                if (observers != null) {
                    // A copy, so an observer may add or remove observers from its callback.
                    for (NpmObserver observer : new ArrayList<>(observers)) {
                        // Observers are called while the lock is held, so an observer that blocks
                        // also holds up addObserver and removeObserver.
                        if (isFocused(observer, npmInfo.url)) {
                            observer.onNpmInfo(npmInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Matching is by substring. An entry such as "get_ewallet_public_key" matches any URL
     * containing that text, and an empty entry matches every URL. A null url or null focus list
     * matches nothing.
     */
    private boolean isFocused(NpmObserver observer, String url) {
        List<String> focusList = observer.focusUrls();
        if (url != null && focusList != null) {
            for (String focusUrl : focusList) {
                // 只要有一个能匹配
                if (url.contains(focusUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

}
