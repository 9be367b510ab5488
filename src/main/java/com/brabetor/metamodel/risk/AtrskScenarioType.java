/*
 * Declares the scenario object type stored in table ATRSK_SCENARIO: a builder collects the fields
 * in declaration order, then a static block adds the key, the indexes and the user-audit
 * registrations. Each scenario links to a portfolio and a portfolio configuration and has a
 * mandatory scenario date, with creation and modification dates and users. Java runs static
 * initializers in textual order, so the builder must exist before every field and the static block
 * must follow the fields it uses.
 */
package com.brabetor.metamodel.risk;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TPortfConfigType;

public class AtrskScenarioType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AtrskScenario").setTableName("ATRSK_SCENARIO");

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(80);
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").setNullAllowed(true).asString(256);

    public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").setNullAllowed(false).asLink(TPortfConfigType.INSTANCE);
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(false).asLink(PortfolioType.INSTANCE);
    public static final DateField SCENARIO_DATE = FieldFactory.init(builder, "scenarioDate", "SCENARIO_DATE").setNullAllowed(false).asDate();

    /**
     * The default is the id of TModifCounterPartyType.MO_CASH, which is 1 (CASH), and reading it
     * initializes that class first.
     */
    public static final LinkField MODIF_COUNTER_PARTY_ID = FieldFactory.init(builder, "modifCounterPartyId", "MODIF_COUNTER_PARTY_ID")
            .setNullAllowed(false).setDefaultValue(TModifCounterPartyType.MO_CASH.getId()).asSoftLink(TModifCounterPartyType.INSTANCE);
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();
    public static final LinkField CREATION_USER_ID = FieldFactory.init(builder, "creationUserId", "CREATION_USER_ID").asLink(TechUserType.INSTANCE);
    public static final LinkField MODIF_USER_ID = FieldFactory.init(builder, "modificationUserId", "MODIF_USER_ID").setAuditable(false)
            .asLink(TechUserType.INSTANCE);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // The unique index lets at most one scenario exist for each combination of portfolio,
        // configuration and scenario date.
        builder.createIndexUnique("ATRSK_SCENARIO_IDX1").add(PORTF_ID).add(CONFIG_ID).add(SCENARIO_DATE);

        // Ties the two user link fields to the creation-user and modification-user keys of
        // TechUserType on this object type.
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, CREATION_USER_ID);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
    }
}
