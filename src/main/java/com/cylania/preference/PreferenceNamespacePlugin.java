/*
 * Contract for one preference namespace: it names its key and receives the shared update state
 * along with the fetched data.
 */
package com.cylania.preference;

import com.cylania.preference.deser.OptionalSourceHelper;
import com.cylania.preference.model.PreferenceUpdateState;

public interface PreferenceNamespacePlugin {
    String getNamespaceKey();
    void acceptInitialState(PreferenceUpdateState updateState, OptionalSourceHelper sourceHelper);
}
