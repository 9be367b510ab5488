/*
 * Carries the selection for a risk-ampere purge as one in-memory screen object: a date plus
 * portfolio and configuration links. frameMo fills all three fields in a single builder chain.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.util.Date;

@Screen
public class RiskAmperePurgeFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskAmperePurgeFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * DATE is the one field here not marked nullable, unlike the two links below.
     */
    public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").asDate();
    /**
     * Both links take Integer ids and are declared with setNullAllowed(true). The field's own name
     * is porfId.
     */
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "porfId", "PORTF_ID").setNullAllowed(true).asLink(
            PortfolioType.INSTANCE);
    public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").setNullAllowed(true).asLink(
            TPortfConfigType.INSTANCE);

    /**
     * For example, frameMo(date, 5, null) links portfolio 5 and leaves CONFIG_ID null, which its
     * declaration permits.
     */
    public static ManagedObject frameMo(final Date date, final Integer porfId, final Integer configId) {
        return ManagedObjectBuilder.init(INSTANCE).set(DATE, date).set(PORTF_ID, porfId).set(CONFIG_ID, configId).getMo();
    }
}
