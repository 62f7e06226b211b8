/*
 * Collects the preference fields edited since the last clear and raises a change event on the
 * hasChanges property when that flag is set. Fields report edits through addChange unless
 * ignoreChanges is on, which drops them. lookupValue lets callers read a pending value by its
 * path.
 */
package com.cylania.preference.model;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PreferenceUpdateState extends BouleObject {
    public enum Property implements Key {
        hasChanges
    }

    /**
     * A HashSet, so adding the same field twice records it once.
     */
    private final Set<Field<?>> updatedFields = new HashSet<>();
    private       boolean       hasChanges    = false;

    private boolean ignoreChanges = false;

    /**
     * Returns false when changes are being ignored; otherwise records the field and returns the
     * flag, which is true right after being set.
     */
    public boolean addChange(final Field<?> value) {
        if (ignoreChanges) {
            return false;
        }

        updatedFields.add(value);
        setHasChanges(true);
        return hasChanges;
    }

    public Set<Field<?>> getUpdatedFields() {
        return Collections.unmodifiableSet(updatedFields);
    }

    public boolean hasChanges() {
        return hasChanges;
    }

    /**
     * Linear scan over pending fields; null means no match or a pending value that is itself null.
     */
    public Object lookupValue(final Path path) {
        for (final Field<?> field : updatedFields) {
            if (path.equals(field.getPath())) {
                return field.getValue();
            }
        }

        return null;
    }

    public void clear() {
        if (!hasChanges) {
            return;
        }

        // Sets the flag directly rather than through setHasChanges, so clearing raises no change
        // event.
        updatedFields.clear();
        hasChanges = false;
    }

    public boolean isIgnoreChanges() {
        return ignoreChanges;
    }

    public void setIgnoreChanges(final boolean ignoreChanges) {
        this.ignoreChanges = ignoreChanges;
    }

    public int size() {
        return updatedFields.size();
    }

    public void setHasChanges(final boolean hasChanges) {
        // The event is built from the old and new values before the field is overwritten, then
        // fired after.
        final ChangeEvent event = willTrigger(Property.hasChanges, this.hasChanges, hasChanges);
        this.hasChanges = hasChanges;
        trigger(event);
    }
}
