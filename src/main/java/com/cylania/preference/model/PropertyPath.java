/*
 * A path node naming one property under a parent path. Its dotted name and its array of nodes from
 * the root are computed once at construction from the parent's.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;

import java.util.Objects;

public class PropertyPath implements Path {
    private final Path     parent;
    private final Key      property;
    private final String   fullyQualifiedName;
    private final Path[]   fullPath;

    /**
     * The parent must be non-null, since its name and full path are read here.
     */
    public PropertyPath(final Path parent, final Key property) {
        this.parent = parent;
        this.property = property;
        fullyQualifiedName = PathUtil.append(parent.getFullyQualifiedName(), property.name());
        final Path[] parentFullPath = parent.getFullPath();
        // The full path is the parent's array with this node appended as the last element.
        fullPath = PathUtil.append(parentFullPath, this);
    }

    @Override
    public String name() {
        return property.name();
    }

    @Override
    public Path getParent() {
        return parent;
    }

    public Key getProperty() {
        return property;
    }

    @Override
    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    @Override
    public Path[] getFullPath() {
        return fullPath;
    }

    /**
     * Equality uses only parent and property, so two separately built paths for the same property
     * under equal parents are equal; this is what lets lookupValue find a field by an equivalent
     * path.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PropertyPath)) {
            return false;
        }
        final PropertyPath that = (PropertyPath) o;
        return Objects.equals(parent, that.parent) &&
                Objects.equals(property, that.property);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parent, property);
    }
}
