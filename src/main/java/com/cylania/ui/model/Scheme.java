/*
 * Two-valued enum with no behaviour, one constant per colour scheme.
 */
package com.cylania.ui.model;

/**
 * Colour scheme of the user interface.
 */
public enum Scheme {
	LIGHT,
	DARK
}
