/*
 * Renders a Boolean as the bundle label keyed by its text, "true" or "false", treating null as
 * false; any other type fails the cast.
 */
package com.brabetor.core.util.stringifier;

public class BooleanStringifier extends AbstractLocalisedStringifier {
  @Override
  public String toString(Object object) {
    Boolean value = (Boolean) object;
    if (value == null) {
      value = false;
    }

    return getBundleValue(value.toString());
  }

  @Override
  public String getNonLocalizedPattern() {
    return "";
  }
}
