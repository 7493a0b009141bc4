/*
 * Process-wide static map from long ids to objects; put, get and clear act on one shared HashMap,
 * and reset just clears it.
 */
package com.synoza.dogness.api;

import java.util.HashMap;
import java.util.Map;

public class ObjectCache {

    private static Map<Long, Object> cache = new HashMap<Long, Object>();
    
    public static Object get(long pid) {
        return cache.get(pid);
    }
    
    public static void put(long pid, Object data) {
        cache.put(pid, data);
    }
    
    public static void clear() {
        cache.clear();
    }
    
    public static void reset() {
        clear();
    }
}
