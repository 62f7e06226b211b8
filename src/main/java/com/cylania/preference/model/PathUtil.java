/*
 * Static helpers for building dotted names, extending path chains and building paths from string
 * segments. The single enum constant serves only as a holder, and every member is static.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;

public enum PathUtil {
	$;

	public static final String DELIMITER = ".";

	/**
	 * With no parent the name is returned alone, e.g. (null,"b") gives "b" and ("a","b") gives
	 * "a.b".
	 */
	public static String append(String parent, String propertyName) {
		if (null == parent) {
			return propertyName;
		} else {
			return parent + DELIMITER + propertyName;
		}
	}

	/**
	 * Copies the parent chain into a new array one slot longer and puts the child last, e.g. [A,B]
	 * plus C gives [A,B,C]; the input array is not changed.
	 */
	public static Path[] append(Path[] parentFullPath, Path child) {
		Path[] fullPath = new Path[parentFullPath.length + 1];
		System.arraycopy(parentFullPath, 0, fullPath, 0, parentFullPath.length);
		fullPath[fullPath.length - 1] = child;
		return fullPath;
	}

	/**
	 * Builds nested segments from the root and then ends the path with the property, e.g.
	 * (k,"a","b") gives the property path of k under b under a.
	 */
	public static Path toPath(Key property, String... pathParts) {
		Path basePath = toPath(Path.ROOT, 0, pathParts);
		return new PropertyPath(basePath, property);
	}

	public static Path toPath(Path parent, int index, String... pathParts) {
		// Stops once every segment is used; with no segments, the given parent itself is returned.
		if (pathParts.length == index) {
			return parent;
		} else {
			Path next = new NestedPath(parent, pathParts[index]);
			index++;
			return toPath(next, index, pathParts);
		}
	}
}
