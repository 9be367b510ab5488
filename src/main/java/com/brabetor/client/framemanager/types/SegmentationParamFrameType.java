/*
 * Describes the "segmentationParamFrame" object type, which has a tab index, a portfolio link and
 * a portfolio configuration link. The two frameMo overloads fill different fields. One sets only
 * the tab index, and the other sets only the portfolio and configuration ids.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;

@Screen
public class SegmentationParamFrameType {

    /**
     * Four distinct tab positions from 0 to 3. Passing one to frameMo(Integer) autoboxes it into
     * TAB_INDEX; for example, HIDE_RETURNS_INDEX gives a tab index of 3.
     */
    public static final int BUCKET_CALCUL_MODE_INDEX = 0;

    public static final int MODIFIED_DURATION_ANALYSIS_SETTING_INDEX = 1;

    public static final int SPREAD_CURVE_ASSIGNMENT_INDEX = 2;

    public static final int HIDE_RETURNS_INDEX = 3;

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("segmentationParamFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField TAB_INDEX = FieldFactory.init(builder, "tabIndex", "TAB_INDEX").asInteger();
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "ptfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);
    /**
     * Declares a default value of 1 for the configuration link, which is the only field here with
     * a declared default.
     */
    public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID").setDefaultValue(1).asLink(
            TPortfConfigType.INSTANCE);

    public static ManagedObject frameMo(final Integer tabIndex) {
        return ManagedObjectBuilder.init(INSTANCE).set(TAB_INDEX, tabIndex).getMo();
    }

    /**
     * Leaves TAB_INDEX unset and stores configId in PORTF_CONFIG_ID as given.
     */
    public static ManagedObject frameMo(final Integer ptfId, final Integer configId) {
        return ManagedObjectBuilder.init(INSTANCE).set(PORTF_ID, ptfId).set(PORTF_CONFIG_ID, configId).getMo();
    }
}
