/*
 * Immutable path node. It derives its qualified name and full path from its parent once, at
 * construction, so later lookups are plain field reads.
 */
package com.cylania.preference.model;

import java.util.Objects;

/**
 * Path of a nested node, named by a plain string instead of a property key.
 */
public class NestedPath implements Path {
    private final Path     parent;
    private final String   name;
    private final String   fullyQualifiedName;
    private final Path[]   fullPath;

    /**
     * parent must not be null. The name and the full path are computed once here.
     */
    public NestedPath(final Path parent, final String name) {
        this.parent = parent;
        this.name = name;
        // The parent's own name and path are read here, so the parent must be fully constructed
        // first. A null parent throws a NullPointerException on this line.
        fullyQualifiedName = PathUtil.append(parent.getFullyQualifiedName(), name);
        fullPath = PathUtil.append(parent.getFullPath(), this);
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public Path getParent() {
        return parent;
    }

    @Override
    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    @Override
    public Path[] getFullPath() {
        // Returns the stored array itself, so a caller that writes into it changes this path's
        // full path as well.
        return fullPath;
    }

    /**
     * Equality uses only parent and name.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NestedPath)) {
            return false;
        }
        final NestedPath that = (NestedPath) o;
        // The derived fields are left out because they follow from parent and name. Parents are
        // compared with their own equals, so the check walks up the chain. A NestedPath never
        // equals a Path of another class, even when the names match.
        return Objects.equals(parent, that.parent) &&
                Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal paths share a hash code.
        return Objects.hash(parent, name);
    }
}
