/*
 * Collects the parameters, headers and optional basic credentials for one request, built through
 * chainable methods that return this. Parameters and headers are ordered lists of name/value
 * pairs, so a name may repeat and insertion order is kept. Pagination is two ordinary parameters
 * that are added and removed together.
 */
package com.cylania.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class RequestParameters {

    public static class Pair {
        public final String name;
        public final String value;

        public Pair(String name, String value) {
            // The name must not be null (NullPointerException); the value may be null.
            this.name = Objects.requireNonNull(name);
            this.value = value;
        }

        @Override
        public String toString() {
            return "<" + name + ": " + value + ">";
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public static final String PAGE_OFFSET = "page-offset";
    public static final String PER_PAGE = "per-page";
    /**
     * Unmodifiable set that removePaginationParams checks each pair name against.
     */
    public static final Set<String> PAGINATION_PARAMS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(PAGE_OFFSET, PER_PAGE)));

    /**
     * A private copy made in the constructor; getPairs hands out this same list.
     */
    private final List<Pair> pairs;
    /**
     * Kept apart from pairs; addHeader rejects nulls here, unlike add does for parameter values.
     */
    private final List<Pair> headers = new ArrayList<>();

    private BasicCredentials basicCredentials;

    public RequestParameters() {
        this(new ArrayList<>());
    }

    /**
     * Adds one pair per entry in the map's iteration order; a null map throws NullPointerException
     * at map.size().
     */
    public RequestParameters(Map<String, String> map) {
        this(new ArrayList<>(map.size()));
        for(Map.Entry<String, String> entry: map.entrySet()) {
            add(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Copies the list, so later changes to the argument do not reach this object; the immutable
     * Pair objects themselves are shared.
     */
    public RequestParameters(List<Pair> pairs) {
        this.pairs = new ArrayList<>(pairs);
    }

    /**
     * Returns the live list, not a copy, so callers that edit it change these parameters.
     */
    public List<Pair> getPairs() {
        return pairs;
    }

    /**
     * Throws IllegalArgumentException for a null name or value; a repeated name is appended, not
     * replaced.
     */
    public RequestParameters addHeader(String name, String value) {
        if(null == name)
            throw new IllegalArgumentException("Header name is null");
        if(null == value)
            throw new IllegalArgumentException("Null value not allowed for header '" + name + "'");
        headers.add(new Pair(name, value));
        return this;
    }

    /**
     * Always appends, so adding an existing name leaves two pairs; a null value is stored as is.
     */
    public RequestParameters add(String name, String value) {
        pairs.add(new Pair(name, value));
        return this;
    }

    /**
     * Stores the decimal text, e.g. 25 becomes "25".
     */
    public RequestParameters add(String name, int b) {
        return add(name, Integer.toString(b));
    }

    public RequestParameters add(String name, boolean b) {
        return add(name, Boolean.toString(b));
    }

    /**
     * A null iterable adds nothing; otherwise one pair per element under the same name, e.g. type
     * "symbol" with [A, B] adds symbol=A and symbol=B.
     */
    public RequestParameters addAll(String type, Iterable<String> values) {
        if(null == values)
            return this;
        for(String s: values) {
            add(type, s);
        }
        return this;
    }

    /**
     * Skips only null; an empty string is still added.
     */
    public RequestParameters addUnlessNull(String type, String b) {
        if(null != b) {
            add(type, b);
        }
        return this;
    }

    public boolean hasBasicCredentials() {
        return getBasicCredentials() != null;
    }

    public RequestParameters setBasicCredentials(String username, String password) {
        return setBasicCredentials(new BasicCredentials(username, password));
    }

    public RequestParameters setBasicCredentials(BasicCredentials basicCredentials) {
        this.basicCredentials = basicCredentials;
        return this;
    }

    public BasicCredentials getBasicCredentials() {
        return basicCredentials;
    }

    /**
     * Removes every pair with that name through the iterator, which avoids
     * ConcurrentModificationException; headers are untouched, and a null name matches nothing.
     */
    public RequestParameters removeAll(String name) {
        for(Iterator<Pair> iter = pairs.iterator();iter.hasNext();) {
            Pair pair = iter.next();
            if(pair.getName().equals(name)) {
                iter.remove();
            }
        }
        return this;
    }

    /**
     * Drops every page-offset and per-page pair, however many there are.
     */
    public RequestParameters removePaginationParams() {
        for(Iterator<Pair> iter = pairs.iterator();iter.hasNext();) {
            Pair pair = iter.next();
            if(PAGINATION_PARAMS.contains(pair.getName())) {
                iter.remove();
            }
        }
        return this;
    }

    /**
     * Appends without removing earlier values, so calling it twice leaves duplicate pagination
     * pairs; to replace them, removePaginationParams must run first.
     */
    public RequestParameters setPaginationParams(int pageOffset, int perPage) {
        return add(PAGE_OFFSET, pageOffset)
                .add(PER_PAGE, perPage);
    }

    /**
     * Live list, like getPairs.
     */
    public List<Pair> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        return "RequestParameters{" +
                "pairs=" + pairs +
                ", headers=" + headers +
                ", basicCredentials=" + basicCredentials +
                '}';
    }
}
