/*
 * Packs the inputs of a risk-ampere audit run into one in-memory screen object: a portfolio link,
 * a portfolio configuration id, a calculation date, a begin date and the calculation method.
 * frameMo is the single factory and writes each argument into its field in one builder chain.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.treatments.repository.risk.RiskAmpereCalculMethod;

import java.util.Date;

@Screen
public class RiskAmpereAuditFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskAmpereAuditFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * This is the only field here marked setNullAllowed(true). The link takes a plain Integer
     * portfolio id through set.
     */
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "ptfId", "PORTF_ID").setNullAllowed(true).asLink(PortfolioType.INSTANCE);
    /**
     * Stores the RiskAmpereCalculMethod value itself as a blob, not an id for it.
     */
    public static final BlobField<RiskAmpereCalculMethod> CALCUL_METHOD = FieldFactory.init(builder, "calculMethod", "CALCUL_METHOD").asBlob(RiskAmpereCalculMethod.class);
    public static final IntegerField PORTF_CONFIG_ID = FieldFactory.init(builder, "ptfConfigId", "PORTF_CONFIG_ID").asInteger();
    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();


    /**
     * Both dates share the type Date, so swapped arguments still compile. For example, frameMo(7,
     * 2, d1, d0, m) stores d1 in CALCUL_DATE and d0 in BEGIN_DATE.
     */
    public static ManagedObject frameMo(final Integer portfolioId, final Integer portfConfigId, final Date calculDate, final Date beginDate, final RiskAmpereCalculMethod calculMethod){
        return ManagedObjectBuilder.init(INSTANCE)
                .set(PORTF_ID, portfolioId)
                .set(PORTF_CONFIG_ID, portfConfigId)
                .set(BEGIN_DATE, beginDate)
                .set(CALCUL_DATE, calculDate)
                .set(CALCUL_METHOD, calculMethod)
                .getMo();
    }
}
