/*
 * Defines an object type that is not stored in the database and carries the filter for a GIPS
 * check: an optional entity type, an entity ID, and a begin and end date, keyed on the entity ID.
 * Its nested stringifier turns a record's entity reference into display text. It uses
 * EntityStringifierUtils for every case except a composite entity shown code first. In that case
 * it returns the code of the portfolio linked from the composite. Static fields are set up in the
 * order they are written, and the key is added in the static block after all fields exist.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.EntityStringifierUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class GipsCheckFilterParameterType {
    /**
     * Must be the first static field, because INSTANCE and every field below are built from it
     * during class initialization.
     */
    private static final ObjectTypeBuilder builder     = new ObjectTypeBuilder("GipsCheckFilterParameter").setNotInDatabase();
    public static final ObjectType         INSTANCE   = builder.getObjectType();
    /**
     * Entity type may be null; the stringifier checks for null before testing for the composite
     * type.
     */
    public static final LinkField          ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE").setNullAllowed(true).asLink(TEntityTypeType.INSTANCE);
    public static final IntegerField       ENTITY_ID   = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();
    public static final DateField          BEGIN_DATE  = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField          END_DATE    = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    
    static {
        // Runs after the field initializers above, so ENTITY_ID already exists when it becomes the
        // key.
        builder.addKey(ENTITY_ID);
    }
    
    /**
     * The record field holding the entity type and the one holding the entity ID are passed in, so
     * any type with such a pair can use it, not only this one.
     */
    public static class EntityStringifier implements MoStringifier {

        private final EntityStringifierUtils.EntityStringifier entityStringifier;
        private final LinkField entityTypeIdField;
        private final IntegerField entityIdField;
        /**
         * When true, the display leads with a code; for composites, only this mode takes the
         * special path.
         */
        private final boolean codeFirst;

        public EntityStringifier(final LinkField entityTypeIdField, final IntegerField entityIdField, boolean codeFirst) {
            this.entityTypeIdField = entityTypeIdField;
            this.entityIdField = entityIdField;
            this.codeFirst = codeFirst;
            this.entityStringifier = new EntityStringifierUtils.EntityStringifier(entityTypeIdField, entityIdField,
                    codeFirst);
        }

        @Override
        public String toString(ManagedObject managedObject, ReadOnlyMoSet moSet) {
            // Special case for Gips Composite
            final Integer entityTypeId = managedObject.get(entityTypeIdField);
            // Entity type COMPOSITE is handled on its own here. With codeFirst it shows the code of the
            // portfolio that the composite ID links to.
            if ((null != entityTypeId) && (TEntityTypeType.COMPOSITE == entityTypeId)) {
                final Integer compositeId = managedObject.get(entityIdField);
                // The entity ID is read as a composite ID to look up the composite record.
                ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE,
                        compositeId));
                if (codeFirst) {
                    // The portfolio is reached by following the link on the composite's ID field;
                    // when no portfolio is found the result is an empty string.
                    final ManagedObject portfolioMo = MoLinkUtils.findTargetMo(compositeMo, GipsCompositeType.ID, moSet);
                    if (portfolioMo == null)
                        return "";
                    return portfolioMo.get(PortfolioType.CODE);
                }
            }
            // Non-composite types, a null entity type, and composites without codeFirst all reach
            // the generic stringifier built from the same fields and flag.
            return entityStringifier.toString(managedObject, moSet);
        }

    }

}
