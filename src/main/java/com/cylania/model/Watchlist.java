/*
 * A named watchlist of securities, built on UniqueArrayProxy, with an id, a group name and a
 * read-only flag. The name, id and group-name setters raise change events through willTrigger and
 * trigger, while the read-only setter assigns silently. The overridden add, addAll and set methods
 * that take a collection without an index reject null securities. getKeyValue gives read-only
 * lists a prefixed key so they stay apart from editable lists with the same name.
 */
package com.cylania.model;

import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.trade.model.Security;
import com.cylania.util.UniqueArrayProxy;

import java.util.Collection;

import jsinterop.annotations.JsProperty;

public class Watchlist extends UniqueArrayProxy<Security> implements Comparable<Watchlist> {

    /**
     * Put in front of a read-only list's name to make its key.
     */
    public static final String READONLY_PREFIX = "#!?readonly?!# - ";

    /**
     * Orders watchlists by name, case-sensitively. A null name on this list causes a
     * NullPointerException.
     */
    @Override
    public int compareTo(final Watchlist watchlist) {
        return this.getName().compareTo(watchlist.getName());
    }

    public enum Property implements Key {
        name, id, securities, groupName,
    }

    private String name;
    private int id;
    private boolean readOnly;
    private String groupName;

    public Watchlist() {

    }

    /**
     * Calls the empty constructor first, then sets the read-only flag.
     */
    public Watchlist(final boolean readOnly) {
        this();
        this.readOnly = readOnly;
    }

    /**
     * Presizes the list; readOnly stays false.
     */
    public Watchlist(final int size) {
        super(size);
    }

    @JsProperty
    public String getName() {
        return name;
    }

    @JsProperty
    public void setName(final String name) {
        final ChangeEvent event = willTrigger(Property.name, this.name, name);
        this.name = name;
        trigger(event);
    }

    @JsProperty
    public String getGroupName() {
        return groupName;
    }

    @JsProperty
    public void setGroupName(String groupName) {
        final ChangeEvent event = willTrigger(Property.groupName, this.groupName, groupName);
        this.groupName = groupName;
        trigger(event);
    }

    @JsProperty
    public int getId() {
        return id;
    }

    @JsProperty
    public void setId(final int id) {
        final ChangeEvent event = willTrigger(Property.id, this.id, id);
        this.id = id;
        trigger(event);
    }

    @JsProperty
    public boolean isReadOnly() {
        return readOnly;
    }

    @JsProperty
    public void setReadOnly(final boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * For example, a read-only list named Tech gets READONLY_PREFIX + "Tech", and an editable one
     * gets plain "Tech".
     */
    public String getKeyValue() {
        return readOnly ? (READONLY_PREFIX + name) : name;
    }

    /**
     * Builds the same key as the instance method from a name and a flag, with no watchlist needed.
     */
    public static String getKeyValue(final String watchlistName, final boolean readOnly) {
        return readOnly ? (READONLY_PREFIX + watchlistName) : watchlistName;
    }

    @Override
    public boolean add(final Security item) {
        if (null == item) throw new IllegalArgumentException("Null security not allowed");
        return super.add(item);
    }

    @Override
    public void add(final int location, final Security item) {
        if (null == item) throw new IllegalArgumentException("Null security not allowed");
        super.add(location, item);
    }

    /**
     * Checks every element before adding any, so one null rejects the whole collection and nothing
     * is added.
     */
    @Override
    public boolean addAll(final Collection<? extends Security> c) {
        for (Security security: c) {
            if (null == security) throw new IllegalArgumentException("Null security not allowed");
        }
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int start, Collection<? extends Security> c) {
        return super.addAll(start, c);
    }

    @Override
    public Security set(int location, Security object) {
        if (null == object) throw new IllegalArgumentException("Null security not allowed");
        return super.set(location, object);
    }

    /**
     * Shows only the name and read-only flag, not the securities.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Watchlist{");
        sb.append("name='").append(name).append('\'');
        sb.append(", readOnly=").append(readOnly);
        sb.append('}');
        return sb.toString();
    }
}
