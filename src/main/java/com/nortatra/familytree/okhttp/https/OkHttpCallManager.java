/*
 * Process-wide registry of in-flight okhttp calls keyed by a string tag. HttpTask adds each call
 * under its url before enqueueing it and removes it when the call ends. Every method synchronizes
 * on the single instance, so okhttp threads and the main thread can use the registry together.
 */
package com.nortatra.familytree.okhttp.https;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The calls in flight, by tag (the url), so that HttpRequest.cancel can stop one.
 */
public class OkHttpCallManager {

    private static OkHttpCallManager instance;

    private final Map<String, Call> callMap = new HashMap<String, Call>();

    public static synchronized OkHttpCallManager getInstance() {
        if (instance == null) {
            instance = new OkHttpCallManager();
        }
        return instance;
    }

    public synchronized void addCall(String tag, Call call) {
        // One call per tag: a second request to the same url replaces the first entry.
        callMap.put(tag, call);
    }

    public synchronized Call getCall(String tag) {
        return callMap.get(tag);
    }

    public synchronized void removeCall(String tag) {
        callMap.remove(tag);
    }

    /**
     * Removes the tag only while it still names this call.
     */
    synchronized void removeCall(String tag, Call call) {
        if (callMap.get(tag) == call) {
            callMap.remove(tag);
        }
    }
}
