/*
 * Collects the inputs for launching a multi-factor ex-ante risk audit into one in-memory screen
 * object. It holds an optional portfolio link, an instrument id, a portfolio configuration id, a
 * calculation date and START_DATE_FOR_AD_HOC. frameMo is the only factory and fills all five
 * fields in one chain.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

@Screen
public class RiskExAnteMultiFactorAuditLauncherFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskExAnteMultiFactorAuditLauncherFrame")
            .setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * This is the only nullable field in this type. It takes an Integer portfolio id.
     */
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(true).asLink(
            PortfolioType.INSTANCE);
    public static final IntegerField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").asInteger();
    public static final IntegerField PORTF_CONFIG_ID = FieldFactory.init(builder, "ptfConfigId", "PORTF_CONFIG_ID").asInteger();
    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
    public static final DateField START_DATE_FOR_AD_HOC = FieldFactory
            .init(builder, "startDateForAdHoc", "START_DATE_FOR_AD_HOC").asDate();

    /**
     * The parameters run portfId, configId, instrId, and configId goes to PORTF_CONFIG_ID. For
     * example, frameMo(10, 20, 30, d, s) stores 10 as portfolio, 20 as configuration and 30 as
     * instrument. All three are Integer, so a call that swaps configId and instrId still compiles.
     */
    public static ManagedObject frameMo(final Integer portfId, final Integer configId, final Integer instrId,
            final Date calculDate, final Date startDateForAdHoc) {
        return ManagedObjectBuilder.init(INSTANCE).set(PORTF_ID, portfId).set(PORTF_CONFIG_ID, configId)
                .set(INSTR_ID, instrId).set(CALCUL_DATE, calculDate).set(START_DATE_FOR_AD_HOC, startDateForAdHoc).getMo();
    }
}
