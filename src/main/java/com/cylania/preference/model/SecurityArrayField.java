/*
 * Keeps an ordered list of securities as one preference, written out as symbol strings and parsed
 * back from them. Empty or unparsable entries become null slots, so later entries keep their
 * indexes. update replaces one position, padding with nulls first, and records the change on the
 * shared update state.
 */
package com.cylania.preference.model;

import com.cylania.boule.Key;
import com.cylania.preference.deser.OptionalSourceBuilder;
import com.cylania.preference.deser.OptionalSourceHelper;
import com.cylania.trade.model.Security;
import com.cylania.trade.util.TwSymbolUtil;

import java.util.ArrayList;
import java.util.List;

public class SecurityArrayField extends BaseField<List<Security>> {
  public SecurityArrayField(NestedField parentField,
      Key property,
      List<Security> defaultValue) {
    super(parentField, property, defaultValue);
  }

  @Override
  public void serializeState(OptionalSourceBuilder builder) {
    List<Security> value = getValue();
    if (null == value) {
      builder.putStrings(path, null);
      return;
    }

    String[] strings = value.stream().map(SecurityArrayField::serializeSecurity).toArray(String[]::new);
    builder.putStrings(this.path, strings);
  }

  private static String serializeSecurity(Security security) {
    String translated = TwSymbolUtil.INSTANCE.translate(security);
    // A security with no symbol translation is written as an empty string, which parsing reads
    // back as a null slot.
    return null == translated ? "" : translated;
  }

  @Override
  public void parseInitialState(OptionalSourceHelper opt) {
    String[] stringArray = opt.getStringArray(getPropertyKey());
    // A missing array leaves the current value untouched.
    if (null == stringArray) {
      return;
    }

    List<Security> parsed = new ArrayList<>(stringArray.length);
    for (String s : stringArray) {
      if (null == s || s.isEmpty()) {
        parsed.add(null);
        continue;
      }
      try {
        Security security = TwSymbolUtil.INSTANCE.parse(s);
        parsed.add(security);
      } catch (RuntimeException e) {
        // Invalid symbol entered
        parsed.add(null);
      }
    }

    setValue(parsed);
  }

  public Security get(int index) {
    // An index past the end yields null, not an exception.
    if (getValue().size() - 1 < index) {
      return null;
    }
    return getValue().get(index);
  }

  public void update(int index, Security newSecurity) {
    if (getValue().size() - 1 < index) {
      // For example, size 2 and index 4 adds null slots 2, 3 and 4, so the remove below finds an
      // element at that index.
      allocateSpace(index);
    }

    getValue().remove(index);
    getValue().add(index, newSecurity);
    preferenceUpdateState.addChange(this);
  }

  private void allocateSpace(int index) {
    for (int i = getValue().size(); i <= index; i++) {
      getValue().add(i, null);
    }
  }
}
