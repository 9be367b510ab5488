/*
 * Declares the metamodel of the audit table for share net values. Each row holds one changed field
 * with its old and new text values, the user, the modification date and the fields that identify
 * the audited share net value. Every field is registered on the shared builder as its static
 * initializer runs. The static block then adds the key, indexes and display stringifiers. Because
 * static initializers run in source order, that block sees every field already created.
 */
package com.brabetor.metamodel.portfolio.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

public class AuditShareNetValueType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AuditShareNetValue").setTableName("AUDIT_SHARE_NET_VALUE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Non-null id of each audit row, made the primary key in the static block.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();

    /**
     * Old and new values are stored as text of up to 255 characters, whatever the type of the
     * audited field.
     */
    public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);

    public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);

    public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);

    public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);

    /**
     * Declared as a creation date and must not be null.
     */
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asCreationDate();

    public static final LinkField PORTF_SHARE_ID = FieldFactory.init(builder, "portfShareId", "PORTF_SHARE_ID").asLink(
        PortfolioShareClassType.INSTANCE);

    public static final LinkField NAV_CURRENCY_ID = FieldFactory.init(builder, "navCurrencyId", "NAV_CUR_ID").asLink(TCurrencyType.INSTANCE);

    public static final DateField DATE = FieldFactory.init(builder, "shnvDate", "SHNV_DATE").setNullAllowed(false).asDate();

    public static final LinkField SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").asLink(
        TSourceHoldingType.INSTANCE);

    /**
     * Soft link to a DISessionType row, and the only field explicitly allowed to be null.
     */
    public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID").setNullAllowed(true).asSoftLink(
        DISessionType.INSTANCE);

    static
    {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // The composite index covers the share class, date, currency and source holding fields
        // that identify the audited net value; the second index serves lookups by session.
        builder.createIndex("IDX_AUDIT_SHARE_NET_VALUE").add(PORTF_SHARE_ID).add(DATE).add(NAV_CURRENCY_ID).add(SOURCE_HOLDING_ID);
        builder.createIndex("AUDIT_SHARE_NET_VALUE_IDX").add(DI_SESSION_ID);

        // Field names are rendered against ShareNetValueType. Old and new values are rendered
        // using the field named in the same row's FIELD_NAME, so both value stringifiers depend on
        // that column.
        FieldStringifiers.registerStringifier(FIELD_NAME, new AuditUtils.SimpleFieldNameStringifier(ShareNetValueType.INSTANCE, FIELD_NAME));
        FieldStringifiers.registerStringifier(OLD_VALUE, new AuditUtils.SimpleFieldValueStringifier(ShareNetValueType.INSTANCE, FIELD_NAME,
            OLD_VALUE));
        FieldStringifiers.registerStringifier(NEW_VALUE, new AuditUtils.SimpleFieldValueStringifier(ShareNetValueType.INSTANCE, FIELD_NAME,
            NEW_VALUE));
        // Currency links are displayed through a CurrencyIsoCodeStringifier.
        FieldStringifiers.registerStringifier(NAV_CURRENCY_ID, new MoLinkStringifier(NAV_CURRENCY_ID, new CurrencyIsoCodeStringifier()));
    }
}
