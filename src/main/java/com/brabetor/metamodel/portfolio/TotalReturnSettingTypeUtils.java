/*
 * Classifies entity type ids for total return settings into two groups, main entities and
 * reference entities, and dispatches each group to a visitor. Main entities are checked through
 * the four selection modes in ENTITY_SELECTION_MODES. Reference entities are checked against a
 * fixed id list that the static block fills once. The two getAvailable methods build
 * comma-separated code lists. Each visit overload makes exactly one visitor callback for a handled
 * id and throws InvalidCodeException for anything else.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;

import java.util.ArrayList;
import java.util.List;

public class TotalReturnSettingTypeUtils
{
    /**
     * These are the modes that isAllowedEntityType passes to EntitySelectionModeUtils, so adding a
     * mode here widens what that method accepts.
     */
    public static final EntitySelectionMode[] ENTITY_SELECTION_MODES = new EntitySelectionMode[] { EntitySelectionMode.PORTFOLIO,
        EntitySelectionMode.SHARE, EntitySelectionMode.INDEX, EntitySelectionMode.BENCHMARK };

    /**
     * Filled once when the class loads and afterwards only read through contains, by
     * isAllowedReferenceEntityType and the filter below. A lookup with null, or with an id missing
     * from the six entries, returns false.
     */
    private static final List<Integer> ALLOWED_REF_ENTITY_TYPE = new ArrayList<Integer>();
    static
    {
        ALLOWED_REF_ENTITY_TYPE.add(-1);
        ALLOWED_REF_ENTITY_TYPE.add(2);
        ALLOWED_REF_ENTITY_TYPE.add(4);
        ALLOWED_REF_ENTITY_TYPE.add(30);
        ALLOWED_REF_ENTITY_TYPE.add(84);
        ALLOWED_REF_ENTITY_TYPE.add(32);
    }

    public static boolean isAllowedEntityType(Integer entityTypeId)
    {
        // An id is allowed when the selection-mode lookup finds a match among the four modes; a
        // null result means no match.
        EntitySelectionMode entitySelectionMode = EntitySelectionModeUtils.getEntitySelectionMode(entityTypeId, ENTITY_SELECTION_MODES);
        return entitySelectionMode != null;
    }

    public static String getAvailableEntityType()
    {
        // Returns the four codes joined by commas with no spaces, in benchmark, index, portfolio,
        // share order; codes A, B, C and D give "A,B,C,D".
        return TEntityTypeType.MO_BENCHMARK.getCode() + "," + TEntityTypeType.MO_INDEX.getCode() + "," + TEntityTypeType.MO_PORTFOLIO.getCode()
            + "," + TEntityTypeType.MO_SHARE.getCode();

    }

    public static boolean isAllowedReferenceEntityType(Integer entityTypeId)
    {
        return ALLOWED_REF_ENTITY_TYPE.contains(entityTypeId);
    }

    public static MoFilter onlyAllowedReferenceTypeFilter()
    {
        return new MoFilter()
        {
            public boolean accept(ManagedObject entityTypeMo)
            {
                // Keeps an entity type record only when its ID value is one of the allowed
                // reference ids, so a record with a null ID is rejected.
                return ALLOWED_REF_ENTITY_TYPE.contains(entityTypeMo.get(TEntityTypeType.ID));
            }
        };
    }

    public static String getAvailableReferencesTypes()
    {
        // Builds six codes, starting with the undefined type, joined by commas with no spaces.
        return TEntityTypeType.MO_UNDEFINED.getCode() + "," + TEntityTypeType.MO_BENCHMARK.getCode() + "," + TEntityTypeType.MO_INDEX.getCode() +
                "," + TEntityTypeType.MO_T_PORTF_CONFIG.getCode() + "," + TEntityTypeType.MO_BENCHMARK_CONFIG.getCode() + "," +
                TEntityTypeType.MO_BENCHMARK_SHARE.getCode();
    }

    public interface AllowedEntityTypeVisitor
    {
        void visitPortfolio();

        void visitBenchmark();

        void visitIndex();

        void visitPortfShare();
    }

    public static void visit(Integer entityTypeId, AllowedEntityTypeVisitor visitor)
    {
        // Checked first because the switch below unboxes the Integer, which would otherwise throw
        // NullPointerException instead of InvalidCodeException.
        if (entityTypeId == null)
        {
            throw new InvalidCodeException("Entity Type Id is null");
        }
        switch (entityTypeId)
        {
        case TEntityTypeType.PORTFOLIO:
            visitor.visitPortfolio();
            break;
        case TEntityTypeType.BENCHMARK:
            visitor.visitBenchmark();
            break;
        case TEntityTypeType.INDEX:
            visitor.visitIndex();
            break;
        case TEntityTypeType.PORTF_SHARE:
            visitor.visitPortfShare();
            break;
        default:
            // Any other id ends in an exception, so a new entity type needs both a case here and a
            // visitor method.
            throw new InvalidCodeException("Entity type id = " + entityTypeId + " is not managed");
        }
    }

    public interface AllowedReferenceEntityTypeVisitor
    {
        void visitDefault();

        void visitBenchmark();

        void visitIndex();

        void visitTPortfConfig();

        void visitBenchmarkConfig();

        void visitBenchmarkInPortfShare();
    }

    /**
     * Follows the same rules as the entity overload: null or an unlisted id throws
     * InvalidCodeException, and each listed id calls exactly one visitor method.
     */
    public static void visit(Integer entityTypeId, AllowedReferenceEntityTypeVisitor visitor)
    {
        if (entityTypeId == null)
        {
            throw new InvalidCodeException("Entity Type Id is null");
        }
        switch (entityTypeId)
        {
        case TEntityTypeType.UNDEFINED:
            visitor.visitDefault();
            break;
        case TEntityTypeType.BENCHMARK:
            visitor.visitBenchmark();
            break;
        case TEntityTypeType.INDEX:
            visitor.visitIndex();
            break;
        case TEntityTypeType.T_PORTF_CONFIG:
            visitor.visitTPortfConfig();
            break;
        case TEntityTypeType.BENCHMARK_CONFIG:
            visitor.visitBenchmarkConfig();
            break;
        case TEntityTypeType.BENCHMARK_IN_PORTF_SHARE:
            visitor.visitBenchmarkInPortfShare();
            break;
        default:
            throw new InvalidCodeException("Entity type id = " + entityTypeId + " is not managed");
        }
    }

}
