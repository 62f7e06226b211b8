/*
 * Persists changed preference fields and fetches stored data for a set of namespace keys,
 * reporting both as request states.
 */
package com.cylania.preference;

import com.cylania.preference.deser.OptionalSourceHelper;
import com.cylania.preference.model.Field;
import com.cylania.util.RequestState;
import com.cylania.util.WrappedRequestState;

import java.util.Collection;
import java.util.Set;

public interface PreferenceService {
    RequestState save(Set<Field<?>> updatedFields);
    WrappedRequestState<OptionalSourceHelper> fetch(Collection<String> namespaceKeys);
}
