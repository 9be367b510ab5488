/*
 * Base check that runs only on objects the set marks as new or updated; unchanged objects are
 * skipped.
 */
package com.brabetor.core.mo.checks;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;

import java.util.Date;

public abstract class AbstractChangeMoCheck implements MoCheck {

    @Override
    public final void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
        QueryBuilderFactory queryBuilderFactory, MoReport report) {
        // The period dates and query factory are not passed on, so subclasses see only the object,
        // set and report.
        final Key key = mo.getKey();
        if (moSet.isNew(key) || moSet.isUpdated(key)) {
            processChangedMo(mo, moSet, report);
        }
    }

    protected abstract void processChangedMo(ManagedObject mo, ReadOnlyMoSet moSet, MoReport report);

}
