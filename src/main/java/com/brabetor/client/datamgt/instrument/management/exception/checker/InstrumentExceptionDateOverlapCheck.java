/*
 * Validates that portfolio classification override records do not have overlapping validity
 * periods. It configures the inherited date-overlap check with the override type and its
 * BEGIN_DATE and END_DATE fields, and it narrows which records are compared.
 */
package com.brabetor.client.datamgt.instrument.management.exception.checker;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.DateOverlapCheck;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;

import java.util.Date;

public class InstrumentExceptionDateOverlapCheck extends DateOverlapCheck {

    public InstrumentExceptionDateOverlapCheck() {
        super(PtfClassificationOverrideType.INSTANCE, PtfClassificationOverrideType.BEGIN_DATE, PtfClassificationOverrideType.END_DATE);
    }

    /**
     * Only records that share the current record's instrument, portfolio and typology description
     * are matched, so an override for the same instrument under another portfolio or category may
     * cover the same dates.
     */
    @Override
    protected MoFilter getUnicityMoFilter(ManagedObject currentMo) {
        return new AndFilter(
                new MoFieldFilter(PtfClassificationOverrideType.INSTR_ID, currentMo.get(PtfClassificationOverrideType.INSTR_ID)),
                new MoFieldFilter(PtfClassificationOverrideType.PORTF_ID, currentMo.get(PtfClassificationOverrideType.PORTF_ID)),
                new MoFieldFilter(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID, currentMo.get(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID)));
    }

    /**
     * The reported dates come from the compared record, the one already occupying the period, not
     * from the record being checked.
     */
    @Override
    protected Message getErrorMessage(ManagedObject currentMo, ManagedObject comparedMo, ReadOnlyMoSet readOnlyMoSet) {
        return Message.error("msg.instr.massupdate.exception.check.dates.overlap")
                .set("BEGIN_DATE", comparedMo.get(beginDateField))
                .set("END_DATE", comparedMo.get(endDateField));
    }
}
