/*
 * Checks that an instrument's category type matches the one prescribed by its instrument type.
 * process follows the INSTR_TYPE_ID link into the source set. When the type is found, it compares
 * the type's INSTR_CATEGORY_TYPE_ID with the instrument's own value. A mismatch is reported as an
 * error on the instrument's category attribute.
 */
package com.brabetor.checks.instrument;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;

import java.util.Date;

public class InstrCategoryTypeCheck implements MoCheck
{

    @Override
    public ObjectType getTargetType()
    {
        return ATTRInstrumentType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes()
    {
        // Instrument types have to be in the source set for the link lookup in process to find
        // them.
        return new ObjectType[] { TInstrumentTypeType.INSTANCE };
    }

    @Override
    public void process(ManagedObject instrument, Date beginDate, Date endDate, ReadOnlyMoSet source,
            QueryBuilderFactory queryBuilderFactory, MoReport report)
    {
        ManagedObject instrumentType;
        instrumentType = MoLinkUtils.findTargetMo(instrument, ATTRInstrumentType.INSTR_TYPE_ID, source);
        // When no type is found for the link, the instrument is not checked and no message is
        // added.
        if (instrumentType == null)
        {
            return;
        }
        Integer expectedCategoryTypeId;
        Integer actualCategoryId;
        expectedCategoryTypeId = instrumentType.get(TInstrumentTypeType.INSTR_CATEGORY_TYPE_ID);
        actualCategoryId = instrument.get(ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID);
        // For example, a type that prescribes category 4 on an instrument carrying category 5
        // produces one error.
        if (!Utils.equals(expectedCategoryTypeId, actualCategoryId))
        {
            report.addMessage(instrument.getKey(), ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID,
                    Message.error("msg.instrument.typesDoesNotMatch"));
        }

    }

    @Override
    public void reset()
    {
    }

}
