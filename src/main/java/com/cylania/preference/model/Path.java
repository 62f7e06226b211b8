/*
 * Hierarchical address of a preference, built from a name, a parent and the chain of paths from
 * the root. ROOT marks the top, with no name or parent and an empty chain.
 */
package com.cylania.preference.model;

public interface Path
{
	/**
	 * Shared zero-length array, returned by ROOT so that a chain built from it starts empty.
	 */
	Path[] EMPTY_PATH = new Path[]{};

	Path ROOT = new Path() {
		@Override public String name()
		{
			return null;
		}

		@Override
		public Path getParent()
		{
			return null;
		}

		@Override public String getFullyQualifiedName()
		{
			return null;
		}

		@Override public Path[] getFullPath()
		{
			return EMPTY_PATH;
		}
	};

	String name();
	Path getParent();
	Path[] getFullPath();
	String getFullyQualifiedName();
}
