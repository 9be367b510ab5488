/*
 * Declares the UD_GROUP_CURRENCY table, which records a currency for each user defined group and
 * start date. The builder collects the three fields, then the static block makes group and date
 * the composite key and sets how the currency link is shown as text.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

/**
 * User defined group currency
 */
public class UdGroupCurrencyType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("UdGroupCurrency").setTableName("UD_GROUP_CURRENCY");
    public static final ObjectType INSTANCE = builder.getObjectType();

    // attributes
    public static final LinkField UD_GROUP_ID = FieldFactory.init(
            builder, "udGroupId", "UD_GROUP_ID")
            .asLink(UdGroupType.INSTANCE);
    /**
     * Mapped to the START_DATE column and non-nullable. As half of the key, it lets one group hold
     * several currency rows, one per distinct date.
     */
    public static final DateField DATE = FieldFactory.init(
            builder, "date", "START_DATE").setNullAllowed(false)
            .asDate();
    public static final LinkField CURRENCY_ID = FieldFactory.init(
            builder, "currencyId", "CURRENCY_ID")
            .asLink(TCurrencyType.INSTANCE);

    static {
        // Group then date form the composite primary key, and the index built from it follows the
        // same column order.
        builder.addKey(UD_GROUP_ID);
        builder.addKey(DATE);
        builder.createIndexFromPk();

        // Shows CURRENCY_ID through a link stringifier with an ISO-code formatter rather than as
        // the raw id.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
    }
}
