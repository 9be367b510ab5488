/*
 * Defines the metamodel type that gives a portfolio one generic typology value per typology type,
 * stored in PORTFOLIO_TYPOGEN. The key is portfolio plus type, so a portfolio holds at most one
 * value for each type. The static block registers a postInit foreign key from the value and type
 * columns to TTypogenValueType and then calls the GIPS historical setup for portfolio typologies.
 * It ends by attaching audit info and a FieldValue that names the column holding the value link.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.portfolio.audit.PortfolioTypogenAuditInfo;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class PortfolioTypogenType {

  private static final ObjectTypeBuilder builder =
      new ObjectTypeBuilder("PortfolioTypogen").setTableName("PORTFOLIO_TYPOGEN");

  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final LinkField PORTF_ID =
      init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);

  public static final LinkField TYPOGEN_TYPE_ID =
      init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").asSoftLink(TTypogenTypeType.INSTANCE);

  /**
   * A plain integer, constrained only by the composite foreign key.
   */
  public static final IntegerField TYPOGEN_VALUE_ID =
      init(builder, "typogenValueId", "TYPOGEN_VALUE_ID").setNullAllowed(false).asInteger();

  static {
    builder.addKey(PORTF_ID);
    builder.addKey(TYPOGEN_TYPE_ID);
    builder.createIndexFromPk();
    // Pairing the value id with the type id means the chosen value must belong to the same
    // typology type as the row's key.
    builder.postInit(() -> builder.createForeignKey("FK_PORTFOLI_PORTFOLIO_T_TYPOGE")
        .add(TYPOGEN_VALUE_ID, TTypogenValueType.ID)
        .add(TYPOGEN_TYPE_ID, TTypogenValueType.TYPOGEN_TYPE_ID));

    // Runs during this class's static initialisation, after the key, index and foreign-key
    // callback have been registered.
    GipsHistoricalDefinition.initPortfolioTypogen();

    INSTANCE.registerAdditionalData(AuditInfo.ID, new PortfolioTypogenAuditInfo());

    INSTANCE.registerAdditionalData(TTypogenCharacteristicType.FieldValue.ID, new FieldValue());
  }

  /**
   * Registered on INSTANCE under FieldValue.ID so typology-characteristic code can find the value
   * column; it always reports TYPOGEN_VALUE_ID.
   */
  public static class FieldValue implements TTypogenCharacteristicType.FieldValue {

    @Override
    public Field getLinkField() {
      return TYPOGEN_VALUE_ID;
    }
  }
}
