/*
 * Renders one changed field's new and old values as display text, based on the field's type. The
 * caller creates one instance per changed field and passes it to the field's visit method, which
 * fills both strings; the caller then reads them through the getters. Both strings start empty.
 * For dates, booleans, shorts and links, a null value leaves or yields empty text. The string path
 * assigns values directly, so a null stays null, while the numeric paths hand nulls to the utility
 * helpers. Link values are resolved to their target object and described with that type's
 * stringifier, falling back to the raw value's text.
 */
package com.brabetor.attrib.client.panels.portfolio.config.changesanalysis;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;

import java.util.Date;

class StringifierFieldVisitor implements FieldVisitor {
  private final ReadOnlyMoSet stringifierMoSet;
  private final MoDescriptionHandler descriptionHandler;
  private final Object newValue;
  private final Object oldValue;
  /**
   * The empty defaults are what remain when a null-checked visitor sees a null value.
   */
  private String stringifierNewValue = ""; //$NON-NLS-1$
  private String stringifierOldValue = ""; //$NON-NLS-1$

  StringifierFieldVisitor(ReadOnlyMoSet stringifierMoSet, MoDescriptionHandler descriptionHandler,
      Object newValue, Object oldValue) {
    this.stringifierMoSet = stringifierMoSet;
    this.descriptionHandler = descriptionHandler;
    this.newValue = newValue;
    this.oldValue = oldValue;
  }

  @Override
  public void visitDate(DateField field) throws Exception {
    if(newValue != null) {
      // The value is cast, so a DateField is expected to carry Date values.
      stringifierNewValue = DateUtils.format((Date)newValue);
    }

    if(oldValue != null) {
      stringifierOldValue = DateUtils.format((Date)oldValue);
    }
  }

  @Override
  public void visitBoolean(BooleanField field) throws Exception {
    if(newValue != null) {
      // Uses the localized words for true and false rather than Boolean.toString.
      stringifierNewValue = (Boolean)newValue ? ATRResource.getString("true") :
        ATRResource.getString("false"); //$NON-NLS-1$
    }
    if(oldValue != null) {
      stringifierOldValue = (Boolean)oldValue ?
        ATRResource.getString("true") : ATRResource.getString("false"); //$NON-NLS-1$
    }
  }

  @Override
  public void visitInteger(IntegerField field) throws Exception {
    // Nulls are passed straight to IntegerUtils.get, so the text for a missing value comes from
    // that helper.
    stringifierNewValue = IntegerUtils.get((Integer) newValue);
    stringifierOldValue = IntegerUtils.get((Integer)oldValue);
  }

  @Override
  public void visitShort(ShortField field) throws Exception {
    if(newValue != null) {
      stringifierNewValue = newValue.toString();
    }

    if(oldValue != null) {
      stringifierOldValue = oldValue.toString();
    }
  }

  @Override
  public void visitString(StringField field) throws Exception {
    // A direct cast: a null value replaces the empty default with null.
    stringifierNewValue = (String)newValue;
    stringifierOldValue = (String)oldValue;
  }

  @Override
  public void visitFloat(FloatField field) throws Exception {
    stringifierNewValue = DoubleUtils.toString((Float)newValue);
    stringifierOldValue = DoubleUtils.toString((Float)oldValue);
  }

  @Override
  public void visitDouble(DoubleField field) throws Exception {
    stringifierNewValue = DoubleUtils.toString((Double)newValue);
    stringifierOldValue = DoubleUtils.toString((Double)oldValue);
  }

  @Override
  public void visitLink(LinkField field) throws Exception {
    // Both values are resolved through the same helper, so each may come from a different target
    // object.
    stringifierNewValue = stringifiedLinkField(field, newValue);
    stringifierOldValue = stringifiedLinkField(field, oldValue);
  }

  @Override
  public void visitLong(LongField field) throws Exception {
    stringifierNewValue = IntegerUtils.get((Long) newValue);
    stringifierOldValue = IntegerUtils.get((Long)oldValue);
  }

  @Override
  public void visitLongLink(LongLinkField field) throws Exception {
    // Long links are shown as the bare number, without resolving the target as visitLink does.
    stringifierNewValue = IntegerUtils.get((Long) newValue);
    stringifierOldValue = IntegerUtils.get((Long)oldValue);
  }

  /*
   * Getters
   */
  public String getStringifierOldValue() {
    return stringifierOldValue;
  }

  public String getStringifierNewValue() {
    return stringifierNewValue;
  }

  /*
   * Private methods
   */
  private String stringifiedLinkField(LinkField field, Object value) {
    if(value != null) {
      // Builds the target object's key from the link field and the stored value.
      Key targetKey = MoLinkUtils.getTargetKey(field, value);
      // The lookup uses the copied set, so the target is found only if it existed in the analysed
      // set.
      ManagedObject mo = stringifierMoSet.findMo(targetKey);
      if(mo != null) {
        // The stringifier is chosen by the target's object type, not by the link field.
        MoStringifier stringifier = descriptionHandler.getStringifier(targetKey.getObjectType());
        return stringifier.toString(mo, stringifierMoSet);
      }
      // When the target is missing, the raw link value's text is shown instead.
      return value.toString();
    }
    // A null link shows as empty text.
    return ""; //$NON-NLS-1$
  }
}
