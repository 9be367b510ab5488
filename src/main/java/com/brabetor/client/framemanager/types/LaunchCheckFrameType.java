/*
 * Describes a screen object type holding an entity id and an entity type link plus two nullable
 * blob fields, one for a parameter provider and one for a control phase. CheckFrameParamProvider
 * bundles a phase, a unit right, a title key, a code and a GraphicalInformation value. frameMo
 * puts all four inputs into one managed object.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.repository.checks.ControlPhase;

@Screen
public class LaunchCheckFrameType {

    /**
     * Implementations supply the values listed below. getControlPhase overlaps with the separate
     * PHASE field, and frameMo stores the provider and the phase independently without comparing
     * them.
     */
    public static interface CheckFrameParamProvider {

        ControlPhase getControlPhase();

        ManagedObject getUnitRight();

        String getTitleKey();

        ManagedObject getCode();

        GraphicalInformation getGraphicalInformation();
    }

    /**
     * Each constant carries a tab index, and the values repeat: INDEX and COMPOSITE both give 1,
     * and BENCHMARK and FIRM both give 2. A tab index therefore cannot be mapped back to a single
     * constant.
     */
    public static enum GraphicalInformation {
        PORTFOLIO(0), INDEX(1), BENCHMARK(2), COMPOSITE(1), FIRM(2);

        private final int tabIndex;

        private GraphicalInformation(final int tabIndex) {
            this.tabIndex = tabIndex;
        }

        public int getTabIndex() {
            return this.tabIndex;
        }

    }

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("LaunchCheckFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * A plain integer, not a link like ENTITY_TYPE_ID, and neither of the two calls
     * setNullAllowed.
     */
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();

    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID")
            .asLink(TEntityTypeType.INSTANCE);

    /**
     * Stores the provider object itself as a blob, and it may be null.
     */
    public static final BlobField<CheckFrameParamProvider> PARAM_PROVIDER = FieldFactory
            .init(builder, "paramProvider", "PARAM_PROVIDER").setNullAllowed(true)
            .asBlob(CheckFrameParamProvider.class);

    public static final BlobField<ControlPhase> PHASE = FieldFactory.init(builder, "phase", "PHASE").setNullAllowed(true)
            .asBlob(ControlPhase.class);

    /**
     * The argument order is provider, phase, entity type, entity id. For example, frameMo(p,
     * phase, 3, 120) sets ENTITY_TYPE_ID to 3 and ENTITY_ID to 120.
     */
    public static ManagedObject frameMo(CheckFrameParamProvider paramProvider, ControlPhase controlPhase,
            Integer entityTypeId, Integer entityId) {
        return ManagedObjectBuilder.init(INSTANCE).set(ENTITY_TYPE_ID, entityTypeId).set(ENTITY_ID, entityId)
                .set(PARAM_PROVIDER, paramProvider).set(PHASE, controlPhase).getMo();
    }

}
