package com.cylania.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scope of objects that live as long as one order entry session.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface SessionScope
{
}
