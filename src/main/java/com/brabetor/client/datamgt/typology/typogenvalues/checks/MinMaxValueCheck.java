package com.brabetor.client.datamgt.typology.typogenvalues.checks;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.segmentation.bound.FreeTypoBoundClassManager;
import com.brabetor.metamodel.segmentation.bound.FreeTypoBoundsClassManagerBuilder;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.Date;
import java.util.List;

/**
 * A check to determine if the current free indicator has coherent and non overlapping combinations of minimum and
 * maximum range.
 * 
 */
public class MinMaxValueCheck extends AbstractMoCheck {

    /**
     * Simple String representation of typogen types.
     */
    private final MoStringifier typogenTypeStringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);

    /**
     * Default constructor.
     */
    public MinMaxValueCheck() {
        super(TTypogenTypeType.INSTANCE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void process(ManagedObject typogenTypeMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
            QueryBuilderFactory queryBuilderFactory, MoReport report) {
        // Only free indicators of entity type 3 have min/max bounds; every other typogen type
        // passes this check with no message.
        if (isFreeDynamicTypo(typogenTypeMo)) {
            checkMinMAxValues(moSet, typogenTypeMo, report);
        }
    }

    /**
     * @param typogenTypeMo mo to test.
     * @return true if the mo is the version of a free dynamic base indicator. (False if it not a free dynamic)
     */
    private boolean isFreeDynamicTypo(ManagedObject typogenTypeMo) {
        // The entity type id is compared as an int, so a missing id fails on unboxing before the
        // free indicator test runs.
        return (3 == typogenTypeMo
                .get(TTypogenTypeType.ENTITY_TYPE_ID))
                && TTypogenTypeType.isFreeIndicator(typogenTypeMo);
    }

    private void checkMinMAxValues(ReadOnlyMoSet moSet, ManagedObject typogenTypeMo, MoReport report) {
        // Collects every value of this typogen type, since overlaps can only be seen across the
        // full set of ranges.
        final List<ManagedObject> typoValueBoundedMos = moSet.getAll(TTypogenValueType.INSTANCE, 
                new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeMo.get(TTypogenTypeType.ID)));

        final FreeTypoBoundsClassManagerBuilder typoBoundsClassManagerBuilder =
                FreeTypoBoundsClassManagerBuilder.init(typoValueBoundedMos);

        final FreeTypoBoundClassManager freeTypoBoundClassManager =
                typoBoundsClassManagerBuilder.createFreeTypoBoundClassManager();

        final boolean isCoherent = freeTypoBoundClassManager.isCoherent();
        // A single message per typogen type holds all the range errors, which are described by the
        // bound class manager.
        if (!isCoherent) {
            final String typogenName = typogenTypeStringifier.toString(typogenTypeMo, moSet);
            report.addMessage(typogenTypeMo.getKey(), null, freeTypoBoundClassManager.getErrorDetails(typogenName));
        }
    }
}
