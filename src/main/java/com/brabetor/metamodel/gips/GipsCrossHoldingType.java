/*
 * Declares the metamodel for GIPS_CROSS_HOLDING rows, which record a cross-holding percentage and
 * amount for a portfolio at a month date, linked to a firm and/or a composite. The static block
 * keys rows by an integer ID, adds a unique index over firm, composite, portfolio and date,
 * registers a stringifier for the composite link and installs an audit hook. That hook files each
 * audited change under a parent: the composite when COMPOSITE_ID is set, otherwise the firm,
 * reloading the row from the database when the modified object is missing or its key has no ID.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class GipsCrossHoldingType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsCrossHolding").setTableName("GIPS_CROSS_HOLDING");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").setNullAllowed(true).asLink(GipsFirmType.INSTANCE);

    /**
     * COMPOSITE_ID links to PortfolioType rather than to GipsCompositeType, which is why its
     * stringifier below looks up a portfolio.
     */
    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").setNullAllowed(true).asLink(PortfolioType.INSTANCE);

    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").setNullAllowed(false).asLink(PortfolioType.INSTANCE);

    /**
     * The Java name date maps to the column BEGIN_DATE.
     */
    public static final DateField DATE = FieldFactory.init(builder, "date", "BEGIN_DATE").setNullAllowed(false).asMonthDate();

    public static final DoubleField CROSS_HOLDING = FieldFactory.init(builder, "crossHolding", "CROSS_HOLDING").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField CROSS_HOLDING_AMOUNT = FieldFactory.init(builder, "crossHoldingAmount", "CROSS_HOLDING_AMOUNT").asDouble(DoubleFormat.SIMPLE);

    public static final BooleanField IS_LOADED = FieldFactory.init(builder, "isLoaded", "IS_LOADED").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();

    public static final BooleanField TO_BE_RECALCULATED = FieldFactory.init(builder, "toBeRecalculated", "TO_BE_RECALCULATED").setNullAllowed(false).setDefaultValue(
            Boolean.FALSE).asBoolean();

    static
    {
        builder.addKey(ID);

        // The unique index allows at most one cross-holding row per combination of firm,
        // composite, portfolio and date.
        builder.createIndexUnique("IDX_GIPS_CROSS_HOLDING").add(FIRM_ID).add( 
                COMPOSITE_ID).add(PORTFOLIO_ID).add(DATE);

        builder.createIndexFromPk();

        FieldStringifiers.registerStringifier(COMPOSITE_ID, new CompositeStringifier());

        INSTANCE.registerAdditionalData(AuditInfo.ID, new CrossHoldingAuditInfo());
    }

    private static class CompositeStringifier implements MoStringifier
    {
        @Override
        public String toString(ManagedObject gipsCrossHoldingMo, ReadOnlyMoSet moSet)
        {
            // Example: a composite id of null prints an empty string, and an id of 42 whose
            // portfolio is not in the moSet prints "42"; otherwise the portfolio type's registered
            // stringifier renders the found portfolio.
            Integer compositeId = gipsCrossHoldingMo.get(COMPOSITE_ID);

            if (compositeId == null)
            {
                return "";
            }

            // Searches only the given moSet for the portfolio and does not query the database.
            ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, compositeId));

            if (portfolioMo == null)
            {
                return compositeId.toString();
            }

            MoStringifier portfolioMoStringifier = TypeStringifiers.getStringifier(PortfolioType.INSTANCE);

            return portfolioMoStringifier.toString(portfolioMo, moSet);
        }

    }

    private static class CrossHoldingAuditInfo extends AuditLinkedType.LinkedAuditInfo
    {

        private CrossHoldingAuditInfo()
        {
            // Passes null to the base constructor; the parent link values are instead computed per
            // row by the two overrides below.
            super(null);
        }

        @Override
        public Constraint getAuditedEntityConstraints(ObjectType auditedObjectType, String streamType)
        {
            // The constraint matches audit rows on entity id, parent id and entity type; the
            // parent column is FIRM_ID by default and COMPOSITE_ID when the audited type maps to
            // entity type 60, the same value getParentLinkValue returns for a composite parent.
            Integer entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(auditedObjectType);

            LinkField parentIdField = GipsCrossHoldingType.FIRM_ID;

            // composite entity type
            if (IntegerUtils.equals(entityTypeId, Integer.valueOf(60)))
            {
                parentIdField = GipsCrossHoldingType.COMPOSITE_ID;
            }

            return Constraints.and(Constraints.equal(auditedObjectType.getIdField(), AuditLinkedType.ENTITY_ID),
                    Constraints.equal(parentIdField, AuditLinkedType.PARENT_ID),
                    Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, entityTypeId));
        }

        @Override
        public Integer getParentLinkValue(Db db, Key key, ManagedObject modifiedMo, Field field)
        {
            // Without a modified object, or below when its key carries no ID, the row is reloaded
            // by key so that its composite and firm links can be read.
            if (modifiedMo == null)
            {
                modifiedMo = loadGipsCrossHoldingFromDb(db, key);
            }
            if (modifiedMo.getKey().getValue(GipsCrossHoldingType.ID) == null)
            {
                modifiedMo = loadGipsCrossHoldingFromDb(db, key);
            }

            // Example: a row with COMPOSITE_ID 12 and FIRM_ID 3 yields parent type 60 and parent
            // id 12, while the same row with COMPOSITE_ID null yields 58 and 3; any other field
            // yields null.
            if (AuditLinkedType.PARENT_ENTITY_TYPE_ID.equals(field))
            {
                if (modifiedMo.get(COMPOSITE_ID) != null)
                {
                    // composite entity type
                    return 60;
                }
                // firm entity type
                return 58;
            }
            else if (AuditLinkedType.PARENT_ID.equals(field))
            {
                if (modifiedMo.get(COMPOSITE_ID) != null)
                {
                    return modifiedMo.get(COMPOSITE_ID);
                }
                return modifiedMo.get(FIRM_ID);

            }
            else
            {
                return null;
            }

        }

    }

    /**
     * Builds a query constrained by the key, selects all columns and expects a single matching
     * row.
     */
    private static ManagedObject loadGipsCrossHoldingFromDb(Db db, Key key)
    {
        return db.getQueryBuilder(INSTANCE, Constraints.getConstraintFromKey(key)).selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
    }

}
