/*
 * Binds SessionPreferencePlugin's session type to AppSession, so subclasses supply only the
 * preferences type and the two abstract hooks.
 */
package com.cylania.preference;

import com.cylania.net.AppSession;
import com.cylania.preference.model.NamespacePreferences;

import java.util.function.Supplier;

public abstract class AppSessionPreferencePlugin<P extends NamespacePreferences>
    extends SessionPreferencePlugin<P, AppSession> {

    public AppSessionPreferencePlugin(Supplier<AppSession> sessionSupplier, String namespace) {
        super(sessionSupplier, namespace);
    }
}
