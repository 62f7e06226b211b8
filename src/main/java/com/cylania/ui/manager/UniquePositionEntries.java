/*
 * Keeps, for one underlying Security, a flat list of PositionEntry objects plus a second list
 * holding only those whose isValid() is true. attach() subscribes to an UnderlyingPositionEntries'
 * flattened entries. Entries removed there are dropped here, and entries added there are appended
 * here. A quantity observer on each attached entry re-checks validity and moves the entry into or
 * out of the valid list. detach() undoes what attach() registered and added. KEY_ACCESSOR and
 * CREATOR expose the underlying security as a key and as a one-argument constructor.
 */
package com.cylania.ui.manager;

import com.cylania.boule.ArrayEvent;
import com.cylania.boule.BouleArray;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Observer;
import com.cylania.boule.WeakObserver;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.UnderlyingPositionEntries;
import com.cylania.util.ArrayProxy;
import com.cylania.util.ArrayProxyMap;
import com.cylania.util.KeyAccessor;

import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;

public class UniquePositionEntries implements Iterable<PositionEntry> {
    private final ArrayProxy<PositionEntry> entries = new ArrayProxy<>();
    /**
     * Each entry is its own key, so the valid list can find or remove an entry by the entry
     * itself. The key cannot be set and no creator is given, so entries are never built from a
     * key.
     */
    private final ArrayProxyMap<PositionEntry, PositionEntry> validEntries = new ArrayProxyMap<>(PositionEntry.class, new KeyAccessor<PositionEntry, PositionEntry>() {
        @Override
        public PositionEntry get(PositionEntry object) {
            return object;
        }

        @Override
        public void set(PositionEntry object, PositionEntry value) {
            throw new UnsupportedOperationException();
        }
    }, ArrayProxyMap.noCreator());
    private final Security underlyingSecurity;
    /**
     * The key is the underlying security passed to the constructor; this accessor cannot change
     * it.
     */
    public static final KeyAccessor<Security, UniquePositionEntries> KEY_ACCESSOR = new KeyAccessor<Security, UniquePositionEntries>() {
        @Override
        public Security get(UniquePositionEntries object) {
            return object.getUnderlyingSecurity();
        }

        @Override
        public void set(UniquePositionEntries object, Security key) {
            throw new UnsupportedOperationException();
        }
    };
    public static final Function<Security, UniquePositionEntries> CREATOR = UniquePositionEntries::new;

    /**
     * Runs on a quantity change. An entry that turns invalid is removed by key from the valid list
     * but stays in entries, and one that turns valid is added back. Example: a valid entry's
     * quantity changes and isValid() becomes false, so only removeByKey runs.
     */
    private final Observer<ChangeEvent> quantityObserver = event -> {
        PositionEntry entry = (PositionEntry) event.getSource();
        if (entry.isValid()) {
            validEntries.add(entry);
        } else {
            validEntries.removeByKey(entry);
        }
    };
    /**
     * The same wrapper instance is passed to every addObserver and removeObserver call, which lets
     * a removal match the earlier registration.
     */
    private final WeakObserver<ChangeEvent> weakQuantityObserver = new WeakObserver<>(quantityObserver);

    /**
     * Handles entries removed from an attached source: it drops them from both lists and stops
     * watching their quantity.
     */
    private final Observer<ArrayEvent<PositionEntry>> handleBeforeArrayEvent = event -> {
        for (PositionEntry entry : event.toRemovedIterable()) {
            entries.remove(entry);
            entry.removeObserver(PositionEntry.Property.quantity, weakQuantityObserver);
            validEntries.remove(entry);
        }
    };
    /**
     * Handles entries added to an attached source. They are always appended and observed, but join
     * the valid list only if already valid; otherwise quantityObserver admits them later.
     */
    private final Observer<ArrayEvent<PositionEntry>> handleAfterArrayEvent = event -> {
        for (PositionEntry entry : event.toAddedIterable()) {
            entries.add(entry);
            entry.addObserver(PositionEntry.Property.quantity, weakQuantityObserver);

            if (entry.isValid()) {
                validEntries.add(entry);
            }
        }
    };

    public UniquePositionEntries(Security underlyingSecurity) {
        this.underlyingSecurity = underlyingSecurity;
    }

    public Security getUnderlyingSecurity() {
        return underlyingSecurity;
    }

    public ArrayProxy<PositionEntry> getEntries() {
        return entries;
    }

    public BouleArray<PositionEntry> getValidEntries() {
        return validEntries;
    }

    /**
     * Registers no quantity observer, so later changes to the validity of an entry added this way
     * are not tracked.
     */
    public boolean add(PositionEntry entry) {
        if (entry.isValid()) {
            validEntries.add(entry);
        }
        return entries.add(entry);
    }

    public boolean remove(PositionEntry entry) {
        // Removal from the valid list is attempted even if the entry was never valid.
        validEntries.remove(entry);
        return entries.remove(entry);
    }

    @Override
    public Iterator<PositionEntry> iterator() {
        return entries.iterator();
    }

    public Observer<ArrayEvent<PositionEntry>> addArrayBeforeObserver(Observer<ArrayEvent<PositionEntry>> observer) {
        return entries.addArrayBeforeObserver(observer);
    }

    public void removeArrayBeforeObserver(Observer<ArrayEvent<PositionEntry>> observer) {
        entries.removeArrayBeforeObserver(observer);
    }

    public Observer<ArrayEvent<PositionEntry>> addArrayObserver(Observer<ArrayEvent<PositionEntry>> observer) {
        return entries.addArrayObserver(observer);
    }

    public void removeArrayObserver(Observer<ArrayEvent<PositionEntry>> observer) {
        entries.removeArrayObserver(observer);
    }

    /**
     * Like add(), this registers no quantity observer; attach() registers it before calling here.
     */
    public void addAll(Collection<PositionEntry> flattenedEntries) {
        entries.addAll(flattenedEntries);
        for (PositionEntry entry : flattenedEntries) {
            if (entry.isValid()) {
                validEntries.add(entry);
            }
        }
    }

    public void removeAll(Collection<PositionEntry> flattenedEntries) {
        entries.removeAll(flattenedEntries);
        validEntries.removeAll(flattenedEntries);
    }

    public void attach(UnderlyingPositionEntries entries) {
        ArrayProxyMap<Security, PositionEntry> flattenedEntries = entries.getFlattenedEntries();
        flattenedEntries.addArrayBeforeObserver(handleBeforeArrayEvent);
        flattenedEntries.addArrayObserver(handleAfterArrayEvent);
        // Observers go on the source's current entries here; later additions are covered by
        // handleAfterArrayEvent.
        for (PositionEntry entry : flattenedEntries) {
            entry.addObserver(PositionEntry.Property.quantity, weakQuantityObserver);
        }
        // Copies the current contents last, after both array handlers are in place.
        addAll(flattenedEntries);
    }

    public void detach(UnderlyingPositionEntries entries) {
        ArrayProxyMap<Security, PositionEntry> flattenedEntries = entries.getFlattenedEntries();
        flattenedEntries.removeArrayBeforeObserver(handleBeforeArrayEvent);
        flattenedEntries.removeArrayObserver(handleAfterArrayEvent);
        // Unregisters the same weakQuantityObserver instance that attach() registered.
        for (PositionEntry entry : flattenedEntries) {
            entry.removeObserver(PositionEntry.Property.quantity, weakQuantityObserver);
        }
        removeAll(flattenedEntries);
    }
}
