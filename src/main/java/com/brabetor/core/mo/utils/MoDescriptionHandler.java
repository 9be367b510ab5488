/*
 * Supplies display names, descriptions, stringifiers and comparable providers for object types and
 * fields. MoComparableProviderImpl uses it to stringify boolean and short fields and to find the
 * provider for a link's target type. Stringifiers can also be asked for a link path ending in a
 * target field, or for three fields.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;

public interface MoDescriptionHandler {

  public String getName(ObjectType objectType);

  public String getName(Field field);

  public String getName(String key);

  public String getDescription(Field field);

  public MoStringifier getTooltipStringifier(ObjectType objectType);

  public MoStringifier getTooltipStringifier(Field field);

  public MoStringifier getStringifier(ObjectType objectType);

  public MoStringifier getStringifier(Field field);

  public MoStringifier getStringifier(LinkField[] linkFields, Field targetField);

  public MoStringifier getStringifier(Field field1, Field field2, Field field3);

  public MoComparableProvider getComparableProvider(Field field);

  public MoComparableProvider getComparableProvider(ObjectType objectType);

  public MoComparableProvider getComparableProvider(MoStringifier stringifier);
}
