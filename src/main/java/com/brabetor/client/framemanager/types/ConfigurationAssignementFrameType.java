/*
 * Defines the screen object type for assigning a configuration to a portfolio: PORTF_ID links to
 * PortfolioType, CONFIG_ID links to TPortfConfigType, and a begin date completes it. The
 * one-argument factory delegates to the three-argument one, which sets all three fields in one
 * builder chain.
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
public class ConfigurationAssignementFrameType {
    /**
     * Static fields initialize in order, so the builder must come before INSTANCE and the three
     * fields registered on it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("configurationAssignementFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(true).asLink(PortfolioType.INSTANCE);
    public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").setNullAllowed(true).asLink(TPortfConfigType.INSTANCE);
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

    /**
     * Starts from a portfolio alone: frameMo(7) is the same as frameMo(7, null, null), so
     * CONFIG_ID and BEGIN_DATE are both explicitly set to null.
     */
    public static ManagedObject frameMo(Integer portfId) {
        return frameMo(portfId, null, null);
    }

    /**
     * Each argument goes to its field in the order given; the two links take plain Integer ids,
     * not ManagedObjects.
     */
    public static ManagedObject frameMo(Integer portfId, Integer configId, Date beginDate) {
        return ManagedObjectBuilder.init(ConfigurationAssignementFrameType.INSTANCE).set(PORTF_ID, portfId).set(CONFIG_ID, configId).set(BEGIN_DATE, beginDate).getMo();
    }
}
