/*
 * Exercises ArrayProxyMap, a list that keeps a key index through a StringKeyAccessor and makes
 * missing keys with a creator, together with a live Map view of it and BouleArrayMergeAdapter,
 * which mirrors the union of two ArrayProxy sources into a target map. The tests check that the
 * index stays in step with add, set, remove and removeByKey, and that the adapter's tearDown
 * empties its target.
 */
package com.cylania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Keyed observable lists and a merge adapter following its sources.
 */
class ArrayProxyMapTest {

    /**
     * The key is mutable because the accessor writes it when the map creates a row; the final text
     * tells instances apart.
     */
    static final class Row {
        String key;
        final String text;

        Row(String key, String text) {
            this.key = key;
            this.text = text;
        }
    }

    /**
     * The set half lets findByKeyElseCreate stamp the requested key onto a row whose creator left
     * the key null.
     */
    static final StringKeyAccessor<Row> KEY = new StringKeyAccessor<Row>() {
        @Override
        public String get(Row row) {
            return row.key;
        }

        @Override
        public void set(Row row, String key) {
            row.key = key;
        }
    };

    /**
     * The creator makes keyless rows with the text created; the map fills in the key.
     */
    private static ArrayProxyMap<String, Row> newMap() {
        return new ArrayProxyMap<>(Row.class, KEY, () -> new Row(null, "created"));
    }

    @Test
    void addSetAndRemoveKeepTheKeyLookupRight() {
        ArrayProxyMap<String, Row> map = newMap();
        map.add(new Row("a", "1"));
        map.add(new Row("b", "2"));

        // same key again: replaced in place, keys stay unique
        Row a2 = new Row("a", "1b");
        // An add with a key already present replaces the item in place, so the order stays a, b
        // and no duplicate appears.
        map.add(a2);
        assertEquals(Arrays.asList("a", "b"), keys(map));
        assertSame(a2, map.findByKey("a"));

        // set with the key already present must point the lookup at the new item
        Row a3 = new Row("a", "1c");
        map.set(0, a3);
        assertSame(a3, map.findByKey("a"));

        // set with a new key drops the replaced item's key
        Row c = new Row("c", "3");
        // set returns the item it replaced; because the new key differs, the index forgets a and
        // learns c.
        assertSame(a3, map.set(0, c));
        assertNull(map.findByKey("a"));
        assertSame(c, map.findByKey("c"));

        // Index 1 is b; removing it by position also clears its key, so a later removeByKey finds
        // nothing and returns false.
        map.remove(1);
        assertNull(map.findByKey("b"));
        assertFalse(map.removeByKey("b"));
        assertEquals(Arrays.asList(c), new ArrayList<>(map));
    }

    @Test
    void findByKeyElseCreateUsesTheCreatorOnce() {
        ArrayProxyMap<String, Row> map = newMap();

        // The first call creates and adds the row, and the second finds it, so size stays 1.
        Row created = map.findByKeyElseCreate("x");

        assertEquals("x", created.key);
        assertSame(created, map.findByKeyElseCreate("x"));
        assertEquals(1, map.size());

        // Without a creator, a missing key throws UnsupportedOperationException, and a null item
        // is refused.
        ArrayProxyMap<String, Row> noCreator = new ArrayProxyMap<>(Row.class, KEY, ArrayProxyMap.<String, Row>noCreator());
        assertThrows(UnsupportedOperationException.class, () -> noCreator.findByKeyElseCreate("y"));
        assertThrows(IllegalArgumentException.class, () -> noCreator.add(null));
    }

    @Test
    void mapViewFollowsTheKeyedItems() {
        ArrayProxyMap<String, Row> map = newMap();
        // The view reads through to the map, so an item added later is visible in it.
        Map<String, Row> view = MapUtil.asMap(map);
        Row a = new Row("a", "1");

        map.add(a);

        assertSame(a, view.get("a"));
        assertEquals(1, view.size());
        // getOrDefault returns the given fallback when the key is absent.
        assertEquals("fallback", MapUtil.getOrDefault(view, "b", new Row("b", "fallback")).text);
    }

    @Test
    void mergeAdapterKeepsTheUnionOfItsSources() {
        ArrayProxyMap<String, Row> target = newMap();
        ArrayProxy<Row> primary = new ArrayProxy<>();
        ArrayProxy<Row> secondary = new ArrayProxy<>();
        Row shared = new Row("s", "shared");
        Row p = new Row("p", "primary");
        Row q = new Row("q", "secondary");
        secondary.add(shared);
        secondary.add(q);
        // Secondary is attached first and primary after it; the expected order still puts the
        // primary-only p ahead of the shared s and the secondary-only q.
        BouleArrayMergeAdapter<Row> adapter = new BouleArrayMergeAdapter<>(target);
        adapter.setSecondarySource(secondary);
        adapter.setPrimarySource(primary);

        primary.add(shared);
        primary.add(p);
        assertEquals(Arrays.asList("p", "s", "q"), keys(target));

        // still in the primary source, so it stays
        secondary.remove(shared);
        // The shared row is still in primary, so the union keeps it.
        assertEquals(Arrays.asList("p", "s", "q"), keys(target));

        primary.remove(shared);
        // After primary drops the shared row, q is still in secondary; tearDown then clears the
        // target completely.
        adapter.tearDown();
        assertEquals(0, target.size());
    }

    private static List<String> keys(List<Row> rows) {
        return rows.stream().map(r -> r.key).collect(Collectors.toList());
    }
}
