package com.icatch.sbcapp;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the dash camera and its vendor SDK, which can't be had here: one in-process camera
 * that every session reaches, with no address. A session serves as the SDK, its session, its
 * control client and its property client; a call on a closed session throws.
 */
public class CameraSession {
    /** The camera's settings: value by tab | item << 8. */
    private static final Map<Integer, Integer> table = new TreeMap<>();
    private static final Map<Integer, Integer> numbers = new HashMap<>();
    private static final Map<Integer, String> strings = new HashMap<>();
    /** How many times the camera's storage was formatted. */
    public static int formats;

    private boolean open = true;

    public CameraSession getSDKSession() {
        check();
        return this;
    }

    public CameraSession getControlClient() {
        check();
        return this;
    }

    public void formatStorage() {
        check();
        formats++;
    }

    public void close() {
        open = false;
    }

    /** 55123: value << 16 | item << 8 | tab stores a value; 0xffff in the upper half puts it in 55105. */
    public void setPropertyValue(int code, int value) {
        check();
        int key = value & 0xffff;
        if (code != 55123) {
            numbers.put(code, value);
        } else if (value >>> 16 == 0xffff) {
            numbers.put(55105, key | (table.containsKey(key) ? table.get(key) : 0) << 16);
        } else {
            table.put(key, value >>> 16);
        }
    }

    public int getCurrentPropertyValue(int code) {
        check();
        return numbers.get(code);
    }

    public void setStringPropertyValue(int code, String value) {
        check();
        strings.put(code, value);
    }

    /** 55314 answers the whole table as "tab,item,value/..."; other codes what was stored, or "". */
    public String getCurrentStringPropertyValue(int code) {
        check();
        if (code != 55314) {
            return strings.containsKey(code) ? strings.get(code) : "";
        }
        StringBuilder answer = new StringBuilder();
        for (Map.Entry<Integer, Integer> entry : table.entrySet()) {
            answer.append(entry.getKey() & 0xff).append(',').append(entry.getKey() >> 8).append(',')
                    .append(entry.getValue()).append('/');
        }
        return answer.toString();
    }

    private void check() {
        if (!open) {
            throw new IllegalStateException("session closed");
        }
    }
}
