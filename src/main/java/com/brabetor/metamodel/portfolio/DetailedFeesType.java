/*
 * Describes the DETAILED_FEES table, which holds a fee balance and amount per fees type, NAV
 * currency, date and portfolio share. Those four columns form the composite key, and the optional
 * share type, share class, portfolio and currency columns sit outside it. A completion callback
 * then ties each row to ShareNetValueType through a four-column foreign key.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFeesTypeType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class DetailedFeesType {

  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DetailedFees").setTableName("DETAILED_FEES");

  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * This is part of the key, so nulls are refused and a row starts at -1 when no value is given.
   */
  public static final IntegerField PORTF_SHARE_ID = init(builder, "portfShareId", "PORTF_SHARE_ID").setNullAllowed(false).setDefaultValue(-1).asInteger();
  public static final LinkField FEES_TYPE_ID = init(builder, "feesTypeId", "FEES_TYPE_ID").asLink(TFeesTypeType.INSTANCE);
  public static final LinkField NAV_CUR_ID = init(builder, "navCurId", "NAV_CUR_ID").asSoftLink(TCurrencyType.INSTANCE);
  public static final DateField SHNV_DATE = init(builder, "shnvDate", "SHNV_DATE").setNullAllowed(false).asDate();
  public static final LinkField SOURCE_HOLDING_ID = init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").asLink(TSourceHoldingType.INSTANCE);
  public static final DoubleField DETAILED_FEES_BALANCE = init(builder, "detailedFeesBalance", "DETAILED_FEES_BALANCE").asDouble();
  public static final DoubleField DETAILED_FEES_AMOUNT = init(builder, "detailedFeesAmount", "DETAILED_FEES_AMOUNT").asDouble();

  public static final LinkField SHARES_TYPE_ID = init(builder, "sharesTypeId", "SHARES_TYPE_ID").setNullAllowed(true).asSoftLink(TSharesTypeType.INSTANCE);
  public static final LinkField SHARE_CLASS_ID = init(builder, "shareClassId", "SHARE_CLASS_ID").setNullAllowed(true).asSoftLink(TShareClassType.INSTANCE);
  public static final LinkField PORTF_ID = init(builder, "portfId", "PORTF_ID").setNullAllowed(true).asSoftLink(PortfolioType.INSTANCE);
  public static final LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(true).asSoftLink(TCurrencyType.INSTANCE);

  static {
    // Key columns are added in this order, and the primary-key index is built from them right
    // after.
    builder.addKey(FEES_TYPE_ID);
    builder.addKey(NAV_CUR_ID);
    builder.addKey(SHNV_DATE);
    builder.addKey(PORTF_SHARE_ID);
    builder.createIndexFromPk();

    // Creating the foreign key inside complete() means ShareNetValueType's fields are read when
    // the callback runs, not while this class is still being initialized.
    builder.postInit(new ObjectType.CompleteInit() {
      @Override
      public void complete() {
        // SOURCE_HOLDING_ID joins the foreign key even though it is not part of this type's key,
        // so the referenced net value row is matched on four columns.
        builder.createForeignKey("FK_DETAILED_DETAILED__SHARE_NE").add(PORTF_SHARE_ID, ShareNetValueType.PORTF_SHARE_ID).add(SHNV_DATE, ShareNetValueType.DATE)
            .add(NAV_CUR_ID, ShareNetValueType.NAV_CURRENCY_ID).add(SOURCE_HOLDING_ID, ShareNetValueType.SOURCE_HOLDING_ID);
      }
    });
  }

}
