package tasty.common.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks code that only runs on the JVM and is left out of web builds.
 */
@Retention(RetentionPolicy.CLASS)
public @interface GwtIncompatible {
}
