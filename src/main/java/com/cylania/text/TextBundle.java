/*
 * Exposes named text bundles that map string keys and enum values to display strings. Each
 * constant passes its bundle's constructor to LazyLoading, which keeps it in a LazyInit and routes
 * every call through that LazyInit's get(). A Root maps section names to TextBundleEntries;
 * getNestedText picks the section by the enum's simple class name, and getNested returns a Nested
 * view that puts a dotted prefix on section names. For example, getNested("unitType") followed by
 * an AssetType value reads section "unitType.AssetType". Flat maps plain string keys and supports
 * only getText.
 */
package com.cylania.text;

import com.cylania.util.ImmutableMap;
import com.cylania.util.LazyInit;

import java.util.function.Supplier;

import jsinterop.annotations.JsMethod;
import jsinterop.annotations.JsType;

@JsType
public interface TextBundle {

    TextBundle FOLLOW_FEED =
            new LazyLoading(BundleFollowFeed::new);

    TextBundle ORDER_STATUS =
            new LazyLoading(BundleOrderStatus::new);

    TextBundle ORDER_ENTRY =
            new LazyLoading(BundleOrderEntry::new);

    TextBundle ACCOUNT =
            new LazyLoading(BundleAccount::new);

    TextBundle SECURITY =
            new LazyLoading(BundleSecurity::new);

    TextBundle SECURITY_PILL =
            new LazyLoading(BundleSecurityPill::new);

    TextBundle TRANSACTION =
            new LazyLoading(BundleTransaction::new);

    TextBundle QUOTE_ALERT =
            new LazyLoading(BundleQuoteAlert::new);

    TextBundle NOTIFICATIONS =
            new LazyLoading(BundleNotifications::new);

    TextBundle COMPLEX_ORDER =
            new LazyLoading(BundleComplexOrder::new);


    // Interface

    String getText(String key);

    @JsMethod
    TextBundle getNested(String nestedPrefix);

    @JsMethod
    <E extends Enum<E>> String getNestedText(E key);


    // Base Class for "Root" entries, with mappings
    class Root implements TextBundle {
        final ImmutableMap<String, TextBundleEntries> mapping;

        /**
         * The entries are handed to ImmutableMap.create with String keys and TextBundleEntries
         * values.
         */
        public Root(Object... entries) {
            mapping = ImmutableMap.create(String.class, TextBundleEntries.class, entries);
        }

        @Override
        public String getText(String key) {
            // A Root has no flat keys; its text is reached only through sections.
            throw new UnsupportedOperationException();
        }

        @Override
        public TextBundle getNested(String nestedPrefix) {
            // Builds a new view on every call; the view reads this Root's mapping.
            return new TextBundle.Nested(nestedPrefix, this);
        }

        @Override
        public <E extends Enum<E>> String getNestedText(E value) {
            // A null enum gives null before any section lookup.
            if (null == value) {
                return null;
            }
            String nestedPrefix = value.getDeclaringClass().getSimpleName();
            TextBundleEntries bundleEntries = mapping.get(nestedPrefix);
            String text = bundleEntries.getText(value);
            // A section without the key is an error rather than null, and the message names the
            // section and key. Example: OrderType.LIMIT is looked up in section "OrderType".
            if (null == text) {
                throw new IllegalArgumentException("No entry in " + nestedPrefix + " for key: " + value);
            }
            return text;
        }
    }

    // Flat key-value bundle without nesting
    class Flat implements TextBundle {
        private final ImmutableMap<String, String> mapping;

        public Flat(String... entries) {
            this.mapping = ImmutableMap.create(String.class, entries);
        }

        @Override
        public String getText(String key) {
            return mapping.get(key);
        }

        @Override
        public TextBundle getNested(String nestedPrefix) {
            // Flat supports neither nesting nor enum lookup.
            throw new UnsupportedOperationException();
        }

        @Override
        public <E extends Enum<E>> String getNestedText(E key) {
            throw new UnsupportedOperationException();
        }
    }

    // For key-prefixed entries within parent Root TextBundle
    class Nested implements TextBundle {
        private final String prefix;
        private final Root parent;

        public Nested(String prefix, Root parent) {
            this.prefix = prefix;
            this.parent = parent;
        }

        @Override
        public String getText(String key) {
            // Reads the key from the section named by the full prefix.
            return parent.mapping.get(prefix).getText(key);
        }

        @Override
        public TextBundle getNested(String nestedPrefix) {
            // Prefixes accumulate: getNested("a").getNested("b") reads sections under "a.b".
            return new TextBundle.Nested(prefix + "." + nestedPrefix, parent);
        }

        @Override
        public <E extends Enum<E>> String getNestedText(E value) {
            // Unlike Root, a missing entry returns whatever the section gives, without the
            // IllegalArgumentException.
            String nestedPrefix = value.getDeclaringClass().getSimpleName();
            TextBundleEntries bundleEntries = parent.mapping.get(prefix + "." + nestedPrefix);
            return bundleEntries.getText(value);
        }
    }

    class LazyLoading implements TextBundle {
        /**
         * Each LazyLoading has its own LazyInit, so bundles are separate from one another.
         */
        private final LazyInit<TextBundle> bundleLazy;

        public LazyLoading(Supplier<TextBundle> supplier) {
            this.bundleLazy = LazyInit.of(supplier);
        }

        @Override
        public String getText(String key) {
            return bundleLazy.get().getText(key);
        }

        @Override
        public TextBundle getNested(String nestedPrefix) {
            return bundleLazy.get().getNested(nestedPrefix);
        }

        @Override
        public <E extends Enum<E>> String getNestedText(E key) {
            return bundleLazy.get().getNestedText(key);
        }
    }
}
