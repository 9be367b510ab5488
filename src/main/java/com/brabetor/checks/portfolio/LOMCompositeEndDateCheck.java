/*
 * For a GIPS composite, gathers the composition rows in the MO set whose PARENT_PTF_ID equals the
 * composite ID. It takes the row that sorts last by END_DATE and compares that row's end date with
 * the composite's END_DATE. If DateUtils.notEquals reports a difference, a warning is added on the
 * composite's END_DATE field. A composite with no composition rows gets no message. No state is
 * kept, so reset is empty.
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Date;

public class LOMCompositeEndDateCheck implements MoCheck {

    @Override
    public ObjectType getTargetType() {
        return GipsCompositeType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[0];
    }

    @Override
    public void process(final ManagedObject gipsCompositeMo, final Date beginDate, final Date endDate, final ReadOnlyMoSet readOnlyMoSet, final QueryBuilderFactory queryBuilderFactory,
                        final MoReport report) {

        // The composite's own ID is used as the parent portfolio id of its composition rows.
        ManagedObject lastCompositionMo = retrieveLastCompositionMo(gipsCompositeMo.get(GipsCompositeType.ID), readOnlyMoSet);

        if (lastCompositionMo != null) {
            Date lastCompositionEndDate = lastCompositionMo.get(PortfolioHierarchyCompositionType.END_DATE);
            Date compositeEndDate = gipsCompositeMo.get(GipsCompositeType.END_DATE);

            // A mismatch is reported as a warning, not an error, and it is tied to the composite's
            // END_DATE field.
            if (DateUtils.notEquals(compositeEndDate, lastCompositionEndDate)) {
                report.addMessage(gipsCompositeMo.getKey(), GipsCompositeType.END_DATE, Message.warning("msg.gips.check.compositeEndDate"));
            }
        }
    }

    @Override
    public void reset() {
        // Nothing
    }

    private ManagedObject retrieveLastCompositionMo(final Integer compositeId, final ReadOnlyMoSet moSet) {

        // Only rows already loaded in the MO set are searched; nothing is queried here.
        final MoList lastCompositionMos = moSet.getAll(PortfolioHierarchyCompositionType.INSTANCE,
                new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeId));

        // After sorting on END_DATE, getLastOrNull takes the row at the end of the order, or null
        // when the composite has no rows.
        return lastCompositionMos.sort(MoSorter.initWithComparator(new MoFieldComparator(PortfolioHierarchyCompositionType.END_DATE, true, false, false))).getLastOrNull();
    }

}
