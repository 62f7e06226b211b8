/*
 * Pins down three utility rules: MapBuilder keeps keys mapped to null, Tuples with equal values
 * are equal map keys, and ComparatorUtil.nullsLast orders by a derived key with null items and
 * null keys at the end.
 */
package tasty.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UtilRulesTest {

    @Test
    void mapBuilderKeepsNullValues() {
        Map<String, Integer> map = new MapBuilder<String, Integer>()
                .map("X", 1)
                .map("Y", null)
                .build();

        assertTrue(map.containsKey("Y"));
        assertNull(map.get("Y"));
        assertEquals(2, map.size());
    }

    @Test
    void tuplesWithEqualValuesFindTheSameMapEntry() {
        Map<Tuple<String, Integer>, String> map = new MapBuilder<Tuple<String, Integer>, String>()
                .map(new Tuple<>("ask", 1), "buy")
                .build();

        // The lookup uses a new instance from Tuple.of, so equals and hashCode must go by value,
        // not identity.
        assertEquals("buy", map.get(Tuple.of("ask", 1)));
    }

    @Test
    void nullsLastByKeyPutsNullItemsAndNullKeysLast() {
        Comparator<String> byLength = ComparatorUtil.nullsLast(s -> s.isEmpty() ? null : s.length());
        List<String> items = new ArrayList<>(Arrays.asList(null, "ccc", "", "a"));
        items.sort(byLength);

        // Keys 1 and 3 come first, then "" whose key is null, then the null item. The test also
        // needs the null item kept away from the key function, where s.isEmpty() would throw.
        assertEquals(Arrays.asList("a", "ccc", "", null), items);
    }
}
