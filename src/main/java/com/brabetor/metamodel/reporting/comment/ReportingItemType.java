/*
 * Defines the metamodel type for reporting items in REP_STATIC_ITEM, keyed on an integer id, named
 * by the RSI_MNE column and translated through ReportingItemLgType. The static block sets the key
 * and naming field. It then registers a deferred step that attaches the translation type, and
 * finally builds MO_OTHER, which adds itself to the shared builder.
 */
package com.brabetor.metamodel.reporting.comment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * {@link com.brabetor.core.metamodel.ObjectType} of the table REP_STATIC_ITEM. This type follows the naming convention, the
 * display name of a REP_STATIC_ITEM is given by the RSI_MNE column and translated by
 * {@link ReportingItemLgType#NAME}.
 *
 * @see #ID
 * @see #NAME
 *
 */
public class ReportingItemType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReportingItem").setTableName("REP_STATIC_ITEM");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = FieldFactory.init(builder, "id", "RSI_ID").setNullAllowed(false).asInteger();
  public static final StringField NAME = FieldFactory.init(builder, "code", "RSI_MNE").setNullAllowed(false).asString(255);
  public static final MoReportingItemType MO_OTHER;

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();

    TypeStringifiers.setNamingField(builder, NAME);
    
    // ReportingItemLgType.INSTANCE is read only when complete() is called, not while this static
    // block runs, even though ReportingItemLgType's own ID field reads this class's INSTANCE.
    builder.postInit(new ObjectType.CompleteInit() {
      
      @Override
      public void complete() {
        builder.createLg(ReportingItemLgType.INSTANCE).translateName(ReportingItemLgType.NAME);
      }
    });
    
    // Id -1000 matches the two translated rows seeded in ReportingItemLgType.
    MO_OTHER = new MoReportingItemType(-1000, "OTHER");
  }

  static class MoReportingItemType extends WritableManagedObject {

    MoReportingItemType(final int rsiId, final String rsiMne) {
      super(INSTANCE);
      set(ID, rsiId);
      set(NAME, rsiMne);
      builder.add(this);
    }

  }

}
