package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;

/**
 * A string field serialized at root level under its key, not under its nested path.
 */
public class BlobField extends BaseField<String> {
  private final Key key;
  private final Path rootPath;

  public BlobField(NestedField field, Key key, String defaultValue) {
    super(field, key, defaultValue);
    this.key = key;
    this.rootPath = new PropertyPath(Path.ROOT, key);
  }

  @Override
  public void serializeState(OptionalSourceBuilder builder) {
    builder.putString(rootPath, getValue());
  }

  @Override
  public void parseInitialState(OptionalSourceHelper sourceHelper) {
    // Without a source, the field is reset; null is mapped to the default by validate.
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
