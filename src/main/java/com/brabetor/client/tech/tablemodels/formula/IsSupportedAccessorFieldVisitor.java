/*
 * Classifies one metamodel field by the accessor TableModels returns for it, recording one of
 * three Supported levels. The visit method for the field's type overwrites the shared isSupported
 * state, so isSupported() reports only the most recent visit, and a visitor that has visited
 * nothing reports NOT. Link and long link fields are always NOT. Doubles accept any non-null
 * accessor except a ProviderBasedAccessor, while every other type needs a SimpleAccessor.
 */
package com.brabetor.client.tech.tablemodels.formula;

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
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;

public class IsSupportedAccessorFieldVisitor implements FieldVisitor {

  /**
   * Starts at NOT so an unvisited visitor reports no support; every visit method assigns it on
   * every path, so no earlier result survives a later visit.
   */
  private Supported isSupported = Supported.NOT;

  public void visitDate(DateField field) throws Exception {
    // instanceof is false for a null accessor, so a date with no accessor falls to NOT; only dates
    // and doubles can ever reach BOTH.
    if (TableModels.getAccessor(field) instanceof SimpleAccessor) {
      isSupported = Supported.BOTH;
    } else {
      isSupported = Supported.NOT;
    }
  }

  public void visitBoolean(BooleanField field) throws Exception {
    if (TableModels.getAccessor(field) instanceof SimpleAccessor) {
      isSupported = Supported.ONLY_ADVANCED;
    } else {
      isSupported = Supported.NOT;
    }
  }

  public void visitInteger(IntegerField field) throws Exception {
    if (TableModels.getAccessor(field) instanceof SimpleAccessor) {
      isSupported = Supported.ONLY_ADVANCED;
    } else {
      isSupported = Supported.NOT;
    }
  }

  public void visitShort(ShortField field) throws Exception {
    if (TableModels.getAccessor(field) instanceof SimpleAccessor) {
      isSupported = Supported.ONLY_ADVANCED;
    } else {
      isSupported = Supported.NOT;
    }
  }

  public void visitString(StringField field) throws Exception {
    if (TableModels.getAccessor(field) instanceof SimpleAccessor) {
      isSupported = Supported.ONLY_ADVANCED;
    } else {
      isSupported = Supported.NOT;
    }
  }

  public void visitFloat(FloatField field) throws Exception {
    if (TableModels.getAccessor(field) instanceof SimpleAccessor) {
      isSupported = Supported.ONLY_ADVANCED;
    } else {
      isSupported = Supported.NOT;
    }
  }

  public void visitDouble(DoubleField field) throws Exception {
    TableModels.Accessor accessor = TableModels.getAccessor(field);
    // Unlike the other types, this branch tests by exclusion: any accessor that is neither null
    // nor a ProviderBasedAccessor, whether a SimpleAccessor or another kind, yields BOTH.
    if (accessor == null || accessor instanceof ProviderBasedAccessor) {
      isSupported = Supported.NOT;
    } else {
      isSupported = Supported.BOTH;
    }
  }

  /**
   * Link fields are rejected without looking up an accessor at all.
   */
  public void visitLink(LinkField field) throws Exception {
    isSupported = Supported.NOT;
  }

  public void visitLong(LongField field) throws Exception {
    if (TableModels.getAccessor(field) instanceof SimpleAccessor) {
      isSupported = Supported.ONLY_ADVANCED;
    } else {
      isSupported = Supported.NOT;
    }

  }

  public void visitLongLink(LongLinkField field) throws Exception {
    isSupported = Supported.NOT;
  }

  public Supported isSupported() {
    return isSupported;
  }

  public static enum Supported {
    NOT, ONLY_ADVANCED, BOTH
  }

}
