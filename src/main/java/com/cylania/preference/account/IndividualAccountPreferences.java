/*
 * Holds one account's nested preferences, currently just an icon color, placed under a path built
 * from the parent path and the given name. The color is exposed to JavaScript as a property.
 */
package com.cylania.preference.account;

import com.cylania.boule.Key;
import com.cylania.preference.model.BaseNestedPreference;
import com.cylania.preference.model.Path;
import com.cylania.preference.model.PreferenceUpdateState;
import com.cylania.preference.model.StringField;

import jsinterop.annotations.JsProperty;

public class IndividualAccountPreferences extends BaseNestedPreference {

  public static final String INDIVIDUAL_ACCOUNT = "individualAccount";

  public enum Property implements Key {
    iconColor,
  }

  public IndividualAccountPreferences(
      PreferenceUpdateState updateState, Path parentPath, String name) {
    super(updateState, parentPath, name);
  }

  /**
   * Starts as null, meaning no color is stored; the getter and setter read and write through this
   * field.
   */
  private final StringField iconColor =
      new StringField(this, Property.iconColor, null);
  @JsProperty
  public String getIconColor() {
    return iconColor.getValue();
  }
  @JsProperty
  public void setIconColor(String value) {
    iconColor.setValue(value);
  }
}
