/*
 * A size-bounded map built on LinkedHashMap's access order and its eviction hook.
 */
package com.cylania.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map holding at most maxSize entries. Reads and writes mark an entry as recently used; adding
 * beyond maxSize evicts the least recently used entry.
 */
public class LruMap<K, V> extends LinkedHashMap<K, V>
{
    private final int maxSize;

    public LruMap(int maxSize)
    {
        // The third argument, true, switches to access order, so get and put move an entry to the
        // end. 16 and 0.75 are the JDK defaults.
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
    {
        // Checked after each insertion. With maxSize 2, adding a third key removes the key touched
        // longest ago. A maxSize of 0 keeps nothing.
        return size() > maxSize;
    }
}
