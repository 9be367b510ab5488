/*
 * Runs on each firm object and adds an error on its NAME field when more than one firm in the
 * read-only set shares that name. It needs no other object types and keeps no state between runs,
 * so reset has nothing to clear.
 */
package com.brabetor.client.composites.gips.firm.characteristics.check;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.gips.GipsFirmType;

import java.util.Date;
import java.util.List;

/**
 * Verifie que le nom d'une firme est unique
 *
 */
public class FirmNameUnicityCheck implements MoCheck {
    @Override
    public ObjectType getTargetType() {
        return GipsFirmType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[0];
    }

    @Override
    public void process(ManagedObject firmMo, Date beginDate, Date endDate, ReadOnlyMoSet readOnlyMoSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        String firmName = firmMo.get(GipsFirmType.NAME);
        List<ManagedObject> firmWithSameNameMos = readOnlyMoSet.getAll(GipsFirmType.INSTANCE, new MoFieldFilter(GipsFirmType.NAME, firmName));
        // One match is tolerated because the checked firm, when it is in the set, matches its own
        // name. Two firms with the same name give a count of 2, and each is flagged when checked.
        // The dates and query factory play no part.
        if (firmWithSameNameMos.size() > 1) {
            report.addMessage(firmMo.getKey(), GipsFirmType.NAME, Message.error("msg.gips.firm.name.unique"));
        }
    }

    @Override
    public void reset() {
    }
}
