/*
 * Turns a result object into text by following its entity link to a record of the type that owns
 * the full-path string field, then returning that string either unchanged or reduced by the name
 * extraction. The two factory methods fix which of the two outputs an instance produces. The
 * linked record is looked up only in the set passed to toString, and when it is absent the result
 * is an empty string.
 */
package com.brabetor.tablemodel.restitution.gips.utils;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.functionaltools.util.FactSetUtils;

/**
 * Display the fds entity symbol or name from a GipsCompositeResult id
 */
public class GipsCompositeResultFdsStringifier implements MoStringifier {
  private final LinkField entityIdField;
  private final StringField fdsFullPathField;
  /**
   * Chosen once by the factory method: true sends the stored string through
   * FactSetUtils.extractNameFromSymbol, false returns it unchanged.
   */
  private final boolean toName;

  /**
   * Private, so instances come only from toSymbol or toName, and the flag always matches the
   * factory used.
   */
  private GipsCompositeResultFdsStringifier(LinkField entityIdField, StringField fdsFullPathField, boolean toName) {
    this.entityIdField = entityIdField;
    this.fdsFullPathField = fdsFullPathField;
    this.toName = toName;
  }

  public static GipsCompositeResultFdsStringifier toSymbol(LinkField entityIdField, StringField fdsFullPathField) {
    return new GipsCompositeResultFdsStringifier(entityIdField, fdsFullPathField, false);
  }

  public static GipsCompositeResultFdsStringifier toName(LinkField entityIdField, StringField fdsFullPathField) {

    return new GipsCompositeResultFdsStringifier(entityIdField, fdsFullPathField, true);
  }

  @Override
  public String toString(ManagedObject gipsCompositeResultMo, ReadOnlyMoSet moSet) {
    // The key's type comes from fdsFullPathField, so the linked id must point to a record of the
    // type that declares that field.
    Key key = KeyBuilder.createSingle(fdsFullPathField.getObjectType(), gipsCompositeResultMo.get(entityIdField));
    ManagedObject mo = moSet.findMo(key);

    if (mo != null) {
      String symbol = mo.get(fdsFullPathField);
      if (toName)
        return FactSetUtils.extractNameFromSymbol(symbol);
      return symbol;
    }
    // An unresolved link gives an empty string rather than null.
    return "";

  }
}
