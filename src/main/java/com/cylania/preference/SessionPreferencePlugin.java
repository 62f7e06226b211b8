/*
 * Base for preference namespace plugins that hand parsed preferences to a session object.
 * acceptInitialState creates the subclass's preferences bound to the update state and parses the
 * fetched source into them. Only then does it read the session from the supplier and pass both to
 * acceptPreferences. Equality and hash use only the namespace.
 */
package com.cylania.preference;

import com.cylania.preference.deser.OptionalSourceHelper;
import com.cylania.preference.model.NamespacePreferences;
import com.cylania.preference.model.PreferenceUpdateState;

import java.util.Objects;
import java.util.function.Supplier;

public abstract class SessionPreferencePlugin<P extends NamespacePreferences, S>
    implements PreferenceNamespacePlugin {

    private final Supplier<S> sessionSupplier;
    private final String namespace;

    public SessionPreferencePlugin(Supplier<S> sessionSupplier, String namespace) {
        this.sessionSupplier = sessionSupplier;
        this.namespace = namespace;
    }

    @Override
    public final String getNamespaceKey() {
        return namespace;
    }

    @Override
    public final void acceptInitialState(PreferenceUpdateState updateState, OptionalSourceHelper sourceHelper) {
        final P preferences = createPreferences(updateState);

        // sourceHelper is null when PreferenceManager's fetch failed, so parseInitialState
        // receives null in that case.
        preferences.parseInitialState(sourceHelper);

        S session = sessionSupplier.get();

        acceptPreferences(session, preferences);
    }

    public abstract P createPreferences(PreferenceUpdateState updateState);
    public abstract void acceptPreferences(S session, P preferences);

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SessionPreferencePlugin)) return false;
        SessionPreferencePlugin<?, ?> that = (SessionPreferencePlugin<?, ?>) other;
        // Two plugins with the same namespace are equal, so a Set of plugins keeps only one of
        // them.
        return Objects.equals(namespace, that.namespace);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace);
    }
}
