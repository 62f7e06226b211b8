/*
 * Keeps one string value for a nested preference. It is written to the builder under its full path
 * and read back from a helper by its key.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

/**
 * A string field serialized under its nested path, where its parent parses it back.
 */
public class BlobField extends BaseField<String> {
  private final Key key;

  public BlobField(NestedField field, Key key, String defaultValue) {
    super(field, key, defaultValue);
    this.key = key;
  }

  @Override
  public void serializeState(OptionalSourceBuilder builder) {
    builder.putString(path, getValue());
  }

  @Override
  public void parseInitialState(OptionalSourceHelper sourceHelper) {
    // With no source helper, the value is set to null instead of being parsed.
    if (sourceHelper == null) {
      setValue(null);
      return;
    }

    setValue(sourceHelper.getString(getKey()));
  }

  public Key getKey() {
    return key;
  }
}
